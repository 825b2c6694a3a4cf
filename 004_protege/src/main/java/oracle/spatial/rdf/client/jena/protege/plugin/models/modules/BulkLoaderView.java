/*
 * Builds a modal Swing dialog titled "Load RDF Data" with four tabs, each a form for one loading
 * mode, and hands its widgets to a caller that reads them and reacts to their buttons. The
 * constructor runs showDialog, which calls the four panel builders in tab order. Each builder
 * creates its own group of member widgets and lays them out, so every field is set once
 * construction returns. The dialog is packed but never shown here, so the caller must fetch it
 * with getRootFrame, attach its ActionListeners through the add methods, and then make it visible.
 * Getters expose the live widgets, except the flag getters, which return the text and null for
 * inputs shorter than two characters.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/**
 * Stateful view with one dialog per instance; each panel builder writes its own group of fields
 * and no other method changes them afterwards.
 */
public class BulkLoaderView {	
	//Defaults
	private final String m_szDefaultFlags = "PARSE PARALLEL_CREATE_INDEX PARALLEL=2";
	/**
	 * Width used with m_iSizeJ for the wide controls. With 5-pixel spacers, a wide row takes 5 +
	 * 286 + 5 = 296 pixels after its label, the same as a location row's 5 + 190 + 5 + 91 + 5, so
	 * right edges line up.
	 */
	private final int m_iSizeI = 286;
	private final int m_iSizeJ = 30;
	/**
	 * Shared logger instance; every builder logs its progress under its own method name.
	 */
	private final AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	
	//Load From Files
	private JButton m_buttonSelect_LF;
	private JButton m_buttonLoad_LF;
	private JSpinner m_spinner_LF;
	private JComboBox m_comboLanguage_LF;
	private JTextField m_textLocation_LF;
	private JTextField m_textModel_LF;
	private JComboBox m_comboTBS_LF;
	private JTextField m_textFlags_LF;
	
	//Load From Directory
	private JButton m_buttonSelect_LD;
	private JButton m_buttonLoad_LD;
	private JSpinner m_spinner_LD;
	private JComboBox m_comboLanguage_LD;
	private JTextField m_textLocation_LD;
	private JTextField m_textModel_LD;
	private JComboBox m_comboTBS_LD;
	private JTextField m_textFlags_LD;
	
	//Save & Load Tab
	private JButton m_buttonSelect_DSL; //Datafile
	private JButton m_buttonSelectDir_DSL; //Temp Directory
	private JButton m_buttonLoad_DSL;
	private JSpinner m_spinnerSplits_DSL;
	private JSpinner m_spinnerThreads_DSL;
	private JTextField m_textLocation_DSL; //Datafile
	private JTextField m_textDirectory_DSL; //Temp Directory
	private JTextField m_textModel_DSL;
	private JComboBox m_comboTBS_DSL;
	private JTextField m_textFlags_DSL;
	
	//Parallel Split and load
	private JButton m_btnSelectFile_PSL;
	private JButton m_btnLoad_PSL;
	private JSpinner m_spnrSplits_PSL;
	private JTextField m_textLocation_PSL;
	private JTextField m_textModel_PSL;
	private JTextField m_textFlags_PSL;
	private JComboBox m_comboTBS_PSL;
	private JComboBox m_comboLanguage_PSL;
	
	//Main Frame
	private JDialog ms_Frame;
	
	/*
	 * Constructor
	 */
	public BulkLoaderView(String szModelName, Component parent, List tablespaces) {
		// Builds the whole UI right away, so the getters and listener methods can be used as soon
		// as the constructor returns.
		showDialog(szModelName, parent, tablespaces);
	}
	
	/*
	 * Methods
	 */
	
	/*
	 * Creates the load dialog
	 * @param szModelName - Name of Model
	 * @param parent - Parent container
	 */
	private void showDialog(String szModelName, Component parent, List tablespaces) {
		// While visible, an application-modal dialog blocks input to every other window of the
		// application.
		Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;

		//Fixed window size
		int windowWidth = 400;
		int windowHeight = 330;
		
		/* Initialise the dialog */
		ms_Frame = new JDialog((Window) parent, "Load RDF Data", modalityType);
		ms_Frame.setAlwaysOnTop(false);
	
		/* Set preferred size */
		ms_Frame.setPreferredSize(new Dimension(windowWidth, windowHeight));
		// Not resizable, so the BoxLayout rows never have to cope with a narrower width than the
		// fixed size.
		ms_Frame.setResizable(false);
	
		/* Add the Panel */
		JTabbedPane tabPane = new JTabbedPane();	
		// The order of addTab calls sets the tab indices: Load Files is 0, Directory 1, Split Save
		// & Load 2, Split & Load 3.
		tabPane.addTab("Load Files", getPanelFiles(szModelName, tablespaces)); //Upload from File option		
		tabPane.addTab("Load All Files from Directory", getPanelDirectory(szModelName, tablespaces));	//Upload from Directory option
		tabPane.addTab("Split Save & Load", getPanelSplits(szModelName, tablespaces));	//Split, Save & Load from Directory option
		tabPane.addTab("Split & Load", getPanelPipedSplits(szModelName, tablespaces));
		
		ms_Frame.add(tabPane);
		// pack() sizes the dialog from its preferred size, which is fixed above. The dialog is not
		// made visible here.
		ms_Frame.pack();
	}
	
	/*
	 * Returns a "Load from Directory" panel 
	 * @param szModelName
	 * @param tablespaces
	 * @return
	 */
	private JPanel getPanelDirectory(String szModelName, List tablespaces) {
		// Passed to every log call so entries can be traced to this builder.
		String szMethod = "getPanelDirectory()";
		m_logger.log(szMethod, "Started");
		
		JPanel mainPanel = new JPanel();
		
		//Buttons
		m_buttonSelect_LD = new JButton("Choose");
		m_buttonSelect_LD.setMinimumSize(new Dimension(91, 30));
		m_buttonSelect_LD.setPreferredSize(new Dimension(91, 30));
		m_buttonSelect_LD.setMaximumSize(new Dimension(91, 30));
		m_buttonLoad_LD = new JButton("Load");
		m_buttonLoad_LD.setMinimumSize(new Dimension(91, 30));
		m_buttonLoad_LD.setPreferredSize(new Dimension(91, 30));
		m_buttonLoad_LD.setMaximumSize(new Dimension(91, 30));
		m_logger.log(szMethod, "Buttons created");
		
		//Spinner 
		SpinnerModel spinnerModel = new SpinnerNumberModel(2, 1, 100, 1);
		m_spinner_LD = new JSpinner(spinnerModel);
		m_spinner_LD.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));	
		m_spinner_LD.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));	
		m_logger.log(szMethod, "Spinner Model: Max[100] Min[1] Actual[2]");
		
		//Combo Boxes
		m_comboLanguage_LD = new JComboBox(new String[]{"Auto Detect","RDF/XML", "OWL/XML","N-TRIPLE","Turtle","OWL Functional Syntax","N-QUAD"});
		m_comboLanguage_LD.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_comboLanguage_LD.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_logger.log(szMethod, "Combo Boxes created");
		
		//Text Fields
		m_textLocation_LD = new JTextField();
		// Read-only, so the user cannot type a path here; only code, such as the Choose button's
		// listener, fills it through setText.
		m_textLocation_LD.setEditable(false);
		m_textLocation_LD.setPreferredSize(new Dimension(190, 30));
		m_textLocation_LD.setMaximumSize(new Dimension(190, 30));
		// Prefilled with the model name passed to the constructor and read-only, so this tab
		// always shows the model the dialog was opened for.
		m_textModel_LD = new JTextField(szModelName);
		m_textModel_LD.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textModel_LD.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textModel_LD.setEditable(false);		
		m_comboTBS_LD = new JComboBox();
		// Fills the combo from the tablespace list; a null list leaves it empty.
		setTablespaceCombo(m_comboTBS_LD, tablespaces);
		m_comboTBS_LD.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_comboTBS_LD.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		// The explicit 286 by 30 size matches m_iSizeI by m_iSizeJ.
		m_textFlags_LD = new JTextField(m_szDefaultFlags);
		m_textFlags_LD.setPreferredSize(new Dimension(286, 30));
		m_textFlags_LD.setMaximumSize(new Dimension(286, 30));
		
		/* Allocate Labels */
		JLabel labelFlags = new JLabel("Flags:");
		JLabel labelThreads = new JLabel("Threads:");
		JLabel labelModel = new JLabel("Model:");
		JLabel labelDirectory = new JLabel("Directory:");
		JLabel labelTBS = new JLabel("Tablespace:");
		JLabel labelLang = new JLabel("Language:");
		
		// Rows stack top to bottom, with 5 by 5 rigid areas as vertical spacing between them.
		JPanel panelData = new JPanel();
		panelData.setLayout(new BoxLayout(panelData, BoxLayout.PAGE_AXIS));
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		// Each row starts with horizontal glue, which takes the spare width and pushes the label
		// and controls to the right edge. Rows with labels of different widths still end at the
		// same x.
		JPanel panelLocation = new JPanel();
		panelLocation.setLayout(new BoxLayout(panelLocation, BoxLayout.LINE_AXIS));
		panelLocation.add(Box.createHorizontalGlue());
		panelLocation.add(labelDirectory);
		panelLocation.add(Box.createRigidArea(new Dimension(5, 5)));
		panelLocation.add(m_textLocation_LD);
		panelLocation.add(Box.createRigidArea(new Dimension(5, 5)));
		panelLocation.add(m_buttonSelect_LD);
		panelLocation.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelLocation);
		m_logger.log(szMethod, "Location Panels Started");
		
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		/* Allocate Model; name panel and add it to the panel */
		JPanel panelModel = new JPanel();
		panelModel.setLayout(new BoxLayout(panelModel, BoxLayout.LINE_AXIS));
		panelModel.add(Box.createHorizontalGlue());
		panelModel.add(labelModel);
		panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
		panelModel.add(m_textModel_LD);
		panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelModel);
		m_logger.log(szMethod, "Model Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));

		JPanel panelTBS = new JPanel();
		panelTBS.setLayout(new BoxLayout(panelTBS, BoxLayout.LINE_AXIS));
		panelTBS.add(Box.createHorizontalGlue());
		panelTBS.add(labelTBS);
		panelTBS.add(Box.createRigidArea(new Dimension(5, 5)));
		panelTBS.add(m_comboTBS_LD);
		panelTBS.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelTBS);
		m_logger.log(szMethod, "Table Space Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		/* Allocate flags; name panel and add it to the panel */
		JPanel panelFlags = new JPanel();
		panelFlags.setLayout(new BoxLayout(panelFlags, BoxLayout.LINE_AXIS));
		panelFlags.add(Box.createHorizontalGlue());
		panelFlags.add(labelFlags);
		panelFlags.add(Box.createRigidArea(new Dimension(5, 5)));
		panelFlags.add(m_textFlags_LD);
		panelFlags.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelFlags);
		m_logger.log(szMethod, "Model Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		/* Allocate language; name panel and add it to the panel */
		JPanel panelLang = new JPanel();
		panelLang.setLayout(new BoxLayout(panelLang, BoxLayout.LINE_AXIS));
		panelLang.add(Box.createHorizontalGlue());
		panelLang.add(labelLang);
		panelLang.add(Box.createRigidArea(new Dimension(5, 5)));
		panelLang.add(m_comboLanguage_LD);
		panelLang.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelLang);
		m_logger.log(szMethod, "Flags Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		/* Allocate threads; name panel and add it to the panel */
		JPanel panelThreads = new JPanel();
		panelThreads.setLayout(new BoxLayout(panelThreads, BoxLayout.LINE_AXIS));
		panelThreads.add(Box.createHorizontalGlue());
		panelThreads.add(labelThreads);
		panelThreads.add(Box.createRigidArea(new Dimension(5, 5)));
		panelThreads.add(m_spinner_LD);
		panelThreads.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelThreads);
		m_logger.log(szMethod, "Threads Panels Started");

		// The form goes in NORTH at its preferred height. CENTER gets the remaining space, where
		// the button panel's default FlowLayout centres the Load button.
		mainPanel.setLayout(new BorderLayout(1, 2));		
		JPanel panelButton = new JPanel();
		panelButton.add(m_buttonLoad_LD);
		mainPanel.add(panelData, BorderLayout.NORTH);
		mainPanel.add(panelButton, BorderLayout.CENTER);
		m_logger.log(szMethod, "UI packed");
		
		m_logger.log(szMethod, "Finished");
		
		return mainPanel;
	}
	
	/*
	 * Returns all files panel
	 * @param szModelName - Name of Model
	 * @param tablespaces - List of Tablespaces
	 * @return
	 */
	private JPanel getPanelFiles(String szModelName, List tablespaces){
		// Builds the same layout as getPanelDirectory, but the location row is labelled "Files:"
		// and the widgets are stored in the _LF fields.
		String szMethod = "getPanelFiles()";
		m_logger.log(szMethod, "Started");
		
		JPanel mainPanel = new JPanel();
		
		//Buttons		
		m_buttonSelect_LF = new JButton("Choose");
		m_buttonSelect_LF.setMinimumSize(new Dimension(91, 30));
		m_buttonSelect_LF.setPreferredSize(new Dimension(91, 30));
		m_buttonSelect_LF.setMaximumSize(new Dimension(91, 30));
		m_buttonLoad_LF = new JButton("Load");
		m_buttonLoad_LF.setMinimumSize(new Dimension(91, 30));
		m_buttonLoad_LF.setPreferredSize(new Dimension(91, 30));
		m_buttonLoad_LF.setMaximumSize(new Dimension(91, 30));
		m_logger.log(szMethod, "Buttons Started");
		
		//Spinner 
		SpinnerModel spinnerModel = new SpinnerNumberModel(2, 1, 100, 1);
		m_spinner_LF = new JSpinner(spinnerModel);
		m_spinner_LF.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_spinner_LF.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));	
		m_logger.log(szMethod, "Spinner Model: Max[100] Min[1] Actual[2]");
		
		//Combo Boxes
		m_comboLanguage_LF = new JComboBox(new String[]{"Auto Detect","RDF/XML", "OWL/XML","N-TRIPLE","Turtle","OWL Functional Syntax","N-QUAD"});
		m_comboLanguage_LF.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_comboLanguage_LF.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_comboTBS_LF = new JComboBox();
		setTablespaceCombo(m_comboTBS_LF, tablespaces);
		m_comboTBS_LF.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_comboTBS_LF.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_logger.log(szMethod, "Combo boxes started");
		
		//Text Fields
		m_textLocation_LF = new JTextField();
		// Read-only like the Directory location, so it is set only through setText by whoever
		// handles the Choose button.
		m_textLocation_LF.setEditable(false);
		m_textLocation_LF.setPreferredSize(new Dimension(190, 30));
		m_textLocation_LF.setMaximumSize(new Dimension(190, 30));
		m_textModel_LF = new JTextField(szModelName);
		m_textModel_LF.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textModel_LF.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textModel_LF.setEditable(false);
		m_logger.log(szMethod, "Text fields Started");
		
		m_textFlags_LF = new JTextField(m_szDefaultFlags);
		m_textFlags_LF.setPreferredSize(new Dimension(286, 30));
		m_textFlags_LF.setMaximumSize(new Dimension(286, 30));
		
		/* Allocate Labels */
		JLabel labelFlags = new JLabel("Flags:");
		JLabel labelThreads = new JLabel("Threads:");
		JLabel labelModel = new JLabel("Model:");
		// The row label reads "Files:" even though the variable is named labelDirectory.
		JLabel labelDirectory = new JLabel("Files:");
		JLabel labelTBS = new JLabel("Tablespace:");
		JLabel labelLang = new JLabel("Language:");
		m_logger.log(szMethod, "Labels Started");
		
		JPanel panelData = new JPanel();
		panelData.setLayout(new BoxLayout(panelData, BoxLayout.PAGE_AXIS));
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		/* Allocate files location panel and add it to the panel */
		JPanel panelLocation = new JPanel();
		panelLocation.setLayout(new BoxLayout(panelLocation, BoxLayout.LINE_AXIS));
		panelLocation.add(Box.createHorizontalGlue());
		panelLocation.add(labelDirectory);
		panelLocation.add(Box.createRigidArea(new Dimension(5, 5)));
		panelLocation.add(m_textLocation_LF);
		panelLocation.add(Box.createRigidArea(new Dimension(5, 5)));
		panelLocation.add(m_buttonSelect_LF);
		panelLocation.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelLocation);
		m_logger.log(szMethod, "Location Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));

		/* Allocate Model; name panel and add it to the panel */
		JPanel panelModel = new JPanel();
		panelModel.setLayout(new BoxLayout(panelModel, BoxLayout.LINE_AXIS));
		panelModel.add(Box.createHorizontalGlue());
		panelModel.add(labelModel);
		panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
		panelModel.add(m_textModel_LF);
		panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelModel);
		m_logger.log(szMethod, "Model Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));

		JPanel panelTBS = new JPanel();
		panelTBS.setLayout(new BoxLayout(panelTBS, BoxLayout.LINE_AXIS));
		panelTBS.add(Box.createHorizontalGlue());
		panelTBS.add(labelTBS);
		panelTBS.add(Box.createRigidArea(new Dimension(5, 5)));
		panelTBS.add(m_comboTBS_LF);
		panelTBS.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelTBS);
		m_logger.log(szMethod, "Table Space Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		/* Allocate flags; name panel and add it to the panel */
		JPanel panelFlags = new JPanel();
		panelFlags.setLayout(new BoxLayout(panelFlags, BoxLayout.LINE_AXIS));
		panelFlags.add(Box.createHorizontalGlue());
		panelFlags.add(labelFlags);
		panelFlags.add(Box.createRigidArea(new Dimension(5, 5)));
		panelFlags.add(m_textFlags_LF);
		panelFlags.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelFlags);
		m_logger.log(szMethod, "Flags Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		/* Allocate language; name panel and add it to the panel */
		JPanel panelLang = new JPanel();
		panelLang.setLayout(new BoxLayout(panelLang, BoxLayout.LINE_AXIS));
		panelLang.add(Box.createHorizontalGlue());
		panelLang.add(labelLang);
		panelLang.add(Box.createRigidArea(new Dimension(5, 5)));
		panelLang.add(m_comboLanguage_LF);
		panelLang.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelLang);
		m_logger.log(szMethod, "Language Panels Started");
		
		/* Add another fixed-size spacer */
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		
		/* Allocate threads; name panel and add it to the panel */
		JPanel panelThreads = new JPanel();
		panelThreads.setLayout(new BoxLayout(panelThreads, BoxLayout.LINE_AXIS));
		panelThreads.add(Box.createHorizontalGlue());
		panelThreads.add(labelThreads);
		panelThreads.add(Box.createRigidArea(new Dimension(5, 5)));
		panelThreads.add(m_spinner_LF);
		panelThreads.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelThreads);
		m_logger.log(szMethod, "Threads Panels Started");

		mainPanel.setLayout(new BorderLayout(1, 2));		
		JPanel panelButton = new JPanel();
		panelButton.add(m_buttonLoad_LF);
		mainPanel.add(panelData, BorderLayout.NORTH);
		mainPanel.add(panelButton, BorderLayout.CENTER);
		m_logger.log(szMethod, "UI packed");
		
		m_logger.log(szMethod, "Finished");
		
		return mainPanel;
	}
	
	/*
	 * Returns the Split Save & Load panel 
	 * @param szModelName 
	 * @param tablespaces
	 * @return
	 */
	private JPanel getPanelSplits(String szModelName, List tablespaces){
		// Builds the Split Save & Load tab: a data file row, a temp directory row, model,
		// tablespace, flags, then separate split and thread spinners.
		String szMethod = "getPanelSplits()";
		m_logger.log(szMethod, "Started");
		
		JPanel mainPanel = new JPanel();
		
		//Buttons
		m_buttonSelect_DSL = new JButton("Choose");
		m_buttonSelect_DSL.setMinimumSize(new Dimension(91, 30));
		m_buttonSelect_DSL.setPreferredSize(new Dimension(91, 30));
		m_buttonSelect_DSL.setMaximumSize(new Dimension(91, 30));
		m_buttonSelectDir_DSL = new JButton("Choose");
		m_buttonSelectDir_DSL.setMinimumSize(new Dimension(91, 30));
		m_buttonSelectDir_DSL.setPreferredSize(new Dimension(91, 30));
		m_buttonSelectDir_DSL.setMaximumSize(new Dimension(91, 30));
		m_buttonLoad_DSL = new JButton("Load");
		m_buttonLoad_DSL.setMinimumSize(new Dimension(91, 30));
		m_buttonLoad_DSL.setPreferredSize(new Dimension(91, 30));
		m_buttonLoad_DSL.setMaximumSize(new Dimension(91, 30));
		m_logger.log(szMethod, "Buttons created");
		
		//Spinner 
		SpinnerModel spinnerSplits = new SpinnerNumberModel(2, 2, 100, 1);
		m_spinnerSplits_DSL = new JSpinner(spinnerSplits);
		m_spinnerSplits_DSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_spinnerSplits_DSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_logger.log(szMethod, "Spinner Model Splits: Max[100] Min[2] Actual[2]");
		
		// The thread count on this tab is independent of the split count and ranges from 1 to 100.
		SpinnerModel spinnerModel = new SpinnerNumberModel(2, 1, 100, 1);
		m_spinnerThreads_DSL = new JSpinner(spinnerModel);
		m_spinnerThreads_DSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));	
		m_spinnerThreads_DSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));	
		m_logger.log(szMethod, "Spinner Model Threads: Max[100] Min[1] Actual[2]");
		
		//Text Fields
		m_textDirectory_DSL = new JTextField();
		m_textDirectory_DSL.setEditable(false);
		m_textDirectory_DSL.setPreferredSize(new Dimension(190, 30));
		m_textDirectory_DSL.setMaximumSize(new Dimension(190, 30));
		m_textLocation_DSL = new JTextField();
		m_textLocation_DSL.setEditable(false);
		m_textLocation_DSL.setPreferredSize(new Dimension(190, 30));
		m_textLocation_DSL.setMaximumSize(new Dimension(190, 30));
		m_textModel_DSL = new JTextField(szModelName);
		m_textModel_DSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textModel_DSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textModel_DSL.setEditable(false);		
		m_comboTBS_DSL = new JComboBox();
		setTablespaceCombo(m_comboTBS_DSL, tablespaces);
		m_comboTBS_DSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_comboTBS_DSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textFlags_DSL = new JTextField(m_szDefaultFlags);
		m_textFlags_DSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textFlags_DSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		
		JLabel labelFlags = new JLabel("Flags:");
		JLabel labelFile = new JLabel("File:");
		JLabel labelDirectory = new JLabel("Temp. Dir.:");
		JLabel labelSplits = new JLabel("Splits:");
		JLabel labelThreads = new JLabel("Threads:");
		JLabel labelModel = new JLabel("Model:");
		JLabel labelTBS = new JLabel("Tablespace:");
		
		// Unlike the other tabs, no rigid-area spacers are added between rows here, so the rows
		// sit directly against each other.
		JPanel panelData = new JPanel();
		panelData.setLayout(new BoxLayout(panelData, BoxLayout.PAGE_AXIS));
		
		/* Allocate file location panel and add it to the panel */
		JPanel panelFile = new JPanel();
		panelFile.setLayout(new BoxLayout(panelFile, BoxLayout.LINE_AXIS));
		panelFile.add(Box.createHorizontalGlue());
		panelFile.add(labelFile);
		panelFile.add(Box.createRigidArea(new Dimension(5, 5)));
		panelFile.add(m_textLocation_DSL);
		panelFile.add(Box.createRigidArea(new Dimension(5, 5)));
		panelFile.add(m_buttonSelect_DSL);
		panelFile.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelFile);
		m_logger.log(szMethod, "File panel created");

		// Second location row; its Choose button is m_buttonSelectDir_DSL, which is separate from
		// the data file's Choose button.
		JPanel panelDir = new JPanel();
		panelDir.setLayout(new BoxLayout(panelDir, BoxLayout.LINE_AXIS));
		panelDir.add(Box.createHorizontalGlue());
		panelDir.add(labelDirectory);
		panelDir.add(Box.createRigidArea(new Dimension(5, 5)));
		panelDir.add(m_textDirectory_DSL);
		panelDir.add(Box.createRigidArea(new Dimension(5, 5)));
		panelDir.add(m_buttonSelectDir_DSL);
		panelDir.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelDir);
		m_logger.log(szMethod, "Dir panel created");

		JPanel panelModel = new JPanel();
		panelModel.setLayout(new BoxLayout(panelModel, BoxLayout.LINE_AXIS));
		panelModel.add(Box.createHorizontalGlue());
		panelModel.add(labelModel);
		panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
		panelModel.add(m_textModel_DSL);
		panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelModel);
		m_logger.log(szMethod, "Model panel created");

		JPanel panelTBS = new JPanel();
		panelTBS.setLayout(new BoxLayout(panelTBS, BoxLayout.LINE_AXIS));
		panelTBS.add(Box.createHorizontalGlue());
		panelTBS.add(labelTBS);
		panelTBS.add(Box.createRigidArea(new Dimension(5, 5)));
		panelTBS.add(m_comboTBS_DSL);
		panelTBS.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelTBS);
		m_logger.log(szMethod, "Table space panel created");

		JPanel panelFlags = new JPanel();
		panelFlags.setLayout(new BoxLayout(panelFlags, BoxLayout.LINE_AXIS));
		panelFlags.add(Box.createHorizontalGlue());
		panelFlags.add(labelFlags);
		panelFlags.add(Box.createRigidArea(new Dimension(5, 5)));
		panelFlags.add(m_textFlags_DSL);
		panelFlags.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelFlags);
		m_logger.log(szMethod, "Flags Panels Started");
		
		JPanel panelSplits = new JPanel();
		panelSplits.setLayout(new BoxLayout(panelSplits, BoxLayout.LINE_AXIS));
		panelSplits.add(Box.createHorizontalGlue());
		panelSplits.add(labelSplits);
		panelSplits.add(Box.createRigidArea(new Dimension(5, 5)));
		panelSplits.add(m_spinnerSplits_DSL);
		panelSplits.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelSplits);
		m_logger.log(szMethod, "Splits panel created");

		JPanel panelThreads = new JPanel();
		panelThreads.setLayout(new BoxLayout(panelThreads, BoxLayout.LINE_AXIS));
		panelThreads.add(Box.createHorizontalGlue());
		panelThreads.add(labelThreads);
		panelThreads.add(Box.createRigidArea(new Dimension(5, 5)));
		panelThreads.add(m_spinnerThreads_DSL);
		panelThreads.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelThreads);
		m_logger.log(szMethod, "Threads panel created");
		// Same NORTH/CENTER split as the other tabs, putting the Load button below the form.
		mainPanel.setLayout(new BorderLayout(1, 2));
		JPanel panelButton = new JPanel();
		panelButton.add(m_buttonLoad_DSL);
		mainPanel.add(panelData, BorderLayout.NORTH);
		mainPanel.add(panelButton, BorderLayout.CENTER);
		m_logger.log(szMethod, "UI packed");
		
		m_logger.log(szMethod, "Finished");
			
		return mainPanel;
	}
	 
	/*
	 * Returns the Split & Load panel
	 * @param szModelName
	 * @param tablespaces
	 * @return
	 */
	private JPanel getPanelPipedSplits(String szModelName, List tablespaces){
		// Builds the Split & Load tab, which adds a language selector and uses one spinner,
		// labelled Splits/Threads, in place of separate controls.
		String szMethod = "getPanelPipedSplits()";
		m_logger.log(szMethod, "Started");
		
		JPanel mainPanel = new JPanel();
		
		//Buttons
		m_btnSelectFile_PSL = new JButton("Choose");
		m_btnSelectFile_PSL.setMinimumSize(new Dimension(91, 30));
		m_btnSelectFile_PSL.setPreferredSize(new Dimension(91, 30));
		m_btnSelectFile_PSL.setMaximumSize(new Dimension(91, 30));
		m_btnLoad_PSL = new JButton("Load");
		m_btnLoad_PSL.setMinimumSize(new Dimension(91, 30));
		m_btnLoad_PSL.setPreferredSize(new Dimension(91, 30));
		m_btnLoad_PSL.setMaximumSize(new Dimension(91, 30));
		m_logger.log(szMethod, "Buttons created");
		
		//Combo Boxes
		m_comboLanguage_PSL = new JComboBox(new String[]{"Auto Detect","RDF/XML", "OWL/XML","N-TRIPLE","Turtle","OWL Functional Syntax","N-QUAD"});
		m_comboLanguage_PSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_comboLanguage_PSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		
		//Spinner 
		SpinnerModel spinnerSplits = new SpinnerNumberModel(2, 2, 100, 1);
		m_spnrSplits_PSL = new JSpinner(spinnerSplits);
		m_spnrSplits_PSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_spnrSplits_PSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_logger.log(szMethod, "Spinner Model Splits: Max[100] Min[2] Actual[2]");
		
		//Text Fields
		m_textLocation_PSL = new JTextField();
		m_textLocation_PSL.setEditable(false);
		m_textLocation_PSL.setPreferredSize(new Dimension(190, 30));
		m_textLocation_PSL.setMaximumSize(new Dimension(190, 30));
		m_textModel_PSL = new JTextField(szModelName);
		m_textModel_PSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textModel_PSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textModel_PSL.setEditable(false);
		m_comboTBS_PSL = new JComboBox();
		setTablespaceCombo(m_comboTBS_PSL, tablespaces);
		m_comboTBS_PSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_comboTBS_PSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_logger.log(szMethod, "Text Fields created");
		
		m_textFlags_PSL = new JTextField(m_szDefaultFlags);
		m_textFlags_PSL.setPreferredSize(new Dimension(m_iSizeI, m_iSizeJ));
		m_textFlags_PSL.setMaximumSize(new Dimension(m_iSizeI, m_iSizeJ));
		
		JLabel labelFlags = new JLabel("Flags:");
		JLabel labelFile = new JLabel("File:");
		JLabel labelSplits = new JLabel("Splits/Threads:");
		JLabel labelModel = new JLabel("Model:");
		JLabel labelTBS = new JLabel("Tablespace:");
		JLabel labelLang = new JLabel("Language:");
		m_logger.log(szMethod, "Labels created");
		
		JPanel panelData = new JPanel();
		panelData.setLayout(new BoxLayout(panelData, BoxLayout.PAGE_AXIS));
		// Leading spacer; on this tab a 5 by 5 spacer also follows every row except the last.
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		m_logger.log(szMethod, "Data panel created");
		
		/* Allocate file location panel and add it to the panel */
		JPanel panelFile = new JPanel();
		panelFile.setLayout(new BoxLayout(panelFile, BoxLayout.LINE_AXIS));
		panelFile.add(Box.createHorizontalGlue());
		panelFile.add(labelFile);
		panelFile.add(Box.createRigidArea(new Dimension(5, 5)));
		panelFile.add(m_textLocation_PSL);
		panelFile.add(Box.createRigidArea(new Dimension(5, 5)));
		panelFile.add(m_btnSelectFile_PSL);
		panelFile.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelFile);
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		m_logger.log(szMethod, "File panel created");
		
		JPanel panelModel = new JPanel();
		panelModel.setLayout(new BoxLayout(panelModel, BoxLayout.LINE_AXIS));
		panelModel.add(Box.createHorizontalGlue());
		panelModel.add(labelModel);
		panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
		panelModel.add(m_textModel_PSL);
		panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelModel);
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		m_logger.log(szMethod, "Model panel created");
		
		JPanel panelTBS = new JPanel();
		panelTBS.setLayout(new BoxLayout(panelTBS, BoxLayout.LINE_AXIS));
		panelTBS.add(Box.createHorizontalGlue());
		panelTBS.add(labelTBS);
		panelTBS.add(Box.createRigidArea(new Dimension(5, 5)));
		panelTBS.add(m_comboTBS_PSL);
		panelTBS.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelTBS);
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		m_logger.log(szMethod, "TBS panel created");
		
		JPanel panelFlags = new JPanel();
		panelFlags.setLayout(new BoxLayout(panelFlags, BoxLayout.LINE_AXIS));
		panelFlags.add(Box.createHorizontalGlue());
		panelFlags.add(labelFlags);
		panelFlags.add(Box.createRigidArea(new Dimension(5, 5)));
		panelFlags.add(m_textFlags_PSL);
		panelFlags.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelFlags);
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		m_logger.log(szMethod, "Flags Panels Started");
		
		JPanel panelLang = new JPanel();
		panelLang.setLayout(new BoxLayout(panelLang, BoxLayout.LINE_AXIS));
		panelLang.add(Box.createHorizontalGlue());
		panelLang.add(labelLang);
		panelLang.add(Box.createRigidArea(new Dimension(5, 5)));
		panelLang.add(m_comboLanguage_PSL);
		panelLang.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelLang);
		panelData.add(Box.createRigidArea(new Dimension(5, 5)));
		m_logger.log(szMethod, "Language panel created");
		
		JPanel panelSplits = new JPanel();
		panelSplits.setLayout(new BoxLayout(panelSplits, BoxLayout.LINE_AXIS));
		panelSplits.add(Box.createHorizontalGlue());
		panelSplits.add(labelSplits);
		panelSplits.add(Box.createRigidArea(new Dimension(5, 5)));
		panelSplits.add(m_spnrSplits_PSL);
		panelSplits.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelSplits);
		m_logger.log(szMethod, "Splits panel created");
		
		JPanel panelButton = new JPanel();
		// The layout is set before the panels are added to mainPanel, which BorderLayout needs so
		// it can register the NORTH and CENTER constraints.
		mainPanel.setLayout(new BorderLayout(1, 2));
		panelButton.add(m_btnLoad_PSL);
		mainPanel.add(panelData, BorderLayout.NORTH);
		mainPanel.add(panelButton, BorderLayout.CENTER);
		m_logger.log(szMethod, "UI packed");
		
		m_logger.log(szMethod, "Finished");
		
		return mainPanel;
	}
	
	/* 
	 * Returns the main frame
	 * @return
	 */
	public JDialog getRootFrame() {
		// Returns the dialog, which is packed but not yet visible. Because it is modal, calling
		// setVisible(true) blocks the caller until the dialog is hidden or disposed.
		return ms_Frame;
	}
		
	/*
	 * Directory Flags getter
	 * @return
	 */
	public String getFlags_Dir(){
		// Reads the Directory tab's flags text. Text shorter than 2 characters becomes null, for
		// example "" or "X". Any exception also yields null. The text is not trimmed, so two
		// spaces are returned unchanged.
		String szValue = null;
		
		try{
			szValue = m_textFlags_LD.getText();
			
			if(szValue.length() < 2){
				szValue = null;
			}
			
		}catch(Exception ex){
			szValue = null;
		}
		
		return szValue;
	}
	
	/*
	 * Files Flags getter
	 * @return
	 */
	public String getFlags_Files(){
		// Same rule for the Files tab: null for under 2 characters or on an exception, otherwise
		// the raw text.
		String szValue = null;
		
		try{
			szValue = m_textFlags_LF.getText();
			
			if(szValue.length() < 2){
				szValue = null;
			}
			
		}catch(Exception ex){
			szValue = null;
		}
		
		return szValue;
	}
	
	/*
	 * Pipe Split & Load Flags getter
	 * @return
	 */
	public String getFlags_PSL(){
		// Reads the flags field of the tab titled "Split & Load", with the same
		// under-2-characters-gives-null rule.
		String szValue = null;
		
		try{
			szValue = m_textFlags_PSL.getText();
			
			if(szValue.length() < 2){
				szValue = null;
			}
			
		}catch(Exception ex){
			szValue = null;
		}
		
		return szValue;
	}
	
	/*
	 * Split & Load Flags getter
	 * @return
	 */
	public String getFlags_SL(){
		// Reads the flags field of the tab titled "Split Save & Load" (the _DSL widgets), with the
		// same null rule.
		String szValue = null;
		
		try{
			szValue = m_textFlags_DSL.getText();
			
			if(szValue.length() < 2){
				szValue = null;
			}
			
		}catch(Exception ex){
			szValue = null;
		}
		
		return szValue;
	}
	
	/* 
	 * Directory Threads getter
	 * @return
	 */
	public JSpinner getThreads_Dir(){
		// Returns the spinner itself; getValue() yields an Integer from 1 to 100 because the model
		// was built from int arguments.
		return m_spinner_LD;
	}
	
	/*
	 * File Threads getter
	 * @return
	 */
	public JSpinner getThreads_File(){
		return m_spinner_LF;
	}
	
	/* 
	 * Split & Load Splits
	 * @return
	 */
	public JSpinner getSplits_SL(){
		// Split spinner of the Split Save & Load tab; its value is an Integer from 2 to 100.
		return m_spinnerSplits_DSL;
	}
	
	/*
	 * Split & Load Threads getter
	 * @return
	 */
	public JSpinner getThreads_SL(){
		// Thread spinner of the Split Save & Load tab; its value is an Integer from 1 to 100.
		return m_spinnerThreads_DSL;
	}
	
	/*
	 * Pipe Split & Load Splits getter
	 * @return
	 */
	public JSpinner getSplits_PSL(){
		// Combined splits/threads spinner of the Split & Load tab; its value is an Integer from 2
		// to 100.
		return m_spnrSplits_PSL;
	}
	
	/*
	 * Directory Language
	 * @return
	 */
	public JComboBox getLang_Dir(){
		// The selected item is one of the seven language strings, "Auto Detect" by default.
		return m_comboLanguage_LD;
	}
	
	/*
	 * Files Language
	 * @return
	 */
	public JComboBox getLang_File(){
		return m_comboLanguage_LF;
	}
	
	/*
	 * Directory location
	 * @return
	 */
	public JTextField getLocation_Dir(){
		// Read-only field; it holds whatever the Choose button's listener wrote into it and stays
		// empty until then.
		return m_textLocation_LD;
	}
	
	/*
	 *  Files location
	 * @return
	 */
	public JTextField getLocation_Files(){
		return m_textLocation_LF;
	}
	
	/*
	 * Split & Load location
	 * @return
	 */
	public JTextField getLocation_SL(){
		// Data file field of the Split Save & Load tab, which is read-only like the other
		// locations.
		return m_textLocation_DSL;
	}
	
	/*
	 * Pipe Split & Load location
	 * @return
	 */
	public JTextField getLocation_PSL(){
		return m_textLocation_PSL;
	}
	
	/*
	 * Split & Load Temp Directory 
	 * @return
	 */
	public JTextField getTempDir_SL(){
		// Temp directory field of the Split Save & Load tab; it is empty until the temp directory
		// listener sets it.
		return m_textDirectory_DSL;
	}
	
	/*
	 * Directory Model name
	 * @return
	 */
	public JTextField getModel_Dir(){
		// Read-only field holding the model name passed to the constructor, like the other three
		// model getters.
		return m_textModel_LD;
	}
	
	/*
	 * Files Model name
	 * @return
	 */
	public JTextField getModel_Files(){
		return m_textModel_LF;
	}

	/*
	 * Split & Load Model name
	 * @return
	 */
	public JTextField getModel_SL(){
		return m_textModel_DSL;
	}
	
	/*
	 * Pipe Split & Load Model name
	 * @return
	 */
	public JTextField getModel_PSL(){
		return m_textModel_PSL;
	}
	
	/*
	 * Directory Tablespace name
	 * @return
	 */
	public JComboBox getTBS_Dir(){
		// Tablespace combo; getSelectedItem() is the first listed tablespace by default and null
		// when the list was empty or null.
		return m_comboTBS_LD;
	}
	
	/*
	 * Files Tablespace name
	 * @return
	 */
	public JComboBox getTBS_Files(){
		return m_comboTBS_LF;
	}
	
	/*
	 * Split & Load Tablespace name
	 * @return
	 */
	public JComboBox getTBS_SL(){
		return m_comboTBS_DSL;
	}
	
	/*
	 * Pipe Split & Load Tablespace name
	 * @return
	 */
	public JComboBox getTBS_PSL(){
		return m_comboTBS_PSL;
	}
	
	/*
	 * Pipe Split & Load Language
	 * @return
	 */
	public JComboBox getLang_PSL(){
		return m_comboLanguage_PSL;
	}

	/*
	 * Helper function to set up tablespace combo boxes
	 * @param combo
	 * @param tablespaces
	 */
	private void setTablespaceCombo(JComboBox combo, List tablespaces){
		// A null combo or null list leaves the combo untouched, so the tab still builds with an
		// empty tablespace selector.
		if((combo == null) || (tablespaces == null)){
			return;
		}
		
		// Adds entries in list order and casts each one to String, so a non-String element throws
		// ClassCastException. The first entry added becomes the default selection of the combo's
		// default model.
		for(int i = 0; i < tablespaces.size(); i++){
			combo.addItem((String)tablespaces.get(i));
		}
	}
	
	/*
	 * Attaches a select directory listener
	 * @param listen
	 */
	public void addButtonSelectListenerDir(ActionListener listen) {
		// Attaches to the Directory tab's Choose button. Swing does not remove duplicates, so
		// adding the same listener twice makes it fire twice per click.
		m_buttonSelect_LD.addActionListener(listen);
	}

	/*
	 * Attaches a file select ActionListener
	 * @param listen
	 */
	public void addButtonSelectListenerFiles(ActionListener listen) {
		// Attaches to the Files tab's Choose button, the only control that should fill the
		// read-only file location.
		m_buttonSelect_LF.addActionListener(listen);
	}
	
	/* 
	 * Attaches a load listener
	 * @param listen
	 */
	public void addButtonLoadListenerDir(ActionListener listen){
		// Attaches to the Directory tab's Load button; the listener reads the tab's values through
		// the getters.
		m_buttonLoad_LD.addActionListener(listen);
	}
	
	/*
	 * Attaches a load listener
	 * @param listen
	 */
	public void addButtonLoadListenerFiles(ActionListener listen){
		// Attaches to the Files tab's Load button.
		m_buttonLoad_LF.addActionListener(listen);
	}
	
	/*
	 * Attaches a selection listener for Split 
	 * @param listen
	 */
	public void addButtonSplitListenerTempDir(ActionListener listen){
		// Attaches to the Split Save & Load tab's second Choose button, the one beside the temp
		// directory field.
		m_buttonSelectDir_DSL.addActionListener(listen);
	}
	
	/*
	 * Attaches a selection listener for Split
	 * @param listen
	 */
	public void addButtonSplitListenerFile(ActionListener listen){
		// Attaches to the Split Save & Load tab's first Choose button, the one beside the data
		// file field.
		m_buttonSelect_DSL.addActionListener(listen);
	}
	
	/*
	 * Attaches a load listener to the Load button for Split
	 * @param listen
	 */
	public void addButtonLoadSplit(ActionListener listen){
		// Attaches to the Split Save & Load tab's Load button.
		m_buttonLoad_DSL.addActionListener(listen);
	}

	/*
	 * Pipe Split & Load Select Listener
	 * @param listen
	 */
	public void addButtonSelectListener_PSL(ActionListener listen){
		// Attaches to the Split & Load tab's Choose button, which sits beside its read-only file
		// field.
		m_btnSelectFile_PSL.addActionListener(listen);
	}
	
	/*
	 * Pipe Split & Load button event listener
	 * @param listen
	 */
	public void addButtonLoadListener_PSL(ActionListener listen){
		// Attaches to the Split & Load tab's Load button.
		m_btnLoad_PSL.addActionListener(listen);
	}
}
