/*
 * Static helpers for an RDF store kept in a key-value database, in three groups. Graph operations
 * (drop, copy, replace, rename, swap) build a DatasetGraphNoSql over a new OracleGraphNoSql and
 * move whole graphs with addGraph and removeGraph. Query helpers rewrite a triple pattern into
 * resource IDs, estimate its size by counting sampling records under a key picked from which
 * positions are constant, and convert bindings between IDs and RDF nodes. Key helpers build keys
 * as data prefix, permutation, then values, split between major and minor path by per-permutation
 * settings, and decode keys of six or more parts back into triples or quads. The shared static
 * state is the lazily loaded major-column counts and the lazily read trace flag that gates most
 * debug output.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.kv.Key;

public class OracleUtilsNoSql {

	/**
	 * Logger shared by every method here; most calls are wrapped in ms_bDebug && inTrace(), so
	 * their message arguments are only evaluated when debug logging and tracing are both on.
	 */
	static SimpleLog ms_log = SimpleLog.getLog(OracleUtilsNoSql.class);
	/**
	 * Read once when the class loads, so a later change to the log level does not affect the
	 * guarded debug calls in this class.
	 */
	private static boolean ms_bDebug = ms_log.isDebugEnabled();

	/**
	 * Cached major key column counts for each key family, named by the order of graph, subject,
	 * predicate and object in that permutation's key; NS, N and G cover the namespace, node and
	 * graph families. -1 means not yet read, and getMajorKeyColumns replaces it with the setting
	 * on first use.
	 */
	private static int majorColumnsGPSO = -1;
	private static int majorColumnsPOSG = -1;
	private static int majorColumnsPSOG = -1;
	private static int majorColumnsSOGP = -1;
	private static int majorColumnsSGOP = -1;
	private static int majorColumnsOGPS = -1;
	private static int majorColumnsNS = -1;
	private static int majorColumnsN = -1;
	private static int majorColumnsG = -1;

	/**
	 * Set once inTrace has read the system property; from then on ms_bInTrace holds the answer and
	 * the property is not read again.
	 */
	private static boolean m_bInitInTrace = false;
	private static boolean ms_bInTrace = false;

	/**
	 * Wraps the graph name in a named-graph object on the connection, clears that graph's stored
	 * contents and then closes the wrapper.
	 */
	private static void dropGraph(OracleNoSqlConnection db, Node graph) {
		OracleGraphNoSql graphObj = new OracleNamedGraphNoSql(graph, db);
		graphObj.clearRepository();
		graphObj.close();
	}

	/**
	 * Same as dropGraph but for the triples inferred into the graph under rulebaseID, cleared
	 * through an inferred-graph wrapper.
	 */
	private static void dropInferredGraph(OracleNoSqlConnection db, Node graph,
			int rulebaseID) {
		InferredGraphNoSql graphObj = new InferredNamedGraphNoSql(graph, db,
				rulebaseID);
		graphObj.clearRepository();
		graphObj.close();
	}

	public static void dropDefaultGraph(OracleNoSqlConnection db) {
		dropGraph(db, Quad.defaultGraphIRI);
	}

	public static void dropNamedGraph(OracleNoSqlConnection db, String graph) {

		// A null name means the default graph, so dropNamedGraph(db, null) does the same as
		// dropDefaultGraph(db).
		if (graph == null) {
			graph = Quad.defaultGraphIRI.toString();
		}

		Node graphNode = Node.createURI(graph);

		dropGraph(db, graphNode);
	}

	public static void dropInferredDefaultGraph(OracleNoSqlConnection db,
			int rulebaseID) {
		dropInferredGraph(db, Quad.defaultGraphIRI, rulebaseID);
	}

	public static void dropInferredNamedGraph(OracleNoSqlConnection db,
			String graph, int rulebaseID) {
		// As in dropNamedGraph, a null name falls back to the default graph IRI before the
		// inferred triples for rulebaseID are cleared.
		if (graph == null) {
			graph = Quad.defaultGraphIRI.toString();
		}
		dropInferredGraph(db, Node.createURI(graph), rulebaseID);
	}

	/**
	 * Clears the whole dataset rather than one graph. The dataset is created from a base graph on
	 * the connection, and that base graph is closed straight after createFrom, before the clear;
	 * the dataset object is the one cleared and closed.
	 */
	public static void dropDataset(OracleNoSqlConnection db) {

		OracleGraphNoSql graph = new OracleGraphNoSql(db);
		DatasetGraphNoSql dataset = DatasetGraphNoSql.createFrom(graph);

		graph.close();

		dataset.clearRepository();

		dataset.close();
	}

	/**
	 * Adds the contents of fromGraph under the toGraph name; fromGraph stays in place, and unlike
	 * replaceGraph no removeGraph is issued for toGraph first. Null names stand for the default
	 * graph.
	 */
	public static void copyGraph(OracleNoSqlConnection db, String fromGraph,
			String toGraph) {

		if (fromGraph == null) {
			fromGraph = Quad.defaultGraphIRI.toString();
		}

		if (toGraph == null) {
			toGraph = Quad.defaultGraphIRI.toString();
		}

		// Equal names return at once, so a graph is never added onto itself.
		if (fromGraph.equals(toGraph)) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("copyGraph: graph names are the same, do nothing");
			}
			return;
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("copyGraph: get graph1");
		}
		// graph1 names the source; the separate OracleGraphNoSql exists only to create the dataset
		// and is closed right after.
		OracleGraphNoSql graph1 = new OracleNamedGraphNoSql(fromGraph, db);
		OracleGraphNoSql graph = new OracleGraphNoSql(db);
		DatasetGraphNoSql dataset = DatasetGraphNoSql.createFrom(graph);
		graph.close();

		if (ms_bDebug && inTrace()) {
			ms_log.debug("copyGraph: add graph1 to graph2");
		}
		dataset.addGraph(Node.createURI(toGraph), graph1);

		graph1.close();

		dataset.close();

	}

	/**
	 * Removes toGraph, then adds the contents of fromGraph under the toGraph name; fromGraph
	 * itself is kept. Null names mean the default graph, and equal names do nothing.
	 */
	public static void replaceGraph(OracleNoSqlConnection db, String fromGraph,
			String toGraph) {

		if (fromGraph == null) {
			fromGraph = Quad.defaultGraphIRI.toString();
		}

		if (toGraph == null) {
			toGraph = Quad.defaultGraphIRI.toString();
		}

		if (fromGraph.equals(toGraph)) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("replaceGraph: graph names are the same, do nothing");
			}
			return; // do nothing if names are equal
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("replaceGraph: get graph1");
		}
		OracleGraphNoSql graph1 = new OracleNamedGraphNoSql(fromGraph, db);
		OracleGraphNoSql graph = new OracleGraphNoSql(db);
		DatasetGraphNoSql dataset = DatasetGraphNoSql.createFrom(graph);
		graph.close();

		// delete graph2
		if (ms_bDebug && inTrace()) {
			ms_log.debug("replace: clear graph2");
		}
		// The removal runs before the add so that the old toGraph contents are gone before the
		// copy is stored under that name.
		dataset.removeGraph(Node.createURI(toGraph));

		// move graph1 into graph2
		if (ms_bDebug && inTrace()) {
			ms_log.debug("replace: move graph1 to graph2");
		}
		dataset.addGraph(Node.createURI(toGraph), graph1);

		// close graph1
		graph1.close();

		// close the dataset
		dataset.close();

	}

	/**
	 * Moves fromGraph to the toGraph name. It is refused with OracleNoSqlException when toGraph
	 * exists and holds data; an existing but empty toGraph, or none at all, is allowed. Null names
	 * mean the default graph, and equal names do nothing.
	 */
	public static void renameGraph(OracleNoSqlConnection db, String fromGraph,
			String toGraph) {

		if (fromGraph == null) {
			fromGraph = Quad.defaultGraphIRI.toString();
		}

		if (toGraph == null) {
			toGraph = Quad.defaultGraphIRI.toString();
		}

		if (fromGraph.equals(toGraph)) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("renameGraph: graph names are the same, do nothing");
			}
			return; // do nothing if names are equal
		}

		OracleGraphNoSql graph2 = new OracleGraphNoSql(db);
		DatasetGraphNoSql dataset = DatasetGraphNoSql.createFrom(graph2);
		graph2.close();

		// check if graph with toGraph name exist
		OracleGraphNoSql graph = dataset.getGraph(Node.createURI(toGraph));
		// A null result from getGraph is treated like an empty graph and allowed. On refusal both
		// the graph and the dataset are closed before the exception is thrown.
		if (graph != null && !graph.isEmpty()) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("renameGraph: new name exists and is not empty, do nothing");
			}
			graph.close();
			dataset.close();
			throw new OracleNoSqlException(
					"graph name already exist, use other name");
		}

		if (graph != null) {
			graph.close();
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("renameGraph: get graph data");
		}
		graph = new OracleNamedGraphNoSql(fromGraph, db);

		// rename graph
		if (ms_bDebug && inTrace()) {
			ms_log.debug("rename: rename graph");
		}
		// Add before remove: the source is still present when its contents are handed to the
		// target, and it is removed only after that.
		dataset.addGraph(Node.createURI(toGraph), graph);
		dataset.removeGraph(Node.createURI(fromGraph));

		// close graph1
		graph.close();

		// close the dataset
		dataset.close();
	}

	/**
	 * Exchanges the contents of two graphs through a temporary graph named temp_ plus the current
	 * time in milliseconds, in three add-and-remove rounds. For graphs a and b: temp gets a, a is
	 * removed, a gets b, b is removed, b gets temp, temp is removed. The objects for a, b and temp
	 * are all created before the first step, and each later add reads from one of them by name.
	 */
	public static void swapGraphs(OracleNoSqlConnection db, String graph1,
			String graph2) {
		if (graph1 == null) {
			graph1 = Quad.defaultGraphIRI.toString();
		}

		if (graph2 == null) {
			graph2 = Quad.defaultGraphIRI.toString();
		}

		if (graph1.equals(graph2)) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("swapGraphs: graph names are the same, do nothing");
			}
			return; // do nothing if names are equal
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("swapGraphs: get graph1");
		}
		String temp = "temp_" + System.currentTimeMillis();

		OracleNamedGraphNoSql g1 = new OracleNamedGraphNoSql(graph1, db);
		OracleNamedGraphNoSql g2 = new OracleNamedGraphNoSql(graph2, db);
		OracleNamedGraphNoSql tempg = new OracleNamedGraphNoSql(temp, db);

		OracleGraphNoSql graph = new OracleGraphNoSql(db);
		DatasetGraphNoSql dataset = DatasetGraphNoSql.createFrom(graph);
		graph.close();

		// copy graph1 to temp_graph
		if (ms_bDebug && inTrace()) {
			ms_log.debug("swapGraphs: copy graph1 to tmp");
		}
		dataset.addGraph(Node.createURI(temp), g1);

		// delete graph1
		if (ms_bDebug && inTrace()) {
			ms_log.debug("swapGraphs: clear graph1");
		}
		dataset.removeGraph(Node.createURI(graph1));

		// copy graph2 to graph1
		if (ms_bDebug && inTrace()) {
			ms_log.debug("swapGraphs: copy graph2 to graph1");
		}
		dataset.addGraph(Node.createURI(graph1), g2);

		// delete graph2
		if (ms_bDebug && inTrace()) {
			ms_log.debug("swapGraphs: clear graph2");
		}
		dataset.removeGraph(Node.createURI(graph2));

		// copy temp_graph to graph2
		if (ms_bDebug && inTrace()) {
			ms_log.debug("swapGraphs: move tmp to graph2");
		}
		dataset.addGraph(Node.createURI(graph2), tempg);

		// delete temp_graph
		if (ms_bDebug && inTrace()) {
			ms_log.debug("swapGraphs: clear tmp");
		}
		dataset.removeGraph(Node.createURI(temp));

		dataset.close();
	}

	/**
	 * Decodes the bytes as UTF-8; the catch only rethrows, so callers see the same
	 * UnsupportedEncodingException the String constructor raised.
	 */
	protected static String getBytesAsUTF8String(byte[] byteArray)
			throws UnsupportedEncodingException {
		String graphStr = null;

		try {
			graphStr = new String(byteArray, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw e;
		}

		return graphStr;
	}

	/**
	 * Encodes a graph name as UTF-8 bytes, logging any encoding failure under trace before
	 * rethrowing it. A null name raises NullPointerException at graph.getBytes.
	 */
	protected static byte[] getStringAsUTF8Bytes(String graph)
			throws UnsupportedEncodingException {
		byte[] graphStr = null;

		try {
			graphStr = graph.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug(
						"storeGraphName: graph name cannot be encoded to UTF-8",
						e);
			}
			throw e;
		}

		return graphStr;
	}
	
	/**
	 * Returns the UTF-8 encoding of the empty string; if the charset cannot be used, a new
	 * one-byte array is returned instead of an exception, so the result is never null.
	 */
	protected static byte[] getDefaultValue() {
		byte[] defValue = null;
		try {
			defValue = "".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			defValue = new byte[1];
		}
		
		return defValue;
	}
	
	

	/**
	 * Returns a three-slot array in subject, predicate, object order, holding a Var for each
	 * position that is a variable and null for each constant; for example (?x, <p>, ?y) gives [x,
	 * null, y].
	 */
	protected static Var[] getVariablesFromTriple(Triple triple) {

		Var[] tripleVar = new Var[3];

		if (triple.getSubject().isVariable()) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("getVariablesFromTriple: subject is a variable: ",
						triple.getSubject().getName());
			}

			tripleVar[0] = Var.alloc(triple.getSubject().getName());
		} else {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("getVariablesFromTriple: subject is not a variable");
			}

			tripleVar[0] = null;
		}

		if (triple.getPredicate().isVariable()) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug(
						"getVariablesFromTriple: predicate is a variable: ",
						triple.getPredicate().getName());
			}

			tripleVar[1] = Var.alloc(triple.getPredicate().getName());
		} else {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("getVariablesFromTriple: predicate is not a variable");
			}

			tripleVar[1] = null;
		}

		if (triple.getObject().isVariable()) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("getVariablesFromTriple: object is a variable: ",
						triple.getObject().getName());
			}

			tripleVar[2] = Var.alloc(triple.getObject().getName());
		} else {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("getVariablesFromTriple: object is not a variable");
			}

			tripleVar[2] = null;
		}

		return tripleVar;
	}

	protected static long getSamplingSize(Triple triple,
			OracleNoSqlConnection connection) {

		// A null triple gives a size of 0 without touching the store.
		if (triple == null) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getSamplingSize executed, triple is null");
			}

			return 0;
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("getSamplingSize started with triple ", triple);
			ms_log.debug("getSamplingSize execute countSampling operation");
		}

		long size = OracleUtilsNoSql.countSampling(connection,
				triple.getSubject(), triple.getPredicate(), triple.getObject());

		if (ms_bDebug && inTrace()) {
			ms_log.debug("getSamplingSize done");
		}

		return size;
	}

	/**
	 * Counts sampling records that match a pattern. It picks a sampling table from which of
	 * subject, predicate and object are constants, builds the sampling record's key for that
	 * table, and asks the connection to count under the key using that table's major column count.
	 * After removeWildcards, a null position is treated as unbound.
	 */
	private static long countSampling(OracleNoSqlConnection connection,
			Node subject, Node predicate, Node object) {

		long iCount = 0;
		Key rqKey;
		SampQuadRecordNoSql sampPatternRec;

		if (ms_bDebug && inTrace()) {
			ms_log.debug("countSampling: normalize triple pattern");
		}

		// remove wildcards from pattern if exists
		subject = RdfResourceNoSql.removeWildcards(subject);
		predicate = RdfResourceNoSql.removeWildcards(predicate);
		object = RdfResourceNoSql.removeWildcards(object);

		// special case - all pattern elements are variables
		if (subject == null && predicate == null && object == null) {
			return Long.MAX_VALUE; // match everything
		}

		ms_log.debug("countSampling: create samp quad record from triple pattern");

		// A sampling record with no graph is built from the normalized pattern only to derive the
		// lookup key below.
		sampPatternRec = SampQuadRecordNoSql.createInstance(subject, predicate,
				object, null, -1, true);

		String tablePermutation = null;

		if (ms_bDebug && inTrace()) {
			ms_log.debug("countSampling: get associated key");
		}

		// Predicate unbound: a constant subject selects d when an object is present and c when it
		// is null; otherwise a constant object selects e, and f covers the rest. Predicate bound:
		// a when the object is constant and b otherwise, whatever the subject is. Examples: (<s>,
		// <p>, ?o) selects b, and (?s, ?p, <o>) selects e.
		if ((predicate == null) || predicate.isVariable()) {

			if (subject != null && !subject.isVariable()) {
				// (s,?p,_)
				if (object != null) {
					// (s,?p,o)
					if (ms_bDebug && inTrace()) {
						ms_log.debug("countSampling (s, ?p, o): s, o are constants");
					}

					tablePermutation = "d";
				} else {
					// (s,?p,?o)
					if (ms_bDebug && inTrace()) {
						ms_log.debug("countSampling (s, ?p, ?o): s is constant");
					}

					tablePermutation = "c";
				}
			} else {
				// (?s,?p,_)
				if (object != null && !object.isVariable()) {
					// (?s,?p,o)
					if (ms_bDebug && inTrace()) {
						ms_log.debug("countSampling (?s, ?p, o): o is constant");
					}

					tablePermutation = "e";
				} else {
					// (?s,?p,?o)
					if (ms_bDebug && inTrace()) {
						ms_log.debug("countSampling (?s, ?p, ?o): graph only case ");
					}

					tablePermutation = "f";
				}
			}
		} else {
			if (subject != null && !subject.isVariable()) {
				// (s,p,_)
				if (object != null && !object.isVariable()) {
					// (s,p,o)
					if (ms_bDebug && inTrace()) {
						ms_log.debug("countSampling (s, p, o): s, p, o are constants");
					}

					tablePermutation = "a";
				} else {
					// (s,p,?o)
					if (ms_bDebug && inTrace()) {
						ms_log.debug("countSampling (s, p, ?o): s, p are constants ",
								"over default graph");
					}

					tablePermutation = "b";
				}
			} else {
				// (?s,p,_)
				if (object != null && !object.isVariable()) {
					// (?s,p,o)
					if (ms_bDebug && inTrace()) {
						ms_log.debug("countSampling (?s, p, o): p, o are constants");
					}

					tablePermutation = "a";
				} else {
					// (?s,p,?o)
					if (ms_bDebug && inTrace()) {
						ms_log.debug("countSampling (?s, p, ?o): p is constant ",
								" over default graph");
					}

					tablePermutation = "b";
				}
			}
		}

		// The same table letter names the key here and selects the major column count in the count
		// call, so the key and its major/minor split always refer to one table.
		rqKey = sampPatternRec.getSampQuadRecordKey(tablePermutation, false);

		if (ms_bDebug && inTrace()) {
			ms_log.debug("countSampling: key is ", rqKey);
		}

		// count the sampling records under the key
		iCount = connection.count(rqKey, getMajorKeyColumns(tablePermutation));

		return iCount;
	}

	/**
	 * Replaces each constant position with a URI node whose text is the resource ID computed for
	 * that node within graph, and keeps variables unchanged. getOracleTriplePattern samples the
	 * pattern in this ID form. A null triple gives null.
	 */
	protected static Triple rewrite(Triple triple, Node graph) {

		if (triple == null) {
			ms_log.debug("rewrite: triple is null, do nothing");

			return null;
		}

		Node subject = triple.getSubject();
		Node predicate = triple.getPredicate();
		Node object = triple.getObject();

		if (!subject.isVariable()) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("rewrite: subject is not a variable, rewrite as IDs");
			}

			subject = Node.createURI(RdfResourceNoSql.getIdFromNode(subject,
					graph));
		}

		if (!predicate.isVariable()) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("rewrite: predicate is not a variable, rewrite as IDs");
			}

			predicate = Node.createURI(RdfResourceNoSql.getIdFromNode(
					predicate, graph));
		}

		if (!object.isVariable()) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("rewrite: object is not a variable, rewrite as IDs");
			}

			object = Node.createURI(RdfResourceNoSql.getIdFromNode(object,
					graph));
		}

		return Triple.create(subject, predicate, object);
	}

	/**
	 * Builds a new binding in ID form. Each bound variable maps to a URI node made from its
	 * value's ID, or to the original value when getIdFromNode returns null. Variables with no
	 * value are left out, and the input binding is not changed.
	 */
	protected static Binding getBindingAsIds(Binding binding,
			OracleNoSqlConnection db, Node graph) {

		if (binding == null) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getBindingAsIds: done, binding is null");
			}

			return null;
		}

		BindingMap bids = BindingFactory.create();
		Iterator<Var> iv;

		if (ms_bDebug && inTrace()) {
			ms_log.debug("getBindingAsIds: get binding variables");
		}

		iv = binding.vars();

		if (ms_bDebug && inTrace()) {
			ms_log.debug("getBindingAsIds: iterate over variables and get values ",
					"to rewrite as IDs");
		}

		while (iv.hasNext()) {
			Var vi = iv.next();

			if (ms_bDebug && inTrace()) {
				ms_log.debug("getBindingAsIds: get value for variable ", vi
						+ "as ID");
			}

			if (binding.get(vi) != null) {
				Node value = binding.get(vi);

				String id = RdfResourceNoSql.getIdFromNode(value, graph);

				if (id != null) {
					if (ms_bDebug && inTrace()) {
						ms_log.debug("getBindingAsIds: value is not null, add binding");
					}

					bids.add(vi, Node.createURI(id));
				} else {
					if (ms_bDebug && inTrace()) {
						ms_log.debug("getBindingAsIds: value is null, try next");
					}

					bids.add(vi, value);
				}
			}
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("getBindingAsIds: done");
		}

		return bids;
	}

	/**
	 * Reverse of getBindingAsIds: the string form of each bound value is taken as an ID and
	 * resolved through the connection to an RDF node, with the stored value kept when no node is
	 * found. Unbound variables are left out of the result.
	 */
	protected static Binding getBindingAsRDFResources(Binding binding,
			OracleNoSqlConnection db, Node graph) {
		Iterator<Var> iv;

		if (binding == null) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getBindingAsRDFResources: done, binding is null");
			}

			return null;
		}

		BindingMap bindResult = BindingFactory.create();

		if (ms_bDebug && inTrace()) {
			ms_log.debug("getBindingAsRDFResources: get binding variables");
		}

		iv = binding.vars();

		if (ms_bDebug && inTrace()) {
			ms_log.debug("getBindingAsRDFResources: iterate over variables and",
					" get values");
		}

		while (iv.hasNext()) {
			Var vi = iv.next();

			if (binding.get(vi) != null) {
				if (ms_bDebug && inTrace()) {
					ms_log.debug("getBindingAsRDFResources: get value for variable ",
							vi + "as RDF resource");
				}

				String id = binding.get(vi).toString();

				Node RDFTerm = RdfResourceNoSql.createNodeFromId(id, db);

				ms_log.debug("ID IS " + id + " node " + RDFTerm);
				
				if (RDFTerm != null) {
					if (ms_bDebug && inTrace()) {
						ms_log.debug("getBindingAsIds: variable is ", vi);
						ms_log.debug(
								"getBindingAsRDFResources: value is not null, ",
								"add binding");
					}

					bindResult.add(vi, RDFTerm);
				} else {
					if (ms_bDebug && inTrace()) {
						ms_log.debug("getBindingAsRDFResource: not found for ID ",
								id);
					}

					bindResult.add(vi, binding.get(vi));
				}
			}
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("getBindingAsRDFResources: done ");
		}

		return bindResult;
	}

	/**
	 * Builds the store's pattern object from three parts: the ID-rewritten triple, the sampled
	 * size of that rewritten form, and the variables read from the original pattern. The original
	 * pattern is passed along next to the rewritten one.
	 */
	protected static TriplePatternNoSql getOracleTriplePattern(Triple pattern,
			Node graph, OracleNoSqlConnection db) {

		Triple rwPattern = rewrite(pattern, graph);

		TriplePatternNoSql tpOracle = TriplePatternNoSql.createInstance(
				rwPattern, getSamplingSize(rwPattern, db),
				getVariablesFromTriple(pattern), pattern);

		return tpOracle;
	}

	/**
	 * Returns how many leading key values go into the major path for a permutation. Each quad
	 * letter, in upper or lower case, and NS, N and G read a setting named majorKeyColumns plus
	 * the matching field suffix once and cache it in that field. Any other permutation reads
	 * majorKeyColumns plus the permutation text on every call. Example: 'a' and 'A' both load
	 * majorKeyColumnsPOSG on first use and return the cached value afterwards.
	 */
	static int getMajorKeyColumns(String permutation) {

		String majorColumnsPrefix = "majorKeyColumns";

		// CHECKSTYLE:OFF
		if (permutation.equals("F") || permutation.equals("f")) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getMajorKeyColumns: permutation is N-PSO");
			}

			// The -1 sentinel marks an unread value, so a setting that itself holds -1 is fetched
			// again on every call.
			if (majorColumnsGPSO == -1) {
				majorColumnsGPSO = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsGPSO");
			}

			return majorColumnsGPSO;
		}

		if (permutation.equals("A") || permutation.equals("a")) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getMajorKeyColumns: permutation is P-OSG");
			}

			if (majorColumnsPOSG == -1) {
				majorColumnsPOSG = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsPOSG");
			}

			return majorColumnsPOSG;
		}

		if (permutation.equals("B") || permutation.equals("b")) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getMajorKeyColumns: permutation is P-SOG");
			}

			if (majorColumnsPSOG == -1) {
				majorColumnsPSOG = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsPSOG");
			}

			return majorColumnsPSOG;
		}

		if (permutation.equals("D") || permutation.equals("d")) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getMajorKeyColumns: permutation is S-OGP");
			}

			if (majorColumnsSOGP == -1) {
				majorColumnsSOGP = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsSOGP");
			}

			return majorColumnsSOGP;
		}

		if (permutation.equals("C") || permutation.equals("c")) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getMajorKeyColumns: permutation is S-GOP");
			}

			if (majorColumnsSGOP == -1) {
				majorColumnsSGOP = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsSGOP");
			}

			return majorColumnsSGOP;
		}

		if (permutation.equals("E") || permutation.equals("e")) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getMajorKeyColumns: permutation is O-GPS");
			}

			if (majorColumnsOGPS == -1) {
				majorColumnsOGPS = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsOGPS");
			}

			return majorColumnsOGPS;
		}

		if (permutation.equals("NS")) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("getMajorKeyColumns: permutation is Namespace");
			}

			if (majorColumnsNS == -1) {
				majorColumnsNS = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsNS");
			}

			return majorColumnsNS;
		}

		if (permutation.equals("N")) {
			ms_log.debug("getMajorKeyColumns: permutation is Node");

			if (majorColumnsN == -1) {
				majorColumnsN = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsN");
			}

			return majorColumnsN;
		}

		if (permutation.equals("G")) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("getMajorKeyColumns: permutation is graph");
			}

			if (majorColumnsG == -1) {
				majorColumnsG = OracleSettingsNoSql
						.getSettingAsInt("majorKeyColumnsG");
			}

			return majorColumnsG;
		}
		// CHECKSTYLE:ON

		return OracleSettingsNoSql.getSettingAsInt(majorColumnsPrefix
				+ permutation );
	}

	/**
	 * Builds a key for one value under a permutation. When the permutation has at least one major
	 * column, the value is appended to the major path after prefix and permutation. Otherwise it
	 * becomes the only minor component, e.g. major [prefix, perm] and minor [value] for a count of
	 * 0. A null value returns null when allowNull is set, and otherwise gives a key of just prefix
	 * and permutation.
	 */
	static Key getKeyFromString(String value, String permutation,
			boolean allowNull) {

		Key rqKey = null;

		if (value == null && allowNull) {
			return rqKey;
		}

		List<String> majorPath = getMajorPathBaseKey(permutation);

		List<String> minorPath = null;
		int majorColCount = getMajorKeyColumns(permutation);

		if (majorColCount >= 1 && value != null) {
			majorPath.add(value);
		} else {
			if (value != null) {
				if (minorPath == null) {
					minorPath = new ArrayList<String>();
				}

				minorPath.add(value);
			}
		}

		if (minorPath != null && minorPath.size() > 0) {
			rqKey = Key.createKey(majorPath, minorPath);
		} else {
			if (majorPath != null) {
				rqKey = Key.createKey(majorPath);
			}
		}

		return rqKey;
	}

	/**
	 * Splits an ordered list of values between major and minor path. Example: [s, p, o, g] with 2
	 * major columns gives major [prefix, perm, s, p] and minor [o, g]; with 4 or more, every value
	 * is major and a major-only key is built. A null list returns null whether or not allowNull is
	 * set.
	 */
	static Key getKeyFromList(List<String> value, String permutation,
			boolean allowNull) {

		Key rqKey = null;

		if (value == null && allowNull) {
			return rqKey;
		}

		if (value == null) {
			return null;
		}

		List<String> majorPath = getMajorPathBaseKey(permutation);

		List<String> minorPath = null;

		int majorColCount = getMajorKeyColumns(permutation);

		for (int nIndex = 0; nIndex < value.size(); nIndex++) {

			// Null entries in the major range are skipped, so the major path can be shorter than
			// majorColCount; entries past that range are added to the minor path as given.
			if (nIndex < majorColCount) {
				if (value.get(nIndex) != null) {
					majorPath.add(value.get(nIndex));
				}
			} else {
				if (minorPath == null) {
					minorPath = new ArrayList<String>();
				}

				minorPath.add(value.get(nIndex));
			}
		}

		// A minor path is passed to Key.createKey only when at least one value landed there;
		// otherwise the key has a major path only.
		if (minorPath != null && minorPath.size() > 0) {
			rqKey = Key.createKey(majorPath, minorPath);
		} else {
			if (majorPath != null) {
				rqKey = Key.createKey(majorPath);
			}
		}

		return rqKey;
	}

	/**
	 * Returns a new mutable list on each call, starting with the configured data prefix and then
	 * the permutation, so each caller can append values without affecting other callers.
	 */
	synchronized static List<String> getMajorPathBaseKey(String permutation) {

		List<String> majorPathBase = new ArrayList<String>();
		majorPathBase.add(OracleSettingsNoSql.getNoSqlRDFDataPrefix());
		majorPathBase.add(permutation);

		return majorPathBase;
	}

	/**
	 * Reads the oracle.rdf.kv.InTrace system property on the first call and caches the answer. Any
	 * value set for it turns tracing on, and later changes to the property are not seen.
	 */
	static boolean inTrace() {
		if (!m_bInitInTrace) {
			if (System.getProperty("oracle.rdf.kv.InTrace") != null) {
				ms_bInTrace = true;
			}

			m_bInitInTrace = true;
		}

		return ms_bInTrace;
	}

	/**
	 * With inId set, the key text is wrapped as a URI node with no lookup. Otherwise it is
	 * resolved through the connection, and a null result makes keyAsTriple and keyAsQuad reject
	 * the whole key.
	 */
	private static Node convertKeyToNode(String key,
			OracleNoSqlConnection connection, boolean inId) {
		if (!inId) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("convertKeyToNode: element set as RDF resource");
			}

			return RdfResourceNoSql.createNodeFromId(key, connection);
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("convertKeyToNode: element set as id");
		}

		return Node.createURI(key);
	}

	/**
	 * Decodes a stored quad-permutation key into a triple, or returns null when the key does not
	 * qualify. The full path must have at least six parts: the permutation letter at index 1, four
	 * node values at 2 to 5, and an optional inferred ID at 6, where 0 means asserted. The letter
	 * decides which values become subject, predicate and object, and the graph value is dropped.
	 */
	protected static Triple keyAsTriple(Key key,
			OracleNoSqlConnection connection, Attachment rb, boolean inId,
			boolean bAssertedOnly, boolean bInferredOnly,
			boolean excludeDefaultGraph) {

		List<String> rqKeyPath;

		if (ms_bDebug && inTrace()) {
			ms_log.debug("keyAsTriple: starts with key ", key);
		}

		Triple result = null;

		if (key == null) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: key is null, return false");
			}

			return null;
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("keyAsTriple: get key's full path");
		}

		rqKeyPath = key.getFullPath();

		if (rqKeyPath.size() < 6) {
			ms_log.debug("keyAsTriple: key is not a quad permutation, return false");

			return null;
		}

		String permutation = rqKeyPath.get(1);

		if (ms_bDebug && inTrace()) {
			ms_log.debug("keyAsTriple: get key elements as IDs or RDF resources");
		}

		Node element1 = convertKeyToNode(rqKeyPath.get(2), connection, inId);
		Node element2 = convertKeyToNode(rqKeyPath.get(3), connection, inId);

		Node element3 = convertKeyToNode(rqKeyPath.get(4), connection, inId);
		Node element4 = convertKeyToNode(rqKeyPath.get(5), connection, inId);

		// One unresolved value rejects the whole key instead of giving a partial triple.
		if (element1 == null || element2 == null || element3 == null
				|| element4 == null) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: any key element is null, triple is null");
			}

			return null;
		}

		int inferredID = -1;

		// A missing or non-numeric seventh part leaves inferredID at -1. That fails the
		// asserted-only test and passes the later check only if excludeDefaultGraph is set or rb
		// contains -1.
		if (rqKeyPath.size() >= 7) {

			try {
				if (ms_bDebug && inTrace()) {
					ms_log.debug("keyAsTriple: get triple type: asserted or inferred");
				}

				inferredID = Integer.parseInt(rqKeyPath.get(6));
			} catch (Exception e) {
				if (ms_bDebug && inTrace()) {
					ms_log.debug("keyAsTriple: cannot convert key element to integer, ",
							"ignore it");
				}
			}
		}

		if (bAssertedOnly) {
			if (inferredID != 0) {

				if (ms_bDebug && inTrace()) {
					ms_log.debug("keyAsTriple: asserted only, triple is not asserted");
				}

				return null;
			}
		}

		// Inferred-only keeps a triple only when rb lists its ID. Otherwise an asserted triple (0)
		// always passes, and any other ID passes when excludeDefaultGraph is set or rb lists it.
		// Example: ID 3 with rb holding 3 is kept, while ID 3 with rb null and excludeDefaultGraph
		// false is dropped.
		if (bInferredOnly) {
			if (rb == null || !rb.contains(inferredID)) {

				if (ms_bDebug && inTrace()) {
					ms_log.debug("keyAsTriple: inf only, triple is not inferred using ",
							" the specified rulebaseID");
				}

				return null;
			}

		} else if (!(inferredID == 0 || excludeDefaultGraph
				|| (rb != null && rb.contains(inferredID)))) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: triple is not inferred using ",
						" the specified rulebaseID");
			}

			return null;
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("keyAsTriple: generate the triple according to permutation");
		}

		// CHECKSTYLE:OFF
		if (permutation.equals("F")) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: done, key is N-PSO");
			}

			result = Triple.create(element3, element2, element4);
		} else if (permutation.equals("A")) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: done, key is P-OSN");
			}

			result = Triple.create(element3, element1, element2);
		} else if (permutation.equals("B")) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: done, key is P-SOG");
			}

			result = Triple.create(element2, element1, element3);
		} else if (permutation.equals("D")) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: done, key is S-OPN");
			}

			result = Triple.create(element1, element4, element2);
		} else if (permutation.equals("C")) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: done, key is S-NOP");
			}

			result = Triple.create(element1, element4, element3);
		} else if (permutation.equals("E")) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: done, key is O-NPS");
			}

			result = Triple.create(element4, element3, element1);
		} else {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsTriple: permutation not found, return false");
			}

			return null;
		}
		// CHECKSTYLE:ON

		if (ms_bDebug && inTrace()) {
			ms_log.debug("keyAsTriple: triple found, return true");
		}

		return result;
	}

	/**
	 * Decodes the same key layout as keyAsTriple into a quad that keeps the graph value, with the
	 * same letter-to-position mapping. The filters differ: inferred-only rejects only ID 0 and
	 * never consults rb, and excludeDefaultGraph drops quads whose graph position equals
	 * Quad.defaultGraphIRI instead of taking part in the inferred check.
	 */
	protected static Quad keyAsQuad(Key key, OracleNoSqlConnection connection,
			Attachment rb, boolean inId, boolean bAssertedOnly,
			boolean bInferredOnly, boolean excludeDefaultGraph) {

		List<String> rqKeyPath;

		if (ms_bDebug && inTrace()) {
			ms_log.debug("keyAsQuad: starts with key ", key);
		}

		Quad result = null;

		if (key == null) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsQuad: key is null, return null");
			}

			return null;
		}

		if (ms_bDebug && inTrace()) {
			ms_log.debug("keyAsQuad: get key's full path");
		}

		rqKeyPath = key.getFullPath();

		if (rqKeyPath.size() < 6) {

			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsQuad: key is not a quad permutation, return null");
			}

			return null;
		}

		String permutation = rqKeyPath.get(1);

		if (ms_bDebug && inTrace()) {
			ms_log.debug("keyAsQuad: get key elements as IDs or RDF resources");
		}

		Node element1 = convertKeyToNode(rqKeyPath.get(2), connection, inId);
		Node element2 = convertKeyToNode(rqKeyPath.get(3), connection, inId);
		Node element3 = convertKeyToNode(rqKeyPath.get(4), connection, inId);
		Node element4 = convertKeyToNode(rqKeyPath.get(5), connection, inId);

		if (element1 == null || element2 == null || element3 == null
				|| element4 == null) {
			if (ms_bDebug && inTrace()) {
				ms_log.debug("keyAsQuad: any key element is null, quad is null");
			}

			return null;
		}

		int inferredID = -1;

		// A non-numeric seventh part leaves inferredID at -1, which asserted-only rejects and
		// inferred-only accepts.
		if (rqKeyPath.size() > 6) {

			try {
				inferredID = Integer.parseInt(rqKeyPath.get(6));
			} catch (Exception e) {
				if (ms_bDebug && inTrace()) {
					ms_log.debug("keyAsTriple: cannot convert key element to integer", "ignore");
				}
			}
		}

		if (bAssertedOnly) {
			if (inferredID != 0) {
				if (ms_bDebug)
					ms_log.debug("keyAsQuad: inf only, quad is not asserted");

				return null;
			}
		}

		if (bInferredOnly) {
			if (inferredID == 0) {
				if (ms_bDebug)
					ms_log.debug("keyAsQuad: inf only, quad is not inferred");

				return null;
			}
		}

		// CHECKSTYLE:OFF
		if (permutation.equals("F")) {
			if (ms_bDebug) {
				ms_log.debug("keyAsQuad:" + "done - " + "Key is N-PSO");
			}

			// In F order element1 is the graph. Example: an F key with path [prefix, F, g, p, s,
			// o] gives Quad(g, s, p, o), and it returns null here when g is the default graph and
			// excludeDefaultGraph is set.
			if (excludeDefaultGraph && element1.equals(Quad.defaultGraphIRI)) {
				return null;
			}

			result = Quad.create(element1, element3, element2, element4);
		} else if (permutation.equals("A")) {
			if (ms_bDebug) {
				ms_log.debug("keyAsQuad::" + "done - " + "Key is P-OSN");
			}

			// A and B both end with the graph, so element4 is the value tested against the default
			// graph.
			if (excludeDefaultGraph && element4.equals(Quad.defaultGraphIRI)) {
				return null;
			}

			result = Quad.create(element4, element3, element1, element2);
		} else if (permutation.equals("B")) {
			if (ms_bDebug) {
				ms_log.debug("keyAsQuad:" + "done - " + "Key is P-SOG");
			}

			if (excludeDefaultGraph && element4.equals(Quad.defaultGraphIRI)) {
				return null;
			}

			result = Quad.create(element4, element2, element1, element3);
		} else if (permutation.equals("D")) {
			if (ms_bDebug) {
				ms_log.debug("keyAsQuad:" + "done - " + "Key is S-OPN");
			}

			// In S-O-G-P order the graph is the third value, so element3 is tested.
			if (excludeDefaultGraph && element3.equals(Quad.defaultGraphIRI)) {
				return null;
			}

			result = Quad.create(element3, element1, element4, element2);
		} else if (permutation.equals("C")) {
			if (ms_bDebug) {
				ms_log.debug("keyAsQuad:" + "done - " + "Key is S-NOP");
			}

			// C and E both keep the graph in the second value, so each tests element2.
			if (excludeDefaultGraph && element2.equals(Quad.defaultGraphIRI)) {
				return null;
			}

			result = Quad.create(element2, element1, element4, element3);
		} else if (permutation.equals("E")) {
			if (ms_bDebug) {
				ms_log.debug("keyAsQuad:" + "done - " + "Key is O-NPS");
			}

			if (excludeDefaultGraph && element2.equals(Quad.defaultGraphIRI)) {
				return null;
			}

			result = Quad.create(element2, element4, element3, element1);
			// CHECKSTYLE:ON
		} else {
			if (ms_bDebug) {
				ms_log.debug("keyAsQuad: permutation not found, return false");
			}

			return null;
		}

		return result;
	}

}
