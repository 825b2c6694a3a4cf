// Stand-in for the Oracle NoSQL Database client (oracle.kv): the byte array value of a record.
package oracle.kv;

import java.util.Arrays;

public class Value {
    private final byte[] value;

    private Value(byte[] value) { this.value = value; }

    public static Value createValue(byte[] value) {
        if (value == null) { throw new IllegalArgumentException("value must not be null"); }
        return new Value(value.clone());
    }

    public byte[] getValue() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof Value && Arrays.equals(value, ((Value) o).value); }

    @Override
    public int hashCode() { return Arrays.hashCode(value); }
}
