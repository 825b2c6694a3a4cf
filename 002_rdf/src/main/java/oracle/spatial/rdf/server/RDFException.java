package oracle.spatial.rdf.server;

/**
 * An error raised while loading or processing RDF data.
 */
public class RDFException extends Exception {

    public RDFException(String message) {
        super(message);
    }
}
