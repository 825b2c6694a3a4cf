/*
 * Menu action that asks PluginFactory.loadOntology to act for the editor this action belongs to.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.awt.event.ActionEvent;

import org.protege.editor.owl.ui.action.ProtegeOWLAction;

public class MenuOptionLoad extends ProtegeOWLAction {
	private static final long serialVersionUID = 10000;
	
	private int 	m_iEditorID;
	
	public void initialise() throws Exception {
		// Keyed by the model manager's hash code, as in OracleEditorKitHook, so the factory finds
		// the bundle of this editor; 0 before initialise.
		m_iEditorID = this.getEditorKit().getModelManager().hashCode();
	}

	public void dispose() throws Exception {

	}
	
	public void actionPerformed(ActionEvent e) {
		PluginFactory m_factory = PluginFactory.getInstance();
		m_factory.loadOntology(m_iEditorID);
	}

}
