/*
 * Protégé menu action that hands a Save As request for this editor to the PluginFactory instance;
 * unlike the sibling actions it catches any failure and reports it.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.protege.editor.owl.ui.action.ProtegeOWLAction;

public class MenuOptionSaveAs extends ProtegeOWLAction {
	private static final long serialVersionUID = 10000;
	
	private int 	m_iEditorID;
	
	public void initialise() throws Exception {
		// The model manager's hash code is the value passed to the factory for this editor; it is
		// set only here, so it stays 0 until initialise runs.
		m_iEditorID = this.getEditorKit().getModelManager().hashCode();
	}

	public void dispose() throws Exception {

	}
	
	public void actionPerformed(ActionEvent e) {
		PluginFactory m_factory = PluginFactory.getInstance();
		
		// A failed save is printed to standard output and shown to the user.
		try {
			m_factory.saveAsOntology(m_iEditorID);
		} catch(Exception ex) {
			System.out.println("MenuOptionSaveAs.actionPerformed: " + ex.getMessage());
			// A null parent makes Swing place the dialog over a default frame rather than over a
			// Protégé window.
			JOptionPane.showMessageDialog(null, "The ontology could not be saved: " + ex.getMessage(),
					"Save As", JOptionPane.ERROR_MESSAGE);
		}
	}

}
