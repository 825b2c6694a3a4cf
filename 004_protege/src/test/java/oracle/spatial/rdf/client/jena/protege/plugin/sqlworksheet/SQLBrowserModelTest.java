package oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;

import org.junit.Test;

/** The SQL worksheet: the statement under the cursor is run, results, PL/SQL output, errors. */
public class SQLBrowserModelTest {

	private final SQLBrowserModel m_model;

	public SQLBrowserModelTest() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		cm.getConnectionDBC().setAutoCommit(false); // as the worksheet window does when it opens
		m_model = new SQLBrowserModel(cm, null);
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
		assertTrue(run("select * from v$version", 0));
		assertEquals("BANNER", m_model.getColumnNames()[0]);

		String szText = "create table T1 (a number, b varchar2(10));\ninsert into T1 values (1, 'x');\ncommit;\n"
				+ "insert into T1 values (2, 'y');\nrollback;\nselect * from T1;\ndesc T1;";
		for (String szStatement : new String[] { "create", "insert", "commit", "(2", "rollback", "select" })
			assertTrue(run(szText, szText.indexOf(szStatement) + 1));
		assertEquals("[A, B]", Arrays.toString(m_model.getColumnNames()));
		assertEquals("[[1, x]]", Arrays.deepToString(m_model.getResultsArray()));
		assertTrue(run(szText, szText.length() - 2));
		assertEquals("[Name, Type, Nullable]", Arrays.toString(m_model.getColumnNames()));
		assertEquals("[[A, NUMBER(52), Yes], [B, VARCHAR2(10), Yes]]", Arrays.deepToString(m_model.getResultsArray()));

		// A PL/SQL block ends with "/"; its dbms_output lines come back as rows.
		assertTrue(run("begin dbms_output.put_line('hello'); dbms_output.put_line('world'); end;\n/\nexec dbms_output.put_line('x');", 0));
		assertEquals("PL/SQL output", m_model.getColumnNames()[0]);
		assertEquals("[[hello], [world]]", Arrays.deepToString(m_model.getResultsArray()));
		assertTrue(run("begin null; end;\n/\nexec dbms_output.put_line('x');", 20));
		assertTrue(m_model.getExecutionInfo().contains("Sql Command"));
	}

	@Test
	public void splitsOnWholeKeywords() {
		// Names that start with CREATE or BEGIN neither make a select an update nor open a block.
		String szText = "create table T2 (created number, beginning number);\ninsert into T2 values (1, 2);\n"
				+ "select created, beginning from T2;\nselect beginning from T2";
		for (String szStatement : new String[] { "create", "insert", "select" })
			assertTrue(run(szText, szText.indexOf(szStatement) + 1));
		assertEquals("[CREATED, BEGINNING]", Arrays.toString(m_model.getColumnNames()));
		// The last statement has no ';' and the caret is at the end of the text.
		assertTrue(run(szText, szText.length()));
		assertEquals("[[2]]", Arrays.deepToString(m_model.getResultsArray()));
		// A minus is no comment.
		assertTrue(run("begin dbms_output.put_line(5-3); end;\n/", 0));
		assertEquals("[[2]]", Arrays.deepToString(m_model.getResultsArray()));
	}

	@Test
	public void showsDatabaseError() {
		assertFalse(run("select * from NO_SUCH_TABLE;", 0));
		assertTrue(m_model.getError().contains("ORA-00942"));
	}
}
