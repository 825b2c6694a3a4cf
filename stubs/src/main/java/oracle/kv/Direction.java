// Stand-in for the Oracle NoSQL Database client (oracle.kv): iteration order of the store's iterators.
package oracle.kv;

public enum Direction { FORWARD, REVERSE, UNORDERED }
