/*
 * Parses RDF/XML text with a SAX parser whose events go to an RDFXMLContentHandler, which is built
 * with a document id, a model id and a bit-flag word. parseRDFXML is the public entry point: it
 * opens the character content of a CLOB as an ASCII stream, hands it to parseRDFXMLStream, turns
 * the three checked failure types into RDFException, and closes the stream whatever happens.
 * parseRDFXMLStream reads two flag bits to choose the handler's result list and the input stream,
 * then wires up the parser and runs it to completion. main parses an in-memory sample and prints
 * the collected list in groups of three; the class holds no state between calls.
 */
package oracle.spatial.rdf.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.spatial.rdf.server.RDFException;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.ParserAdapter;

public class RDFXMLParser {

    // Logging is disabled.
    private static void log(String message) {
    }
    
    /**
     * Parse RDF XML content read from the InputStream passed as parameter.
     * @param in
     * @param docId
     * @param modelId
     * @param flags
     * @param results
     * @throws IOException
     * @throws SAXException
     * @throws SQLException
     */
    private static void parseRDFXMLStream(InputStream in, 
                                          String      docId,
                                          int         modelId, 
                                          int         flags, 
                                          ArrayList   results) throws IOException, SAXException, SQLException {

        // Holds the content handler for one parse only; it is not kept between calls.
        RDFXMLContentHandler      chandler;
        
        // flag 2: the handler gets the result list
        if ((flags & 2) == 2) {
            // Bit value 2 decides whether the caller's list reaches the handler. For example,
            // flags = 2 or 3 passes results, while flags = 0 or 1 passes null. The full flags
            // value is also handed to the handler unchanged, so it may read other bits too.
            chandler = new RDFXMLContentHandler(results, docId, modelId, flags);
        } else {
            chandler = new RDFXMLContentHandler(null, docId, modelId, flags);
        }
        
        // The stream the parser will actually read, chosen by bit value 1 of flags.
        InputStream               nin;
        
        // flag 1: the input is wrapped in an XMLInputStream
        if ((flags & 1) == 1) {
            // With flags = 1 or 3 the raw stream is wrapped in an XMLInputStream before parsing.
            // With flags = 0 or 2 the parser reads the original stream directly.
            nin = new XMLInputStream(in);
        } else {
            nin = in;
        }
        
        // ParserAdapter from the SAX helpers presents the SAX1-style SAXParser as a SAX2
        // XMLReader. That is why setContentHandler and setEntityResolver below can be used on it.
        XMLReader                 parser = new ParserAdapter(new SAXParser());
        // The InputSource is given a byte stream and no encoding or system id, so the parser works
        // out the character encoding from the bytes or the XML declaration.
        InputSource               source = new InputSource(nin);
        
        // The handler and the resolver must both be set before parse is called, because the parser
        // only consults them while parsing.
        parser.setContentHandler(chandler);
        // External entities are replaced by empty content instead of being fetched.
        parser.setEntityResolver(new EntityResolver() {
            // Returning an empty reader for every public or system id means that any external DTD
            // or external entity contributes no content. No file or network read is made for it.
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // Parsing is synchronous: all handler callbacks happen inside this call, and it returns
        // only after the whole document has been read. A SAXException thrown by the parser or by
        // the handler, or an IOException from the stream, propagates straight to the caller.
        parser.parse(source);
    }
    
    /**
     * Parse a document stored in a CLOB.
     * @param rdfXML
     * @param docId
     * @param modelId
     * @param flags
     * @throws RDFException
     */
    public static void parseRDFXML(CLOB      rdfXML,
                                   String    docId,
                                   int       modelId,
                                   int       flags) throws RDFException {
        // Calls log, so it has no visible effect.
        log("parseRDFXML: docid="+docId+" modelid="+modelId+" options="+flags+"\n");
        // The list is passed to parseRDFXMLStream, and the handler receives it only when bit value
        // 2 of flags is set. It is local and is not returned, so the caller gets no triples back
        // from this method.
        ArrayList         results = new ArrayList();
        // Starts as null so that the finally block can tell whether the stream was ever opened. If
        // getAsciiStream throws, there is nothing to close.
        InputStream       in = null;
        
        try {
            log("parseRDFXML: calling Stream: docid="+docId+" modelid="+modelId+" options="+flags+"\n");
            in = rdfXML.getAsciiStream();
            // Parses straight from the CLOB's ASCII stream, so the flag bits given by the caller
            // control both the handler's list and the stream wrapping.
            parseRDFXMLStream(in, docId, modelId, flags, results);
            log("parseRDFXML: ...DONE Stream: docid="+docId+" modelid="+modelId+" options="+flags+"\n");
        } catch (SQLException sql) {
            // Each checked failure is turned into an RDFException that carries only the original
            // message text after a fixed prefix. This leaves callers with a single exception type
            // to handle.
            throw new RDFException("Error extracting RDFXML content from CLOB :"+sql.getMessage());
        } catch (IOException iex) {
            // The IOException can come from reading the CLOB stream during parsing, or from
            // XMLInputStream when bit value 1 is set.
            throw new RDFException("IOException: Error reading data from the stream: "+iex.getMessage());
        } catch (SAXException saxex) {
            // Malformed XML and errors raised inside the content handler both arrive here as
            // SAXException.
            throw new RDFException("RDFXML Parse Exception :"+saxex.getMessage());
        } finally {
            // The stream is closed both on success and on any of the exceptions above.
            if (in != null) {
                try {
                    // A failure while closing is ignored on purpose. Otherwise it would replace
                    // the RDFException already being thrown, or turn a successful parse into a
                    // failure.
                    in.close();
                } catch (IOException cex) {
                }
            }
        }
    }
    
    /**
     * Runs a parse from an in-memory string instead of a CLOB, calling parseRDFXMLStream directly.
     * Its checked exceptions are therefore not wrapped in RDFException.
     */
    public static void main(String args[]) throws IOException, SAXException, SQLException {
        String    xml = "&lt;rdf:RDF xmlns:rdf=&quot;http://www.w3.org/1999/02/22-rdf-syntax-ns#&quot; xmlns:c=&quot;http://s.opencalais.com/1/pred/&quot;&gt;&lt;rdf:Description c:calaisRequestID=&quot;ef312504-b7d9-4e52-bae1-4fb61bc2ae91&quot; c:id=&quot;http://id.opencalais.com/uOdph0AJVwTrkw4MjJ4nUw&quot; rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/sys/DocInfo&quot;/&gt;&lt;c:document&gt;&lt;![CDATA[The strongest rain ever recorded in India shut down the financial hub of Mumbai, snapped communication lines, closed airports and forced thousands of people to sleep in their offices or walk home during the night, officials said today.]]&gt;&lt;/c:document&gt;&lt;c:docTitle/&gt;&lt;c:docDate&gt;2009-02-13&lt;/c:docDate&gt;&lt;/rdf:Description&gt;&lt;rdf:Description c:contentType=&quot;TEXT/raw&quot; c:emVer=&quot;UnifiedIM-DJ&quot; c:langIdVer=&quot;DefaultLangId&quot; c:language=&quot;English&quot; c:processingVer=&quot;CalaisJob01&quot; c:submissionDate=&quot;2009-02-13 16:18:13.060&quot; rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b/meta&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/sys/DocInfoMeta&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;c:submitterCode&gt;SUBMITTER_CODE&lt;/c:submitterCode&gt;&lt;c:signature&gt;digestalg-1|lCgyO7FZ9TIZN38Zy8gIqpeGInw=|L0JbAIhoW/YgmV9MfPUWn0njq9A4+oj8OCv/5E3L6MIQmKOFz9JS1w==&lt;/c:signature&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b/lid/DefaultLangId&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/lid/DefaultLangId&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;c:lang rdf:resource=&quot;http://d.opencalais.com/lid/DefaultLangId/English&quot;/&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b/cat/1&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/cat/DocCat&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;c:category rdf:resource=&quot;http://d.opencalais.com/cat/Calais/BusinessFinance&quot;/&gt;&lt;c:classifierName&gt;Calais&lt;/c:classifierName&gt;&lt;c:categoryName&gt;Business_Finance&lt;/c:categoryName&gt;&lt;c:score&gt;0.483&lt;/c:score&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/genericHasher-1/6293fd3d-7bd5-3a94-a823-6abc6fdf2232&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/em/r/CompanyReorganization&quot;/&gt;&lt;c:status&gt;announced&lt;/c:status&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b/Instance/1&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/sys/InstanceInfo&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;c:subject rdf:resource=&quot;http://d.opencalais.com/genericHasher-1/6293fd3d-7bd5-3a94-a823-6abc6fdf2232&quot;/&gt;&lt;!--CompanyReorganization: status: announced; --&gt;&lt;c:detection&gt;[]The strongest rain ever recorded in India shut down the financial hub of Mumbai, snapped communication lines, closed airports and forced thousands of people to sleep in their offices or walk home during the night, officials said today.[]&lt;/c:detection&gt;&lt;c:prefix/&gt;&lt;c:exact&gt;The strongest rain ever recorded in India shut down the financial hub of Mumbai, snapped communication lines, closed airports and forced thousands of people to sleep in their offices or walk home during the night, officials said today.&lt;/c:exact&gt;&lt;c:suffix/&gt;&lt;c:offset&gt;0&lt;/c:offset&gt;&lt;c:length&gt;235&lt;/c:length&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/genericHasher-1/06a99ff2-3761-34b7-8f2a-0a76ccf6794d&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/em/e/City&quot;/&gt;&lt;c:name&gt;Mumbai&lt;/c:name&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b/Instance/2&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/sys/InstanceInfo&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;c:subject rdf:resource=&quot;http://d.opencalais.com/genericHasher-1/06a99ff2-3761-34b7-8f2a-0a76ccf6794d&quot;/&gt;&lt;!--City: Mumbai; --&gt;&lt;c:detection&gt;[ recorded in India shut down the financial hub of ]Mumbai[, snapped communication lines, closed airports]&lt;/c:detection&gt;&lt;c:prefix&gt; recorded in India shut down the financial hub of &lt;/c:prefix&gt;&lt;c:exact&gt;Mumbai&lt;/c:exact&gt;&lt;c:suffix&gt;, snapped communication lines, closed airports&lt;/c:suffix&gt;&lt;c:offset&gt;73&lt;/c:offset&gt;&lt;c:length&gt;6&lt;/c:length&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b/Relevance/1&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/sys/RelevanceInfo&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;c:subject rdf:resource=&quot;http://d.opencalais.com/genericHasher-1/06a99ff2-3761-34b7-8f2a-0a76ccf6794d&quot;/&gt;&lt;c:relevance&gt;0.571&lt;/c:relevance&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/er/geo/ralg-geo1/ac6f4ab8-e3fd-d98d-2e36-0fd7abfc4c53&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/er/Geo&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;!--Mumbai--&gt;&lt;c:subject rdf:resource=&quot;http://d.opencalais.com/genericHasher-1/06a99ff2-3761-34b7-8f2a-0a76ccf6794d&quot;/&gt;&lt;c:name&gt;Mumbai,Maharashtra,India&lt;/c:name&gt;&lt;c:latitude&gt;18.964722&lt;/c:latitude&gt;&lt;c:longitude&gt;72.825836&lt;/c:longitude&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/er/geo/ralg-geo1/11a98374-ebec-8e0c-7a54-751d2161804d&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/er/Geo&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;!--India--&gt;&lt;c:subject rdf:resource=&quot;http://d.opencalais.com/genericHasher-1/69b2e356-c1e7-3f3b-bab3-676f21d08e4d&quot;/&gt;&lt;c:name&gt;India&lt;/c:name&gt;&lt;c:latitude&gt;21.767889&lt;/c:latitude&gt;&lt;c:longitude&gt;78.87176&lt;/c:longitude&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/genericHasher-1/69b2e356-c1e7-3f3b-bab3-676f21d08e4d&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/em/e/Country&quot;/&gt;&lt;c:name&gt;India&lt;/c:name&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b/Instance/3&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/sys/InstanceInfo&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;c:subject rdf:resource=&quot;http://d.opencalais.com/genericHasher-1/69b2e356-c1e7-3f3b-bab3-676f21d08e4d&quot;/&gt;&lt;!--Country: India; --&gt;&lt;c:detection&gt;[strongest rain ever recorded in ]India[ shut down the financial hub of Mumbai, snapped]&lt;/c:detection&gt;&lt;c:prefix&gt;strongest rain ever recorded in &lt;/c:prefix&gt;&lt;c:exact&gt;India&lt;/c:exact&gt;&lt;c:suffix&gt; shut down the financial hub of Mumbai, snapped&lt;/c:suffix&gt;&lt;c:offset&gt;36&lt;/c:offset&gt;&lt;c:length&gt;5&lt;/c:length&gt;&lt;/rdf:Description&gt;&lt;rdf:Description rdf:about=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b/Relevance/2&quot;&gt;&lt;rdf:type rdf:resource=&quot;http://s.opencalais.com/1/type/sys/RelevanceInfo&quot;/&gt;&lt;c:docId rdf:resource=&quot;http://d.opencalais.com/dochash-1/7779af58-8432-3f91-9747-fade44c5884b&quot;/&gt;&lt;c:subject rdf:resource=&quot;http://d.opencalais.com/genericHasher-1/69b2e356-c1e7-3f3b-bab3-676f21d08e4d&quot;/&gt;&lt;c:relevance&gt;0.571&lt;/c:relevance&gt;&lt;/rdf:Description&gt;&lt;/rdf:RDF&gt;"; 
        // This reassignment replaces the earlier value, so the concatenated document built here is
        // the one parsed below.
        xml = ""+
              "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" +
              "<rdf:Description rdf:about=\"http://www.w3.org/TR/2003/PR-owl-guide-20031209/wine\">" +              
              "    <rdf:type rdf:resource=\"http://www.w3.org/2002/07/owl#Ontology\"/>" + 
              "    <rdfs:label>Wine Ontology</rdfs:label>" + 
              "    <rdfs:comment>"+
              "Derived from the DAML Wine ontology at"+
              "       http://ontolingua.stanford.edu/doc/chimaera/ontologies/wines.daml"+
              "      Substantially changed, in particular the Region based relations." +
              "    </rdfs:comment>" + 
              "    <owl:imports rdf:resource=\"http://www.w3.org/TR/2003/PR-owl-guide-20031209/food\"/>" +  										
              "    <owl:priorVersion rdf:resource=\"http://www.w3.org/TR/2003/CR-owl-guide-20030818/wine\"/>" +
              "    <rdfs:comment>An example OWL ontology</rdfs:comment>"+
              "  </rdf:Description>" +
              "</rdf:RDF>" +
              "";
        
        // This is the list that the handler fills, because the call below passes flags = 2.
        ArrayList        results = new ArrayList();
        
        // flags = 2 is binary 10. Bit value 2 is set, so the handler receives results, and bit
        // value 1 is clear, so the byte stream is parsed without an XMLInputStream. getBytes uses
        // the platform default charset, and the model id is 1.
        parseRDFXMLStream(new ByteArrayInputStream(xml.getBytes()), "dummy-docid", 1, 2, results);
        
        // The loop reads the list as consecutive subject, property and object strings, stepping by
        // three per triple. The printed number is i/3+1, so entries 6, 7 and 8 print as Triple 3.
        // This relies on the list size being a multiple of three.
        for (int i=0; i<results.size(); i+=3) {
            System.out.println("Triple :"+((i/3)+1));
            System.out.println("  Subject : "+(String)results.get(i));
            System.out.println("    Property : "+(String)results.get(i+1));
            System.out.println("       Object : "+(String)results.get(i+2));
        }
        
        // Printed once the whole list has been walked; with an empty list it is the only output.
        System.out.println("Triples processed");
    }
}
