package oracle.spatial.rdf.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream of an RDF/XML document as the parser reads it (flag 1 of RDFXMLParser): the bytes
 * of the underlying stream, handed on unchanged.
 */
public class XMLInputStream extends FilterInputStream {

    public XMLInputStream(InputStream in) {
        super(in);
    }
}
