// Stand-in for the Oracle NoSQL Database client (oracle.kv): write durability levels; the in-memory store applies every write at once.
package oracle.kv;

public class Durability {
    public static final Durability COMMIT_SYNC = new Durability("COMMIT_SYNC");
    public static final Durability COMMIT_NO_SYNC = new Durability("COMMIT_NO_SYNC");

    private final String name;

    private Durability(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
