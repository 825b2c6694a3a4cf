// Stand-in for the Oracle NoSQL Database client (oracle.kv): the store name of a store handle; helper hosts and request timeout are checked only.
package oracle.kv;

import java.util.concurrent.TimeUnit;

/**
 * Only the store name is kept: setRequestTimeout checks the sign of the timeout and then drops it,
 * whereas the real client config keeps it for its requests.
 */
public class KVStoreConfig {
    private final String storeName;

    public KVStoreConfig(String storeName, String... helperHostPort) {
        if (storeName == null || storeName.isEmpty()) { throw new IllegalArgumentException("store name must be given"); }
        if (helperHostPort == null || helperHostPort.length == 0) { throw new IllegalArgumentException("a helper host must be given"); }
        for (String hp : helperHostPort) {
            int colon = hp == null ? -1 : hp.lastIndexOf(':');
            if (colon <= 0) { throw new IllegalArgumentException("helper host must be host:port, got " + hp); }
            try {
                Integer.parseInt(hp.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("helper host port is not a number: " + hp);
            }
        }
        this.storeName = storeName;
    }

    public KVStoreConfig setRequestTimeout(long timeout, TimeUnit unit) {
        if (timeout <= 0) { throw new IllegalArgumentException("timeout must be positive"); }
        return this;
    }

    public String getStoreName() { return storeName; }
}
