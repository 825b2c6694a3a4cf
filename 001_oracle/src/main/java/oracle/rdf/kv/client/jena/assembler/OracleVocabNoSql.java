/*
 * Factory helpers that build Jena resources and properties from a namespace plus a local name.
 * type and resource return identical results.
 */
package oracle.rdf.kv.client.jena.assembler;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/*
 * For internal use only!
 */
class OracleVocabNoSql {
  
  static Resource type( String ns, String localName ) {
    // No separator is inserted, so ns must already end with its own delimiter.
    return ResourceFactory.createResource( ns + localName ); 
  }
  
  static Resource resource( String ns, String localName ) {
    return ResourceFactory.createResource( ns + localName ); 
  }
     
  static Property property( String ns, String localName ) {
    return ResourceFactory.createProperty( ns + localName );
  }
}
