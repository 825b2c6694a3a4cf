package oracle.spatial.rdf.client.jena.protege.plugin.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.entailment.EntailmentModel;
import oracle.spatial.rdf.client.jena.protege.plugin.models.ModelsModel;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryAttachmentInfo;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryExecutionLogic;

import org.junit.Test;

/** The SPARQL query window: update, select, ask (with a rulebase attached), construct, errors. */
public class QueryBrowserModelTest {

	private static final String PREFIXES = "PREFIX ex: <http://ex.org/> PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> ";

	@Test
	public void runsQueriesOnModel() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		QueryBrowserModel browser = new QueryBrowserModel(cm, null);
		browser.setSelectedModel("M1");
		QueryExecutionLogic results = browser.getQueryResults();

		assertTrue(browser.executeUpdateQuery(null, PREFIXES + "INSERT DATA { ex:Cat rdfs:subClassOf ex:Animal . ex:tom a ex:Cat }"));
		assertTrue(browser.executeSelectQuery(null, PREFIXES + "SELECT ?s ?o WHERE { ?s ?p ?o } ORDER BY ?s", null, false, false, false, null));
		assertEquals("[s, o]", Arrays.toString(results.getColumnNames()));
		assertEquals("[[ex:Cat, ex:Animal], [ex:tom, ex:Cat]]", Arrays.deepToString(results.getResults()));

		assertTrue(browser.executeAskQuery(null, PREFIXES + "ASK { ex:tom a ex:Animal }", null, false, null));
		assertEquals("ask result = FALSE", results.getAskResult());

		// With the RDFS rulebase attached, the entailment's triples answer too.
		assertTrue(new EntailmentModel(cm).createEntailment("E1", new Object[] { "M1" }, new Object[] { "RDFS" }));
		QueryAttachmentInfo attachment = new QueryAttachmentInfo();
		attachment.setModels(new String[0]);
		attachment.setRules(new String[] { "RDFS" });
		assertTrue(browser.executeAskQuery(null, PREFIXES + "ASK { ex:tom a ex:Animal }", attachment, false, null));
		assertEquals("ask result = TRUE", results.getAskResult());

		assertTrue(browser.executeConstructQuery(null, PREFIXES + "CONSTRUCT { ?s ex:is ?o } WHERE { ?s a ?o }", null, false, false, false, null));
		assertEquals("[[ex:tom, ex:is, ex:Cat]]", Arrays.deepToString(results.getResults()));
	}

	@Test
	public void reportsSyntaxError() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		QueryBrowserModel browser = new QueryBrowserModel(cm, null);
		browser.setSelectedModel("M1");
		assertFalse(browser.executeSelectQuery(null, "SELECT ?s WHERE { ?s ?p }", null, false, false, false, null));
		assertTrue(browser.getQueryResults().getError().contains("Encountered"));
	}
}
