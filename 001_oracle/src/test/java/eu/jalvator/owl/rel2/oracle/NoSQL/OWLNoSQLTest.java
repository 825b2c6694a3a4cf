/*
 * Tests that OWLNoSQL moves data between OWL API ontologies and models on the NoSQL store.
 * Reasoning over a loaded ontology writes entailed triples into a second model. RDF/XML passed to
 * loadData lands in its destination model. An unreadable import makes loadOntology throw. Each
 * test builds its models on the connection the base class opens and closes them itself, and each
 * ontology model is filled before loadOntology reads it.
 */
package eu.jalvator.owl.rel2.oracle.NoSQL;

import static org.junit.Assert.*;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import oracle.rdf.kv.client.jena.NoSqlTestBase;
import oracle.rdf.kv.client.jena.OracleModelNoSql;

import java.io.ByteArrayInputStream;

import org.apache.jena.riot.Lang;
import org.junit.Test;
import org.semanticweb.owlapi.io.RDFXMLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;

/** Each test starts from an empty dataset on the in-memory store (NoSqlTestBase). */
public class OWLNoSQLTest extends NoSqlTestBase {
    /**
     * Namespace of every resource the tests create or look up; it is also the base URI passed to
     * load, so relative IRIs in the data file resolve under it.
     */
    static final String EX = "http://example.com/";

    @Test
    public void saveInferencesWritesInferredTriplesIntoModel() throws Exception {
        // Two named graphs on one connection keep the source triples apart from the output, so the
        // assertions see only what saveInferences wrote.
        OracleModelNoSql ontology = OracleModelNoSql.createOracleModelNoSql("urn:onto", conn);
        ontology.load(getClass().getClassLoader().getResource("family.owl.nt").getPath(), Lang.NTRIPLES, EX);
        OracleModelNoSql inferred = OracleModelNoSql.createOracleModelNoSql("urn:inferred", conn);

        OWLNoSQL owl = new OWLNoSQL(ontology);
        owl.loadOntology();
        // The three flags and the null argument are passed as they stand; the last argument is the
        // model that receives the entailed triples.
        owl.saveInferences(true, true, true, null, inferred);
        owl.close();

        Resource john = inferred.createResource(EX + "John");
        Property parentOf = inferred.createProperty(EX + "parentOf");
        // The checks cover a type assertion, a subclass axiom and a property assertion, all read
        // from the inferred model rather than the ontology model.
        assertTrue(inferred.contains(john, RDF.type, inferred.createResource(EX + "Person")));
        assertTrue(inferred.contains(inferred.createResource(EX + "Father"), RDFS.subClassOf,
            inferred.createResource(EX + "Person")));
        assertTrue(inferred.contains(john, parentOf, inferred.createResource(EX + "Mary")));
        inferred.close();
        ontology.close();
    }

    @Test
    public void loadDataWritesRdfXmlIntoDestinationModel() throws Exception {
        OracleModelNoSql dest = OracleModelNoSql.createOracleModelNoSql("urn:dest", conn);
        OWLNoSQL owl = new OWLNoSQL(dest);
        // An empty ontology from the instance's own manager, given RDF/XML as its format before it
        // is handed to loadData along with the stream.
        OWLOntology onto = owl.m_ontologyMgr.createOntology();
        owl.m_ontologyMgr.setOntologyFormat(onto, new RDFXMLOntologyFormat());
        // A single rdf:Description typing John as Person, encoded as UTF-8 before it is read.
        String rdfXml = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<rdf:Description rdf:about=\"" + EX + "John\"><rdf:type rdf:resource=\"" + EX + "Person\"/>"
            + "</rdf:Description></rdf:RDF>";
        owl.loadData(false, new ByteArrayInputStream(rdfXml.getBytes("UTF-8")), null, dest, onto, false);

        assertTrue(dest.contains(dest.createResource(EX + "John"), RDF.type, dest.createResource(EX + "Person")));
        dest.close();
    }

    /** An ontology whose import cannot be read fails to load, and the caller is told. */
    @Test
    public void loadOntologyReportsFailedRead() throws Exception {
        OracleModelNoSql model = OracleModelNoSql.createOracleModelNoSql("urn:onto", conn);
        // The only triple in the model imports a file path that does not exist, so reading the
        // import has to fail.
        model.add(model.createResource(EX + "onto"), OWL.imports, model.createResource("file:///no/such/file.owl"));
        OWLNoSQL owl = new OWLNoSQL(model);
        try {
            owl.loadOntology();
            // Reached only if loadOntology returns normally; the expected
            // OWLOntologyCreationException skips it.
            fail("The failed read was not reported");
        } catch (OWLOntologyCreationException expected) {
        }
        model.close();
    }
}
