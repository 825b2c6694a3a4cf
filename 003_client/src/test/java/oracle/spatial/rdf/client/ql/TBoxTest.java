package oracle.spatial.rdf.client.ql;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class TBoxTest {
	@Test
	public void answersOverSmallQLTBox() {
		// Dog subClassOf Animal; hasParent subPropertyOf hasAncestor; Person subClassOf hasParent some Person
		TBox t = new TBox();
		Construct dog = Construct.createNamed("Dog"), animal = Construct.createNamed("Animal");
		Construct parent = Construct.createRole("hasParent"), ancestor = Construct.createRole("hasAncestor");
		t.insertInSubConceptMap(dog, animal);
		t.insertInSubRoleMap(parent, ancestor);
		t.addQSVF(Construct.createNamed("Person"), "hasParent", "Person");

		assertTrue(t.getDirectSubConstructs(animal).containsAll(List.of(dog, animal)));
		// some hasAncestor is implied by some hasParent, and inverses follow their roles
		assertTrue(t.getDirectSubConstructs(Construct.createExistential(ancestor))
				.contains(Construct.createExistential(parent)));
		assertTrue(t.getDirectSubConstructs(Construct.createInvRole(ancestor)).contains(Construct.createInvRole(parent)));
		assertEquals(1, t.getAuxRoles(Construct.createNamed("Person")).size());
	}
}
