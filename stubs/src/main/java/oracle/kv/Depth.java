// Stand-in for the Oracle NoSQL Database client (oracle.kv): how far below a parent key an operation reaches.
package oracle.kv;

public enum Depth { PARENT_AND_DESCENDANTS }
