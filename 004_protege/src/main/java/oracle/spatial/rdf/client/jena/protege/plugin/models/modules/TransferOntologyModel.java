package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.apache.jena.graph.GraphUtil;
import org.apache.jena.rdf.model.Model;

/**
 * <CODE>TransferOntologyModel</CODE> contains the data and operations of
 * the Transfer Model GUI
 */
public class TransferOntologyModel
{

    /**
     * Debugger
    */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * Name of the model to save values to
    */
    private String m_szRemoteModel = "";

    /**
     * Name of the model to read values from. Both names start empty, which the controller's length
     * check treats as not chosen.
     */
    private String m_szLocalModel = "";

    public TransferOntologyModel()
    {
    }

    /**
     * Returns the name of the remote model (i.e. model to save values to)
     * 
     * @return
     * 
     */
    public String getRemoteModel()
    {
        return m_szRemoteModel;
    }

    /**
     * Returns the name of the local model (i.e. model to read values from)
     * 
     * @return
     */
    public String getLocalModel()
    {
        return m_szLocalModel;
    }

    /**
     * Performs the necessary tasks to migrate the values in the model from one
     * DB to another.
     * 
     * @param connLocal
     * @param connRemote
     * @return
     */
    public boolean migrateModel(ConnectionManager connLocal, ConnectionManager connRemote)
    {
        final String szMethod = "migrateModel()";
        boolean bResult = false;

        Model model = null;
        ModelOracleSem oracleModel = null;
        try
        {
            m_logger.log(szMethod, "Started");
            // A NoSQL connection on either side always ends here with false, before anything is
            // read or written.
            if (connLocal.isNoSQL())
            {
                throw new Exception("NoSQL is being removed.");
            }
            else
            {
                model = RdfUtils.createOracleSemModel(connLocal.getOracleDBC(), m_szLocalModel);
            }
            if (connRemote.isNoSQL())
            {
                throw new Exception("NoSQL is being removed.");
            }
            else
            {
                m_logger.log(szMethod, "Saving Ontology to Oracle");

                // The destination is cleared before the copy, so its earlier contents are lost
                // even when the copy below fails.
                oracleModel = RdfUtils.createOracleSemModel(connRemote.getOracleDBC(), m_szRemoteModel);
                // first clear the model
                oracleModel.getGraph().clearRepository();
                try
                {
                    // A failure to drop the index is only logged, so the copy still runs.
                    oracleModel.getGraph().dropApplicationTableIndex();
                }
                catch (Exception ex)
                {
                    m_logger.error(szMethod, ex);
                }
                try
                {
                    // Copies every triple of the source graph into the destination in one bulk
                    // call.
                    oracleModel.getGraph().getBulkUpdateHandler()
                            .addInBulk(GraphUtil.findAll(model.getGraph()), null);

                }
                finally
                {
                    try
                    {
                        // Runs in finally, so the index is rebuilt whether or not the bulk add
                        // threw. An exception from the add still reaches the outer catch and
                        // yields false.
                        oracleModel.getGraph().rebuildApplicationTableIndex(4);
                    }
                    catch (Exception ex)
                    {
                        m_logger.error(szMethod, ex);
                    }

                }

            }

            // Reached only when no step above threw.
            bResult = true;
        }
        catch (Exception ex)
        {
            m_logger.warn(szMethod, ex);
            bResult = false;
        }
        finally
        {
            try
            {
                if (oracleModel != null)
                    oracleModel.close();
            }
            catch (Exception ex)
            {
                m_logger.error(szMethod, ex);
            }
            try
            {
                if (model != null)
                    model.close();
            }
            catch (Exception ex)
            {
                m_logger.error(szMethod, ex);
            }
            m_logger.log(szMethod, "Finished");
        }

        return bResult;
    }

    /**
     * Let's choose a new name for the remote model to save values to
     * 
     * @return True if successful, False otherwise
    */
    public boolean chooseNewName()
    {
        final String szMethod = "chooseNewName()";
        boolean bResult = false;
        try
        {
            m_logger.log(szMethod, "Started");
            // Model Name
            String szName = JOptionPane.showInputDialog("Choose new name to migrate model", "MYMODEL");
            // Null means the user cancelled. Names of three characters or fewer are rejected, so
            // "ABC" fails and "ABCD" succeeds. The name is not checked against existing models.
            if (szName != null && szName.length() > 3)
            {
                bResult = true;
                m_szRemoteModel = szName;
                m_logger.log(szMethod, "New Model Name: " + m_szRemoteModel);
            }
        }
        catch (Exception ex)
        {
            m_logger.warn(szMethod, ex);
            bResult = false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
        }
        return bResult;
    }

    /**
     * Let's choose a remote model to save values to
     * 
     * @param conn
     *            Database Connection
     * @return True if successful, False otherwise
     */
    public boolean chooseModelRemote(ConnectionManager conn, Component parent)
    {
        final String szMethod = "chooseModelRemote()";
        boolean bResult = false;
        try
        {
            m_logger.log(szMethod, "Started");
            // For NoSQL connections no dialog is shown and false is returned.
            if (! conn.isNoSQL())
            {
                bResult = selectSemModel(parent, "Choose model to load values", false, conn.getOracleDBC());
            }
        }
        catch (Exception ex)
        {
            m_logger.warn(szMethod, ex);
            bResult = false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
        }
        return bResult;
    }

    /**
     * Let's choose a local model to read values from
     * 
     * @param conn
     *            Database Connection
     * @return True if successful, False otherwise
    */
    public boolean chooseModelLocal(ConnectionManager conn, Component parent)
    {
        final String szMethod = "chooseModelLocal()";
        boolean bResult = false;
        try
        {
            m_logger.log(szMethod, "Started");
            if (! conn.isNoSQL())
            {
                bResult = selectSemModel(parent, "Choose model to save values", true, conn.getOracleDBC());
            }
        }
        catch (Exception ex)
        {
            m_logger.warn(szMethod, ex);
            bResult = false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
        }
        return bResult;
    }

    /**
     * Opens the model selection dialog, so that user can
     * select a model from a list
     * 
     * @param parent
     *            to attach Input Dialog
     * @param szSelectText
     *            message shown in the dialog
     * @param bLocal
     *            for the selected Model.
     * @param oracle
     *            Database Connection
     * @return True if assignment was completed successfully, false otherwise
    */
    private boolean selectSemModel(Component parent, String szSelectText, boolean bLocal, Oracle oracle)
    {
        final String szMethod = "selectSemModel()";
        m_logger.log(szMethod, "Started");
        try
        {
            List<String> data = OracleUtils.getAllReadableModels(oracle);
            // JOptionPane takes the choices as an array, so the list is copied first.
            Object[] models = new Object[data.size()];
            for (int count = 0; count < data.size(); count++)
            {
                models[count] = data.get(count);
            }
            // An empty list returns false before models[0] would be read out of bounds.
            if (data.size() < 1)
                return false;

            // Given a list of choices, the dialog returns the selected entry, or null if the user
            // cancels.
            String szModelName = (String) JOptionPane.showInputDialog(parent, szSelectText, "Models",
                    JOptionPane.PLAIN_MESSAGE, null, models, models[0]);

            if (szModelName == null)
                return false;

            // True fills the source (local) name, false the destination (remote) name.
            if (bLocal)
                m_szLocalModel = szModelName;
            else
                m_szRemoteModel = szModelName;

            m_logger.log(szMethod, "Model changed to: " + szModelName);
        }
        catch (Exception ex)
        {

            m_logger.error(szMethod, ex);
            // Any failure, including listing the models, leaves both stored names unchanged.
            return false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
        }
        return true;
    }
}
