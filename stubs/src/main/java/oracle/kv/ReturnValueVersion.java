// Stand-in for the Oracle NoSQL Database client (oracle.kv): asks a write to hand back the previous value; callers pass null (nothing asked).
package oracle.kv;

public class ReturnValueVersion {
    private ReturnValueVersion() { }
}
