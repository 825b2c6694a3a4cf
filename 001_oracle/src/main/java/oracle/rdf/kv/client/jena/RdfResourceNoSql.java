package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.sparql.core.Quad;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.kv.Durability;

/**
 * Internal class for node and id hashing.
 */
public class RdfResourceNoSql {

	/**
	 * Logger.
	 */
	private static SimpleLog ms_log = SimpleLog.getLog(RdfResourceNoSql.class);

	/**
	 * Debug toggle.
	 */
	private static boolean ms_bDebug = ms_log.isDebugEnabled();

	/**
	 * Max key size.
	 */
	static int maxKeySize = 0;

	/**
	 * Min key size.
	 */
	static int minKeySize = Integer.MAX_VALUE;

	/**
	 * Major key for records containing namespace data.
	 */
	public final static String NS = "NS";

	/**
	 * Major key for records mapping IDs to RDF resources.
	 */
	public final static String NODE = "N";

	/**
	 * Major key for records containing quad data.
	 */
	public final static String GRAPH = "G";

	/**
	 * Numeric XSD types set.
	 */
	static HashSet<String> ms_setNumericXsdTypes = loadNumericXsdTypes();

	/**
	 * String XSD types set.
	 */
	static HashSet<String> ms_setStringXsdTypes = loadStringXsdTypes();

	/**
	 * Datetime XSD types set.
	 */
	static HashSet<String> ms_setDatetimeXsdTypes = loadDatetimeXsdTypes();

	/**
	 * Default XSD datatypes.
	 */
	static HashSet<String> ms_xsdTypes = loadDefaultXsdTypes();

	/**
	 * Node cache size.
	 */
	static int CACHE_SIZE;

	/**
	 * Max value for one byte.
	 */
	private static final long LENGTH_1BYTE = 255;

	/**
	 * Max value for two bytes.
	 */
	private static final long LENGTH_2BYTE = 65535;

	/**
	 * Max value for three bytes.
	 */
	private static final long LENGTH_3BYTE = 16777215;

	/**
	 * Max value for four bytes.
	 */
	private static final long LENGTH_4BYTE = 4294967295L;

	/**
	 * Max value for five bytes.
	 */
	private static final long LENGTH_5BYTE = 1099511627775L;

	/**
	 * Max value for six bytes.
	 */
	private static final long LENGTH_6BYTE = 281474976710655L;

	/**
	 * Max value for seven bytes.
	 */
	private static final long LENGTH_7BYTE = 72057594037927935L;

	/**
	 * Max value for eight bytes.
	 */
	private static final long LENGTH_8BYTE = 9223372036854775807L;

	/**
	 * JVM parameter to define URI cache size.
	 */
	private static final String CACHE_SIZE_PROPERTY = "oracle.rdf.kv.client.jena.CACHE_SIZE";
	static {
		// A missing or unparsable property, zero or a negative value all fall back to 50000
		// entries.
		int cacheSize = 0;
		try {
			cacheSize = Integer.parseInt(System
					.getProperty(CACHE_SIZE_PROPERTY));
		} catch (Exception e) {
			cacheSize = -1;
		}
		if (cacheSize <= 0 || cacheSize >= Integer.MAX_VALUE) {
			CACHE_SIZE = 50000;
		} else {
			CACHE_SIZE = cacheSize;
		}
		// ms_hashIds is assigned here, before its declaration further down. That declaration has
		// no initializer, so this value survives. Giving it one, even "= null", would discard the
		// cache built here.
		ms_hashIds = new RdfResourceCache(CACHE_SIZE);
	}

	/**
	 * Static URI to ID cache.
	 */
	static RdfResourceCache ms_hashIds;

	/**
	 * Datatype factory.
	 */
	private static DatatypeFactory datatypeFactory;

	/**
	 * Add graph name to blank node ID.
	 * 
	 * @param Node
	 *            node
	 * @param Node
	 *            dg
	 * @return Node
	 */
	public static Node canonicalizeBlankNode(Node node, Node dg) {

		if (node == null) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("canonicalizeBlankNode: node is null, do nothing");
			}
			return node;
		}

		// Every default-graph name maps to Quad.defaultGraphIRI, so a blank node in the default
		// graph gets one ID whichever alias names the graph.
		if (dg != null && DatasetGraphNoSql.isDefaultGraph(dg)) {
			ms_log.debug("canonicalizeBlankNode: graph is null or default graph");
			dg = Quad.defaultGraphIRI;
		}

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("canonicalizeBlankNode: started with node", node);
		}
		String idStr = node.toString();
		// The graph is resolved with no graph of its own, so the recursion through normalize stops
		// after one level. A null graph gives a null ID and leaves the node unchanged.
		String gId = getIdFromNode(dg, null);
		// A label that already holds "?" counts as canonicalized and is not suffixed again.
		// Otherwise "b1" in graph ID g becomes "b1?g".
		if (gId != null && !idStr.contains("?")) {
			ms_log.debug("canonicalizeBlankNode: attach graph name");

			idStr = idStr + "?" + gId;
			node = Node.createAnon(new AnonId(idStr));
		} else {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug(
						"canonicalizeBlankNode: node id contains graph name, ",
						"do nothing");
			}
		}

		return node;
	}

	/**
	 * Canonicalize literal. Add datatype URI to literal if missing. Unify
	 * datatypes.
	 * 
	 * @param Node
	 *            node literal node.
	 * @return Node node canonicalized literal.
	 */
	public static Node canonicalizeLiteral(Node node) {
		boolean trace = OracleUtilsNoSql.inTrace();

		if (node == null) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("canonicalizeLiteral: node is null, do nothing");
			}
			return node;
		}

		if (trace && ms_bDebug) {
			ms_log.debug("canonicalizeLiteral: started with node", node);
		}

		String value = node.getLiteralLexicalForm();
		String lang = node.getLiteralLanguage();
		Node retval = null;

		if (lang != null && lang.length() > 0) {
			if (trace && ms_bDebug) {
				ms_log.debug("literal has a language associated, do nothing");
			}
			// A language tag wins over any datatype, and the literal is rebuilt from its text and
			// tag only.
			return Node.createLiteral(value, lang, false);

		}

		if (trace) {
			ms_log.debug("canonicalizeLiteral: check datatype");
		}
		String dtStr = node.getLiteralDatatypeURI();

		// A literal whose datatype is outside the known XSD set is returned unchanged.
		if (dtStr == null || ms_xsdTypes.contains(dtStr)) {
			// isNumeric accepts only no datatype, a numeric type or a string type, so
			// "2012"^^xsd:gYear is not turned into a number. A string-typed number is converted,
			// e.g. "007"^^xsd:string becomes "7"^^xsd:integer.
			if (isNumeric(value, dtStr)) {

				if (dtStr == null || ms_setNumericXsdTypes.contains(dtStr)
						|| ms_setStringXsdTypes.contains(dtStr)) {
					if (isInteger(value)) {
						if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
							ms_log.debug(
									"canonicalizeLiteral: literal is an integer number",
									"set integer XSD datatype");
						}
						// Integral values pass through double and Math.round, so "5.0" and "1e3"
						// become "5" and "1000" as xsd:integer. This gives each value one ID
						// whatever its original form.
						return Node.createLiteral(
								String.valueOf(Math.round(Double
										.parseDouble(value))), null,
								XSDDatatype.XSDinteger);
					}
				}

				// This test is always true when reached, because isNumeric already rejected other
				// datatypes. Every remaining number becomes xsd:decimal in Double's text form,
				// e.g. "2.50" becomes "2.5".
				if (dtStr == null || ms_setNumericXsdTypes.contains(dtStr)
						|| ms_setStringXsdTypes.contains(dtStr)) {

					if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
						ms_log.debug(
								"canonicalizeLiteral: literal is an decimal number",
								"set decimal XSD datatype");
					}
					return Node.createLiteral(
							String.valueOf(Double.parseDouble(value)), null,
							XSDDatatype.XSDdecimal);
				}
			}

			else if (ms_setNumericXsdTypes.contains(dtStr)) {
				// A numeric datatype whose text does not parse, such as "abc"^^xsd:int, is demoted
				// to xsd:string.
				if (trace && ms_bDebug) {
					ms_log.debug("canonicalizeLiteral: literal is a string");
				}
				return Node.createLiteral(value, null, XSDDatatype.XSDstring);
			}

			else if (dtStr != null && ms_setDatetimeXsdTypes.contains(dtStr)
					&& (retval = getDateTime(value, node.getLiteralDatatype())) != null) {
				// Date types are tried before booleans. A date that fails to parse falls through
				// to the boolean and string checks, and if those fail too it is returned
				// unchanged.
				return retval;
			}

			else if (isBoolean(value)) {
				// "true" or "false" in any letter case becomes xsd:boolean with its original
				// spelling, for any known XSD type that reaches this point, xsd:string included.
				if (trace && ms_bDebug) {
					ms_log.debug("canonicalizeLiteral: literal is boolean",
							"set boolean XSD datatype");
				}
				return Node.createLiteral(value, null, XSDDatatype.XSDboolean);
			}

			else if (dtStr == null || ms_setStringXsdTypes.contains(dtStr)) {
				return Node.createLiteral(value, null, XSDDatatype.XSDstring);
			}
		}

		if (trace && ms_bDebug) {
			ms_log.debug("canonicalizeLiteral: no datatype identified",
					" return same literal");
		}
		return node;
	}

	/**
	 * Get datatype factory instance.
	 * 
	 * @return DatatypeFactory instance
	 */
	private static DatatypeFactory getDatatypeFactory() {
		// The factory is created lazily without locking. If configuration fails, null is returned
		// and the next call tries again.
		if (datatypeFactory == null) {

			try {
				datatypeFactory = DatatypeFactory.newInstance();
			} catch (DatatypeConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return datatypeFactory;
	}

	/**
	 * Get date time node from literal.
	 * 
	 * @param String
	 *            value literal.
	 * @param RDFDatatype
	 *            dt datatype object.
	 * @return Node node.
	 */
	private static Node getDateTime(String value, RDFDatatype dt) {

		boolean trace = OracleUtilsNoSql.inTrace();
		try {
			if (trace && ms_log.isDebugEnabled()) {
				ms_log.debug("getDateTime: started with literal ", value);
			}
			// Slashes become hyphens, so "2012/03/04" is parsed as "2012-03-04".
			String valueAdj = value.trim().replace("/", "-");

			// A four-digit offset is rewritten into hh:mm form so the calendar parser accepts it,
			// e.g. "2012-03-04T10:00:00+0530" becomes "...+05:30". The colon test leaves an offset
			// such as "+05:30" alone.
			if (valueAdj.lastIndexOf(':') < valueAdj.length() - 1 - 2
					&& valueAdj.lastIndexOf('+') == valueAdj.length() - 1 - 4) {
				if (trace) {
					ms_log.debug(
							"getDateTime: literal in GMT format not including hh:mm  ",
							"format, reformat literal");
				}
				valueAdj = valueAdj.substring(0, valueAdj.lastIndexOf('+') + 3)
						.concat(":").concat(
								valueAdj.substring(valueAdj.length() + -2));
			} else if (valueAdj.lastIndexOf(':') < valueAdj.length() - 1 - 2
					&& valueAdj.lastIndexOf('-') == valueAdj.length() - 1 - 4) {
				if (trace) {
					ms_log.debug(
							"getDateTime: literal in GMT format not including hh:mm  ",
							"format, reformat literal");
				}
				// This is the same rewrite for a negative offset, e.g. "-0500" becomes "-05:00".
				valueAdj = valueAdj.substring(0, valueAdj.lastIndexOf('-') + 3)
						.concat(":").concat(
								valueAdj.substring(valueAdj.length() + -2));
			}

			if (trace) {
				ms_log.debug("getDateTime: get XML gregorian calendar from literal");
			}
			XMLGregorianCalendar xgc = getDatatypeFactory()
					.newXMLGregorianCalendar(valueAdj);
			String literal;
			if (xgc == null) {
				if (trace) {
					ms_log.debug("getDateTime: calendar is null, return null");
				}
				return null;
			}

			else if (!valueAdj.contains("Z")) {
				if (trace) {
					ms_log.debug("getDateTime: parse datetime to UTC");
				}
				// A value with an explicit offset is shifted to UTC, e.g.
				// "2012-03-04T10:00:00+05:30" becomes "2012-03-04T04:30:00Z".
				xgc = xgc.normalize();

			}
			literal = xgc.toString();
			// A "Z" is appended whenever the text lacks one, so a value without an offset is
			// stored as if it were UTC.
			if (!literal.contains("Z")) {
				literal = literal + "Z";
			}
			if (trace) {
				ms_log.debug("getDateTime: done");
			}

			// The stored datatype follows what the text parsed as, not the declared one, so
			// "2012-03-04" typed xsd:dateTime comes back as xsd:date. A parsed type not listed
			// below keeps the caller's datatype.
			String xmltType = xgc.getXMLSchemaType().getLocalPart();

			if ("dateTime".equals(xmltType)) {
				dt = XSDDatatype.XSDdateTime;
			} else if ("date".equals(xmltType)) {
				dt = XSDDatatype.XSDdate;
			} else if ("time".equals(xmltType)) {
				dt = XSDDatatype.XSDtime;
			} else if ("gYearMonth".equals(xmltType)) {
				dt = XSDDatatype.XSDgYearMonth;
			} else if ("gMonthDay".equals(xmltType)) {
				dt = XSDDatatype.XSDgMonthDay;
			} else if ("gYear".equals(xmltType)) {
				dt = XSDDatatype.XSDgYear;
			} else if ("gMonth".equals(xmltType)) {
				dt = XSDDatatype.XSDgMonth;
			} else if ("gDay".equals(xmltType)) {
				dt = XSDDatatype.XSDgDay;
			} else if ("duration".equals(xmltType)) {
				dt = XSDDatatype.XSDduration;
			}
			return Node.createLiteral(literal, null, dt);
		} catch (Exception e) {
			// Any parse failure, including a null factory, yields null, and canonicalizeLiteral
			// then tries its remaining branches.
			ms_log.debug("getDateTime: literal cannot be parsed to date, return null");
		}

		return null;
	}

	/**
	 * Construct RDF node based on ID hash.
	 * 
	 * @param String
	 *            id ID hash.
	 * @param OracleNoSqlConnection
	 *            c Oracle NoSQL connection.
	 * @return Node node.
	 */
	static Node createNodeFromId(String id, OracleNoSqlConnection c) {
		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("createNodeFromId: get RDF resource from ID");
		}
		String rdfResource = null;
		Node node;

		if (ms_hashIds != null
				&& (node = ms_hashIds.getValue(id)) != null) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("createNodeFromId: key already stored ");
			}
			// The cache holds canonicalized blank nodes whose label carries "?" plus the graph ID.
			// That suffix is cut off so callers see the plain label.
			if (node.isBlank()) {
				String str = node.getBlankNodeId().getLabelString();
				if (str != null && str.indexOf("?") >= 0) {
					str = str.substring(0, str.indexOf("?"));
				}
				node = Node.createAnon(new AnonId(str));
			}
			return node;
		} else if (c == null) {
			throw new NullConnectionException(
					"Oracle NoSQL Connection cannot be set to null");
		}
		rdfResource = getRdfResourceFromId(id, c);

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("createNodeFromId: RDF resource is", rdfResource);
		}

		// A null or empty resource string gives a null node.
		return createNodeFromRdfResource(rdfResource);
	}

	/**
	 * create RDF node from RDF resource string.
	 * 
	 * @param String
	 *            resource RDF resource string.
	 * @return Node node.
	 */
	static Node createNodeFromRdfResource(String rdfResource) {

		Node node = null;

		if (rdfResource == null || rdfResource.equals("")) {
			ms_log.debug("createNodeFromId: RDF resource is empty ");
			return node;
		}

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("createNodeFromId: check RDF resource type");
		}

		if (rdfResource.startsWith("_:")) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("createNodeFromId: RDF resource represents",
						" a blank node");
			}
			// A label such as "_:b1?g7" is cut down to "b1".
			if (rdfResource.indexOf("?") > 2) {
				rdfResource = rdfResource.substring(2, rdfResource.indexOf("?"));
			} else {
				rdfResource = rdfResource.substring(2);
			}
			node = Node.createAnon(new AnonId(rdfResource));

		} else if (rdfResource.startsWith("\"")) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("createNodeFromId: RDF resource represents",
						" a literal");
			}
			String dtStr = null;
			String lang = null;

			// datatype and language only follow the closing quote
			int endQuote = rdfResource.lastIndexOf("\"");
			// The lexical part lies between the first and the last quote, so quotes inside the
			// value are kept.
			String value = rdfResource.substring(
					rdfResource.indexOf("\"") + 1,
					endQuote);
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("createNodeFromId: lexical element is ", value);
			}

			if (rdfResource.indexOf("^^", endQuote) >= 0) {
				// The datatype is taken from after the last "^^" and the language from after the
				// last "@", e.g. "\"chat\"@fr" gives language fr.
				dtStr = rdfResource.substring(rdfResource.lastIndexOf("^^") + 2);
				ms_log.debug("createNodeFromId: datatype is ", dtStr);
			}

			if (rdfResource.indexOf("@", endQuote) >= 0) {
				lang = rdfResource.substring(rdfResource.lastIndexOf("@") + 1);
				ms_log.debug("createNodeFromId: language is ", lang);

			}

			if (dtStr != null && lang != null) {
				if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
					ms_log.debug(
							"createNodeFromId: create literal from lexical",
							" part and datatype");
				}
				node = Node.createLiteral(value, lang,
						TypeMapper.getInstance().getTypeByName(dtStr));
			} else if (dtStr != null) {
				if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
					ms_log.debug("createNodeFromId: node has a datatype ",
							"associated");
					ms_log.debug(
							"createNodeFromId: create literal from lexical ",
							" part and datatype");
				}
				node = Node.createLiteral(value, null,
						TypeMapper.getInstance().getTypeByName(dtStr));
			} else if (lang != null) {
				if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
					ms_log.debug("createNodeFromId: node has a language",
							" associated");
					ms_log.debug(
							"createNodeFromId: create literal from lexical",
							" part and language");
				}
				node = Node.createLiteral(value, lang, false);
			} else {
				if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
					ms_log.debug(
							"createNodeFromId: node has no datatype or ",
							"language, create from lexical only");
				}
				node = Node.createLiteral(value);
			}

		} else {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("createNodeFromId: RDF resource is an URI ",
						rdfResource);
			}
			// Anything that starts with neither "_:" nor a quote is read as a URI.
			node = Node.createURI(rdfResource);

		}
		return node;
	}

	/**
	 * get ID from node.
	 * 
	 * @param Node
	 *            node.
	 * @param Node
	 *            dg graph node.
	 * @return String id ID hash.
	 */
	public static String getIdFromNode(Node node, Node dg) {

		String id = null;

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getIdFromNode: stared with node ", node);
		}
		// IDs are computed from the normalized node, so "5.0" and "5"^^xsd:integer share one ID,
		// and a blank node's ID depends on its graph.
		node = normalize(node, dg);
		if (node == null) {
			ms_log.debug("getIdFromNode: node is null, return null");
			return id;
		}

		if (ms_hashIds != null && (id = ms_hashIds.getKey(node)) != null) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("getIdFromNode: node in cache, return ID from cache");
			}
			return id;
		}
		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getIdFromNode: not in cache, generate hash ID from scratch");
		}

		String rdfResource = getFullNodeStr(node);
		id = getIdFromRdfResource(rdfResource);

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getIdFromNode: store RDF resource record in the",
					" database");
		}

		// Only the cache is updated here; nothing is written to the store. The first node cached
		// under an ID keeps that ID.
		if (ms_hashIds != null && !ms_hashIds.containsKey(id)) {
			ms_hashIds.put(id, node);
		}

		return id;
	}

	/**
	 * get 64-bit hash code from String.
	 * 
	 * @param String
	 *            str
	 * @return Long
	 */
	public static long getHashCode(String str) {

		long count = 0;
		long retCode = 0;
		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getHashCode:started with string ", str);
		}
		// A code below 2^32 - 1 in absolute value is rejected, and the string is hashed again with
		// a counter appended ("x", then "x1", "x2", ...). The result depends only on the string,
		// so equal strings always get equal IDs, and IDs from here use at least five characters.
		do {
			String strLoc = str;
			if (count > 0) {
				if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
					ms_log.debug("getHashCode: append number " + count
							+ " to str to get", "unique hash id ");
				}
				strLoc = str.concat(String.valueOf(count));
			}

			ms_log.debug("getHashCode: get 64 byte hash from string");
			// Halving keeps the result away from Long.MIN_VALUE, so Math.abs never returns a
			// negative number here or in getHashCodeAsStr.
			retCode = OracleNoSqlRdfUtil.hash64(strLoc, 0, strLoc.length(), 0) / 2;
			// change counter, else we end up with the same hashcode
			count++;

			// if the hash is less than 4 bytes, retry with a counter appended
			if (java.lang.Math.abs(retCode) < LENGTH_4BYTE
					&& OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("getHashCode: hash is smaller than 2^32, append another ",
						" number and try again, hash id is " + retCode
								+ " string is " + str);
			}

		} while (java.lang.Math.abs(retCode) < LENGTH_4BYTE);

		ms_log.debug("getHashCode: hash ID generated successfully");

		return retCode;
	}

	/**
	 * get hash from RDF resource string.
	 * 
	 * @param String
	 *            rdfResource
	 * @return String id
	 */
	private static String getIdFromRdfResource(String rdfResource) {

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getIdFromRdfResource: stared with RDF resource ",
					rdfResource);
		}
		if (rdfResource == null) {
			ms_log.debug("getIdFromRdfResource: RDF resource is null");
			return null;
		}

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getIdFromRdfResource: get hash id using oracle hashing");
		}
		long retCode = getHashCode(rdfResource);

		return getHashCodeAsStr(retCode);
	}

	/**
	 * Get hash code in string format.
	 * 
	 * @param retCode
	 *            hash code
	 * @return String
	 */
	static String getHashCodeAsStr(long retCode) {
		// Nine 7-bit characters cover 63 bits, every bit but the sign. This default applies to
		// zero and to any value that matches none of the ranges below.
		int len = 9;
		int shift = 7;
		int mask = 127;

		// the length is chosen from the absolute value, the characters from the signed code
		long absCode = Math.abs(retCode);
		if (absCode > 0 && absCode <= LENGTH_1BYTE) {
			ms_log.debug("getHashCodeAsStr: get ID of 1 byte length");
			len = 1;
		} else if (absCode > LENGTH_1BYTE && absCode <= LENGTH_2BYTE) {
			ms_log.debug("getHashCodeAsStr: get ID of 2 byte length");
			len = 2;
		} else if (absCode > LENGTH_2BYTE && absCode <= LENGTH_3BYTE) {
			ms_log.debug("getHashCodeAsStr: get ID of 3 byte length");
			len = 3;
		} else if (absCode > LENGTH_3BYTE && absCode < LENGTH_4BYTE) {
			ms_log.debug("getHashCodeAsStr: get ID of 4 byte length");
			len = 4;
		} else if (absCode > LENGTH_4BYTE && absCode < LENGTH_5BYTE) {
			ms_log.debug("getHashCodeAsStr: get ID of 5 byte length");
			len = 5;
		} else if (absCode > LENGTH_5BYTE && absCode < LENGTH_6BYTE) {
			ms_log.debug("getHashCodeAsStr: get ID of 4 byte length");
			len = 6;
		} else if (absCode > LENGTH_6BYTE && absCode < LENGTH_7BYTE) {
			ms_log.debug("getHashCodeAsStr: get ID of 4 byte length");
			len = 7;
		} else if (absCode > LENGTH_7BYTE && absCode < LENGTH_8BYTE) {
			ms_log.debug("getHashCodeAsStr: get ID of 4 byte length");
			len = 8;
		} else {
			ms_log.debug("getHashCodeAsStr: get ID of 9 byte length");
		}

		StringBuilder buf = new StringBuilder();

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getIdFromRdfResource: execute Oracle NoSQL hashing");
		}

		// Each character carries 7 bits, lowest first, taken from the signed code with >>>. For
		// 300 the length is 2 and the characters are 44 and 2. For -300 the length is also 2, but
		// the characters are 84 and 125, so the sign still gives a distinct ID.
		for (int i = 0; i < len; i++) {
			buf.append((char) ((retCode >>> i * shift) & mask));
		}

		return buf.toString();
	}

	/**
	 * Check if cache has been stored.
	 * 
	 * @return true if cache has been stored.
	 */
	static boolean isCacheStored() {
		// An empty cache counts as stored.
		if (ms_hashIds.isUriCacheEmpty() || ms_hashIds.isUriCacheStored()) {
			return true;
		}
		return false;
	}

	/**
	 * Dump cache to RDF resource table.
	 * 
	 * @param connection
	 *            Oracle NoSQL Connection.
	 */
	static void storeCache(OracleNoSqlConnection connection, Durability dur) {
		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getAndStoreIdFromNode: store URI Cache");
		}
		if (connection == null) {
			throw new NullConnectionException(
					"Oracle NoSQL Connection cannot be set to null");
		}
		ms_hashIds.storeUriCache(connection, dur);
	}

	/**
	 * get hash ID from node and store mapping between ID and node into DB.
	 * 
	 * @param n
	 *            Node
	 * @param dg
	 *            Node graph name node
	 * @param connection
	 *            Oracle NoSQL Connection object
	 * @return String node ID
	 */
	public static String getAndStoreIdFromNode(Node n, Node dg,
			OracleNoSqlConnection connection, Durability dur) {

		long retCode;
		String id = null;

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getAndStoreIdFromNode: started with node ", n);
		}
		if (connection == null) {
			throw new NullConnectionException(
					"Oracle NoSQL Connection cannot be set to null");
		}
		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getAndStoreIdFromNode: normalize node");
		}
		n = normalize(n, dg);
		if (n == null) {
			ms_log.debug("getAndStoreIdFromNode: node is null, return null");
			return id;
		}

		// A cache hit returns the ID without writing to the store.
		if (ms_hashIds != null && (id = ms_hashIds.getKey(n)) != null) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("getAndStoreIdFromNode: node in cache, return ID from cache");
			}

			return id;
		}

		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("getAndStoreIdFromNode: not in cache, generate hash ID from scratch");
		}

		String rdfResource = getFullNodeStr(n);
		id = getIdFromRdfResource(rdfResource);
		if (id != null) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug(
						"getAndStoreIdFromNode: store RDF resource record in the",
						" database");
			}

			// store ID to RDF resource mapping under major key N
			retCode = storeIdRdfResourceMapping(id, rdfResource, connection,
					dur);

			// Only a positive count from the store updates the load counter and the cache. Zero
			// leaves both unchanged, so the node is hashed again next time.
			if (retCode > 0) {
				DatasetGraphNoSql.ms_lRdfResLoaded = DatasetGraphNoSql.ms_lRdfResLoaded
						+ retCode;
				if (ms_hashIds != null && !ms_hashIds.containsKey(id)) {
					if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
						ms_log.debug("getAndStoreIdFromNode: id not in cache, add");
					}
					ms_hashIds.put(id, n);
				}
			}
		}
		return id;
	}

	/**
	 * get full representation of node object in string format.
	 * 
	 * @param Node
	 *            node
	 * @return String node as string.
	 */
	static String getFullNodeStr(Node node) {
		if (node == null) {
			return null;
		}

		String rdfResource = node.toString();

		// prefix blank nodes
		if (node.isBlank() && !rdfResource.startsWith("_:")) {
			// createNodeFromRdfResource uses the "_:" prefix to tell blank nodes from URIs when it
			// reads the string back.
			rdfResource = "_:" + rdfResource;
		}
		return rdfResource;
	}

	/**
	 * Simple wrapper around key value store put operation.
	 * 
	 * @param id
	 * @param rdfResource
	 * @param connection
	 * @param dur
	 * @return long
	 */
	static long storeIdRdfResourceMapping(String id, String rdfResource,
			OracleNoSqlConnection connection, Durability dur) {
		// A null ID writes nothing and reports 0 records.
		if (id == null) {
			return 0;
		}
		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug(
					"getAndStoreIdFromNode: store RDF resource record in the",
					" database");
		}

		// store ID to RDF resource mapping under major key N
		try {
			// The resource text is stored as UTF-8 bytes, and an encoding failure is rethrown as
			// OracleNoSqlException.
			return connection.storeIfAbsentRecord(
					OracleUtilsNoSql.getKeyFromString(id, NODE, true),
					OracleUtilsNoSql.getStringAsUTF8Bytes(rdfResource), dur);
		} catch (UnsupportedEncodingException e1) {
			ms_log.error("getAndStoreIdFromNode: UnsupportedEncodingException ",
					e1);
			throw new OracleNoSqlException("getAndStoreIdFromNode: "
					+ e1.getMessage());
		}
	}

	/**
	 * get RDF resoure string from hash ID.
	 * 
	 * @param String
	 *            id hash ID.
	 * @param OracleNoSqlConnection
	 *            c NoSQL connection object.
	 * @return String RDF resource associated.
	 */
	static String getRdfResourceFromId(String id, OracleNoSqlConnection c) {
		if (c == null) {
			throw new NullConnectionException(
					"Oracle NoSQL Connection cannot set to null");
		}
		return c.findRdfResource(id);
	}

	/**
	 * get Node object as a String.
	 * 
	 * @param Node
	 *            node
	 * @return String node as string.
	 */
	static String getNodeAsString(Node node) {
		if (node == null) {
			return null;
		}
		return node.toString();
	}

	/**
	 * check if string is boolean.
	 * 
	 * @param String
	 *            s string.
	 * @return boolean true if string is boolean.
	 */
	private static boolean isBoolean(String s) {
		if ("true".equals(s.toLowerCase()) || "false".equals(s.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * check if string is a integer.
	 * 
	 * @param String
	 *            s string.
	 * @return boolean true if string is integer.
	 */
	private static boolean isInteger(String s) {
		try {
			double d = Double.parseDouble(s);
			// "3.0" counts as integral and "3.5" does not. Text that does not parse is not an
			// integer.
			if (Math.floor(d) != d) {
				return false;
			}

		} catch (final NumberFormatException e) {
			return false;
		}

		return true;
	}

	/**
	 * check if string is numeric.
	 * 
	 * @param String
	 *            s string.
	 * @return boolean true if string is numeric.
	 */
	private static boolean isNumeric(String s, String dt) {
		// A datatype outside the numeric and string sets never counts as numeric, even when its
		// text parses.
		if (dt != null && !ms_setNumericXsdTypes.contains(dt)
				&& !ms_setStringXsdTypes.contains(dt)) {
			return false;
		}
		try {
			Double.parseDouble(s);
		} catch (final NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * load default XSD datatypes.
	 * 
	 * @return HashSet<String> ms_xsdTypes, set of default XSD datatypes.
	 */
	private static HashSet<String> loadDefaultXsdTypes() {
		ms_log.debug("defaultXsdTypes: executed");
		HashSet<String> ms_xsdTypes = new HashSet<String>();
		ms_xsdTypes.add(new XSDDatatype("anySimpleType").getURI());

		// The string, numeric and datetime sets come from static fields declared above
		// ms_xsdTypes, so they are built first. If they were declared after it, they would still
		// be null here and addAll would fail class initialization.
		ms_xsdTypes.addAll(ms_setStringXsdTypes);
		ms_xsdTypes.addAll(ms_setNumericXsdTypes);
		ms_xsdTypes.addAll(ms_setDatetimeXsdTypes);
		ms_xsdTypes.add(XSDDatatype.XSDboolean.getURI());

		ms_xsdTypes.add(XSDDatatype.XSDbase64Binary.getURI());
		ms_xsdTypes.add(XSDDatatype.XSDhexBinary.getURI());

		ms_xsdTypes.add(XSDDatatype.XSDanyURI.getURI());

		ms_xsdTypes.add(XSDDatatype.XSDQName.getURI());
		ms_xsdTypes.add(XSDDatatype.XSDNOTATION.getURI());

		return ms_xsdTypes;
	}

	/**
	 * load XSD datatypes used for dates.
	 * 
	 * @return HashSet<String> ms_datetimeXsdTypes set of datatypes.
	 */
	private static HashSet<String> loadDatetimeXsdTypes() {
		ms_log.debug("stringXsdTypes: executed");
		HashSet<String> ms_datetimeXsdTypes = new HashSet<String>();
		ms_datetimeXsdTypes.add(XSDDatatype.XSDdate.getURI());
		ms_datetimeXsdTypes.add(XSDDatatype.XSDtime.getURI());
		ms_datetimeXsdTypes.add(XSDDatatype.XSDdateTime.getURI());
		ms_datetimeXsdTypes.add(XSDDatatype.XSDduration.getURI());

		ms_datetimeXsdTypes.add(XSDDatatype.XSDgYearMonth.getURI());
		ms_datetimeXsdTypes.add(XSDDatatype.XSDgMonthDay.getURI());
		ms_datetimeXsdTypes.add(XSDDatatype.XSDgMonth.getURI());
		ms_datetimeXsdTypes.add(XSDDatatype.XSDgDay.getURI());
		ms_datetimeXsdTypes.add(XSDDatatype.XSDgYear.getURI());

		return ms_datetimeXsdTypes;
	}

	/**
	 * load XSD datatypes used for strings.
	 * 
	 * @return HashSet<String> ms_stringXsdTypes set of datatypes.
	 */
	private static HashSet<String> loadStringXsdTypes() {
		ms_log.debug("stringXsdTypes: executed");
		HashSet<String> ms_stringXsdTypes = new HashSet<String>();
		ms_stringXsdTypes.add(new XSDDatatype("anySimpleType").getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDnormalizedString.getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDstring.getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDlanguage.getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDName.getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDNCName.getURI());

		ms_stringXsdTypes.add(XSDDatatype.XSDtoken.getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDNMTOKEN.getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDID.getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDIDREF.getURI());
		ms_stringXsdTypes.add(XSDDatatype.XSDENTITY.getURI());

		return ms_stringXsdTypes;
	}

	/**
	 * load XSD datatypes used for numerics.
	 * 
	 * @return HashSet<String> ms_numericXsdTypes set of datatypes.
	 */
	private static HashSet<String> loadNumericXsdTypes() {
		ms_log.debug("numericXsdTypes: executed");
		HashSet<String> ms_numericXsdTypes = new HashSet<String>();
		ms_numericXsdTypes.add(XSDDatatype.XSDdecimal.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDdouble.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDfloat.getURI());

		ms_numericXsdTypes.add(XSDDatatype.XSDinteger.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDnonPositiveInteger.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDnonNegativeInteger.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDpositiveInteger.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDnegativeInteger.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDlong.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDunsignedInt.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDunsignedShort.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDunsignedLong.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDint.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDshort.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDbyte.getURI());
		ms_numericXsdTypes.add(XSDDatatype.XSDunsignedByte.getURI());

		return ms_numericXsdTypes;
	}

	/**
	 * Normalize node. If node is a blank node, attach graph name. For literals,
	 * find datatype and canonicalize.
	 * 
	 * @param n
	 *            Node node to be normalized
	 * @param dg
	 *            graph name node
	 * @return normalized node, or null for wildcards and variables
	 */
	public static Node normalize(Node n, Node dg) {
		if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
			ms_log.debug("normalize: executed ");
		}
		// Wildcards and variables give null, so getIdFromNode and getAndStoreIdFromNode return
		// null for them.
		if (n == null || n.equals(Node.ANY) || n.equals(Node.NULL)
				|| n.isVariable()) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("normalize: node is a variable, return null");
			}
			return null;
		} else if (Quad.isDefaultGraph(n)) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("normalize: node is default graph");
			}
			return Quad.defaultGraphIRI;
		} else if (n.isLiteral()) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("normalize: node is a literal, canonicalize literal ");
			}
			return canonicalizeLiteral(n);
		} else if (n.isBlank()) {
			if (OracleUtilsNoSql.inTrace() && ms_bDebug) {
				ms_log.debug("normalize: node is blank node, canonicalize blank node");
			}
			return canonicalizeBlankNode(n, dg);
		} else {
			String idStr = n.toString();

			String gId = getIdFromNode(dg, null);
			// A URI whose text starts with "_:" gets the graph suffix like a blank node but stays
			// a URI.
			if (idStr.startsWith("_:") && gId != null && !idStr.contains("?")) {
				idStr = idStr + "?" + gId;
				return Node.createURI(idStr);
			} else {
				return n;
			}
		}
	}

	/**
	 * Reset URI cache.
	 */
	static void resetCache() {
		// The old cache is dropped, along with any entries it held.
		ms_hashIds = new RdfResourceCache(CACHE_SIZE);
		ms_hashIds.setURICacheStored(false);
	}

	/**
	 * This uses the same wildcard test as normalize, but any other node comes back exactly as
	 * given.
	 */
	static Node removeWildcards(Node n) {
		if (n == null || n.equals(Node.ANY) || n.equals(Node.NULL)
				|| n.isVariable()) {
			return null;
		}

		return n;
	}

}
