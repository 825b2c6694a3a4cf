/*
 * Builds a fixed-size modal dialog for configuring a bulk load of RDF data: a read-only ontologies
 * field, network and tablespace lists, model name, loader flags, input language, a thread count
 * and a Load button. The constructor only fetches the logger; showDialog creates every component
 * through getPanelOptions and packs the dialog without showing it. Until showDialog runs, the
 * component fields are null, so the getters return null, getFlags returns null, and
 * addButtonLoadListener, setNetworks and setTablespaces throw. Each showDialog call builds new
 * components, so the lists and the Load listener must be set again after it.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote.bulk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class AdvancedBulkRemoteView {

	private AgnesDebugUtils m_logger;

	private final String FLAGS      = "Flags:";
	private final String THREADS    = "Threads:";
	private final String MODEL      = "Model:";
	private final String TABLE      = "Tablespace:";
	private final String LANGUAGE   = "Language:";
	private final String LOAD       = "Load";
	private final String ONTOLOGIES = "Ontologies:";
	private final String NETWORK    = "Network:";
	
	/**
	 * Initial text of the flags field, which getFlags returns unchanged unless the user edits it.
	 */
	private final String m_szDefaultFlags = "PARSE PARALLEL_CREATE_INDEX PARALLEL=2";

	/**
	 * Width and height in pixels for the spinner, language, model, tablespace and flags fields;
	 * their maximum size is set to it as well, so the box rows cannot widen them and they line up
	 * in one column.
	 */
	private final int m_iSizeI      = 286;
	private final int m_iSizeJ      = 30;

	private JTextField m_textOntologies;
	private JComboBox m_comboNetwork;
	private JSpinner m_spinner;
	private JComboBox m_comboLanguage;
	private JComboBox m_comboTBS;
	private JTextField m_textFlags;
	private JTextField m_textModel;

	private JButton m_buttonLoad;


	/**
	 * The dialog from the latest showDialog call; null before the first one.
	 */
	private JDialog ms_Frame;

	public AdvancedBulkRemoteView(){
		m_logger = AgnesDebugUtils.getInstance();
	}

	public JDialog getRootFrame(){
		return ms_Frame;
	}
	
	public JTextField getOntologies(){
		return m_textOntologies;
	}

	public JComboBox getNetwork(){
		return m_comboNetwork;
	}
	
	/**
	 * Returns the flags text, or null when it is shorter than two characters, so an empty field or
	 * a single character counts as no flags; a null field before showDialog also yields null
	 * through the catch.
	 */
	public String getFlags(){
		String szValue = null;
		try{
			szValue = m_textFlags.getText();
			if(szValue.length() < 2){
				szValue = null;
			}
		}catch(Exception ex){
			szValue = null;
		}
		return szValue;
	}

	public JSpinner getThreads(){
		return m_spinner;
	}

	public JComboBox getLang(){
		return m_comboLanguage;
	}

	public JTextField getModel(){
		return m_textModel;
	}

	public JComboBox getTBS(){
		return m_comboTBS;
	}

	public void addButtonLoadListener(ActionListener listen){
		m_buttonLoad.addActionListener(listen);
	}

	/**
	 * Each call creates a new dialog and new components, discarding the previous ones and any
	 * listeners on them; the caller still has to make the dialog visible.
	 */
	public void showDialog(String szModelName, Component parent){
		
		Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;
		
		int windowWidth =  400;
		int windowHeight = 300;
		// The parent is cast to Window, so it must be a Window or null; any other component type
		// throws ClassCastException.
		ms_Frame = new JDialog((Window)parent, "Load RDF Data", modalityType);
		ms_Frame.setAlwaysOnTop(false);
		// pack takes this preferred size, and with resizing off the dialog stays at 400 x 300.
		ms_Frame.setPreferredSize(new Dimension(windowWidth, windowHeight));
		ms_Frame.setResizable(false);
		ms_Frame.setLayout(new BorderLayout(1,1));
		ms_Frame.getContentPane().add(getPanelOptions(szModelName),"Center");
		ms_Frame.pack();
	}

	private JPanel getPanelOptions(String szModelName){
		
		String szMethod = "getPanelOptions()";
		m_logger.log(szMethod, "Started");
		
		JPanel mainPanel  = new JPanel();

		m_textOntologies  = new JTextField();
		m_textOntologies.setEditable(false);
		m_comboNetwork     = new JComboBox();
		m_buttonLoad       = new JButton(LOAD);

		// Minimum, preferred and maximum sizes are all 91 x 30, so no layout can resize the Load
		// button.
		m_buttonLoad.setMinimumSize(new Dimension(91,m_iSizeJ));
		m_buttonLoad.setPreferredSize(new Dimension(91,m_iSizeJ));
		m_buttonLoad.setMaximumSize(new Dimension(91,m_iSizeJ));
		
		m_logger.log(szMethod, "Buttons Created");

		// The thread count starts at 2, ranges from 1 to 100 and moves in steps of 1; because the
		// arguments are ints, the spinner's value is an Integer.
		SpinnerModel spinnerModel = new SpinnerNumberModel(2, 1, 100, 1);
		m_spinner = new JSpinner(spinnerModel);
		m_spinner.setPreferredSize(new Dimension(m_iSizeI,m_iSizeJ));
		m_spinner.setMaximumSize(new Dimension(m_iSizeI,m_iSizeJ));
		
		m_logger.log(szMethod, "Spinner Model: Max[100] Min[1] Actual[2]");
		
		// The first entry, Auto Detect, is selected by default.
		m_comboLanguage = new JComboBox(new String[]{"Auto Detect", "RDF/XML", "OWL/XML", "N-TRIPLE", "Turtle", "OWL Functional Syntax"});
		m_comboLanguage.setPreferredSize(new Dimension(m_iSizeI,m_iSizeJ));
		m_comboLanguage.setMaximumSize(new Dimension(m_iSizeI,m_iSizeJ));
		
		m_logger.log(szMethod, "Combo boxes started");

		// Prefilled with the model name passed to showDialog.
		m_textModel = new JTextField(szModelName);
		m_textModel.setPreferredSize(new Dimension(m_iSizeI,m_iSizeJ));
		m_textModel.setMaximumSize(new Dimension(m_iSizeI,m_iSizeJ));

		// Starts empty until setTablespaces fills it.
		m_comboTBS = new JComboBox();
		m_comboTBS.setPreferredSize(new Dimension(m_iSizeI,m_iSizeJ));
		m_comboTBS.setMaximumSize(new Dimension(m_iSizeI,m_iSizeJ));
		
		m_logger.log(szMethod, "Combo tablespace fields Started");

		m_textFlags = new JTextField(m_szDefaultFlags);
		m_textFlags.setPreferredSize(new Dimension(m_iSizeI,m_iSizeJ));
		m_textFlags.setMaximumSize(new Dimension(m_iSizeI,m_iSizeJ));

		JLabel labelOntologies = new JLabel(ONTOLOGIES);
		JLabel labelNetwork     = new JLabel(NETWORK);
		JLabel labelFlags        = new JLabel(FLAGS);
		JLabel labelThreads      = new JLabel(THREADS);
		JLabel labelModel        = new JLabel(MODEL);
		JLabel labelTBS          = new JLabel(TABLE);
		JLabel labelLang         = new JLabel(LANGUAGE);
		
		m_logger.log(szMethod, "Labels Started");

		//Ontologies Panel
		JPanel panelData = new JPanel();
		// Rows stack top to bottom, with a 5 x 5 rigid area before each one as spacing.
		panelData.setLayout(new BoxLayout(panelData,BoxLayout.PAGE_AXIS));
		panelData.add(Box.createRigidArea(new Dimension(5,5)));
		
		JPanel panelOnt = new JPanel();
		panelOnt.setLayout(new BoxLayout(panelOnt,BoxLayout.LINE_AXIS));
		// Each row is glue, label, a 5-pixel gap, field and a 5-pixel gap; the glue takes the
		// spare width and pushes label and field to the right, so the capped fields end at the
		// same edge whatever the label width.
		panelOnt.add(Box.createHorizontalGlue());
		panelOnt.add(labelOntologies);
		panelOnt.add(Box.createRigidArea(new Dimension(5,5)));
		panelOnt.add(m_textOntologies);
		panelOnt.add(Box.createRigidArea(new Dimension(5,5)));
		
		panelData.add(panelOnt);
		
		
		
		m_logger.log(szMethod, "Ontologies Panels Created");

		
		panelData.add(Box.createRigidArea(new Dimension(5,5)));
		//Network panel
		JPanel panelNet = new JPanel();
		panelNet.setLayout(new BoxLayout(panelNet,BoxLayout.LINE_AXIS));
		panelNet.add(Box.createHorizontalGlue());
		panelNet.add(labelNetwork);
		panelNet.add(Box.createRigidArea(new Dimension(5,5)));
		panelNet.add(m_comboNetwork);
		panelNet.add(Box.createRigidArea(new Dimension(5,5)));
		
		
		
		panelData.add(panelNet);
		
		m_logger.log(szMethod, "Network Panels Created");
		
		
		panelData.add(Box.createRigidArea(new Dimension(5,5)));
		//Model Panel
		JPanel panelModel = new JPanel();
		panelModel.setLayout(new BoxLayout(panelModel,BoxLayout.LINE_AXIS));
		panelModel.add(Box.createHorizontalGlue());
		panelModel.add(labelModel);
		panelModel.add(Box.createRigidArea(new Dimension(5,5)));
		panelModel.add(m_textModel);
		panelModel.add(Box.createRigidArea(new Dimension(5,5)));
		
		
		
		panelData.add(panelModel);
		
		m_logger.log(szMethod, "Model Panels Created");

		panelData.add(Box.createRigidArea(new Dimension(5,5)));
		//Tablespace Panel
		JPanel panelTBS = new JPanel();
		panelTBS.setLayout(new BoxLayout(panelTBS,BoxLayout.LINE_AXIS));
		panelTBS.add(Box.createHorizontalGlue());
		panelTBS.add(labelTBS);
		panelTBS.add(Box.createRigidArea(new Dimension(5,5)));
		panelTBS.add(m_comboTBS);
		panelTBS.add(Box.createRigidArea(new Dimension(5,5)));
		
		
		panelData.add(panelTBS);
		
		m_logger.log(szMethod, "Table Space Panels Created");
		
		panelData.add(Box.createRigidArea(new Dimension(5,5)));
		//Flags Panel
				JPanel panelFlags = new JPanel();
				panelFlags.setLayout(new BoxLayout(panelFlags,BoxLayout.LINE_AXIS));
				panelFlags.add(Box.createHorizontalGlue());
				panelFlags.add(labelFlags);
				panelFlags.add(Box.createRigidArea(new Dimension(5,5)));
				panelFlags.add(m_textFlags);
				panelFlags.add(Box.createRigidArea(new Dimension(5,5)));
				
				
				
				panelData.add(panelFlags);
				
				m_logger.log(szMethod, "Flags Panels Created");

				panelData.add(Box.createRigidArea(new Dimension(5,5)));
				//Language Panel
		JPanel panelLang = new JPanel();
		panelLang.setLayout(new BoxLayout(panelLang,BoxLayout.LINE_AXIS));
		panelLang.add(Box.createHorizontalGlue());
		panelLang.add(labelLang);
		panelLang.add(Box.createRigidArea(new Dimension(5,5)));
		panelLang.add(m_comboLanguage);
		panelLang.add(Box.createRigidArea(new Dimension(5,5)));
		
		
		
		panelData.add(panelLang);
		
		m_logger.log(szMethod, "Language Panels Created");
		
		panelData.add(Box.createRigidArea(new Dimension(5,5)));
		//Threads Panel
		JPanel panelThreads = new JPanel();
		panelThreads.setLayout(new BoxLayout(panelThreads,BoxLayout.LINE_AXIS));
		panelThreads.add(Box.createHorizontalGlue());
		panelThreads.add(labelThreads);
		panelThreads.add(Box.createRigidArea(new Dimension(5,5)));
		panelThreads.add(m_spinner);
		panelThreads.add(Box.createRigidArea(new Dimension(5,5)));
		
		
		
		panelData.add(panelThreads);
		
		m_logger.log(szMethod, "Threads Panels Created");

		// The rows go North at their preferred height, and the button panel, whose default
		// FlowLayout centres the button, fills the rest.
		mainPanel.setLayout(new BorderLayout(1,2));

		JPanel panelButton = new JPanel();

		panelButton.add(m_buttonLoad);

		mainPanel.add(panelData , "North");

		mainPanel.add(panelButton,"Center");
		
		m_logger.log(szMethod, "UI packed");
		m_logger.log(szMethod, "Finished");

		return mainPanel;
	}

	/**
	 * Replaces the combo's items with the list's elements in list order, keeping duplicates; a
	 * null list leaves the combo empty, so its selected item is null.
	 */
	public void setNetworks(List networks){
		m_comboNetwork.removeAllItems();
		if(networks == null){
			return;
		}
		for(int i = 0; i < networks.size();i++){
			m_comboNetwork.addItem(networks.get(i));
		}
	}
	
	/**
	 * Works like setNetworks for the tablespace combo: it clears the combo, then fills it in list
	 * order, and a null list leaves it empty.
	 */
	public void setTablespaces(List tablespaces){
		//Remove and add from combo box
		m_comboTBS.removeAllItems();
		if(tablespaces == null){
			return;
		}
		
		for(int i = 0; i < tablespaces.size(); i++){
			m_comboTBS.addItem(tablespaces.get(i));
		}
	}


}
