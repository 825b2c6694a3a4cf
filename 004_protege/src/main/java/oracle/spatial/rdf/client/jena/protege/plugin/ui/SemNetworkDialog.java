/*
 * Collects the settings for creating or dropping a semantic network: a name, a tablespace for
 * create, and an admin user and password unless the 19.3 flag is set. The operation and the flag
 * are fixed in the constructor and decide which rows showMainGUI adds. The getters follow the same
 * switches, so a getter for a hidden row returns null or a fixed string instead of reading its
 * field. Callers fill the tablespaces, may preset or lock the name, attach OK and Cancel
 * listeners, and then read the values.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/**
 * 
 * This is the dialog for creating or dropping a network.
 *
 */
public class SemNetworkDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	private JLabel m_labelNetworkName;
	private JTextField m_textNetworkName;
	private JLabel m_labelTablespaceName;
	private JComboBox m_comboTablespaceName;
	private JLabel m_labelDBadminUser;
	private JTextField m_textDBadminUser;
	private JLabel m_labelDBadminPwd;
	private JPasswordField m_textDBadminPwd;
	private JButton m_buttonOK;
	private JButton m_buttonCancel;
	private JLabel m_labelDeleteQuestion;
	private JLabel m_labelDummyLine;
	/**
	 * Defaults to "create"; the constructor replaces it only with "create" or "delete" in any
	 * letter case.
	 */
	private String operation = "create";
	private boolean for_19_3_DBorAfter = false;
	
	public SemNetworkDialog(String operation, boolean for_19_3_DBorAfter) {

		super();
		// Any other value, null included, keeps "create", so for example "Drop" opens the create
		// form.
		if (operation != null && 
		    (operation.equalsIgnoreCase("create") || operation.equalsIgnoreCase("delete"))) {
			this.operation = operation;
		}
		this.for_19_3_DBorAfter = for_19_3_DBorAfter;
		
		showMainGUI();
	}
	
	private void showMainGUI() {
		final String szMethod = "showMainGUI()";
		m_logger.log(szMethod, "Started");
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setResizable(false);
		// Ten rows fit the largest form, create with admin fields: two name rows, two tablespace
		// rows, four admin rows, the spacer and the buttons. Smaller forms leave rows empty.
		this.setLayout(new GridLayout(10,1)); 
		this.setPreferredSize(new Dimension(350,240));
		
		// Create the fields
		m_labelNetworkName = new JLabel("Network:");
		m_textNetworkName = new JTextField("MYNET");
    
		m_labelTablespaceName = new JLabel("Tablespace:");
		m_comboTablespaceName = new JComboBox();

		m_labelDBadminUser = new JLabel("DB Admin User:");
		m_textDBadminUser = new JTextField();	    

		m_labelDBadminPwd = new JLabel("DB Admin Password:");
		m_textDBadminPwd = new JPasswordField();	    

		m_labelDeleteQuestion = new JLabel("Delete semantic network?");
		m_labelDummyLine = new JLabel("");
	    // Create and Add the OK and Cancel buttons
		m_buttonOK = new JButton("OK");
		m_buttonCancel = new JButton("Cancel");
		Box boxBottom = Box.createHorizontalBox();
		boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonOK);
        boxBottom.add(m_buttonCancel);			

	    m_logger.log(szMethod, "Created Buttons");
    
	    if (operation.equalsIgnoreCase("create")) {
	    	this.setTitle("Create Semantic Network");
	    } else {
	    	this.setTitle("Drop Semantic Network");
	    }
	    this.add(m_labelNetworkName);
	    this.add(m_textNetworkName);
	    if (operation.equalsIgnoreCase("create")) {
	    	this.add(m_labelTablespaceName);
	    	this.add(m_comboTablespaceName);
	    }
	    // When the flag is set the admin rows are never added, and the admin getters return fixed
	    // strings instead.
	    if (for_19_3_DBorAfter) {
	    	// do not display db admin user/pwd
	    } else {
	    	this.add(m_labelDBadminUser);
	    	this.add(m_textDBadminUser);
	    	this.add(m_labelDBadminPwd);
	    	this.add(m_textDBadminPwd);
	    }

	    if (operation.equalsIgnoreCase("delete")) {
	    	this.add(m_labelDeleteQuestion);	    	
	    }
	    // The empty label takes one grid row, separating the last field from the button row.
	    this.add(m_labelDummyLine);
	    this.add(boxBottom);
	    this.pack();
	    m_logger.log(szMethod, "Finished showMainGUI()");
	}

	public String getNetworkName() {
		return m_textNetworkName.getText();
	}
  
	public void setNetworkName(final String network) {
		m_textNetworkName.setText(network);
	}	

	public void setNetworkNameEditable(final boolean editable) {
		m_textNetworkName.setEditable(editable);
	}	

	@SuppressWarnings("unchecked")
	public String getTablespaceName() {
		// Returns null in delete mode, where the combo is neither shown nor filled.
		if (operation.equalsIgnoreCase("create")) {
			if (m_comboTablespaceName.getSelectedIndex() != -1) {
				return m_comboTablespaceName.getSelectedItem().toString();
			} else
				return null;
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	public void setTablespaceNames(final List names) {
		m_comboTablespaceName.removeAllItems();
		// The old items are cleared before this check, so passing null or an empty list empties
		// the combo and getTablespaceName then returns null.
		if (names == null || names.size() == 0){
			return;
		} else {
			// In delete mode the names are dropped, which keeps the hidden combo empty.
			if (operation.equalsIgnoreCase("create")) {
				for (int i = 0; i < names.size(); i++) {
					m_comboTablespaceName.addItem(names.get(i));
				}
			}
		}
	}	

	public String getDBadminUser(){
		if (for_19_3_DBorAfter) {
			// A fixed value is returned without reading the hidden field, so callers still get a
			// non-empty user string.
			return "dummy#user";
		} else
			return m_textDBadminUser.getText();
	}	

	public String getDBadminPassword(){
		if (for_19_3_DBorAfter) {
			return "dummy#pwd";
		} else {
			char password[] = null;
			password = m_textDBadminPwd.getPassword();
			if (password == null) {
				return null;
			}
			return new String(password);
		} 
	}

	public void addActionListenerToOKButton(ActionListener listener) {
		m_buttonOK.addActionListener(listener);		
	}

	public void addActionListenerToCancelButton(ActionListener listener) {
		m_buttonCancel.addActionListener(listener);		
	}
}
