/*
 * Shared string constants for the RDF-to-SQL code. They cover the namespace URIs of RDF, RDFS,
 * XSD, OWL, Dublin Core and an Oracle RDF namespace, and full URIs formed by appending local names
 * to those namespaces. They also cover column-name suffixes with their matching plain column
 * names, and value-type codes. As interface fields, all of them are implicitly public, static and
 * final.
 */
package oracle.spatial.rdf.server;

/** Oracle constants representing xml namespace prefixes, column suffixes, value type
    chars
    */

public interface RDFConstants {
    public static final String rdfnsp = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public static final String rdfsnsp = "http://www.w3.org/2000/01/rdf-schema#";
    public static final String xsdnsp = "http://www.w3.org/2001/XMLSchema#";
    public static final String owlnsp = "http://www.w3.org/2002/07/owl#";
    public static final String dcnsp = "http://purl.org/dc/elements/1.1/";
    public static final String dctermsnsp = "http://purl.org/dc/terms/";
    public static final String orardfnsp = "http://xmlns.oracle.com/rdf/";
    
    /**
     * Full URIs are formed by concatenating a namespace constant and a local name.
     */
    public static final String oraTextContains = orardfnsp+"textContains";

    //XSD data types for DOUBLE, DECIMAL, INTEGER, BOOLEAN, STRING, DATE, TIME and DATETIME
    public static final String xsdDecimal = xsdnsp+"decimal";
    public static final String xsdDouble = xsdnsp+"double";
    public static final String xsdInteger = xsdnsp+"integer";
    public static final String xsdBoolean = xsdnsp+"boolean";
    public static final String xsdString = xsdnsp+"string";
    public static final String xsdDate = xsdnsp+"date";
    public static final String xsdTime = xsdnsp+"time";
    public static final String xsdDateTime = xsdnsp+"dateTime";
    //Special URIs
    public static final String rdf_Statement = rdfnsp+"Statement";
    public static final String rdf_subject = rdfnsp+"subject";
    public static final String rdf_predicate = rdfnsp+"predicate";
    public static final String rdf_object = rdfnsp+"object";
    public static final String rdf_Property = rdfnsp+"Property";
    public static final String rdf_type = rdfnsp+"type";
    /**
     * A regular expression rather than a URI: the rdf namespace followed by an underscore and
     * digits, as in container membership properties such as rdf:_1.
     */
    public static final String rdf_liN_regexp = rdfnsp+"_[0-9]*";
    public static final String rdfs_CMP = rdfsnsp+"ContainerMembershipProperty";
    public static final String rdfs_domain = rdfsnsp+"domain";
    public static final String rdfs_range = rdfsnsp+"range";
    public static final String rdfs_Resource = rdfsnsp + "Resource";
    /**
     * Holds the same string as xsdDecimal.
     */
    public static final String xsd_decimal = xsdnsp + "decimal";
    //Column suffixes
    public static final String prefix_Suffix = "$_PREFIX";
    public static final String suffix_Suffix = "$_SUFFIX";
    public static final String valTypeSuffix = "$RDFVTYP";
    public static final String longLitSuffix = "$RDFCLOB";
    public static final String litTypeSuffix = "$RDFLTYP";
    public static final String litLangSuffix = "$RDFLANG";
    public static final String valueIdSuffix = "$RDFVID";

    /**
     * Plain column names; apart from VALUE_NAME, each pairs with the suffix constant whose field
     * name is the same without the v_ prefix.
     */
    public static final String v_vname = "VALUE_NAME";
    public static final String v_prefix_Suffix = "VNAME_PREFIX";
    public static final String v_suffix_Suffix = "VNAME_SUFFIX";
    public static final String v_valTypeSuffix = "VALUE_TYPE";
    public static final String v_longLitSuffix = "LONG_VALUE";
    public static final String v_litTypeSuffix = "LITERAL_TYPE";
    public static final String v_litLangSuffix = "LANGUAGE_TYPE";
    public static final String v_valueIdSuffix = "VALUE_ID";

    /**
     * Three codes for the kind of value: URI, literal or blank node.
     */
    public static final String valTypeCodeURI = "URI";
    public static final String valTypeCodeLit = "LIT";
    public static final String valTypeCodeBlankNode = "BLN";

    public static final String VDOL_VID_IDX = "C_PK_VID";

}
