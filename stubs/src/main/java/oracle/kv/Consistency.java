// Stand-in for the Oracle NoSQL Database client (oracle.kv): read consistency levels; the in-memory store is always consistent.
package oracle.kv;

public class Consistency {
    public static final Consistency ABSOLUTE = new Consistency("ABSOLUTE");
    public static final Consistency NONE_REQUIRED = new Consistency("NONE_REQUIRED");

    private final String name;

    private Consistency(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
