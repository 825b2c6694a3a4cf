// Stand-in for the Oracle NoSQL Database client (oracle.kv): a record (key, value, version) as the iterators return it.
package oracle.kv;

public class KeyValueVersion {
    private final Key key;
    private final Value value;
    private final Version version;

    public KeyValueVersion(Key key, Value value, Version version) {
        this.key = key;
        this.value = value;
        this.version = version;
    }

    public Key getKey() { return key; }

    public Value getValue() { return value; }

    public Version getVersion() { return version; }
}
