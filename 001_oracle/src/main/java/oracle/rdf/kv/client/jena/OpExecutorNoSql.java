/*
 * Plugs a SPARQL operator executor into ARQ through a static factory and evaluates basic graph
 * patterns, single triples and left joins with NoSQL iterators whenever the active graph is an
 * OracleGraphNoSql and the context does not ask for the Jena executor; in every other case those
 * operators go to the inherited ARQ code. For NoSQL evaluation, constant nodes are rewritten to ID
 * URIs and looked up on the graph. Multi-triple patterns are turned by a planner into a tree of
 * hash and nested loop joins, which is walked recursively. Incoming bindings are converted to the
 * NoSQL iterator type, and results are wrapped in an OutputQueryIteratorNoSql before ARQ sees
 * them. Filters, projections and slices wrap the sub-operator's iterator with standard ARQ
 * iterators. The executor shares a QueryContextParamsNoSql over the execution context, which
 * carries the start time, the Jena-executor switch, the batch size and the DOP.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.ARQConstants;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.op.OpBGP;
import com.hp.hpl.jena.sparql.algebra.op.OpFilter;
import com.hp.hpl.jena.sparql.algebra.op.OpLeftJoin;
import com.hp.hpl.jena.sparql.algebra.op.OpProject;
import com.hp.hpl.jena.sparql.algebra.op.OpSlice;
import com.hp.hpl.jena.sparql.algebra.op.OpTriple;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterFilterExpr;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterProject;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterRoot;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterSlice;
import com.hp.hpl.jena.sparql.engine.main.OpExecutor;
import com.hp.hpl.jena.sparql.engine.main.OpExecutorFactory;
import com.hp.hpl.jena.sparql.engine.main.iterator.QueryIterLeftJoin;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OpExecutorNoSql extends OpExecutor {
    
    /**
     * Class-wide logger, assigned in the static initializer at the end of the class.
     */
    private static SimpleLog ms_log;
    /**
     * Cached once from the logger at class load; every guarded debug call checks this flag rather
     * than asking the logger again.
     */
    private static boolean   ms_bDebug;
    /**
     * Query hint parser, created in the constructor only when the active graph is a NoSQL graph;
     * the slice handler lowers its batch size and DOP when it exists.
     */
    private QueryOptionsParserNoSql     m_qop = null;
    /**
     * Per-executor view over the execution context's parameters; it supplies the start time, the
     * Jena-executor switch and the batch settings changed by the slice handler.
     */
    private QueryContextParamsNoSql     m_oqcp = null;
    private boolean           m_bIsNoSqlGraph = false; //the active graph is OracleGraph
    
    // factory for oracle plans
    public static final OpExecutorFactory oracleOpExecFactoryNoSql = new OpExecutorFactory() {
        // Called by ARQ whenever it needs an executor for a context, so each call returns a fresh
        // instance bound to that context.
        @Override
        public OpExecutor create(ExecutionContext execCxt) {
            if( ms_bDebug == true )
            {
                ms_log.debug("create: executed");
            }
            return new OpExecutorNoSql(execCxt);
        }
    }; 
    
    //Constructor
    OpExecutorNoSql (ExecutionContext execCxtIn) {
        super(execCxtIn);
        // Built first because the start-time logic further down reads and writes it, whatever the
        // graph type.
        m_oqcp = new QueryContextParamsNoSql(execCxt.getContext());
        
        if ( ms_bDebug == true )
        {
            ms_log.debug("constructor: verify if graph is OracleGraphNoSql instance");
        }
        // Query hints are parsed only for NoSQL graphs; for other graphs m_qop stays null, and the
        // slice handler checks for that.
        if( execCxt.getActiveGraph() instanceof OracleGraphNoSql)
        {
            if ( ms_bDebug == true ) 
            {
                ms_log.debug("constructor: graph is a OracleGraphNoSql object",
                	          " parse query and get associated hints if not defined");
            }
            // In a newly built instance m_qop is still null here, so for a NoSQL graph the parser
            // is always created and fed the query stored in the context under ARQ's current-query
            // key.
            if( m_qop == null)
            {
                if ( ms_bDebug == true ) 
                {
                    ms_log.debug("constructor: hints not defined, ", 
                                 "create new ContextParameters");
                }
            	m_qop = new QueryOptionsParserNoSql(m_oqcp);
            	m_qop.parseQuery((Query)execCxt.getContext().get(ARQConstants.sysCurrentQuery));
            }
        }
        
        // Set start time into context parameters
        long lStartTime = m_oqcp.getStartTime();
        if ( ms_bDebug == true )
        {
            ms_log.debug("constructor: start time ", Long.toString(lStartTime));
        }
        // A zero start time means no earlier executor on this context has recorded one, so this
        // executor marks itself as the query's entry point and stores the current time; the BGP
        // statistics log later measures elapsed time from this value.
        if (lStartTime == 0) {
            if ( ms_bDebug == true )
            {
                ms_log.debug("constructor: entry point to query ");
            }
            m_oqcp.setStartTime(System.currentTimeMillis());
            lStartTime = m_oqcp.getStartTime();
            if ( ms_bDebug == true )
            {
                ms_log.debug("constructor: start time ", Long.toString(lStartTime));
            }
        }
        if ( ms_bDebug == true )
        {
            ms_log.debug("constructor: verify if graph is a NoSQL graph");
        }
        // Cached flag that every NoSQL-capable handler tests first; it uses the same instanceof
        // check as the hint parsing above, so both agree on the graph type.
        m_bIsNoSqlGraph = (this.execCxt.getActiveGraph() instanceof OracleGraphNoSql);
        
        if ( ms_bDebug == true )
        {
            ms_log.debug("constructor: done");
        }
    }
    
    /**
     * Evaluates a basic graph pattern: single-triple patterns take the triple path, and larger
     * ones are planned against the incoming bindings, executed as a join tree and wrapped for ARQ.
     */
    @Override
    protected QueryIterator execute(OpBGP opBGP, QueryIterator input)
    {
        if ( ms_bDebug == true ) {
            ms_log.debug("execute(OpBGP): opBGP is ", opBGP);
        }
        if( m_bIsNoSqlGraph == false || getUseJenaExecutor() == true)
        {
            if ( ms_bDebug == true ) {
                ms_log.debug("execute(OpBGP): graph is not a NoSQL graph or native ", 
                		     "jena executor required, execute ARQ");
            }
            return super.execute(opBGP, input);
        }
        
        BasicPattern pattern = opBGP.getPattern();
        
        // A one-triple pattern skips the planner and reuses the OpTriple handler, which joins it
        // with the input or runs it directly.
        if( pattern.size() == 1 )
        {
            return execute(new OpTriple(pattern.get(0)), input);
        }
        
        if ( ms_bDebug == true ) {
            ms_log.debug("get the input iterator as a NoSQL query iterator");
        }
        // Null when the input is ARQ's root iterator, which tells the planner there are no earlier
        // bindings to join with.
        QueryIteratorNoSql  prev = getAsNoSqlQueryIterator(input);
        QueryIteratorNoSql  qite = null;        
        
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(OpBGP): get BGP execution plan");
        }
        // The planner receives the converted input so it can place it in the tree; the returned
        // tree is then walked by execute(OpTreeNode).
        OpTreeNode qop = getBGPExecutionPlan(pattern, prev);
        
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(OpBGP): execute BGP execution plan ", qop);
        }
        qite = execute(qop);
       
        if ( ms_bDebug == true )
        {
            // Elapsed time is measured from the query start stored in the context, so it includes
            // all work since the entry-point executor was built, not just this BGP.
            ms_log.debug("[statistics] - BGP " + opBGP+" executed in ", 
        	              System.currentTimeMillis() - m_oqcp.getStartTime() + " ms. ");
        }
        
        return new OutputQueryIteratorNoSql(qite, execCxt,false);
    }
    
    /**
     * Runs for every graph type: the sub-operator is executed first and each filter expression is
     * then stacked on top as its own ARQ filter iterator.
     */
    @Override
    protected QueryIterator execute(OpFilter opFilter,QueryIterator input)
    {
        ExprList   filterExprList = opFilter.getExprs();
        Op         subOpF         = opFilter.getSubOp();
        QueryIterator         currentInput;
    
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(OpFilter): executed with " + opFilter);
            ms_log.debug("execute(OpFilter): base is " + subOpF);
            ms_log.debug("execute(OpFilter): expr is " + filterExprList);
        }
    
        // Execute the sub operator and pass it as the input to the filters
        currentInput = executeOp(subOpF, input);
    
        // The expressions are chained in list order, so for expressions e1 and e2 the result is a
        // filter on e2 around a filter on e1 around the sub-operator, and a binding passes only if
        // every expression holds.
        for (Iterator<Expr> eIter = filterExprList.iterator() ; eIter.hasNext() ;)
        {
          Expr ex = eIter.next();
          currentInput = new QueryIterFilterExpr(currentInput, ex, execCxt);
          if ( ms_bDebug == true )
          {
              ms_log.debug("execute(OpFilter): filter expression is " + ex);
          }
        }
        return currentInput;
    }
    
    /**
     * Executes the sub-operator against the input and then restricts its bindings to the projected
     * variables with ARQ's projection iterator.
     */
    @Override
    protected QueryIterator execute(OpProject opProject,QueryIterator input)
    {
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(OpProject): started with ", opProject);
        }
        // Input to process
        QueryIterator qiInput = executeOp(opProject.getSubOp(), input);
        // perform projection operation
        QueryIterProject lastProject = new QueryIterProject(qiInput, opProject.getVars(), execCxt);
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(OpProject): projected variables are ", opProject.getVars());
        }
        return lastProject;
    }
    
    /**
     * Executes the sub-operator, reduces the batch size and DOP to 1 when the requested window is
     * smaller than the configured batch size, and applies ARQ's slice iterator.
     */
    @Override
    protected QueryIterator execute(OpSlice opSlice, QueryIterator input)
    {
        ms_log.info("execute(OpSlice): started with ", opSlice);
        // Input to process
        QueryIterator qiInput = executeOp(opSlice.getSubOp(), input);
        // Only a positive start counts toward the window; any other start value adds zero to the
        // comparison below.
        int nstart = 0;
        if (opSlice.getStart() > 0)  {
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(OpSlice): start is  ", opSlice.getStart());
            }
            nstart = (int)opSlice.getStart();
        }
        
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(OpSlice): length is  ", opSlice.getLength());
        }
        // For example, with start 5 and length 10 the window is 15; if the batch size read from
        // the context is 100, then 15 < 100 and both settings drop to 1, while a batch size of 10
        // leaves them unchanged.
        if ((nstart+(int)opSlice.getLength()) < QueryContextParamsNoSql.getBatchSize(execCxt.getContext())) {
            ms_log.info("execute(OpSlice): length is smaller than ", 
            		     "OutputQueryIterator bulk size, change bulk size to 1");
            // The parser exists only for NoSQL graphs, so it is updated only when present, while
            // the context parameters are updated in every case.
            if (m_qop != null) {
                m_qop.setBatchSize(1);
                m_qop.setDOP(1);
            }
            m_oqcp.setBatchSize(1);
            m_oqcp.setDOP(1);
        }

        // perform slice operation
        QueryIterSlice querySlice = new QueryIterSlice(qiInput, opSlice.getStart(),
                opSlice.getLength(), execCxt);
        return querySlice;
    }
    
    /**
     * Evaluates one triple pattern, either by joining it against the incoming bindings or by
     * looking it up directly when there are none, and wraps the result for ARQ.
     */
    @Override
    protected QueryIterator execute(OpTriple opTriple, QueryIterator input)
	{
		if ( ms_bDebug == true )
		{
			ms_log.debug("execute(OpTriple): started with ", opTriple);
		}
		if( m_bIsNoSqlGraph == false || getUseJenaExecutor() == true)
		{
			if ( ms_bDebug == true )
			{
				ms_log.debug("execute(OpTriple): graph is not a NoSQL graph or native ", 
						"jena executor required, execute ARQ");
			}
			// The inherited executor has no triple-specific path here, so the triple is handed
			// over as a one-triple BGP.
			return super.execute( opTriple.asBGP(), input);
		}
        
        Triple  pattern = opTriple.getTriple();
        OracleGraphNoSql activeGraph = (OracleGraphNoSql)this.execCxt.getActiveGraph();
        //
        // get input as a NoSQL Query Iterator
        //
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(OpTriple): get input as a QueryIteratorNoSql");
        }
        // Returns null for a root or null input, which selects the direct lookup branch below.
        QueryIteratorNoSql previousQueryIterator = getAsNoSqlQueryIterator(input);
        QueryIteratorNoSql currentQueryIterator = null;

        if(previousQueryIterator != null)
        {
            // The iterator name combines the input's name and the triple with an NLJ marker, which
            // makes the join visible in plan output.
            String iteratorName = "( "+previousQueryIterator.getQueryIteratorName()
                                  + " " + opTriple.getTriple() + " NLJ )";
            int  joinTypeAlgorithm = QueryContextParamsNoSql.getJoinMethod(this.execCxt.getContext());
            boolean useLoopJoinTreshold = false;
            
            // Any join method other than 2 turns on the loop-join threshold; with method 2 the
            // loop join is built without it.
            if ( joinTypeAlgorithm != 2)
            {
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTriple): use loop join treshold");
                }
                useLoopJoinTreshold = true;
            }
            
            // The pattern is rewritten to IDs before the join, and projected variables are passed
            // as null, which leaves the loop join to decide what it outputs.
            currentQueryIterator = 
                executeLoopJoin(previousQueryIterator, 
                                 rewrite(pattern, activeGraph.getGraphNode()),
                                 null, 
                                 iteratorName, 
                                 useLoopJoinTreshold);
        }
        else
        {
            // With no prior bindings the rewritten pattern is looked up directly, projecting the
            // variables found in the original pattern; the original pattern also supplies the
            // iterator's name.
            currentQueryIterator = 
                execute(rewrite(pattern, activeGraph.getGraphNode()),
                		OracleUtilsNoSql.getVariablesFromTriple(pattern),
                                                         pattern);
        }
          
        return new OutputQueryIteratorNoSql(currentQueryIterator, execCxt,false);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    /**
    * executes the query execution plan made from Joins
    * 
    * @param qop
    * the query execution plan
    * @return
    * the query iterator representing the results
    */
    protected QueryIteratorNoSql execute(OpTreeNode qop)
    {
        // Walks the plan tree recursively: a leaf yields a triple lookup or an existing iterator,
        // a node valued "CP" or "HJ" hash joins its two evaluated subtrees, and any other inner
        // node becomes a nested loop join when one child is a triple pattern or a hash join
        // otherwise; any null child result propagates as null.
        QueryIteratorNoSql queryIterator = null;
        
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(OpTreeNode): started");
        }
        if(qop == null)
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(OpTreeNode: node is null, do nothing");
            }
            return null;
        }
            
        // A leaf is handled here only while the Jena-executor switch is off; otherwise control
        // goes to the inner-node branch.
        if( qop.isLeafNode() == true && getUseJenaExecutor() == false)
        {
            if ( ms_bDebug == true )
            {
            ms_log.debug("execute(OpTreeNode): node is a leaf node");
            }
            //
            // look for the value in the leaf node
            //
            if( qop.getValue() == null)
            {
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): node is null, return null");
                }
                return null;
            }

            // A leaf may already hold an iterator, in which case it is returned as is rather than
            // executed again.
            if(qop.getValue() instanceof oracle.rdf.kv.client.jena.QueryIteratorNoSql)
            {
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): leaf node is a query iterator");
                }
                return ((QueryIteratorNoSql)qop.getValue());
            }
            
            //
            // value is a triple pattern
            //
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(OpTreeNode): leaf node is a triple pattern");
            }
            TriplePatternNoSql tpQOP = null;
            tpQOP = ((TriplePatternNoSql)qop.getValue());
            
            // The lookup uses the ID form of the pattern, while the RDF form is passed along only
            // to name the resulting iterator.
            Triple tpl = tpQOP.getQueryPatternAsId();
            Object[] projectedVariables = qop.getVariables(); 
            //
            // execute the pattern
            //
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(OpTreeNode): get triple query iterator");
            }
            queryIterator =  execute(tpl, projectedVariables, tpQOP.getQueryPatternAsRDF());
           
        } 
        else 
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(OpTreeNode): node is not a leaf node");
            }
            // An inner node needs both children; if either is missing the whole subtree yields
            // null, and so does every ancestor that checks for it.
            if (qop.getRightChild() == null || qop.getLeftChild() == null)
            { 
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): left or right children are ", 
                    	          " null, return null");
                }
                return null;
            }       
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(OpTreeNode): get join method from ", 
                	          " configuration to handle loop join threshold");
            }
            // Read once per inner node; only the loop-join branches use it, to decide whether the
            // threshold is applied.
            int  joinTypeAlgorithm = QueryContextParamsNoSql.getJoinMethod(this.execCxt.getContext());
            boolean bLoopJoinTreshold = false;
            //
            // evaluate the current node 
            //
            if( qop.getValue() == "CP")
            {
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): node represents cartesian product");
                    ms_log.debug("execute(OpTreeNode): get left query iterator");
                }
                QueryIteratorNoSql  qiteLeft = execute(qop.getLeftChild());
                
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): get right query iterator");
                }
                QueryIteratorNoSql  qiteRight = execute(qop.getRightChild());
                   
                if( qiteLeft == null || qiteRight == null)
                {
                    if ( ms_bDebug == true )
                    {
                        ms_log.debug("execute(OpTreeNode): left or right query iterators", 
                        	          " are null, return null");
                    }
                    return null;
                }
                   
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): execute CP as HASH join ", qop);
                }
                queryIterator = executeHashJoin(qiteLeft, qiteRight, qop.getVariables(), qop.toString());
            }
            else if(qop.getValue() == "HJ")
            {
                if ( ms_bDebug == true)
                {
                    ms_log.debug("execute(OpTreeNode): node represents hash join");
                    ms_log.debug("execute(OpTreeNode): get left query iterator");
                }
                QueryIteratorNoSql  qiteLeft =  execute(qop.getLeftChild());
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): get right query iterator");
                }
                QueryIteratorNoSql  qiteRight = execute(qop.getRightChild());
                   
                if( qiteLeft == null || qiteRight == null)
                {
                    if ( ms_bDebug == true )
                    {
                          ms_log.debug("execute(OpTreeNode): left or right query iterators", 
                          	    	  " are null, return null");
                    }
                    return null;
                }
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): execute as HASH join ", qop);
                }
                queryIterator = executeHashJoin(qiteLeft, qiteRight, qop.getVariables(), qop.toString());
            }
            else 
            {
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpTreeNode): node represents loop join");
                }
                TriplePatternNoSql rightTPQOP = null;
                TriplePatternNoSql leftTPQOP = null;
                        
                // Each child's value is inspected without executing the child, so a triple-pattern
                // child can be probed per binding instead of being scanned as a whole.
                Object rightChildValue = qop.getRightChild().getValue();
                Object leftChildValue = qop.getLeftChild().getValue();
                        
                        
                // When the right child is a triple pattern, the left subtree is evaluated and
                // drives the loop, and the right pattern's ID form is probed once per left
                // binding.
                if(rightChildValue instanceof oracle.rdf.kv.client.jena.TriplePatternNoSql)
                {
                    if ( ms_bDebug == true )
                    {
                        ms_log.debug("execute(OpTreeNode): right node is a triple pattern");
                    }
                    rightTPQOP = (TriplePatternNoSql)rightChildValue;
                    if ( ms_bDebug == true )
                    {
                        ms_log.debug("execute(OpTreeNode): execute as NESTED LOOP join ", qop);
                        ms_log.debug("execute(OpTreeNode): get left query iterator");
                    }
                    QueryIteratorNoSql qite = execute(qop.getLeftChild());
                    if( qite == null)
                    {
                        if ( ms_bDebug == true )
                        {
                            ms_log.debug("execute(OpTreeNode): left query iterator", 
                            	          " is null, return null");
                        }
                        return null;
                    }
				    if ( joinTypeAlgorithm != 2)
                    {
                        if ( ms_bDebug == true )
                        {
                            ms_log.debug("execute(OpTreeNode): use loop join treshold");
                        }
                        bLoopJoinTreshold = true;
                    }
                    queryIterator = executeLoopJoin(qite, rightTPQOP.getQueryPatternAsId(), 
                    		                        qop.getVariables(), qop.toString(), 
                    		                        bLoopJoinTreshold);
                }
                else if(leftChildValue instanceof TriplePatternNoSql)
                {
                    if ( ms_bDebug == true )
                    {
                        ms_log.debug("execute(OpTreeNode): left node is a triple pattern");
                    }
                    leftTPQOP = (TriplePatternNoSql)leftChildValue;
				    if ( ms_bDebug == true )
				    {
				        ms_log.debug("execute(OpTreeNode): execute as NESTED LOOP join ", qop);
                        ms_log.debug("execute(OpTreeNode): get right query iterator");
                    }
                    QueryIteratorNoSql qite = execute(qop.getRightChild());
                    if( qite == null)
                    {
                    	if ( ms_bDebug == true )
                        {
                            ms_log.debug("execute(OpTreeNode): right query iterator", 
                            	          " is null, return null");
                        }
                        return null;
                    }
				    if ( joinTypeAlgorithm != 2)
                    {
				    	if ( ms_bDebug == true )
                        {
                            ms_log.debug("execute(OpTreeNode): use loop join treshold");
                        }
                        bLoopJoinTreshold = true;
                    }
                    queryIterator = executeLoopJoin(qite, leftTPQOP.getQueryPatternAsId(), 
                    		                        qop.getVariables(), qop.toString(), 
                    		                        bLoopJoinTreshold);
                }
                else 
                {
                    // With no triple-pattern child, both subtrees are evaluated; the right child's
                    // iterator is passed to the hash join as its left input and the left child's
                    // iterator as its right input.
                    QueryIteratorNoSql right = execute(qop.getLeftChild());
                    QueryIteratorNoSql left =  execute(qop.getRightChild());
                    if( left == null || right == null)
                    {
                        return null;
                    }
       
                    if ( ms_bDebug == true )
                    {
                        ms_log.debug("execute(OpTreeNode): execute as HASH join ", qop);
                    }
                    queryIterator =  executeHashJoin(left, right, qop.getVariables(),qop.toString());
                }
            }
        }
        // The final name is always the plan node's text, replacing the name taken from the
        // original triple when a leaf was looked up.
        queryIterator.setQueryIteratorName(qop.toString());
        return queryIterator;
    }
    
    /**
    * Returns the execution plan for the BGP
    * 
    * @param bgp
    * the basic graph pattern to evaluate
    * @param prev
    * the input query iterator, may be null
    * 
    * @return
    * the execution plan
    */
    private OpTreeNode getBGPExecutionPlan(BasicPattern  bgp, QueryIteratorNoSql prev)
    {
        // Plan choice is left entirely to BgpPlanGeneratorNoSql, given the pattern, the execution
        // context and the input iterator, which may be null.
        if ( ms_bDebug == true )
        {
            ms_log.debug("getBGPExecutionPlan: started");
        }
        return BgpPlanGeneratorNoSql.getBestPlan(bgp, execCxt, prev);    
    } 
    
    ///////////////////////////////////////////////////////////////////////
    boolean getUseJenaExecutor(){
        // Read from the context parameters on every call, so it reflects whatever the context
        // holds at that moment.
        return (m_oqcp.getUseJenaExecutor()); 
    }
    
    /**
    * 
    * @param queryIterator
    * original query iterator
    * @return
    * the query iterator wirh type for NoSQL
    */
    private QueryIteratorNoSql getAsNoSqlQueryIterator(QueryIterator queryIterator)
    {
        //
        // check if input is not an instance of QueryIteratorNoSql
        //
        if ( ms_bDebug == true )
        {
            ms_log.debug("getAsNoSqlQueryIterator: started");
        }
        // A null input or ARQ's root iterator has no bindings to join, so the root is closed and
        // null is returned; callers treat null as a signal to run their patterns standalone.
        if(queryIterator == null || queryIterator instanceof QueryIterRoot)
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("getAsNoSqlQueryIterator: iterator is root, retur null");
            }
            if(queryIterator != null)
            {
                queryIterator.close();
            }
            return null;
        }
        else if (queryIterator instanceof QueryIteratorNoSql == false)
        {
            //
            // convert input into a InputQueryIteratorNoSql
            //
            ms_log.debug("getAsNoSqlQueryIterator: input QueryIterator using IDs");
            // An iterator from plain ARQ operators is wrapped so the NoSQL joins can consume its
            // bindings.
            return new InputQueryIteratorNoSql(queryIterator, execCxt);
        }
        else 
        {
            if ( ms_bDebug == true )
            {
            ms_log.debug("getAsNoSqlQueryIterator: input QueryIterator using RDF ",
                          "resources");
            }
            // Any QueryIteratorNoSql reaching here is treated as the output wrapper these handlers
            // return; its setAsId flag is set to true before it is reused as input to a NoSQL
            // operator.
            OutputQueryIteratorNoSql  oqite = (OutputQueryIteratorNoSql)queryIterator;
            oqite.setAsId(true);
            return oqite;
        }
    }
    
    /**
    * executes hash join
    * 
    * @param left
    * @param right
    * @return
    * the hash join query iterator
    */
    protected QueryIteratorNoSql executeHashJoin(QueryIteratorNoSql left,
                QueryIteratorNoSql right, Object[] projectedVariables, String opNodeName)
    {
        // Builds the hash join over two already evaluated inputs; nothing is read until the
        // returned iterator is consumed.
        if ( ms_bDebug == true )
        {
            ms_log.debug("executeHashJoin: started with ", opNodeName);
        }
        // The name is set here and again by execute(OpTreeNode) when called from there; both use
        // the plan node's text.
        QueryIteratorNoSql oqhcit = new HashJoinQueryIteratorNoSql(left, right, projectedVariables, execCxt);
        oqhcit.setQueryIteratorName(opNodeName);
        
        if ( ms_bDebug == true )
        {
            ms_log.debug("executeHashJoin: done");
        }
        return oqhcit;
    }
    
    /**
    * executes loop join
    * 
    * @param input
    * @param tp
    * @return
    * the loop join query iterator
    */
    protected QueryIteratorNoSql executeLoopJoin(QueryIteratorNoSql input,
                Triple tp,
                Object[] projectedVariables, String opNodeName, boolean loopJoinThreshold)
    {
        // Builds a nested loop join that probes the given ID-form triple for each binding from the
        // input; the threshold flag is passed unchanged to the iterator.
        if ( ms_bDebug == true )
        {
        ms_log.debug("executeLoopJoin: started with ", opNodeName);
        }
        QueryIteratorNoSql oqlcit = new LoopJoinQueryIteratorNoSql(input, tp, projectedVariables, 
                                         execCxt, loopJoinThreshold);
        oqlcit.setQueryIteratorName(opNodeName);
        if ( ms_bDebug == true )
        {
            ms_log.debug("executeLoopJoin: done");
        }
        return  oqlcit;
    }

    
    /**
    * executes a single triple pattern
    * 
    * @param p
    * triple pattern
    * @param projectedVariables
    * the projected variables
    * @param originalTP
    * the triple pattern before rewriting
    * @return
    * the query iterator over the results, or null
    */
    private QueryIteratorNoSql execute(Triple p, Object[] projectedVariables, Triple originalTP)
    {
        // A null pattern yields null, which execute(OpTreeNode) passes on to its caller.
        if(p == null)
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(TriplePattern): executed, triple is null");
            }
            return null;
        }
        if ( ms_bDebug == true )
        {
            ms_log.debug("execute(TriplePattern): started ", originalTP);
            ms_log.debug("execute(TriplePattern): get active graph");
        }
        OracleGraphNoSql activeGraph = (OracleGraphNoSql)this.execCxt.getActiveGraph();
        if ( ms_bDebug == true ) {
            ms_log.debug("execute(TriplePattern): execute performFind operation");
        }
        // The pattern must already be in ID form; the graph's performFind result is cast to the
        // NoSQL triple iterator, and a null result means the lookup produced nothing.
        TripleIteratorNoSql triples = (TripleIteratorNoSql)activeGraph.performFind(p,true,this.execCxt);
        
        TripleQueryIteratorNoSql  qi = null;
        
        if(triples != null)
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(TriplePattern): executed, return as a query iterator");
            }
            // The iterator binds the projected variables from the found triples and takes the
            // original RDF pattern's text as its name.
            qi =  new TripleQueryIteratorNoSql(p, triples, projectedVariables, execCxt );
            qi.setQueryIteratorName(originalTP.toString());
            return qi;
        }
        else
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(TriplePattern): done, triple not found");
            }
            return null;
        }
    }
    
    ///////////////////////////////////////////////////////////////////////
    /**
    * rewrite  a triple pattern to convert the nodes to IDs
    * 
    * @param tOriginal
    * triple to rewrite
    * @param currentGraph
    * current graph
    * @return
    * rewritten triple pattern
    */
    private Triple rewrite(Triple tOriginal, Node currentGraph)
    {
        // Leaves variables untouched and replaces each constant with a URI node whose text is the
        // ID returned by RdfResourceNoSql for that node in the given graph, so for a pattern with
        // variable subject and constant predicate and object, only the predicate and object
        // change.
        Node nsub = tOriginal.getSubject();
        Node npred = tOriginal.getPredicate();
        Node nobj = tOriginal.getObject();
    
        if(nsub.isVariable()== false){
            if ( ms_bDebug == true )
            {
                ms_log.debug("rewrite: subject is not a variable, rewrite as IDs");
            }
            nsub = Node.createURI(RdfResourceNoSql.getIdFromNode(nsub, currentGraph));
        }
        if(npred.isVariable()== false) {
            if ( ms_bDebug == true )
            {
                ms_log.debug("rewrite: predicate is not a variable, rewrite as IDs");
            }
            npred = Node.createURI(RdfResourceNoSql.getIdFromNode(npred, currentGraph));
        }
        if(nobj.isVariable()== false) {
            if ( ms_bDebug == true )
            {
                ms_log.debug("rewrite: object is not a variable, rewrite as IDs");
            }
            nobj = Node.createURI(RdfResourceNoSql.getIdFromNode(nobj, currentGraph));
        }	
        if ( ms_bDebug == true )
        {
            ms_log.debug("rewrite: create triple from rewritten elements");
        }
        return Triple.create(nsub, npred, nobj);
          
    }
    
    
    /**
    * executes a left join in the query plan
    * 
    * @param opLeftJoin
    * the operator to handle
    * @return
    * the query iterator representing the results
    */
    @Override
    protected QueryIterator execute( final  OpLeftJoin  opLeftJoin , QueryIterator input )
    {
        // Left joins with no filter expressions use NoSQL outer joins: an outer loop join when the
        // right side is a single triple, an outer hash join otherwise; left joins with filter
        // expressions use ARQ's left join.
        if( m_bIsNoSqlGraph == false || getUseJenaExecutor() == true)
        {
            return super.execute(opLeftJoin, input);
        }
        ExprList filters = opLeftJoin.getExprs();
        
        QueryIterator currentInput = null; 
        
        int  joinTypeAlgorithm = QueryContextParamsNoSql.getJoinMethod(this.execCxt.getContext());
        
        if(filters == null)
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("execute(OpLeftJoin): equal join, use nosql operator");
            }
            Triple triple = null;
            //
            // evaluate the right branch of the tree
            //
            if((Object)opLeftJoin.getRight() instanceof OpTriple){
                triple = ((OpTriple)(Object)opLeftJoin.getRight()).getTriple();
            } 
            else if((Object)opLeftJoin.getRight() instanceof OpBGP){
                if(((OpBGP)(Object)opLeftJoin.getRight()).getPattern().size() == 1) {
                    triple = ((OpBGP)(Object)opLeftJoin.getRight()).getPattern().get(0);
                }
            }
        
            if(triple != null)
            {
                QueryIteratorNoSql qiteLeft = null;
            
                //
                // evaluate the left branch of the tree
                //
                QueryIterator leftInput = executeOp(opLeftJoin.getLeft(), input);
                // The left side is evaluated against the incoming bindings, and may come back null
                // if that yields the root iterator.
                qiteLeft = getAsNoSqlQueryIterator(leftInput);
               
                OracleGraphNoSql graphInternal = 
                (OracleGraphNoSql)this.execCxt.getActiveGraph();
                
                QueryIteratorNoSql oqlcit = null;
                
                // The optional triple is rewritten to IDs with the graph's node, as in the plain
                // triple path, before being probed for each left binding.
                Triple rewrittenTriple = rewrite(triple, graphInternal.getGraphNode());
                
                boolean loopJoinThreshold = false;
                
                if ( joinTypeAlgorithm != 2)
                {
                	if ( ms_bDebug == true )
                    {
                        ms_log.debug("execute(OpLeftJoin): use loop join treshold");
                    }
                    loopJoinThreshold = true;
                }
                
                oqlcit = new OuterLoopJoinQueryIteratorNoSql(qiteLeft,rewrittenTriple,execCxt, loopJoinThreshold);
            
                return new OutputQueryIteratorNoSql(oqlcit, execCxt,false);
            }
            else 
            {
                if ( ms_bDebug == true )
                {
                    ms_log.debug("execute(OpLeftJoin): equal join, use nosql operator");
                }
                
                QueryIterator inputLeftIt = executeOp(opLeftJoin.getLeft(), input);
                // The right side is evaluated from a fresh root iterator, so it does not see the
                // left side's bindings; matching is left to the outer hash join.
                QueryIterator inputRightIt = executeOp(opLeftJoin.getRight(), QueryIterRoot.create(execCxt) );
                
                QueryIteratorNoSql inputLeftNoSql = getAsNoSqlQueryIterator(inputLeftIt);
                QueryIteratorNoSql inputRightNoSql = getAsNoSqlQueryIterator(inputRightIt);
                OuterHashJoinQueryIteratorNoSql hashLeftJoinIt = 
                    new OuterHashJoinQueryIteratorNoSql(inputLeftNoSql, inputRightNoSql, 
                    		                             execCxt);
                return new OutputQueryIteratorNoSql(hashLeftJoinIt, execCxt,false);  
            }
        }
        else 
        {
            QueryIterator rightIt = null;
            //
            // evaluate left branch of the tree
            //
            currentInput = executeOp(opLeftJoin.getLeft(), input);
            // As in the hash case, the right side starts from a fresh root, and the filter
            // expressions are applied by ARQ's left join when pairing right bindings with left
            // ones.
            rightIt = executeOp(opLeftJoin.getRight(), QueryIterRoot.create(execCxt));
            return new QueryIterLeftJoin(currentInput, rightIt, 
                    opLeftJoin.getExprs(), execCxt);
        }
    }
    
    /**
     * Collects the variables of a triple in subject, predicate, object order without removing
     * repeats, so a pattern with the same variable as subject and object yields that variable
     * twice around the predicate.
     */
    protected List<Var> getVariables(Triple tp)
    {
        Var var = null;
        
        List<Var> listVars = new ArrayList<Var>();
        
        if(tp.getSubject().isVariable())
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("getVariablesFromTriple: subject is a variable: ", 
                    tp.getSubject().getName());
            }
            var = Var.alloc(tp.getSubject().getName());
            listVars.add(var);
        }
        if(tp.getPredicate().isVariable())
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("getVariablesFromTriple: predicate is a " +
                            "variable: ", 
                            tp.getPredicate().getName());
            }
            var = Var.alloc(tp.getPredicate().getName());
            listVars.add(var);
        }
        if(tp.getObject().isVariable())
        {
            if ( ms_bDebug == true )
            {
                ms_log.debug("getVariablesFromTriple: object is a variable: ", 
                    tp.getObject().getName());
            }
            var = Var.alloc(tp.getObject().getName());
            listVars.add(var);
        }
        return listVars;
    }
    
    static {
        // Runs at class load, so the debug flag captures the log level at that moment; later level
        // changes do not affect the guarded debug calls.
        ms_log = SimpleLog.getLog(OpExecutorNoSql.class);
        ms_bDebug = ms_log.isDebugEnabled();
    }


}
