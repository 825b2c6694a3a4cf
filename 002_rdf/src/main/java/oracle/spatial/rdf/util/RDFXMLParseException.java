package oracle.spatial.rdf.util;

import org.xml.sax.SAXException;

/**
 * An RDF/XML document that is well-formed XML but breaks the RDF/XML syntax, or whose triples
 * cannot be stored.
 */
public class RDFXMLParseException extends SAXException {

    public RDFXMLParseException(String message) {
        super(message);
    }
}
