package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import java.util.ArrayList;
import java.util.List;

import oracle.kv.Durability;
import oracle.kv.Key;

/**
 * A quad record whose NoSQL keys are built from permutations of its
 * graph, subject, predicate and object identifiers.
 */
class QuadRecordNoSql {

    /**
     * LOGGING OBJECT
     */
    private static SimpleLog ms_log = SimpleLog.getLog(QuadRecordNoSql.class);

    /**
     * DEFINE SOME MAJOR DEBUG LEVELS
     */
    private static boolean ms_bDebug = ms_log.isDebugEnabled();

    /**
     * SHORTCUT TO REDUCE THE NUMBER OF CALLS TO THE OracleUtils CLASS
     */
    static boolean ms_bInTrace = OracleUtilsNoSql.inTrace();

    /**
     * CONSTANT VALUES FOR THE TYPE OF PERMUTATIONS CREATED
     */
    public static final String POSG = "A";
    /**
     * Permutation codes A to F. getQuadRecordKey matches them with equals and passes the code on
     * to getKeyFromList together with the components, so changing a value changes the keys built.
     */
    public static final String PSOG = "B";
    public static final String SGOP = "C";
    public static final String SOGP = "D";
    public static final String OGPS = "E";
    public static final String GPSO = "F";

    /**
     * SUBJECT IDENTIFIER
     */
    private String m_szSubject;

    /**
     * PREDICATE IDENTIFIER
     */
    private String m_szPredicate;

    /**
     * OBJECT IDENTIFIER
     */
    private String m_szObject;

    /**
     * GRAPH IDENTIFIER
     */
    private String m_szGraph;

    /**
     * RULE BASE IDENTIFIER
     */
    private int m_iRuleBaseId = -1;

    /**
     * CONSTRUCTION. USES JENA NODES TO CREATE THE VALUES.
     * SET THE CONTENT VARIABLES BY USING THE HASH CODE OF THE NODE ELEMENTS
     *
     * @param subject
     * @param predicate
     * @param object
     * @param graph
     * @param iRuleBaseId
     * @param bHashKey
     */
    QuadRecordNoSql(Node subject, Node predicate, Node object, Node graph, int iRuleBaseId, boolean bHashKey) {
        // Delegates with bHashFromNode false and no connection, so ids are computed but never
        // stored.
        this(subject, predicate, object, graph, iRuleBaseId, bHashKey, false, null, null);
    }

    /**
     * CONSTRUCTION. USES JENA NODES TO CREATE THE VALUES.
     * SET THE CONTENT VARIABLES BY USING THE HASH CODE OF THE NODE ELEMENTS
     *
     * @param subject
     * @param predicate
     * @param object
     * @param graph
     * @param iRuleBaseId
     * @param bHashKey
     * @param bHashFromNode
     * @param conn
     * @param durability
     */
    QuadRecordNoSql(Node subject,
                    Node predicate,
                    Node object,
                    Node graph,
                    int iRuleBaseId,
                    boolean bHashKey, boolean bHashFromNode,
                    OracleNoSqlConnection conn,
                    Durability durability) {

        // There are three modes. Without bHashKey but with bHashFromNode, ids are computed and
        // stored through conn with the given durability, so conn must be usable. Without bHashKey
        // alone, ids are only computed. With bHashKey, bHashFromNode is ignored: the graph still
        // gets an id, while subject, predicate and object are kept as node strings.
        this.m_iRuleBaseId = iRuleBaseId;
        if (!bHashKey && bHashFromNode) {

            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: elements are not hashed, get hash ids", " and store them");
                ms_log.debug("constructor: get graph hash id");
            }
            // The graph id is built with a null graph context, while subject, predicate and object
            // ids take the graph node as context.
            this.m_szGraph = RdfResourceNoSql.getAndStoreIdFromNode(graph, null, conn, durability);
            ms_log.debug("constructor: get and store subject hash id");
            this.m_szSubject = RdfResourceNoSql.getAndStoreIdFromNode(subject, graph, conn, durability);
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get and store predicate hash id");
            }
            this.m_szPredicate = RdfResourceNoSql.getAndStoreIdFromNode(predicate, graph, conn, durability);
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get and store object hash id");
            }
            this.m_szObject = RdfResourceNoSql.getAndStoreIdFromNode(object, graph, conn, durability);
        } else if (!bHashKey) {

            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: elements are not hashed, get hash ids");
                ms_log.debug("constructor: get graph hash id");
            }
            // Same context rule as above: null for the graph itself, the graph node for the other
            // three.
            this.m_szGraph = RdfResourceNoSql.getIdFromNode(graph, null);
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get subject hash id");
            }
            this.m_szSubject = RdfResourceNoSql.getIdFromNode(subject, graph);
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get predicate hash id");
            }
            this.m_szPredicate = RdfResourceNoSql.getIdFromNode(predicate, graph);
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get object hash id");
            }
            this.m_szObject = RdfResourceNoSql.getIdFromNode(object, graph);
        } else {

            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get graph name hash id");
            }
            this.m_szGraph = RdfResourceNoSql.getIdFromNode(graph, null);
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get subject node as a string");
            }
            this.m_szSubject = RdfResourceNoSql.getNodeAsString(subject);
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get predicate node as a string");
            }
            this.m_szPredicate = RdfResourceNoSql.getNodeAsString(predicate);
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("constructor: get object node as a string");
            }
            this.m_szObject = RdfResourceNoSql.getNodeAsString(object);
        }
    }


    /**
     * CONSTRUCTOR FROM JENA TRIPLE AND NODE
     *
     * @param triple
     * @param graph
     * @param iRuleBaseId
     * @param bHashKey
     */
    QuadRecordNoSql(Triple triple, Node graph, int iRuleBaseId, boolean bHashKey) {
        // Only unpacks the triple; a null triple throws NullPointerException before any id is
        // built.
        this(triple.getSubject(),
                triple.getPredicate(),
                triple.getObject(),
                graph,
                iRuleBaseId,
                bHashKey);
    }

    /**
     * CONSTRUCTOR FROM JENA TRIPLE AND NODE
     *
     * @param triple
     * @param graph
     * @param iRuleBaseId
     * @param bHashKey
     * @param bHashFromNode
     * @param conn
     * @param durability
     */
    QuadRecordNoSql(Triple triple,
                    Node graph,
                    int iRuleBaseId,
                    boolean bHashKey,
                    boolean bHashFromNode,
                    OracleNoSqlConnection conn,
                    Durability durability) {
        this(triple.getSubject(),
                triple.getPredicate(),
                triple.getObject(),
                graph,
                iRuleBaseId,
                bHashKey, bHashFromNode,
                conn,
                durability);
    }


    /**
     * CREATE AN INSTANCE FROM JENA NODES
     *
     * @param subject
     * @param predicate
     * @param object
     * @param graph
     * @param iRuleBaseId
     * @param bHashKey
     */
    public static QuadRecordNoSql createInstance(Node subject,
                                                 Node predicate,
                                                 Node object,
                                                 Node graph,
                                                 int iRuleBaseId,
                                                 boolean bHashKey) {

        // Factory equal to the matching constructor, adding only a trace log line.
        if( ms_bInTrace && ms_bDebug) {
            ms_log.debug("createInstance: executed");
        }
        return new QuadRecordNoSql(subject,
                predicate,
                object,
                graph,
                iRuleBaseId,
                bHashKey);
    }


    /**
     * CREATE INSTANCE FROM JENA TRIPLE AND NODE
     *
     * @param triple
     * @param graph
     * @param iRuleBaseId
     * @param bHashKey
     */
    public static QuadRecordNoSql createInstance(Triple triple,
                                                 Node graph,
                                                 int iRuleBaseId,
                                                 boolean bHashKey) {
        if( ms_bInTrace && ms_bDebug) {
            ms_log.debug("createInstance: executed, hash code is ", bHashKey);
        }
        return new QuadRecordNoSql(triple,graph,iRuleBaseId,bHashKey);
    }

    /**
     * CREATE INSTANCE FROM JENA TRIPLE AND NODE
     *
     * @param triple
     * @param graph
     * @param iRuleBaseId
     * @param bHashKey
     * @param bHashFromNode
     * @param conn
     * @param durability
     */
    public static QuadRecordNoSql createInstance(Triple triple,
                                                 Node graph,
                                                 int iRuleBaseId,
                                                 boolean bHashKey,
                                                 boolean bHashFromNode,
                                                 OracleNoSqlConnection conn,
                                                 Durability durability) {
        if( ms_bInTrace && ms_bDebug) {
            ms_log.debug("createInstance: executed, hash coded is ", bHashKey);
        }
        return new QuadRecordNoSql(triple, graph, iRuleBaseId, bHashKey, bHashFromNode, conn, durability);
    }




    /**
     * GET A NOSQL KEY OBJECT USING A QUADRECORD PERMUTATION
     *
     * @param szPermutation
     * @param bHashKey
     * @return
     */
    public Key getQuadRecordKey(String szPermutation, boolean bHashKey) {

        // Builds the key components in the order named by the permutation code; for example, GPSO
        // gives graph, predicate, subject, object. Returns null for a null or unknown code.
        if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQuadRecordKey: started with permutation ", szPermutation);
        }

        if (szPermutation==null) {
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("getQuadRecordKey: permutation is null, return null key");
            }
            return null;
        }

        String keys[] = null;
        List<String> components = null;

        // The start time is taken only when tracing and is used only for the timing in the trace
        // log.
        long lStartMillis = 0L;
        if (ms_bInTrace) {
            lStartMillis = System.currentTimeMillis();
        }

        //
        // N-PSO (G, P, S, O) PERMUTATION.
        // This permutation uses g,p,s,o combination for a quad
        //
        if (szPermutation.equals(QuadRecordNoSql.GPSO)) {

            if( ms_bInTrace && ms_bDebug) {
                ms_log.debug("getQuadRecordKey: permutation is N-PSO");
            }
            components = new ArrayList<String>();

            // The first element is added whenever it is non-null. Each later one is added only if
            // every element after the first and before it was non-null, so the list stops at the
            // first missing one. Example: g1, p1 and a null subject give [g1, p1]. A null graph
            // with p1, s1 and o1 set gives [p1, s1, o1].
            if (this.m_szGraph != null) {
                components.add(m_szGraph);
            }
            if (this.m_szPredicate != null) {
                components.add(this.m_szPredicate);

                if (this.m_szSubject != null) {
                    components.add(this.m_szSubject);

                    if (this.m_szObject != null) {
                        components.add(this.m_szObject);

                        // The rule base id is appended only after all four elements, and only when
                        // it differs from the default -1. Example: rule base 3 with g1, p1, s1, o1
                        // gives [g1, p1, s1, o1, "3"].
                        if (this.m_iRuleBaseId!=-1) {
                            components.add(String.valueOf(this.m_iRuleBaseId));
                        }
                    }
                }
            }
        }
        //
        // P-OSG (P, O, S, G) PERMUTATION
        // This permutation uses p,o,s,g combination for a quad
        //
        else if (szPermutation.equals(QuadRecordNoSql.POSG)) {

            if( ms_bInTrace && ms_bDebug) {
                ms_log.debug("getQuadRecordKey: permutation is P-OSG");
            }
            components = new ArrayList<String>();

            if (this.m_szPredicate != null) {
                components.add(this.m_szPredicate);
            }
            // Same prefix rule with object, subject and graph after the predicate. A null
            // predicate is skipped and the list then starts at the object.
            if (this.m_szObject != null) {

                components.add(this.m_szObject);

                if (this.m_szSubject != null) {
                    components.add(this.m_szSubject);

                    if (this.m_szGraph != null) {
                        components.add(m_szGraph);

                        if (this.m_iRuleBaseId!=-1) {
                            components.add(String.valueOf(this.m_iRuleBaseId));
                        }
                    }
                }
            }
        }
        //
        // P-SOG (P, S, O, G) PERMUTATION
        // This permutation uses p,s,o,g combination for a quad
        //
        else if (szPermutation.equals(QuadRecordNoSql.PSOG)) {

            if( ms_bInTrace && ms_bDebug) {
                ms_log.debug("getQuadRecordKey: permutation is P-SOG");
            }
            components = new ArrayList<String>();

            if (this.m_szPredicate != null) {

                components.add(m_szPredicate);
            }
            if (this.m_szSubject != null) {

                components.add(this.m_szSubject);

                if (this.m_szObject != null) {
                    components.add(this.m_szObject);

                    if (this.m_szGraph != null) {
                        components.add(m_szGraph);

                        if (this.m_iRuleBaseId!=-1) {
                            components.add(String.valueOf(this.m_iRuleBaseId));
                        }
                    }
                }
            }
        }
        //
        // SOGP (S, O, G, P) PERMUTATION
        // This permutation uses s,o,g,p combination for a quad
        //
        else if (szPermutation.equals(QuadRecordNoSql.SOGP)) {

            if( ms_bInTrace && ms_bDebug) {
                ms_log.debug("getQuadRecordKey: permutation is S-OGP");
            }
            components = new ArrayList<String>();

            if (this.m_szSubject != null) {
                components.add(this.m_szSubject);
            }
            if (this.m_szObject != null) {
                components.add(this.m_szObject);

                if (this.m_szGraph != null) {
                    components.add(this.m_szGraph);

                    if (this.m_szPredicate != null) {
                        components.add(this.m_szPredicate);

                        if (this.m_iRuleBaseId!=-1) {
                            components.add(String.valueOf(this.m_iRuleBaseId));
                        }
                    }
                }
            }
        }
        //
        // SGOP (S, G, O, P) PERMUTATION
        // This permutation uses s,g,o,p combination for a quad
        //
        else if (szPermutation.equals(QuadRecordNoSql.SGOP)) {
            if( ms_bInTrace && ms_bDebug) {
                ms_log.debug("getQuadRecordKey: permutation is S-GOP");
            }
            components = new ArrayList<String>();

            if (this.m_szSubject != null) {
                components.add(this.m_szSubject);
            }
            if (this.m_szGraph != null) {
                components.add(this.m_szGraph);

                if (this.m_szObject != null) {
                    components.add(this.m_szObject);

                    if (this.m_szPredicate != null) {
                        components.add(this.m_szPredicate);

                        if (this.m_iRuleBaseId!=-1) {
                            components.add(String.valueOf(this.m_iRuleBaseId));
                        }
                    }
                }
            }
        }
        //
        // OGPS (O, G, P, S) PERMUTATION
        // This permutation uses o,g,p,s combination for a quad
        //
        else if (szPermutation.equals(QuadRecordNoSql.OGPS)) {
            if( ms_bInTrace && ms_bDebug) {
                ms_log.debug("getQuadRecordKey: permutation is O-GPS");
            }
            components = new ArrayList<String>();

            if (this.m_szObject != null) {
                components.add(this.m_szObject);
            }
            if (this.m_szGraph != null) {

                components.add(this.m_szGraph);

                if (this.m_szPredicate != null) {
                    components.add(this.m_szPredicate);

                    if (this.m_szSubject != null) {
                        components.add(this.m_szSubject);

                        if (this.m_iRuleBaseId!=-1) {
                            components.add(String.valueOf(this.m_iRuleBaseId));
                        }
                    }
                }
            }
        } else {
            if( ms_bInTrace && ms_bDebug) {
                ms_log.debug("getQuadRecordKey: permutation not found, return null");
            }
            // An unknown code yields a null key, not an exception.
            return (Key) null;
        }

        Key key = (Key) null;

        // When every element is null the list is empty and is still passed on. bHashKey and the
        // code are forwarded unchanged.
        key = OracleUtilsNoSql.getKeyFromList(components, szPermutation, bHashKey);

        if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQuadRecordKey: done, key is " + key.toString() +
                    "(" + (System.currentTimeMillis() - lStartMillis) + " ms)");
        }
        return key;
    }
}
