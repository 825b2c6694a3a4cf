// Stand-in for the Oracle NoSQL Database client (oracle.kv): an unchecked failure of a store operation.
package oracle.kv;

public class FaultException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FaultException(String message) { super(message); }

    public FaultException(String message, Throwable cause) { super(message, cause); }
}
