/*
 * Builds a modal, fixed-size dialog in which the user picks a network from a combo box and types a
 * model name. The constructor lays out every component at once. Callers then attach their own OK
 * and Cancel listeners and read getNetworkName and getModelName from them, since the dialog itself
 * neither closes nor validates anything.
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
import javax.swing.JTextField;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/**
 * 
 * This is the dialog for creating a model.
 *
 */
public class ModelDefinitionDialog extends JDialog {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	private JLabel m_labelModelName;
	private JComboBox m_comboNetworkName;
	private JLabel m_labelNetworkName;
	private JTextField m_textModelName;
	private JButton m_buttonOK;
	private JButton m_buttonCancel;
	
	public ModelDefinitionDialog(List<String> networks, String selectNetwork) {
		super();
		showMainGUI(networks, selectNetwork);
	}

	private void showMainGUI(List<String> networks, String selectNetwork) {
		final String szMethod = "showMainGUI()";
		m_logger.log(szMethod, "Started");
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// visible, so setVisible(true) returns only after it is hidden.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setResizable(false);
		this.setLayout(new GridLayout(6,1)); 
		this.setPreferredSize(new Dimension(350,180));
		
		// Create the fields
		m_labelNetworkName = new JLabel("Network:");
		if (networks != null) {
			// A combo box built from an array selects its first element, so with a non-empty list
			// getNetworkName returns the first network before any user action.
			m_comboNetworkName = new JComboBox(networks.toArray());
		} else {
			m_comboNetworkName = new JComboBox();
		}
		// On this non-editable combo, a name that is not among the networks leaves the first-item
		// selection unchanged.
		if (selectNetwork != null)
			m_comboNetworkName.setSelectedItem(selectNetwork);
		m_textModelName = new JTextField();
		m_textModelName.setText("NEWMODEL");			

		m_labelModelName = new JLabel("Model:");

	    // Create and Add the OK and Cancel buttons
		m_buttonOK = new JButton("OK");
		m_buttonCancel = new JButton("Cancel");
		Box boxBottom = Box.createHorizontalBox();
		boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonOK);
        boxBottom.add(m_buttonCancel);			

	    m_logger.log(szMethod, "Created Buttons");
    
	    this.setTitle("Model Definition");
	    this.add(m_labelNetworkName);
	    this.add(m_comboNetworkName);
	    this.add(m_labelModelName);
	    this.add(m_textModelName);
	    // The five components fill the first five of the six equal-height grid rows, from top to
	    // bottom.
	    this.add(boxBottom);
	    this.pack();
	    m_logger.log(szMethod, "Finished showMainGUI()");
	}

	public String getNetworkName() {
		// Index -1 occurs when the list was null or empty, and null is returned then rather than
		// calling toString on a missing item.
		if (m_comboNetworkName.getSelectedIndex() != -1) {
			return m_comboNetworkName.getSelectedItem().toString();
		} else
			return null;
	}

	public String getModelName() {
		return m_textModelName.getText();
	}
	
	public void addActionListenerToOKButton(ActionListener listener) {
		m_buttonOK.addActionListener(listener);		
	}

	public void addActionListenerToCancelButton(ActionListener listener) {
		m_buttonCancel.addActionListener(listener);		
	}

	public void SetModelLabel(String text) {
		m_labelModelName.setText(text);
	}
}
