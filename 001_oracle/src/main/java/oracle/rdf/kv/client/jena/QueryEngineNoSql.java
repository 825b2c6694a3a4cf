/*
 * Plugs a custom SPARQL engine into Jena ARQ that serves only datasets whose default graph is an
 * OracleGraphNoSql. The static factory is added to the query engine registry. For each query or
 * algebra op it accepts, it builds a new engine and returns that engine's plan. When optimization
 * is on, modifyOp turns off several ARQ filter rewrites in the engine context and passes the op to
 * OptimizeNoSql. eval substitutes the input bindings, runs the op against the default graph and
 * wraps the resulting iterator. The construction time is kept so that close can report the elapsed
 * time.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Substitute;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.Plan;
import com.hp.hpl.jena.sparql.engine.QueryEngineBase;
import com.hp.hpl.jena.sparql.engine.QueryEngineFactory;
import com.hp.hpl.jena.sparql.engine.QueryEngineRegistry;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterRoot;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIteratorCheck;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIteratorTiming;
import com.hp.hpl.jena.sparql.engine.main.QC;
import com.hp.hpl.jena.sparql.util.Context;

class QueryEngineNoSql extends QueryEngineBase {
    /**
     * This is a public mutable static shared by every engine instance. While it is true, eval
     * replaces variables already bound in a non-empty input binding with their values before
     * running the op.
     */
    public static boolean SUBSTITUE = true;
    /**
     * Holds the wall-clock milliseconds taken in the constructor, so the time reported by close
     * covers the engine's whole life, not only eval.
     */
    private long m_lStartTime = 0;
    private static SimpleLog ms_log = SimpleLog.getLog(QueryEngineNoSql.class);

    public QueryEngineNoSql(Op op, DatasetGraph dataset, Binding input,
    		Context context) {
        super(op, dataset, input, context);
        m_lStartTime = System.currentTimeMillis();
        ms_log.debug("constructor(op): done");
    }

    public QueryEngineNoSql(Query query, DatasetGraph dataset, Binding input,
    		Context context) {
        super(query, dataset, input, context);
        m_lStartTime = System.currentTimeMillis();
        ms_log.debug("constructor(query): done");
    }

    public QueryIterator eval(Op op, DatasetGraph dsg, Binding input,
    		Context context) {
        ms_log.debug("eval: starts");

        // An empty input binding has nothing to substitute, so the op is left unchanged.
        if (SUBSTITUE && !input.isEmpty()) {
            op = Substitute.substitute(op, input);
        }

        // The default graph is made the active graph. It is the same graph the factory's accept
        // tests for OracleGraphNoSql.
        Graph activeGraph = dsg.getDefaultGraph();
        ExecutionContext ecxt = new ExecutionContext(context, activeGraph,
                dsg, QC.getFactory(context));

        QueryIterator root = QueryIterRoot.create(input, ecxt);
        QueryIterator qIter = QC.execute(op, root, ecxt);

        qIter = QueryIteratorCheck.check(qIter, ecxt);

        // A timing wrapper is added only when ARQ.enableExecutionTimeLogging is true in the
        // context.
        if (context.isTrue(ARQ.enableExecutionTimeLogging)) {
            qIter = QueryIteratorTiming.time(qIter);
        }

        return qIter;
    }

    @Override
    protected Op modifyOp(Op op) {
        // isFalse holds only when the flag is set to false. If ARQ.optimization is unset, the else
        // branch runs and the op is optimized.
        if (context.isFalse(ARQ.optimization)) {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("modifyOp: do not modify");
            }
            return op;
        } else {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("modifyOp: modify");
            }
            // These five ARQ filter rewrites are switched off in the engine's own context before
            // OptimizeNoSql.optimize receives that context.
            super.context.set(ARQ.optFilterDisjunction, false);
            super.context.set(ARQ.optFilterConjunction, false);
            super.context.set(ARQ.optFilterExpandOneOf, false);
            super.context.set(ARQ.optFilterEquality, false);
            super.context.set(ARQ.optFilterPlacement, false);

            return OptimizeNoSql.optimize(op, super.context);
        }
    }

    public static QueryEngineFactory getFactory() {
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("getFactory: executed");
        }
        return factory;
    }

    /**
     * The engine is only chosen for execution after this call has added the shared factory to
     * Jena's registry.
     */
    public static void register() {
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("register: executed");
        }
        QueryEngineRegistry.addFactory(factory);
    }

    /**
     * Closes the engine and reports the query execution time
     * if tracing is set.
     */
    @Override
    public void close() {
        super.close();

        // The elapsed time is logged only when tracing is on. super.close runs first in every
        // case.
        if (OracleUtilsNoSql.inTrace()) {
            ms_log.info("query executed in (ms) ",
                    Long.valueOf(System.currentTimeMillis() - m_lStartTime));
        }
    }

    /**
     * This is the single shared factory returned by getFactory and added by register. Both accept
     * overloads apply the same default-graph test.
     */
    private static QueryEngineFactory factory = new QueryEngineFactory() {
        @Override
        public boolean accept(Query query, DatasetGraph ds, Context cntxt) {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("accept(query): started");
            }

            // The engine accepts only when the default graph is an OracleGraphNoSql. For any other
            // dataset it returns false, which leaves the request to other registered factories.
            if (ds.getDefaultGraph() instanceof OracleGraphNoSql) {
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("accept(query): done, default graph is an instance of ",
                            "OracleGraphNoSql");
                }

                return true;
            } else {
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("accept(query): done, default graph is not an instance ",
                            "of OracleGraphNoSql");
                }

                return false;
            }
        }

        @Override
        public Plan create(Query query, DatasetGraph ds, Binding binding,
                           Context cntxt) {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("create(query): executed");
            }

            // A fresh engine is built for each query. Its QueryEngineBase.getPlan yields the plan
            // that uses modifyOp and eval.
            QueryEngineNoSql engine = new QueryEngineNoSql(query, ds, binding,
                    cntxt);

            return engine.getPlan();
        }

        @Override
        public boolean accept(Op op, DatasetGraph ds, Context cntxt) {
            ms_log.debug("accept(op): started");

            if (ds.getDefaultGraph() instanceof OracleGraphNoSql) {
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("accept(op): done, default graph is an instance of ",
                            "OracleGraphNoSql");
                }

                return true;
            } else {
                if (ms_log.isDebugEnabled()) {
                    ms_log.debug("accept(op): done, default graph is not an instance ",
                            "of OracleGraphNoSql");
                }

                return false;
            }
        }

        @Override
        public Plan create(Op op, DatasetGraph ds, Binding binding, Context cntxt) {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("create(op): executed");
            }
            // Like the query overload, this builds a fresh engine for each algebra op and returns
            // its plan.
            QueryEngineNoSql engine = new QueryEngineNoSql(op, ds, binding,
                    cntxt);

            return engine.getPlan();
        }
    };
}
