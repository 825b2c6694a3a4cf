// Stand-in for the Oracle NoSQL Database client (oracle.kv): a range of the key component below a parent key; callers pass null (no range).
package oracle.kv;

public class KeyRange {
    private KeyRange() { }
}
