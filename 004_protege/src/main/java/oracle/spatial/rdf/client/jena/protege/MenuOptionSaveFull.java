/*
 * Menu action that calls PluginFactory.saveFullOntology for its editor, named by the model
 * manager's hash code, and catches every exception so a failure never leaves the menu handler.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.protege.editor.owl.ui.action.ProtegeOWLAction;

public class MenuOptionSaveFull extends ProtegeOWLAction {
	private static final long serialVersionUID = 10000;
	
	private int 	m_iEditorID;
	
	public void initialise() throws Exception {
		m_iEditorID = this.getEditorKit().getModelManager().hashCode();
	}

	public void dispose() throws Exception {

	}
	
	public void actionPerformed(ActionEvent e) {
		PluginFactory m_factory = PluginFactory.getInstance();
		
		// A failed save is printed to standard output and shown to the user.
		try {
			m_factory.saveFullOntology(m_iEditorID);
		} catch(Exception ex) {
			System.out.println("MenuOptionSaveFull.actionPerformed: " + ex.getMessage());
			// If the exception has no message, the text ends in null; the dialog has no parent, so
			// it is centred on the screen and modal.
			JOptionPane.showMessageDialog(null, "Saving the full ontology failed: " + ex.getMessage(), "Save Full", JOptionPane.ERROR_MESSAGE);
		}
	}

}
