/*
 * Parses plugin.xml from the test class path and walks every extension element in it. The single
 * editor-kit hook must load as an EditorKitHook. Every other extension with a class must load as a
 * ProtegeOWLAction placed under the plugin's menu. The actions' simple class names are then
 * compared, sorted, with the fixed list of menu options.
 */
package oracle.spatial.rdf.client.jena.protege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.protege.editor.core.editorkit.plugin.EditorKitHook;
import org.protege.editor.owl.ui.action.ProtegeOWLAction;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** plugin.xml: the start (an editor-kit hook) and one menu holding an action for every PluginFactory job. */
public class PluginXmlTest {

	/**
	 * Each action's path must start with this id followed by '/'.
	 */
	private static final String MENU = "oracle.spatial.rdf.client.jena.protege.menu.oracle";

	@Test
	public void registersStartAndEveryMenuAction() throws Exception {
		NodeList exts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/plugin.xml")).getElementsByTagName("extension");
		Set<String> actions = new TreeSet<String>();
		int iHooks = 0;
		for (int i = 0; i < exts.getLength(); i++) {
			Element ext = (Element) exts.item(i);
			String szClass = value(ext, "class");
			// The hook is recognized by the suffix of its extension point id, not by its class.
			if (ext.getAttribute("point").endsWith(".EditorKitHook")) {
				assertTrue(EditorKitHook.class.isAssignableFrom(Class.forName(szClass)));
				iHooks++;
			} else if (szClass != null) {
				assertTrue(szClass, ProtegeOWLAction.class.isAssignableFrom(Class.forName(szClass)));
				assertTrue(value(ext, "path"), value(ext, "path").startsWith(MENU + "/"));
				// The TreeSet sorts the names so toString matches the expected order; a duplicate
				// action class would collapse into one entry.
				actions.add(szClass.substring(szClass.lastIndexOf('.') + 1));
			}
		}
		assertEquals(1, iHooks);
		assertEquals("[MenuOptionBrowser, MenuOptionEntailments, MenuOptionLabel, MenuOptionLoad, MenuOptionMigrate, "
				+ "MenuOptionModels, MenuOptionRemote, MenuOptionSQLBrowser, MenuOptionSave, MenuOptionSaveAs, "
				+ "MenuOptionSaveFull, MenuOptionSaveInference, MenuOptionSemNetworks, MenuOptionStats, MenuOptionSwitch]",
				actions.toString());
	}

	private static String value(Element ext, String szTag) {
		NodeList nodes = ext.getElementsByTagName(szTag);
		// The value attribute of the first nested element with that tag, or null when there is
		// none; a tag without the attribute gives "".
		return nodes.getLength() == 0 ? null : ((Element) nodes.item(0)).getAttribute("value");
	}
}
