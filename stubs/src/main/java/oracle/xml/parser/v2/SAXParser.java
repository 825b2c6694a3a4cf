// Stand-in for the maker's XML parser (oracle.xml.parser.v2.SAXParser): a SAX1 parser that hands
// on to the JDK's own SAX parser. Namespaces are left to the caller (a ParserAdapter).
package oracle.xml.parser.v2;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class SAXParser implements Parser {

    private final Parser parser;

    public SAXParser() {
        try {
            // The JDK's default SAX parser does the work, so the real parser's own options, such
            // as its validation mode, are not offered.
            parser = SAXParserFactory.newInstance().newSAXParser().getParser();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setLocale(Locale locale) throws SAXException { parser.setLocale(locale); }
    public void setEntityResolver(EntityResolver resolver) { parser.setEntityResolver(resolver); }
    public void setDTDHandler(DTDHandler handler) { parser.setDTDHandler(handler); }
    public void setDocumentHandler(DocumentHandler handler) { parser.setDocumentHandler(handler); }
    public void setErrorHandler(ErrorHandler handler) { parser.setErrorHandler(handler); }
    public void parse(InputSource source) throws SAXException, IOException { parser.parse(source); }
    public void parse(String systemId) throws SAXException, IOException { parser.parse(systemId); }
}
