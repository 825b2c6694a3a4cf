/*
 * Tests RDFXMLParser. main prints the triples of its built-in document. parseRDFXML writes the
 * triples of a CLOB into mdsys.rdf_transient_triples$ tagged with the given document id and model
 * id. Malformed input is raised as an RDFException. Each test tags its rows with its own docid, so
 * the queries see only the rows that test wrote.
 */
package oracle.spatial.rdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.server.RDFException;
import oracle.sql.CLOB;

import org.junit.BeforeClass;
import org.junit.Test;

public class RDFXMLParserTest {

    /**
     * One subject with a resource-valued and a literal-valued property, so parsing yields exactly
     * two triples.
     */
    private static final String DOC =
        "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ex=\"http://example.org/\">"
        + "<rdf:Description rdf:about=\"http://example.org/a\">"
        + "<ex:knows rdf:resource=\"http://example.org/b\"/><ex:name>Ann</ex:name>"
        + "</rdf:Description></rdf:RDF>";

    @BeforeClass
    public static void databaseFolder() throws Exception {
        // Runs once, before any test, pointing oracle.stub.dir at a new temporary directory.
        System.setProperty("oracle.stub.dir", Files.createTempDirectory("rdfxml").toString());
    }

    @Test
    public void mainParsesItsDocumentIntoTriples() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is captured to read what main prints, and restored in finally so a failing
        // main does not leave it redirected.
        System.setOut(new PrintStream(out, true));
        try {
            RDFXMLParser.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String text = out.toString();
        // The output numbers each triple, so seeing number 6 means at least six were printed; the
        // closing message must be the last line.
        assertTrue(text.contains("Triple :6"));
        assertTrue(text.contains("Property : <http://www.w3.org/2002/07/owl#imports>"));
        assertTrue(text.contains("Object : \"Wine Ontology\""));
        assertTrue(text.endsWith("Triples processed" + System.lineSeparator()));
    }

    @Test
    public void writesTheTriplesOfAClobIntoTheTransientTable() throws Exception {
        // Document id doc1 and model id 7 are stored with each row; the last argument is passed as
        // it stands.
        RDFXMLParser.parseRDFXML(new CLOB(DOC), "doc1", 7, 0);

        List<String> rows = new ArrayList<String>();
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:kprb:");
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("select subject, property, object, docid, modelid"
                 + " from mdsys.rdf_transient_triples$ where docid = 'doc1' order by property")) {
            while (rs.next())
                rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " "
                         + rs.getString(4) + " " + rs.getInt(5));
        }
        // Rows are sorted by property, so knows comes before name; URIs are kept in angle brackets
        // and literals in double quotes.
        assertEquals("<http://example.org/a> <http://example.org/knows> <http://example.org/b> doc1 7", rows.get(0));
        assertEquals("<http://example.org/a> <http://example.org/name> \"Ann\" doc1 7", rows.get(1));
        assertEquals(2, rows.size());
    }

    @Test
    public void escapesQuotesInLiteralsAndKeepsRedeclaredPrefixes() throws Exception {
        // The replacement redeclares the ex prefix on the element, puts double quotes inside the
        // literal, and adds an age property.
        RDFXMLParser.parseRDFXML(new CLOB(DOC.replace("<ex:name>Ann</ex:name>",
            "<ex:name xmlns:ex=\"http://example.org/\">say \"hi\"</ex:name><ex:age>3</ex:age>")), "doc3", 7, 0);

        List<String> objects = new ArrayList<String>();
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:kprb:");
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("select object from mdsys.rdf_transient_triples$"
                 + " where docid = 'doc3' order by property")) {
            while (rs.next())
                objects.add(rs.getString(1));
        }
        // Sorted by property (age, knows, name), the objects are "3", the URI of b, and the
        // literal with its inner quotes escaped by backslashes.
        assertEquals("[\"3\", <http://example.org/b>, \"say \\\"hi\\\"\"]", objects.toString());
    }

    @Test
    public void malformedRdfXmlGivesTheParsersError() throws Exception {
        try {
            // Removing the closing rdf:RDF tag makes the document malformed XML.
            RDFXMLParser.parseRDFXML(new CLOB(DOC.replace("</rdf:RDF>", "")), "doc2", 7, 0);
            fail("parsed");
        } catch (RDFException e) {
            // The message is also passed as the assertion text, so a failure shows what the parser
            // reported.
            assertTrue(e.getMessage(), e.getMessage().startsWith("RDFXML Parse Exception :"));
        }
    }
}
