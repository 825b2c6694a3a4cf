// Stand-in for the Oracle NoSQL Database client (oracle.kv): a value with its version, as get returns it.
package oracle.kv;

public class ValueVersion {
    private final Value value;
    private final Version version;

    public ValueVersion(Value value, Version version) {
        this.value = value;
        this.version = version;
    }

    public Value getValue() { return value; }

    public Version getVersion() { return version; }
}
