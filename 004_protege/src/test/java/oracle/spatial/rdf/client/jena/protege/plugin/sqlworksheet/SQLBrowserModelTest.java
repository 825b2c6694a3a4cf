package oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;

import org.junit.Test;

/** The SQL worksheet: the statement under the cursor is run, results, PL/SQL output, errors. */
public class SQLBrowserModelTest {

	private final SQLBrowserModel m_model;

	public SQLBrowserModelTest() throws Exception {
		m_model = new SQLBrowserModel(TestDatabase.connect(), null);
	}

	/** As the view does: the command around the caret, then whether it changes data. */
	private boolean run(String szText, int iCaret) {
		QuerySeparator separator = new QuerySeparator();
		separator.analyzeQuery(szText);
		String szQuery = separator.getCommand(iCaret);
		QuerySeparator qs = new QuerySeparator();
		qs.analyzeQuery(szQuery);
		return m_model.executeSQL(szText, szQuery, qs.isUpdate());
	}

	@Test
	public void runsStatementUnderCursor() {
		String szText = "create table T1 (a number, b varchar2(10));\ninsert into T1 values (1, 'x');\nselect * from T1;";
		assertTrue(run(szText, 2));
		assertTrue(run(szText, szText.indexOf("insert") + 3));
		assertTrue(run(szText, szText.length() - 3));
		assertEquals("[A, B]", Arrays.toString(m_model.getColumnNames()));
		assertEquals("[[1, x]]", Arrays.deepToString(m_model.getResultsArray()));

		assertTrue(run("begin dbms_output.put_line('hello'); end;", 0));
		assertEquals("[[hello]]", Arrays.deepToString(m_model.getResultsArray()));
	}

	@Test
	public void showsDatabaseError() {
		assertFalse(run("select * from NO_SUCH_TABLE;", 0));
		assertTrue(m_model.getError().contains("ORA-00942"));
	}
}
