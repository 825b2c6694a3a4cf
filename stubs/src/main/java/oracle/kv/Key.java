// Stand-in for the Oracle NoSQL Database client (oracle.kv): a record key, a major path and a minor path of string components, ordered
// component by component, major path first, a prefix before its extensions.
package oracle.kv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Key implements Comparable<Key> {
    private final List<String> majorPath;
    private final List<String> minorPath;

    private Key(List<String> majorPath, List<String> minorPath) {
        for (String c : majorPath) { if (c == null) { throw new IllegalArgumentException("null key component"); } }
        for (String c : minorPath) { if (c == null) { throw new IllegalArgumentException("null key component"); } }
        this.majorPath = Collections.unmodifiableList(new ArrayList<String>(majorPath));
        this.minorPath = Collections.unmodifiableList(new ArrayList<String>(minorPath));
    }

    public static Key createKey(List<String> majorPath) {
        return new Key(majorPath, Collections.<String>emptyList());
    }

    public static Key createKey(List<String> majorPath, String minorComponent) {
        return new Key(majorPath, Collections.singletonList(minorComponent));
    }

    public static Key createKey(List<String> majorPath, List<String> minorPath) {
        return new Key(majorPath, minorPath);
    }

    public List<String> getMajorPath() { return majorPath; }

    public List<String> getMinorPath() { return minorPath; }

    public List<String> getFullPath() {
        List<String> full = new ArrayList<String>(majorPath);
        full.addAll(minorPath);
        return full;
    }

    /** true if this key's major path starts with the given one */
    boolean majorStartsWith(List<String> prefix) {
        return majorPath.size() >= prefix.size() && majorPath.subList(0, prefix.size()).equals(prefix);
    }

    /** true if this key has the given major path and its minor path starts with the given one */
    boolean isParentOrDescendantOf(Key parent) {
        return majorPath.equals(parent.majorPath) && minorPath.size() >= parent.minorPath.size()
            && minorPath.subList(0, parent.minorPath.size()).equals(parent.minorPath);
    }

    private static int compare(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            int c = a.get(i).compareTo(b.get(i));
            if (c != 0) { return c; }
        }
        return Integer.compare(a.size(), b.size());
    }

    @Override
    public int compareTo(Key other) {
        int c = compare(majorPath, other.majorPath);
        return c != 0 ? c : compare(minorPath, other.minorPath);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && majorPath.equals(((Key) o).majorPath) && minorPath.equals(((Key) o).minorPath);
    }

    @Override
    public int hashCode() { return 31 * majorPath.hashCode() + minorPath.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String c : majorPath) { sb.append('/').append(c); }
        if (!minorPath.isEmpty()) {
            sb.append("/-");
            for (String c : minorPath) { sb.append('/').append(c); }
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
