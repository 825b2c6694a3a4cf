// Stand-in for the Oracle NoSQL Database client (oracle.kv): a handle on one in-memory store, a sorted map
// shared by all handles of the same store name. Iterators walk the live map, so records may be
// deleted while iterating.
package oracle.kv;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

class MemoryKVStore implements KVStore {
    private static final AtomicLong VERSIONS = new AtomicLong();

    private final ConcurrentSkipListMap<Key, ValueVersion> records;
    private volatile boolean closed;

    MemoryKVStore(ConcurrentSkipListMap<Key, ValueVersion> records) {
        this.records = records;
    }

    private void checkOpen() {
        if (closed) { throw new FaultException("store handle is closed"); }
    }

    /**
     * Any key range is refused here, while the real store narrows the scan or delete to it;
     * checkDepth likewise refuses every depth but PARENT_AND_DESCENDANTS, which the real store
     * accepts alongside CHILDREN_ONLY, DESCENDANTS_ONLY and PARENT_AND_CHILDREN.
     */
    private static void checkNoRange(KeyRange subRange) {
        if (subRange != null) { throw new UnsupportedOperationException("key ranges are not supported"); }
    }

    private static void checkDepth(Depth depth) {
        if (depth != null && depth != Depth.PARENT_AND_DESCENDANTS) {
            throw new UnsupportedOperationException("only the parent and all its descendants are supported");
        }
    }

    @Override
    public ValueVersion get(Key key) {
        checkOpen();
        return records.get(key);
    }

    @Override
    public Version put(Key key, Value value) {
        checkOpen();
        if (key == null || value == null) { throw new IllegalArgumentException("key and value must not be null"); }
        Version version = new Version(VERSIONS.incrementAndGet());
        records.put(key, new ValueVersion(value, version));
        return version;
    }

    @Override
    public Version put(Key key, Value value, ReturnValueVersion prevValue, Durability durability,
                       long timeout, TimeUnit timeoutUnit) {
        // The previous value, durability and timeout are ignored, so prevValue is never filled in,
        // unlike in the real client.
        return put(key, value);
    }

    @Override
    public boolean delete(Key key) {
        checkOpen();
        return records.remove(key) != null;
    }

    @Override
    public int multiDelete(Key parentKey, KeyRange subRange, Depth depth) {
        checkOpen();
        checkNoRange(subRange);
        checkDepth(depth);
        int count = 0;
        Iterator<KeyValueVersion> it = scan(parentKey, k -> k.isParentOrDescendantOf(parentKey));
        while (it.hasNext()) {
            if (records.remove(it.next().getKey()) != null) { count++; }
        }
        return count;
    }

    @Override
    public Iterator<KeyValueVersion> multiGetIterator(Direction direction, int batchSize, Key parentKey,
                                                      KeyRange subRange, Depth depth, Consistency consistency,
                                                      long timeout, TimeUnit timeoutUnit) {
        // Direction, batch size, consistency and timeout are ignored here, so records always come
        // in ascending key order from the live map, even where the real store would honour
        // REVERSE.
        checkOpen();
        checkNoRange(subRange);
        checkDepth(depth);
        if (parentKey == null) { throw new IllegalArgumentException("parent key must not be null"); }
        return scan(parentKey, k -> k.isParentOrDescendantOf(parentKey));
    }

    @Override
    public Iterator<KeyValueVersion> storeIterator(Direction direction, int batchSize) {
        return storeIterator(direction, batchSize, null, null, null, null, 0, null);
    }

    @Override
    public Iterator<KeyValueVersion> storeIterator(Direction direction, int batchSize, Key parentKey,
                                                   KeyRange subRange, Depth depth, Consistency consistency,
                                                   long timeout, TimeUnit timeoutUnit) {
        checkOpen();
        checkNoRange(subRange);
        checkDepth(depth);
        if (parentKey == null) { return scan(null, k -> true); }
        Key start = Key.createKey(parentKey.getMajorPath());
        return scan(start, k -> k.majorStartsWith(parentKey.getMajorPath()));
    }

    @Override
    public Iterator<KeyValueVersion> storeIterator(Direction direction, int batchSize, Key parentKey,
                                                   KeyRange subRange, Depth depth, Consistency consistency,
                                                   long timeout, TimeUnit timeoutUnit,
                                                   StoreIteratorConfig storeIteratorConfig) {
        return storeIterator(direction, batchSize, parentKey, subRange, depth, consistency, timeout, timeoutUnit);
    }

    @Override
    public void close() {
        closed = true;
    }

    /**
     * Walks the records from the start key on (all records if null) while the filter holds; the
     * matching records are contiguous in key order, so the walk stops at the first one that fails.
     */
    private Iterator<KeyValueVersion> scan(Key start, Predicate<Key> filter) {
        final Iterator<Map.Entry<Key, ValueVersion>> it =
            (start == null ? records : records.tailMap(start, true)).entrySet().iterator();
        return new Iterator<KeyValueVersion>() {
            private KeyValueVersion next;
            private boolean done;

            @Override
            public boolean hasNext() {
                if (next == null && !done) {
                    if (it.hasNext()) {
                        Map.Entry<Key, ValueVersion> e = it.next();
                        if (filter.test(e.getKey())) {
                            next = new KeyValueVersion(e.getKey(), e.getValue().getValue(), e.getValue().getVersion());
                        } else {
                            done = true;
                        }
                    } else {
                        done = true;
                    }
                }
                return next != null;
            }

            @Override
            public KeyValueVersion next() {
                if (!hasNext()) { throw new NoSuchElementException(); }
                KeyValueVersion result = next;
                next = null;
                return result;
            }
        };
    }
}
