// Stand-in for the Oracle NoSQL Database client (oracle.kv): settings of a parallel store scan; the in-memory store scans in one thread.
package oracle.kv;

public class StoreIteratorConfig {
    public StoreIteratorConfig setMaxConcurrentRequests(int maxConcurrentRequests) {
        return this;
    }
}
