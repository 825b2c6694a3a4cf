package oracle.spatial.rdf.client.jena.protege;

import org.protege.editor.core.editorkit.plugin.EditorKitHook;
import org.protege.editor.owl.OWLEditorKit;

/**
 * The plugin's start: Protege calls it when an OWL editor opens and disposes it when the editor
 * closes. It creates and stops the plugin bundle of that editor through the PluginFactory.
 */
public class OracleEditorKitHook extends EditorKitHook {

	private int 	m_iEditorID;

	public void initialise() throws Exception {
		// Inside Protege's OSGi container DriverManager does not see the bundle's
		// META-INF/services, so the driver class is loaded here; it registers itself.
		Class.forName("oracle.jdbc.OracleDriver");
		OWLEditorKit editorKit = (OWLEditorKit) this.getEditorKit();
		// The model manager's hash code is the editor ID that createPluginBundle registers and
		// that every MenuOption action passes back to the PluginFactory.
		m_iEditorID = editorKit.getModelManager().hashCode();
		PluginFactory.getInstance().createPluginBundle(editorKit.getOWLModelManager(), editorKit,
				editorKit.getOWLWorkspace());
	}

	public void dispose() throws Exception {
		PluginFactory.getInstance().stopPluginBundle(m_iEditorID);
	}

}
