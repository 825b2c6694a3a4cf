/*
 * Runs QueryBrowserModel, the logic of the SPARQL query window, without the window, against a test
 * database. browserOn creates a model, selects it and fills it with an INSERT DATA update, so each
 * test starts from known triples. Each execute method returns whether the query ran and leaves its
 * output in the shared QueryExecutionLogic from getQueryResults. That object holds the column
 * names, rows with prefixed names, the ask result, the pages and the error text. The query history
 * is read back through previous and next.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.entailment.EntailmentModel;
import oracle.spatial.rdf.client.jena.protege.plugin.models.ModelsModel;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.DatabaseModelsUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryAttachmentInfo;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryExecutionLogic;

import org.apache.jena.fuseki.main.FusekiServer;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.junit.Test;

/**
 * The SPARQL query window without its window: update, select (paged), ask, construct, describe and
 * the query history on a model; a second model and a rulebase attached; a virtual model; a SPARQL
 * endpoint; errors.
 */
public class QueryBrowserModelTest {

	/**
	 * Prepended to every query, so both queries and expected results can use the ex: and rdfs:
	 * short forms.
	 */
	private static final String PREFIXES = "PREFIX ex: <http://ex.org/> PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> ";

	/** A browser on a new model NAME holding the triples of the INSERT DATA body. */
	private static QueryBrowserModel browserOn(ConnectionManager cm, String szModel, String szTriples) {
		// The model must exist before it is selected and updated; a false return stops the test
		// here.
		assertTrue(new ModelsModel(cm).createModel(szModel));
		QueryBrowserModel browser = new QueryBrowserModel(cm, null);
		browser.setSelectedModel(szModel);
		assertTrue(browser.executeUpdateQuery(null, PREFIXES + "INSERT DATA { " + szTriples + " }"));
		return browser;
	}

	@Test
	public void runsQueriesOnModel() throws Exception {
		QueryBrowserModel browser = browserOn(TestDatabase.connect(), "M1", "ex:Cat rdfs:subClassOf ex:Animal . ex:tom a ex:Cat");
		// The reference is taken once. Later ask, construct and describe checks read it without
		// fetching it again, so each execute call refills this same object.
		QueryExecutionLogic results = browser.getQueryResults();

		String szSelect = PREFIXES + "SELECT ?s ?o WHERE { ?s ?p ?o } ORDER BY ?s";
		// For a plain query on the selected model, the flags are left false and the attachment and
		// endpoint null. queriesSparqlEndpoint instead sets the last flag and passes an endpoint
		// URL.
		assertTrue(browser.executeSelectQuery(null, szSelect, null, false, false, false, null));
		assertEquals("[s, o]", Arrays.toString(results.getColumnNames()));
		// Values come back shortened with the ex: prefix, not as full IRIs.
		assertEquals("[[ex:Cat, ex:Animal], [ex:tom, ex:Cat]]", Arrays.deepToString(results.getResults()));

		assertTrue(browser.executeAskQuery(null, PREFIXES + "ASK { ex:tom a ex:Animal }", null, false, null));
		// There is no inference here: tom is typed only Cat, so the subclass link does not make
		// the ask true.
		assertEquals("ask result = FALSE", results.getAskResult());

		assertTrue(browser.executeConstructQuery(null, PREFIXES + "CONSTRUCT { ?s ex:is ?o } WHERE { ?s a ?o }", null, false, false, false, null));
		// CONSTRUCT results come as subject, predicate, object rows. Only the tom triple uses
		// rdf:type, written as a in the insert.
		assertEquals("[[ex:tom, ex:is, ex:Cat]]", Arrays.deepToString(results.getResults()));
		assertTrue(browser.executeDescribeQuery(null, PREFIXES + "DESCRIBE ex:tom", null, false, false, false, null));
		// DESCRIBE returns tom's single triple, with rdf:type shown through the rdf: prefix even
		// though the query does not declare it.
		assertEquals("[[ex:tom, rdf:type, ex:Cat]]", Arrays.deepToString(results.getResults()));

		// 30 more rows: the result is shown 25 rows a page.
		StringBuilder sb = new StringBuilder();
		// Thirty new subjects, cat10 to cat39, bring the select to 32 rows.
		for (int i = 10; i < 40; i++)
			sb.append("ex:cat").append(i).append(" a ex:Cat . ");
		assertTrue(browser.executeUpdateQuery(null, PREFIXES + "INSERT DATA { " + sb + "}"));
		assertTrue(browser.executeSelectQuery(null, szSelect, null, false, false, false, null));
		// 32 rows at 25 a page make two pages.
		assertEquals(2, results.getPages());
		results.setPage(1);
		// Page 1 is the second page, holding rows 25 to 31. Sorted by ?s, the order is ex:Cat,
		// then cat10 to cat39 as rows 1 to 30, then tom as row 31. So indexes 5 and 6 of this page
		// are cat39 and tom.
		assertEquals("[[ex:cat39, ex:Cat], [ex:tom, ex:Cat]]", Arrays.deepToString(Arrays.copyOfRange(results.getPageResults(), 5, 7)));

		// Previous and next query, from the newest (the window resets the pointer after each run).
		browser.resetPreviousLimit();
		// After the reset, the first previous call yields the query before the newest one, which
		// is the cat INSERT. next then moves forward to the newest query, the last SELECT.
		assertTrue(browser.getPreviousQuery().startsWith(PREFIXES + "INSERT DATA { ex:cat10"));
		assertEquals(szSelect, browser.getNextQuery());
	}

	/** rdf: used in an update without a declaration, and a variable named prefix after the declarations. */
	@Test(timeout = 60000)
	public void readsUserPrefixes() throws Exception {
		// The update uses rdf: although PREFIXES does not declare it, and the select names a
		// variable ?prefix after the declarations. Both must run, and the timeout turns a hang
		// into a failure.
		QueryBrowserModel browser = browserOn(TestDatabase.connect(), "M1", "ex:tom rdf:type ex:Cat");
		assertTrue(browser.executeSelectQuery(null, PREFIXES + "SELECT ?prefix WHERE { ?prefix ?p ?o }", null, false, false, false, null));
		assertEquals("[[ex:tom]]", Arrays.deepToString(browser.getQueryResults().getResults()));
	}

	@Test
	public void queriesAttachedModelAndRulebase() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		browserOn(cm, "M2", "ex:bone a ex:Food");
		QueryBrowserModel browser = browserOn(cm, "M1", "ex:Cat rdfs:subClassOf ex:Animal . ex:tom a ex:Cat");
		// Builds the entailment for M1 and M2 under RDFS, the same models and rulebase that the
		// attachment below names.
		assertTrue(new EntailmentModel(cm).createEntailment("E1", new Object[] { "M1", "M2" }, new Object[] { "RDFS" }));
		QueryAttachmentInfo attachment = new QueryAttachmentInfo();
		attachment.setModels(new String[] { "M2" });
		attachment.setRules(new String[] { "RDFS" });
		// The filter keeps only ex: classes and drops any inferred type outside that namespace.
		// The results show bone from the attached M2 and tom's inferred Animal.
		assertTrue(browser.executeSelectQuery(null, PREFIXES + "SELECT ?s ?c WHERE { ?s a ?c FILTER (STRSTARTS(STR(?c), STR(ex:))) } ORDER BY ?s ?c",
				attachment, false, false, false, null));
		assertEquals("[[ex:bone, ex:Food], [ex:tom, ex:Animal], [ex:tom, ex:Cat]]",
				Arrays.deepToString(browser.getQueryResults().getResults()));
	}

	@Test
	public void queriesVirtualModelAsOne() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		browserOn(cm, "M1", "ex:tom a ex:Cat");
		browserOn(cm, "M2", "ex:bone a ex:Food");
		// The virtual model over M1 and M2 is made directly through DatabaseModelsUtils. Selecting
		// VM1 then queries both models as one.
		assertTrue(new DatabaseModelsUtils().createVirtualModel(cm.getConnectionDBC(), "VM1", new Object[] { "M1", "M2" }, new Object[0]));
		QueryBrowserModel browser = new QueryBrowserModel(cm, null);
		browser.setSelectedModel("VM1");
		assertTrue(browser.executeSelectQuery(null, PREFIXES + "SELECT ?s ?c WHERE { ?s a ?c } ORDER BY ?s", null, false, false, false, null));
		assertEquals("[[ex:bone, ex:Food], [ex:tom, ex:Cat]]", Arrays.deepToString(browser.getQueryResults().getResults()));
	}

	@Test
	public void queriesSparqlEndpoint() throws Exception {
		Model data = ModelFactory.createDefaultModel();
		data.add(data.createResource("http://ex.org/alice"), data.createProperty("http://ex.org/knows"), data.createResource("http://ex.org/bob"));
		int iPort;
		// Binding port 0 lets the system pick a free port; the socket is closed before Fuseki
		// takes that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			iPort = socket.getLocalPort();
		}
		// The server listens on loopback only and serves the in-memory model as dataset /ds,
		// queried at /ds/sparql.
		FusekiServer server = FusekiServer.create().loopback(true).port(iPort).add("/ds", DatasetFactory.create(data)).build().start();
		try {
			QueryBrowserModel browser = new QueryBrowserModel(TestDatabase.connect(), null);
			String szEndpoint = "http://localhost:" + iPort + "/ds/sparql";
			// The sixth argument is true and an endpoint URL is given, so the rows come from the
			// server even though no model is selected.
			assertTrue(browser.executeSelectQuery(null, PREFIXES + "SELECT ?a ?b WHERE { ?a ex:knows ?b }", null, false, false, true, szEndpoint));
			assertEquals("[[ex:alice, ex:bob]]", Arrays.deepToString(browser.getQueryResults().getResults()));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void reportsSyntaxError() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		QueryBrowserModel browser = new QueryBrowserModel(cm, null);
		browser.setSelectedModel("M1");
		// The triple pattern lacks an object, so parsing fails and the call returns false.
		assertFalse(browser.executeSelectQuery(null, "SELECT ?s WHERE { ?s ?p }", null, false, false, false, null));
		// The parser's message, containing Encountered, is kept as the results object's error.
		assertTrue(browser.getQueryResults().getError().contains("Encountered"));
	}
}
