// Stand-in for the Oracle NoSQL Database client (oracle.kv): the version a write gives a record (a counter of the in-memory store).
package oracle.kv;

public class Version {
    private final long version;

    Version(long version) { this.version = version; }

    public long getVersion() { return version; }

    @Override
    public boolean equals(Object o) { return o instanceof Version && ((Version) o).version == version; }

    @Override
    public int hashCode() { return Long.hashCode(version); }

    @Override
    public String toString() { return "Version(" + version + ")"; }
}
