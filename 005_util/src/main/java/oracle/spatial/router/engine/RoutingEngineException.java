package oracle.spatial.router.engine;

/**
 * An error of the routing engine, such as a corrupted data version table.
 */
public class RoutingEngineException extends RuntimeException {

    public RoutingEngineException(String message) {
        super(message);
    }
}
