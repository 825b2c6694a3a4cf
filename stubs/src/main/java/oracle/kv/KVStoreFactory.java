// Stand-in for the Oracle NoSQL Database client (oracle.kv): hands out handles on in-memory stores, one store per store name within the JVM.
package oracle.kv;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class KVStoreFactory {
    private static final ConcurrentMap<String, ConcurrentSkipListMap<Key, ValueVersion>> STORES =
        new ConcurrentHashMap<String, ConcurrentSkipListMap<Key, ValueVersion>>();

    private KVStoreFactory() { }

    public static KVStore getStore(KVStoreConfig config) {
        ConcurrentSkipListMap<Key, ValueVersion> records =
            STORES.computeIfAbsent(config.getStoreName(), n -> new ConcurrentSkipListMap<Key, ValueVersion>());
        return new MemoryKVStore(records);
    }
}
