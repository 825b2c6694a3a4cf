/*
 * Drives a dialog for choosing which RDF models and rulebases to attach to a query.
 * showSelectAttachments loads both lists through AttachmentModel over the connection manager's
 * JDBC connection and hands them to AttachmentsView. It then installs row sorters, registers
 * button and key listeners that filter the tables or check the choice, ticks the entries attached
 * before, and shows the dialog. The QueryAttachmentInfo passed to the constructor is shared state:
 * the OK handler writes the network, models and rules into it, and the cancel flag tells the
 * caller whether that happened.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.attachments;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.ValueComparator;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryAttachmentInfo;

import org.protege.editor.owl.model.OWLWorkspace;

public class AttachmentController 
{
	private AttachmentsView m_view;
	private AttachmentModel m_model;
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	private OWLWorkspace m_workspace;
	private ConnectionManager m_connManager;
	private MyTableCellRender m_cellRender = new MyTableCellRender(true);
	/**
	 * Caller-supplied attachment object, filled in place by the OK handler and by getAttachment;
	 * it is assigned only in the constructor.
	 */
	private QueryAttachmentInfo m_Attachment;
	/**
	 * Only the OK handler sets this to false, after its network checks pass, so any other way of
	 * closing the dialog leaves it true.
	 */
	private boolean m_bCanceled=false;

	public AttachmentController(OWLWorkspace workspace, ConnectionManager connManager, QueryAttachmentInfo attachment)
	{
		m_workspace = workspace;
		m_connManager = connManager;

		m_view = new AttachmentsView(workspace);
		m_model = new AttachmentModel();

		m_Attachment = attachment;

	}


	public void showSelectAttachments(Component parent, String networkName, String[] arrModels, String[] arrRules)
	{
		String szMethod="showSelectAttachments()";

		m_logger.log(szMethod, "Started");

		try
		{
			// Assume cancel until OK succeeds; this also clears the result of an earlier showing
			// of the same controller.
			m_bCanceled=true;
			// Either list is null when no network exists or the load fails. Model rows hold id,
			// name, owner, network and a selection flag; rule rows hold name, owner, status,
			// network and a selection flag.
			m_view.displayAttachmentSelection(m_model.getRealModels(m_connManager.getConnectionDBC()), m_model.getRulebases(m_connManager.getConnectionDBC()), parent);


			// Add spacer between columns
			m_view.getTableRules().getColumnModel().setColumnMargin(5);
			m_view.getTableModels().getColumnModel().setColumnMargin(5);

			// Sorters have to be installed before the listeners run, because the filter handlers
			// cast getRowSorter to TableRowSorter.
			this.addTableSorter(m_view.getTableModels());
			this.addRulesTableSorter(m_view.getTableRules());
			m_view.getTableModels().getTableHeader().setReorderingAllowed(false);
			m_view.getTableRules().getTableHeader().setReorderingAllowed(false);

			addListenersSelectAttachments();
			// Runs after the tables are filled so the earlier names can be matched against their
			// rows.
			addPreviousData(networkName, arrModels, arrRules);

			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			int WWith = m_view.getDialogSelectAttachments().getSize().width;
			int WHeigth = m_view.getDialogSelectAttachments().getSize().height;

			// Centres horizontally and lifts the dialog by a sixth of the free vertical space,
			// e.g. a 1920x1080 screen and an 800x600 dialog give x = 560 and y = 240 - 80 = 160.
			int x = (dim.width - WWith) / 2;
			int y = ((dim.height - WHeigth) / 2) - ((dim.height - WHeigth) / 6);

			m_view.getDialogSelectAttachments().setLocation(x, y);
			m_view.getDialogSelectAttachments().setVisible(true);
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
		}
		finally
		{
			m_logger.log(szMethod, "Finished");
		}
	}

	public QueryAttachmentInfo getAttachment()
	{
		// Re-reads the ticked models and rules from the view on each call and overwrites them in
		// the shared attachment; the network name is set only by the OK handler.
		m_Attachment.setModels(m_view.getSelectedModels());
		m_Attachment.setRules(m_view.getSelectedRules());

		return m_Attachment;
	}

	public boolean isCanceled()
	{
		return m_bCanceled;
	}


	// Add any previous Models and Rulebases to the select models and rulebases if there are any
	// we are highlighting the models and rulebases that the user has added
	private void addPreviousData(String networkName, String[] arrModels, String[] arrRules)
	{
		String szMethod="addPreviousData()";

		m_logger.log(szMethod, "Started");
		try
		{
			// Tick any previous rules selected - and add to list
			if (arrRules != null)
			{
				m_logger.log(szMethod, "Ading previous rules to attachment selection");
				for (int iCount = 0; iCount < arrRules.length; iCount ++)
				{
					// For every earlier rule name, every row is scanned, so each name costs one
					// pass over the rules table.
					for (int iRows = 0; iRows < m_view.getTableRules().getRowCount(); iRows ++)
					{
						// Rule rows keep the name in column 0 and the network in column 3. Both
						// must match exactly, with case counting, unlike the case-ignoring network
						// check in the OK handler. Each match ticks column 4 and appends name and
						// network to the selected-rules table, so a name repeated in arrRules adds
						// a repeated list row.
						String szValue = m_view.getTableRules().getValueAt(iRows, 0).toString();
						String szNetwork = m_view.getTableRules().getValueAt(iRows, 3).toString();

						if (szValue.equals(arrRules[iCount]) && 
								(szNetwork.equals(networkName)))
						{
							m_logger.log(szMethod, "Rule: " + arrRules[iCount] + " selected.");
							// set as selected
							m_view.getTableRules().setValueAt(true, iRows, 4);
							((DefaultTableModel)(m_view.getTableSelectedRules().getModel())).addRow(new Object[]{arrRules[iCount], szNetwork});
						}
					}
				}
			}


			// Tick any previous models selected - and add to list
			if (arrModels != null)
			{
				m_logger.log(szMethod, "Ading previous models to attachment selection");
				for (int iCount = 0; iCount < arrModels.length; iCount ++)
				{
					for (int iRows = 0; iRows < m_view.getTableModels().getRowCount(); iRows ++)
					{
						// Model rows keep the name in column 1, because column 0 holds the model
						// id. Matching, ticking and listing work as for rules.
						String szValue = m_view.getTableModels().getValueAt(iRows, 1).toString();
						String szNetwork = m_view.getTableModels().getValueAt(iRows, 3).toString();

						if (szValue.equals(arrModels[iCount]) && 
								(szNetwork.equals(networkName)))
						{
							m_logger.log(szMethod, "Model: " + arrModels[iCount] + " selected.");
							// set as selected
							m_view.getTableModels().setValueAt(true, iRows, 4);
							((DefaultTableModel)(m_view.getTableSelectedModels().getModel())).addRow(new Object[]{arrModels[iCount], szNetwork});
						}
					}
				}
			}

		}
		catch(Exception ex)
		{
			// A failure is only logged as a warning; ticks and list rows added before it stay in
			// place.
			m_logger.warn(szMethod, ex);
		}

		m_logger.log(szMethod, "Finished");

	}

	private void addListenersSelectAttachments()
	{
		String szMethod="addListenersSelectAttachments()";
		m_view.addButtonCancelListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				m_bCanceled=true;
				m_view.getDialogSelectAttachments().dispose();
			}
		});

		m_view.addButtonOKListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The first ticked row, models before rules, fixes the network. If nothing is
				// ticked it stays null and that null is stored as the attachment's network.
				String networkName=null;

				// Counts and values come through the table view, so rows hidden by the current
				// filter are not examined. The flag is compared through toString, which matches a
				// Boolean true.
				int iSize = m_view.getTableModels().getRowCount();
				for (int iCountRow = 0; iCountRow < iSize; iCountRow ++)
				{
					String szModelName = m_view.getTableModels().getValueAt(iCountRow, 1).toString();
					String szSelected = m_view.getTableModels().getValueAt(iCountRow, 4).toString();

					if (szSelected.equals("true"))
					{
						if(networkName==null) networkName=m_view.getTableModels().getValueAt(iCountRow, 3).toString();

						if(!networkName.equalsIgnoreCase(m_view.getTableModels().getValueAt(iCountRow, 3).toString()))
						{
							JOptionPane.showMessageDialog(m_view.getDialogSelectAttachments(), "You cannot mix models from different networks to add as attachment");
							// Returning here keeps the dialog open and the cancel flag true, so
							// the user can change the ticks and press OK again.
							return;
						}
					}
				}


				int iRule = m_view.getTableRules().getRowCount();
				for (int iCountRow = 0; iCountRow < iRule; iCountRow ++)
				{
					String szSelected = m_view.getTableRules().getValueAt(iCountRow, 4).toString();

					if (szSelected.equals("true"))
					{
						// Rulebases are checked against the network already fixed by the models,
						// e.g. a model ticked in network A and a rulebase ticked in B is rejected.
						if(networkName==null) networkName=m_view.getTableRules().getValueAt(iCountRow, 3).toString();

						if(!networkName.equalsIgnoreCase(m_view.getTableRules().getValueAt(iCountRow, 3).toString()))
						{
							JOptionPane.showMessageDialog(m_view.getDialogSelectAttachments(), "You cannot mix models/rulebases from different networks to add as attachment.");
							return;
						}
					}
				}
				m_bCanceled=false;
				m_Attachment.setNetworkName(networkName);
				m_Attachment.setModels(m_view.getSelectedModels());
				m_Attachment.setRules(m_view.getSelectedRules());

				m_view.getDialogSelectAttachments().dispose();
			}
		});

		m_view.addButtonFilterModelListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{

				// An empty box removes the filter. Otherwise regexFilter with no column indices
				// keeps rows where any column contains a match, e.g. FOO keeps a row named
				// MY_FOO_MODEL. A malformed pattern throws, is logged, and the earlier filter
				// stays in force.
				try
				{
					@SuppressWarnings("unchecked")
					TableRowSorter<TableModel > sorter = ((TableRowSorter<TableModel>) m_view.getTableModels().getRowSorter());
					String szFilter = m_view.getTextModel().getText();
					if (szFilter.length() == 0)
					{
						sorter.setRowFilter(null);
					}
					else
					{
						sorter.setRowFilter(RowFilter.regexFilter(szFilter));
					}
				}
				catch(Exception ex)
				{
					m_logger.error(szMethod, ex);
				}
			}
		});

		m_view.addButtonFilterRulesListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Same filtering as the model button, applied to the rulebase table and its text
				// box.
				try
				{
					@SuppressWarnings("unchecked")
					TableRowSorter<TableModel > sorterRules = ((TableRowSorter<TableModel>) m_view.getTableRules().getRowSorter());
					String szFilter = m_view.getTextRules().getText();
					if (szFilter.length() == 0)
					{
						sorterRules.setRowFilter(null);
					}
					else
					{
						sorterRules.setRowFilter(RowFilter.regexFilter(szFilter));
					}
				}
				catch(Exception ex)
				{
					m_logger.error(szMethod, ex);
				}
			}
		});

		m_view.addTextAreaFilterModel(new KeyListener()
		{
			public void keyTyped(KeyEvent ke)
			{}
			public void keyPressed(KeyEvent ke)
			{
				// Enter in the model text box repeats the model filter button's action; every
				// other key is ignored.
				int iKey=ke.getKeyCode();
				if(iKey==KeyEvent.VK_ENTER )
				{
					try
					{
						@SuppressWarnings("unchecked")
						TableRowSorter<TableModel > sorter = ((TableRowSorter<TableModel>) m_view.getTableModels().getRowSorter());
						String szFilter = m_view.getTextModel().getText();
						if (szFilter.length() == 0)
						{
							sorter.setRowFilter(null);
						}
						else
						{
							sorter.setRowFilter(RowFilter.regexFilter(szFilter));
						}
					}
					catch(Exception ex)
					{
						m_logger.error(szMethod, ex);
					}

				}
			}
			public void keyReleased(KeyEvent ke)
			{}
		});

		m_view.addTextAreaFilterRulebase(new KeyListener()
		{
			public void keyTyped(KeyEvent ke)
			{}
			public void keyPressed(KeyEvent ke)
			{
				// Enter in the rulebase text box repeats the rulebase filter button's action.
				int iKey=ke.getKeyCode();
				if(iKey==KeyEvent.VK_ENTER )
				{
					try
					{
						@SuppressWarnings("unchecked")
						TableRowSorter<TableModel > sorter = ((TableRowSorter<TableModel>) m_view.getTableRules().getRowSorter());
						String szFilter = m_view.getTextRules().getText();
						if (szFilter.length() == 0)
						{
							sorter.setRowFilter(null);
						}
						else
						{
							sorter.setRowFilter(RowFilter.regexFilter(szFilter));
						}
					}
					catch(Exception ex)
					{
						m_logger.error(szMethod, ex);
					}

				}
			}
			public void keyReleased(KeyEvent ke)
			{}
		});

	}


	private void addTableSorter(JTable jTable)
	{
		String szMethod="addTableSorter()";

		try
		{
			m_logger.log(szMethod,"Started");

			// The sorter wraps the table's current model, so the view must have filled the table
			// first. Column 0 is ordered by a ValueComparator built from this table and the shared
			// renderer; other columns use TableRowSorter's default ordering.
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
			ValueComparator value = new ValueComparator(jTable, m_cellRender);
			sorter.setComparator(0, value);
			jTable.setRowSorter(sorter);
			m_logger.log(szMethod,"Added Sorter to Table");
			m_logger.log(szMethod, "Finished addTableSorter(JTable jTable)");
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	private void addRulesTableSorter(JTable jTable)
	{
		String szMethod="addRulesTableSorter()";

		try
		{
			m_logger.log(szMethod,"Started");

			// The rulebase table gets the default comparator on every column.
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
			jTable.setRowSorter(sorter);
			m_logger.log(szMethod,"Added Sorter to Table");
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

}
