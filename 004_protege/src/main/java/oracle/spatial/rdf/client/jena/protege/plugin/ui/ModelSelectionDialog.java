/*
 * Lets the user choose a network and then one of that network's models, both from combo boxes. The
 * model list is rebuilt from a name-to-models map whenever the network choice changes. The
 * constructor stores the list and the map and builds the layout, and updateData can later swap in
 * new data without rebuilding the dialog. Callers attach OK and Cancel listeners and read
 * getNetworkName and getModelName, which return null when the matching combo is empty.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/**
 * 
 * This dialog is for selecting network and model depending on situation
 *
 */
public class ModelSelectionDialog extends JDialog {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	private JLabel m_labelNetworkName;
	private JComboBox m_comboNetworkName;
	private JLabel m_labelModelName;
	private JComboBox m_comboModelName;
	private JButton m_buttonOK;
	private JButton m_buttonCancel;

	private List<String> networkNames = null;
	/**
	 * Maps each network name, exactly as shown in the network combo, to its model names, and is
	 * read on every network selection change.
	 */
	private Hashtable<String, List<String>> networkModels = null;


	public ModelSelectionDialog(List<String> networks, Hashtable<String, List<String>> models) {
		super();
		this.networkNames = networks;
		this.networkModels = models;
		buildMainGUI();
	}


	private void buildMainGUI() {
		final String szMethod = "showMainGUI()";
		m_logger.log(szMethod, "Started");
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setResizable(false);
		this.setLayout(new GridLayout(6,1));
		this.setPreferredSize(new Dimension(350,180));
		
		// Create the fields
		m_labelNetworkName = new JLabel("Network:");
		if (networkNames != null) {
			m_comboNetworkName = new JComboBox(networkNames.toArray());
		} else {
			m_comboNetworkName = new JComboBox();
		}
		// Refresh the model list whenever the network selection changes
		m_comboNetworkName.addActionListener( new ActionListener() {
		        @Override
			public void actionPerformed( ActionEvent e ) {
				updateModelNames();
			}
		});

		m_comboModelName = new JComboBox();
		// The network combo picked its first item when it was constructed, before the listener
		// existed, so no event fired then; this call fills the model list for that initial choice.
		updateModelNames();

		// Create and Add the OK and Cancel buttons
		m_labelModelName = new JLabel("Model:");
		m_buttonOK = new JButton("OK");
		m_buttonCancel = new JButton("Cancel");
		Box boxBottom = Box.createHorizontalBox();
		boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonOK);
        boxBottom.add(m_buttonCancel);

	    m_logger.log(szMethod, "Created Buttons");

	    this.setTitle("Model Selection");
	    this.add(m_labelNetworkName);
	    this.add(m_comboNetworkName);
	    this.add(m_labelModelName);
	    this.add(m_comboModelName);
	    this.add(boxBottom);
	    this.pack();
	    m_logger.log(szMethod, "Finished showMainGUI()");
	}

	public String getNetworkName() {
		if (m_comboNetworkName.getSelectedIndex() != -1) {
			return m_comboNetworkName.getSelectedItem().toString();
		} else
			return null;
	}

	public String getModelName() {
		if (m_comboModelName.getSelectedIndex() != -1)
			return m_comboModelName.getSelectedItem().toString();
		else
			return null;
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

	/**
	 * Fills the model combo box with the models of the network
	 * selected in the network combo box.
	 *
	 */
	private void updateModelNames() {
		String networkName;

		// Clearing first means that a network with no map entry or an empty list leaves the model
		// combo empty instead of showing the previous network's models.
		m_comboModelName.removeAllItems();

		if (m_comboNetworkName.getSelectedIndex() == -1) {
			// no network selected; nothing to do
			return;
		}

		networkName = m_comboNetworkName.getSelectedItem().toString();
		// The lookup uses the displayed string. For example, with the map {NET1: [M1, M2]} and
		// NET1 selected, the items are M1 and M2, and M1, added first to the empty combo, becomes
		// selected.
		List<String> models = this.networkModels.get(networkName);

		if (models != null && models.size() > 0) {
			for (int i = 0; i < models.size(); i++) {
				m_comboModelName.addItem(models.get(i));
			}
		}
	}


	public void updateData(List<String> networks, Hashtable<String, List<String>> models) {
		m_comboNetworkName.removeAllItems();
		m_comboModelName.removeAllItems();

		networkNames = networks;
		networkModels = models;

		if (networks != null && networks.size() > 0) {
			for (int i = 0; i < networks.size(); i++) {
				m_comboNetworkName.addItem(networks.get(i));
			}
		}

		// Removing and adding network items can fire the network listener while the fields hold
		// old or partial data, so this final call settles the model list on the new map and the
		// new selection.
		updateModelNames();
	}
}
