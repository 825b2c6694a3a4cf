// Stand-in for the Oracle NoSQL Database client (oracle.kv): the store operations the callers use.
package oracle.kv;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Only some of the real KVStore operations are declared here; the real interface also has
 * conditional writes such as putIfAbsent, batched execute and table access.
 */
public interface KVStore {

    ValueVersion get(Key key);

    Version put(Key key, Value value);

    Version put(Key key, Value value, ReturnValueVersion prevValue, Durability durability,
                long timeout, TimeUnit timeoutUnit);

    boolean delete(Key key);

    int multiDelete(Key parentKey, KeyRange subRange, Depth depth);

    Iterator<KeyValueVersion> multiGetIterator(Direction direction, int batchSize, Key parentKey,
                                               KeyRange subRange, Depth depth, Consistency consistency,
                                               long timeout, TimeUnit timeoutUnit);

    Iterator<KeyValueVersion> storeIterator(Direction direction, int batchSize);

    Iterator<KeyValueVersion> storeIterator(Direction direction, int batchSize, Key parentKey,
                                            KeyRange subRange, Depth depth, Consistency consistency,
                                            long timeout, TimeUnit timeoutUnit);

    Iterator<KeyValueVersion> storeIterator(Direction direction, int batchSize, Key parentKey,
                                            KeyRange subRange, Depth depth, Consistency consistency,
                                            long timeout, TimeUnit timeoutUnit,
                                            StoreIteratorConfig storeIteratorConfig);

    void close();
}
