/*
 * Runs a user's SPARQL text against either an Oracle NoSQL model or an Oracle Database semantic
 * model and shows the result in a Swing table. Callers get the single shared QueryProperties
 * through getInstance and pass in the target JTable, the connection and model identity, and the
 * query string. A SELECT result is read one solution at a time into a fresh DefaultTableModel
 * whose columns are named after the first solution's variables, and that model is then installed
 * on the table. On the database path, text that mentions delete or insert is instead executed as a
 * SPARQL Update against the model and leaves the table unchanged. Any exception is printed to
 * standard error and shown in a dialog parented on the table, and the query execution and model
 * are closed in every case.
 */
package oracle.spatial.rdf.client.jena.protege;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.update.UpdateAction;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * The private constructor keeps all callers on the one instance from getInstance; the class holds
 * no per-call state, so that instance only groups the two query methods.
 */
public class QueryProperties {
    /**
     * Shared logger; in the code shown it is only used for per-solution debug output in
     * executeNoQuery.
     */
    public static SimpleLog ms_log =SimpleLog.getLog(QueryProperties.class);  
    private static QueryProperties instance;
    
    private QueryProperties() {
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static QueryProperties getInstance() {
        if (instance == null)
            instance = new QueryProperties();
        return instance;
    }

    /**
     * Opens a model named by an IRI on the given NoSQL connection, runs stQuery as a SELECT and
     * replaces the table's model with the rows. The return value is always null, and failures are
     * reported through a dialog rather than thrown.
     */
    public String executeNoQuery(JTable jTableQueryResult,OracleNoSqlConnection noSQLConnection ,String stModelIri,String stQuery)
    {
        // Never assigned after this, so the method's result is null on success and on failure.
        String stReturn=null;
        Model model = null;
        QueryExecution qexec = null;
        try{    
            boolean blnHeaderPopulate=false;
            int intHeaderCount=0;
            ArrayList alHeader = new ArrayList();
            DefaultTableModel tableModel = new DefaultTableModel();

            // execute query
            model = OracleModelNoSql.createInstance(Node.createURI(stModelIri), noSQLConnection);

            // QueryFactory.create throws QueryParseException for malformed text; the catch below
            // shortens that message before showing it.
            Query query = QueryFactory.create(stQuery); 
                qexec = QueryExecutionFactory.create(query, model); 
                     ResultSet results = qexec.execSelect() ;    
                     while ( results.hasNext() ) 
                     {   
                         // The isDebugEnabled guard means qs.toString() is only built when debug
                         // logging is on.
                         QuerySolution qs=results.next();
                         if(ms_log.isDebugEnabled())
                             ms_log.debug("executeNoQuery: qs = " , qs.toString());
                         // Column names come only from the first solution's variables. Every later
                         // row is sized to that count and filled in header order.
                         Iterator iter = qs.varNames();
                         //populate header
                         if (blnHeaderPopulate== false)
                         {
                            // Runs for the first solution only: with variables ?s and ?o it stores
                            // ["s","o"] and sets intHeaderCount to 2.
                            while( iter.hasNext() )
                            {
                                alHeader.add(iter.next().toString());
                                intHeaderCount++;
                            }
                            tableModel.setColumnIdentifiers(alHeader.toArray());
                            // reinitialize iter as it has been exhausted above
                            iter = qs.varNames();
                            blnHeaderPopulate=true;
                         }    
                        //populate data
                        Object rowData[] = new Object[intHeaderCount];
                        // Fills cells in header order by looking each stored variable name up in
                        // the current solution; a variable with no binding in this row gives a
                        // null cell.
                        int intRowCount=0;
                        while( intRowCount < intHeaderCount )
                        {
                            rowData[intRowCount]=qs.get(alHeader.get(intRowCount).toString());
                            intRowCount++;
                        }
                        // A query with no solutions never reaches this, so the table receives an
                        // empty model with no columns.
                        tableModel.addRow(rowData);
                    }
                    // Replaces the table's previous model only after every row has been read, so a
                    // failure part way leaves the old contents on screen.
                    jTableQueryResult.setModel(tableModel);

        }
        catch(Exception e){
            String stError = "";
            // Matches the text that Jena's parse exception produces from toString, which starts
            // with the exception's class name.
            if(e.toString().contains("com.hp.hpl.jena.query.QueryParseException:"))
            {
                // The prefix "com.hp.hpl.jena.query.QueryParseException:" is 42 characters long,
                // so substring(42) drops it and keeps the parser's message, including its leading
                // space.
                stError=e.toString().substring(42);
                System.err.println (stError);
                JOptionPane.showMessageDialog(jTableQueryResult,stError);
            }
            else
            {
                System.err.println (e);
                JOptionPane.showMessageDialog(jTableQueryResult,e);
            }
        }
        finally{
            // qexec is closed before model because it reads from that model; either may still be
            // null if the failure came before it was created.
            if (qexec != null)
                qexec.close();
            if (model != null)
                model.close();
        }
        return stReturn;
    }
    
    /**
     * Opens the Oracle Database semantic model stModelName through oScm, then either applies
     * stQuery as an update or runs it as a SELECT into the table. It always returns null and
     * reports errors in a dialog.
     */
    public String executeQuery(JTable jTableQueryResult,Oracle oScm,String stModelName,String stQuery)
    {
        String stReturn=null;
        Model model = null;
        QueryExecution qexec = null;
        // Text containing delete or insert in any letter case, outside quoted literals and IRIs,
        // is run as a SPARQL Update. Anything else is run as a SELECT.
        String stWords = stQuery.replaceAll("\"[^\"]*\"|'[^']*'|<[^\\s>]*>", "").toLowerCase();
        if ((stWords.contains("delete") == true) ||
            (stWords.contains("insert") == true))
        {
            try
            {
                // On this branch qexec stays null and the model is closed by the inner finally, so
                // an update failure still releases the model before the outer catch reports it.
                model =  ModelOracleSem.createOracleSemModel(oScm, stModelName);
                try {
                    // parseExecute both parses the update text and applies it to the model, so
                    // parse errors and execution errors both reach the outer catch.
                    UpdateAction.parseExecute(stQuery,model);
                } finally {
                    model.close();
                }
            }
            catch(Exception e)
            {     
                String stError = "";
                if(e.toString().contains("com.hp.hpl.jena.query.QueryParseException:"))
                {
                    stError=e.toString().substring(42);
                    System.err.println (stError);
                    JOptionPane.showMessageDialog(jTableQueryResult,stError);
                }
                else
                {
                    System.err.println (e);
                    JOptionPane.showMessageDialog(jTableQueryResult,e);
                }
            }    
        }    
        else
        {    
            try{    
                boolean blnHeaderPopulate=false;
                int intHeaderCount=0;
                ArrayList alHeader = new ArrayList();
                DefaultTableModel tableModel = new DefaultTableModel();
                
                // execute query
                model =  ModelOracleSem.createOracleSemModel(oScm, stModelName);
                // From here to the end of the branch the steps mirror executeNoQuery, differing
                // only in how the model is opened.
                Query query = QueryFactory.create(stQuery) ; 
                qexec = QueryExecutionFactory.create(query, model); 
                     ResultSet results = qexec.execSelect() ;    
                     // The first solution fixes the column names and count, and each later
                     // solution is read by those names in that order.
                     while ( results.hasNext() ) 
                     {   
                        QuerySolution qs=results.next();
                        Iterator iter = qs.varNames();
                        //populate header
                        if (blnHeaderPopulate== false)
                        {
                           while( iter.hasNext() )
                           {
                               alHeader.add(iter.next().toString());
                               intHeaderCount++;
                           }
                           tableModel.setColumnIdentifiers(alHeader.toArray());
                           // reinitialize iter as it has been exhausted above
                           iter = qs.varNames();
                           blnHeaderPopulate=true;
                        }    
                        //populate data
                        Object rowData[] = new Object[intHeaderCount];
                        int intRowCount=0;
                        while( intRowCount < intHeaderCount )
                        {
                            // A name bound in the first solution but not in this one fills the
                            // cell with null.
                            rowData[intRowCount]=qs.get(alHeader.get(intRowCount).toString());
                            intRowCount++;
                        }
                        tableModel.addRow(rowData);
                    }
                    // The table's model is replaced only after the result set is exhausted.
                    jTableQueryResult.setModel(tableModel);
            }
            catch(Exception e){
                    String stError = "";
                    if(e.toString().contains("com.hp.hpl.jena.query.QueryParseException:"))
                    {
                        stError=e.toString().substring(42);
                        System.err.println (stError);
                        JOptionPane.showMessageDialog(jTableQueryResult,stError);
                    }
                    else
                    {
                        System.err.println (e);
                        JOptionPane.showMessageDialog(jTableQueryResult,e);
                    }
            }
            finally{
                // Closed in reverse order of opening, with null checks for failures before either
                // was created.
                if (qexec != null)
                    qexec.close();
                if (model != null)
                    model.close();
            }
        }
        // Both branches fall through here, and stReturn is still null.
        return stReturn;
    }

}
