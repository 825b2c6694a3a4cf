/*
 * Runs a SQL worksheet dialog over the connection from the ConnectionManager. The constructor
 * builds the model and view, wires every button and key listener, centres the dialog, seeds the
 * editor text and switches the connection to manual commit. Statements run on a SwingWorker so the
 * dialog stays responsive while the model executes them. Results are paged by the model's 1-based
 * page pointer, shown through the page combo, Next/Previous and Show All. The fields
 * m_workerExecute and m_szQuery are shared by the execute worker and the fetch-more worker.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessage;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.FileReaderLogic;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryLoader;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Mediates between SQLBrowserView and SQLBrowserModel; the model owns results, paging, query
 * history and transactions, and the view only displays them.
 */
public class SQLBrowserController implements OracleProtegeClientMessageConstants {

	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	
	private SQLBrowserView m_view;
	private SQLBrowserModel m_model;
	private OWLWorkspace m_workspace;
	private ConnectionManager m_connManager;
	/**
	 * Starts as the text passed to the constructor; each execution overwrites it with the view's
	 * current command, which the error report then quotes.
	 */
	private String m_szQuery;
	/**
	 * Holds the most recently started worker, either a statement execution or a fetch of further
	 * result rows.
	 */
	private SwingWorker<Boolean, Integer> m_workerExecute;
	private QueryLoader m_QueryLoader;

	public SQLBrowserController(OWLWorkspace workspace,
			ConnectionManager connManager, String szQuery) {
		m_workspace = workspace;
		m_connManager = connManager;
		m_szQuery = szQuery;
		// Used here only to switch the dialog between the busy and normal cursors.
		m_QueryLoader = new QueryLoader(connManager);

		m_model = new SQLBrowserModel(m_connManager, m_workspace);

		m_view = new SQLBrowserView(m_workspace);

		addListeners();

		addTableOrderLogic();

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int WWith = m_view.getDialog().getSize().width;
		int WHeigth = m_view.getDialog().getSize().height;

		// Centres horizontally and lifts the dialog by a sixth of the free vertical space, e.g.
		// screen 1920x1080 and dialog 800x600 give x=560 and y=240-40=200.
		int x = (dim.width - WWith) / 2;
		int y = (dim.height - WHeigth) / 2 - (dim.height - WHeigth) / 6;

		m_view.getDialog().setLocation(x, y);
		m_view.getDialog().setTitle("SQL Worksheet");

		// A null or empty query both fall back to the sample statement.
		if (m_szQuery == null) {
			example();
		} else if (m_szQuery.length() > 0) {
			m_view.updateText(m_szQuery);
		} else {
			example();
		}
		// No history or pending transaction exists yet, so history and transaction buttons start
		// disabled.
		m_view.disableNextQuery();
		m_view.disableLastQuery();
		m_view.disableCommit();
		m_view.disableRollBack();
		try {
			// With auto-commit off, update statements stay pending until Commit or Rollback; a
			// failure here is only logged and the dialog still opens.
			this.m_connManager.getConnectionDBC().setAutoCommit(false);
		}catch(Exception ex) {
			m_logger.warn("SQLBrowserController()", ex);
		}
		
		
		cleanResults();

		m_view.getDialog().setVisible(true);
	}

	/**
	 * Reads the editor text, so the caller can retrieve what the user typed.
	 */
	public String getQuery() {
		return m_view.getQuery();
	}

	private void addListeners() {
		String szMethod = "addListeners";
		m_logger.log(szMethod, "Started");
		
		m_view.setListenerExampleQuery(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				example();
			}
		});
		m_logger.log(szMethod, "Added Example Listener");
		
		m_view.setListenerFileQuery(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		});
		m_logger.log(szMethod, "Added File Query Listener");

		m_view.setListenerExecute(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_execute();
			}
		});

		m_view.getQueryFormatPane().addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Ctrl+Enter executes the query
				if (e.isControlDown() && e.getKeyCode() == 10) {
					_execute();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});
		m_logger.log(szMethod, "Added Execute Listener");

		m_view.setListenerCopy(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_copy();
			}
		});
		m_logger.log(szMethod, "Added Copy Listener");
		m_view.setListenerPaste(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_paste();
			}
		});
		m_logger.log(szMethod, "Added Paste Listener");
		m_view.setListenerNextQuery(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_nextQuery();
			}
		});
		m_logger.log(szMethod, "Added Next Query Listener");
		m_view.setListenerLastQuery(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_lastQuery();
			}
		});
		m_logger.log(szMethod, "Added Last Query Listener");
		m_view.setListenerPrevious(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_previous();
			}
		});
		m_logger.log(szMethod, "Added Previous Listener");
		m_view.setListenerNext(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_next();
			}
		});
		m_logger.log(szMethod, "Added ext Listener");
		m_view.setListenerCombo(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_comboBox();
			}
		});
		m_logger.log(szMethod, "Added Show All Listener");
		m_view.setListenerShowAll(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_showAll();
			}
		});
		m_logger.log(szMethod, "Added Show All Listener");
		m_view.setListenerCommit(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When commit fails the buttons stay enabled and no message appears; rollback
				// behaves the same way.
				if(m_model.commit()) {
					showMessage(m_view.getDialog(), "Commited", "Changes commited!");
					m_view.disableCommit();
					m_view.disableRollBack();
				}
			}
		});
		m_logger.log(szMethod, "Added Commit Listener");
		
		m_view.setListenerRollback(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(m_model.rollback()) {
					showMessage(m_view.getDialog(), "Rollback", "Changes reverted!");
					m_view.disableCommit();
					m_view.disableRollBack();
				}
			}
		});
		m_logger.log(szMethod, "Added Rollback Listener");
		
		m_logger.log(szMethod, "Finished");
	}
	
	private void example() {
		String szMethod = "example()";
		try {
			 // Sample statement placed in the editor when no query was supplied or the Example
			 // button is pressed.
			 String szQuery = "select * from v$version";
				m_view.updateText(szQuery);
		}catch(Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}

	private void _execute() {
		String szMethod = "_execute()";

		// Remove previous thread
		try {
			m_logger.log(szMethod, "Terminating previous Worker Thread!!!");
			// A worker that is still running is cancelled before the field is cleared.
			if (m_workerExecute != null) {
				m_workerExecute.cancel(true);
			}
			m_workerExecute = null;
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}

		// New Thread to GUI no gets affected
		m_workerExecute = new SwingWorker<Boolean, Integer>() {

			@Override
			protected Boolean doInBackground() throws Exception {
				// The published value is ignored; publishing only makes process() run on the event
				// thread to show the busy cursor.
				publish(10);

				// Short pause before reading the editor and executing.
				waitFor(250);

				// The full editor text, the current command and the update flag are all handed to
				// executeSQL.
				m_szQuery = m_view.getCurrentCommand();
				m_logger.log(szMethod, "Executing:\n" + m_szQuery);
				m_logger.log(szMethod, "Is Update Query: " + m_view.isUpdateQuery());

				try {
					if (m_model.executeSQL(m_view.getQuery(), m_szQuery, m_view.isUpdateQuery())) {

						// Enable or Disable Commit + Rollback
						if (m_view.isUpdateQuery()) {
							if (m_model.queryCommited()) {
								m_view.disableCommit();
								m_view.disableRollBack();
							} else {
								m_view.enableCommit();
								m_view.enableRollBack();
							}
						}

						// Checked before touching the results so a cancelled run leaves the views
						// alone.
						if (isCancelled()) {
							return false;
						} else {
							cleanResults();
							m_view.setResultText(m_model.getResults());
	
							// Execution always opens on page 1, so Previous is disabled in both
							// branches.
							if (m_model.getResultSize() > 0) {
								m_view.updateTable(m_model.getColumnNames(), m_model.getPointerResultsArray());
								if (m_model.getPages() > 1) {
									m_view.enableNext();
									m_view.enablePageCombo();
									m_view.enableShowAll();
									m_view.disablePrevious();
								} else {
									m_view.disableNext();
									m_view.disablePageCombo();
									m_view.disablePrevious();
									m_view.disableShowAll();
								}
								// Rebuilds the page combo so its entries match the new page count.
								updatePageControl();
								m_view.adjustColumnWidth(m_model.getColumnSizes());
								m_view.revalidate();
							} else {
								cleanResults();
							}
							if (isCancelled()) {
								return false;
							}
						}
				}
				return true;
				} catch (Exception ex) {
					m_logger.warn(szMethod, ex);
					return false;
				}
			}

			@Override
			protected void process(List<Integer> chunks) {
				// Chunks may be coalesced, so the busy cursor is set once per batch; the worker
				// and model are passed along with the message.
				m_QueryLoader.setBusyCursor(m_view.getDialog(), "Executing Query", m_workerExecute, m_model);
			}

			@Override
			protected void done() {
				// A cancelled run pauses, clears results, restores the cursor and blanks the info
				// label without showing time or errors.
				if (isCancelled()) {
					m_logger.log(szMethod, "Cancel Detected in Thread Worker!!!");
					waitFor(500);
					cleanResults();
					m_QueryLoader.setNormalCursor(m_view.getDialog());
					m_view.setInfoLabel(" ");
					return;
				} else {
					m_QueryLoader.setNormalCursor(m_view.getDialog());

					// Time
					m_view.setTime(m_model.getExecutionTime());
					m_view.setInfoLabel(m_model.getExecutionInfo());

					// A non-empty error clears the results and shows the message with the query
					// flattened, e.g. "select *\nfrom t" becomes "select *from t".
					String szError = m_model.getError();
					if (szError != null && !szError.isEmpty()) {
						cleanResults();
						String szTitle = new OracleProtegeClientMessage("MSG_ERROR").getMessage();
						String szFullError = szError + "\nExecuted Query:\n\""
								+ m_szQuery.replaceAll("\n", "") + "\"";
						m_logger.log(szMethod, "Reporting following:\n" + szFullError);
						showMessage(m_view.getDialog(), szTitle, szFullError);
					}
					// Last Query is enabled only once the history holds at least two statements.
					if (m_model.getBackupQuerySize() > 1) {
						m_view.enableLastQuery();
					}
					m_model.resetPreviousLimit();
					// After an execution the history is at its newest entry, so Next Query has
					// nothing to move to.
					m_view.disableNextQuery();
				}
			}

		};
		try {
			m_workerExecute.execute();
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}

	private void _copy() {
		String szMethod = "_copy()";
		m_logger.log(szMethod, "Started");

		try {
			// The query pane is checked before the results pane; a null selection copies nothing.
			if (m_view.getQueryFocusStatus()) {
				m_logger.log(szMethod, "Query has Focus");
				String szSelected = m_view.getSelectedQuery();
				if (szSelected != null) {
					m_model.copyToClipboard(szSelected);
				}
			} else if (m_view.getResultFocusStatus()) {
				m_logger.log(szMethod, "Results has Focus");
				String szSelected = m_view.getSelectedResult();
				if (szSelected != null) {
					m_model.copyToClipboard(szSelected);
				}
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	private void _paste() {
		String szMethod = "_paste()";
		m_logger.log(szMethod, "Started");
		try {
			String szClipboard = m_model.copyFromClipboard();
			// An empty or null clipboard leaves the editor unchanged.
			if (szClipboard != null && szClipboard.length() > 0) {
				m_view.insertText(szClipboard);
			}
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	private void _next() {
		String szMethod = "_next()";
		try {
			// The combo index is the 1-based page position minus one.
			if (m_model.moveNext()) {
				m_view.updateTable(m_model.getColumnNames(), m_model.getPointerResultsArray());
				m_view.getCombo().setSelectedIndex(m_model.getCurrentPosition() - 1);
				if (m_model.getPages() > m_model.getCurrentPosition()) {
					m_view.enableNext();
					m_view.enablePrevious();
				} else {
					m_view.disableNext();
					m_view.enablePrevious();
				}
				// Pending rows keep Next enabled on the last loaded page so the next press reaches
				// the fetch branch.
				if (m_model.pendingResults()) {
					m_view.enableNext();
				}
				m_view.adjustColumnWidth(m_model.getColumnSizes());
				m_view.revalidate();
			} else {
				// Try to download more Objects??
				if (m_model.pendingResults()) {
					// Remove previous thread
					try {
						m_logger.log(szMethod, "Terminating previous Worker Thread!!!");
						m_workerExecute = null;
					} catch (Exception ex) {
						m_logger.warn(szMethod, ex);
					}
					// New More Results Thread
					m_workerExecute = new SwingWorker<Boolean, Integer>() {
						@Override
						protected Boolean doInBackground() throws Exception {
							// Shows the busy cursor through process(), then pauses two seconds
							// before asking the model for the next batch.
							publish(10);
							waitFor(2000);
							try {
								if (m_model.fetchNextBatch()) {
									int iIndex = m_view.getCombo().getSelectedIndex();
									// The combo index is 0-based and the pointer 1-based, so +2
									// lands on the page after the selected one, e.g. index 2 (page
									// 3) gives page 4.
									m_model.setPointer(iIndex + 2);
									m_view.enableNext();
									m_view.enablePrevious();
									// The combo is rebuilt before selecting, since the new page
									// may not exist in the old list.
									updatePageControl();
									m_view.getCombo().setSelectedIndex(m_model.getCurrentPosition() - 1);
									m_view.updateTable(m_model.getColumnNames(), m_model.getPointerResultsArray());
									m_view.adjustColumnWidth(m_model.getColumnSizes());
									m_view.revalidate();
								} else {
									return false;
								}
								return true;
							} catch (Exception ex) {
								m_logger.warn(szMethod, ex);
							}
							return false;
						}

						@Override
						protected void process(List<Integer> chunks) {
							m_QueryLoader.setBusyCursor(m_view.getDialog(), "Fetching next results");
						}

						@Override
						protected void done() {
							// Always restores the cursor and refreshes the info label; an error
							// also clears the results and is reported.
							m_QueryLoader.setNormalCursor(m_view.getDialog());
							String szError = m_model.getError();
							if (szError != null && !szError.isEmpty()) {
								cleanResults();
								String szTitle = new OracleProtegeClientMessage("MSG_ERROR").getMessage();
								showMessage(m_view.getDialog(), szTitle, szError);
							}
							m_view.setInfoLabel(m_model.getExecutionInfo());
						}
					};
					try {
						m_workerExecute.execute();
					} catch (Exception ex) {
						m_logger.warn(szMethod, ex);
					}
				}
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}

	private void _previous() {
		String szMethod = "_previous()";
		try {
			// When the model cannot move back, nothing on screen changes.
			if (m_model.movePrevious()) {

				m_view.updateTable(m_model.getColumnNames(), m_model.getPointerResultsArray());
				m_view.getCombo().setSelectedIndex(m_model.getCurrentPosition() - 1);

				// Page 1 is the first page, so Previous is disabled there while Next stays
				// enabled.
				if (m_model.getCurrentPosition() > 1) {
					m_view.enableNext();
					m_view.enablePrevious();
				} else {
					m_view.enableNext();
					m_view.disablePrevious();
				}
				m_view.adjustColumnWidth(m_model.getColumnSizes());
				m_view.revalidate();
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}

	private void _comboBox() {
		String szMethod = "";
		try {
			int iIndex = m_view.getCombo().getSelectedIndex();
			// Combo index 0 maps to page 1, index 1 to page 2, and so on.
			m_model.setPointer(iIndex + 1);
			// Rows still pending on the server keep Next enabled even on the last loaded page.
			if (m_model.pendingResults()) {
				m_view.enableNext();
			} else {
				if (m_model.getPages() > m_model.getCurrentPosition()) {
					m_view.enableNext();
				} else {
					m_view.disableNext();
				}
			}
			// Previous follows the same rule as in _previous: disabled only on page 1.
			if (m_model.getCurrentPosition() > 1) {
				m_view.enablePrevious();
			} else {
				m_view.disablePrevious();
			}
			m_view.updateTable(m_model.getColumnNames(),
					m_model.getPointerResultsArray());
			m_view.adjustColumnWidth(m_model.getColumnSizes());
			m_view.revalidate();
		} catch (Exception ex) {
			m_logger.warn("", ex);
		}

	}

	private void _lastQuery() {
		// Moves back in the model's history; pointer 0 is the oldest entry, so Last Query is
		// disabled there.
		m_view.updateText(m_model.getPreviousQuery());
		if(m_model.getCurrentPointer() == 0) {
			m_view.disableLastQuery();
		}
		m_view.enableNextQuery();
	}

	private void _nextQuery() {
		m_view.updateText(m_model.getNextQuery());
		// The newest entry sits at size-1, e.g. with three stored queries Next Query is disabled
		// when the pointer reaches 2.
		if(m_model.getCurrentPointer() == m_model.getBackupQuerySize()-1) {
			m_view.disableNextQuery();
		}
		m_view.enableLastQuery();
	}

	private void _showAll() {
		String szMethod = "_showAll()";
		try {
			m_logger.log(szMethod, "Started");
			
			// Replaces the current page with the whole result array; paging controls stay disabled
			// until the next execution.
			m_view.updateTable(m_model.getColumnNames(),
					m_model.getResultsArray());
			m_logger.log(szMethod, "Table Updated");
			m_view.disableNext();
			m_view.disablePrevious();
			m_view.disablePageCombo();
			m_view.disableShowAll();
			m_logger.log(szMethod, "Navigation Disable");
			
			m_view.adjustColumnWidth(m_model.getColumnSizes());
			m_view.revalidate();
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}

	private void updatePageControl() {
		String szMethod = "updatePageControl()";
		try {
			int iPages = m_model.getPages();
			// Entries run "1" to the page count; zero pages gives an empty combo.
			String[] szElements = new String[iPages];
			for (int iCount = 0; iCount < iPages; iCount++) {
				szElements[iCount] = (iCount + 1) + "";
			}
			// The model of a temporary JComboBox is reused as the page list.
			m_view.getCombo().setModel(
					(new JComboBox<String>(szElements)).getModel());
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}

	private void waitFor(int iMillis) {
		String szMethod = "waitFor()";
		try {
			// An interruption, such as cancel(true) on a sleeping worker, ends the pause early and
			// is only logged.
			Thread.sleep(iMillis);
		} catch (Exception ex) {
			m_logger.log(szMethod, "No Wait allowed");
		}
	}

	private void cleanResults() {
		m_view.setResultText("");
		// An empty column list and empty row array clear the table before navigation is reset.
		m_view.updateTable(new Object[] {}, new Object[][] {});
		cleanNavigation();
	}

	private void cleanNavigation() {
		m_view.disablePrevious();
		m_view.disableNext();
		m_view.disableShowAll();
		m_view.disablePageCombo();
	}

	private void addTableOrderLogic() {
		String szMethod = "addTableOrderLogic()";
		try {
			// Lets the user sort the displayed page by clicking column headers.
			m_view.getTable().setAutoCreateRowSorter(true);
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}
	
	private void showMessage(Component parent, String szWindowDialog, String szMessage) {
		String szMethod = "showMessage()";
		
		// A read-only scrollable 5x35 area keeps long error texts readable, and caret 0 shows the
		// start.
		JTextArea textArea = new JTextArea(5, 35);
		 textArea.setText(szMessage);
		 textArea.setEditable(false);
		 textArea.setCaretPosition(0);
		 JScrollPane scrollPane = new JScrollPane(textArea);
		 JOptionPane.showMessageDialog(parent,
	             scrollPane,
	             szWindowDialog,
	             JOptionPane.INFORMATION_MESSAGE);
	}
	
	private void openFile() {
		String szMethod = "openFile()";
		try {
			m_logger.log(szMethod, "Started");
			FileReaderLogic reader = new FileReaderLogic();
			// A cancelled choice or a failed read leaves the editor text unchanged.
			if(reader.chooseFile(m_view.getDialog())) {
				if(reader.readFile()) {
					m_view.updateText(reader.getQuery());
				}
			}
		}catch(Exception ex) {
			m_logger.warn(szMethod, ex);
		}finally {
			m_logger.log(szMethod, "Finished");
		}
	}
}
