// Stand-in for the Oracle NoSQL Database client (oracle.kv): an unchecked timeout of a store operation.
package oracle.kv;

public class RequestTimeoutException extends FaultException {
    private static final long serialVersionUID = 1L;

    public RequestTimeoutException(String message) { super(message); }
}
