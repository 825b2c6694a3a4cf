// Stand-in for the Oracle NoSQL Database client (oracle.kv): settings of a parallel store scan; the in-memory store scans in one thread.
package oracle.kv;

public class StoreIteratorConfig {
    private int maxConcurrentRequests;

    public StoreIteratorConfig setMaxConcurrentRequests(int maxConcurrentRequests) {
        this.maxConcurrentRequests = maxConcurrentRequests;
        return this;
    }

    public int getMaxConcurrentRequests() { return maxConcurrentRequests; }
}
