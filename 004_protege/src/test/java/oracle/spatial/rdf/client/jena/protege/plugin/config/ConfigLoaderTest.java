/*
 * Checks that ConfigLoader reads named sections from a config resource. entConf holds two
 * sections, COMPONENTS and OPTIONS, each with a list of codes and content for each code. entRules
 * maps a rulebase such as RDFS to its default component codes. Asking for a name that has no file
 * gives zero sections and does not throw.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.config;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The Advanced entailment settings: inference components and options from entConf, defaults per rulebase from entRules. */
public class ConfigLoaderTest {

	@Test
	public void readsEntailmentSettings() {
		ConfigLoader conf = new ConfigLoader("entConf");
		assertEquals(2, conf.getElements());
		assertEquals("COMPONENTS", conf.getName(0));
		// Index 2 of section 0's data is the third component code.
		assertEquals("SPIH", conf.getData(0)[2]);
		assertEquals("[a sub-property inherits the triples, of its super-properties]", Arrays.toString(conf.getContent(0, 2)));
		assertEquals("OPTIONS", conf.getName(1));

		ConfigLoader rules = new ConfigLoader("entRules");
		assertEquals("RDFS", rules.getName(0));
		assertEquals("[SCOH, SPOH, SPIH, DOM, RAN, RDFS2, RDFS3]", Arrays.toString(rules.getData(0)));
	}

	@Test
	public void missingFileGivesNoSections() {
		assertEquals(0, new ConfigLoader("noSuchFile").getElements());
	}
}
