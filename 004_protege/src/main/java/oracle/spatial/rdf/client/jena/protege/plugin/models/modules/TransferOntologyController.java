/*
 * Builds the transfer dialog, wires its buttons to handlers and places it on screen, keeping
 * separate ConnectionManager objects for the source and destination databases. The model-choice
 * handlers connect on demand, then ask TransferOntologyModel to store a model name and copy it
 * into the view's text fields. OK starts the copy on a SwingWorker only when both sides are
 * connected and both names are set. The worker shows a busy cursor and loader while it runs, then
 * restores them, reports the outcome and closes the dialog on success.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * <PRE>
 * <CODE>TransferOntologyController</CODE> Controller in charge of coordinating
 * the TransferOntology Model and View as well as responding to user input.
 * </PRE>
 */
public class TransferOntologyController
{

    /**
     * Main Model
     */
    private TransferOntologyModel m_model;

    /**
     * Main View
     */
    private TransferOntologyView m_view;

    /**
     * Debugger
     */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * Workspace
     */
    private OWLWorkspace m_workspace;

    /**
     * DB Manager Input
     */
    private ConnectionManager m_connManagerInput;

    /**
     * DB Manager Output
     */
    private ConnectionManager m_connManagerOutput;

    /**
     * Loader Image
     */
    private AnimationManager m_loader = new AnimationManager("black_loader.gif");

    /**
     * TransferOntologyController Class Constructor
     * 
     * @param workspace
    */
    public TransferOntologyController(OWLWorkspace workspace)
    {
        m_workspace = workspace;
        m_connManagerInput = new ConnectionManager(null);
        m_connManagerOutput = new ConnectionManager(null);
        m_model = new TransferOntologyModel();
        m_view = new TransferOntologyView(m_workspace);

        // Listeners must be attached before setVisible below: the view builds an application-modal
        // dialog, so setVisible(true) blocks until the dialog is disposed, and nothing after it
        // would run in time.
        addListeners();

        // Gets the dimension of the Screen
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        int WWith = m_view.getMainGUI().getSize().width;
        int WHeigth = m_view.getMainGUI().getSize().height;

        int x = (dim.width - WWith) / 2;
        // x centres the dialog horizontally; y lifts it above centre by a sixth of the free
        // height. For example, a 1920x1080 screen and a 460x100 dialog give x = (1920-460)/2 = 730
        // and y = 980/2 - 980/6 = 490 - 163 = 327.
        int y = (((dim.height - WHeigth) / 2) - (dim.height - WHeigth) / 6);
        m_view.getMainGUI().setLocation(x, y);

        // For a modal dialog this call returns only after the dialog is disposed, by Cancel, a
        // successful migration or the window's close box.
        m_view.getMainGUI().setVisible(true);
    }

    /**
     * Adds the necessary listeners to the components of the GUI.
     */
    void addListeners()
    {
        final String szMethod = "addListeners()";
        m_logger.log(szMethod, "Started");
        m_view.addListenerCancel(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        m_logger.log(szMethod, "Add listener close");
        m_view.addListenerOK(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                migrateModel();
            }
        });
        m_logger.log(szMethod, "Add listener migrate");
        m_view.addListenerRemoteDB(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chooseSourceDatabase();
            }
        });
        m_logger.log(szMethod, "Add listener remote DB");
        m_view.addListenerLocalDB(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chooseDestinationDatabase();
            }
        });
        m_logger.log(szMethod, "Add listener local DB");
        m_view.addListenerRemoteModel(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chooseSourceModel();

            }
        });
        m_logger.log(szMethod, "Add listener remote Model");
        m_view.addListenerLocalModel(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chooseDestinationModel();
            }

        });
        m_logger.log(szMethod, "Add listener local Model");

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Performs the necessary tasks when the source DB button has been clicked.
     */
    private void chooseSourceDatabase()
    {
        m_connManagerInput.changeConnection(false);
    }

    /**
     * Performs the necessary tasks when the destination DB button has been
     * clicked.
     */
    private void chooseDestinationDatabase()
    {
        m_connManagerOutput.changeConnection(false);
    }

    /**
     * Performs the necessary tasks when the source button has been clicked.
     */
    private void chooseSourceModel()
    {
        // Tries to connect first if needed. The second check skips model selection when the
        // connection is still absent after that attempt.
        if (! m_connManagerInput.isConnected())
            m_connManagerInput.changeConnection(false);
        if (m_connManagerInput.isConnected()) // verify again
        {
            // The source name is stored as the model's "local" name and shown in the view's
            // "remote" text field. migrateModel reads from getLocalModel, so this mapping must
            // stay consistent.
            if (m_model.chooseModelLocal(m_connManagerInput, m_view.getMainGUI()))
                m_view.getRemoteText().setText(m_model.getLocalModel());
        }

    }

    /**
     * Performs the necessary tasks when the destination button has been clicked
     * to choose a new destination model.
     */
    private void chooseDestinationModel()
    {
        if (! m_connManagerOutput.isConnected())
            m_connManagerOutput.changeConnection(false);
        if (m_connManagerOutput.isConnected()) // verify again
        {
            // Custom button text
            Object[] objOptions =
            { "Create new model", "Replace existing model" };
            // Returns the index of the chosen button: 0 ("Create new model") equals YES_OPTION and
            // 1 ("Replace existing model") equals NO_OPTION. Closing the dialog returns
            // CLOSED_OPTION (-1), which matches neither branch and leaves the destination
            // unchanged.
            int saveOption = JOptionPane.showOptionDialog(m_view.getMainGUI(), "Choose how to save the model to migrate",
                    "Save As...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, objOptions,
                    objOptions[0]);
            if (saveOption == JOptionPane.YES_OPTION)
            {
                // chooseNewName accepts only names longer than three characters. The destination
                // is stored as the model's "remote" name and shown in the "local" text field.
                if (m_model.chooseNewName())
                    m_view.getLocalText().setText(m_model.getRemoteModel());
            }
            else if (saveOption == JOptionPane.NO_OPTION)
            {
                if (m_model.chooseModelRemote(m_connManagerOutput, m_view.getMainGUI()))
                    m_view.getLocalText().setText(m_model.getRemoteModel());
            }
        }
    }

    /**
     * Performs the necessary tasks to migrate the values in the model from one
     * DB to another.
     */
    private void migrateModel()
    {
        // Both names start as "", so OK does nothing until a source and a destination have been
        // chosen on connected databases. A two-character name such as "AB" is also rejected
        // without a message.
        if (m_connManagerInput.isConnected() && m_connManagerOutput.isConnected()
                && m_model.getLocalModel().length() > 2 && m_model.getRemoteModel().length() > 2)
        {
            final SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>()
            {
                @Override
                protected Boolean doInBackground() throws Exception
                {
                    // The value 10 is ignored. Publishing only makes Swing call process on the
                    // event thread, where the cursor and loader may be changed.
                    publish(10);
                    // Runs off the event thread, so the dialog stays responsive while triples are
                    // read from the source and bulk-loaded into the cleared destination.
                    boolean bResult = m_model.migrateModel(m_connManagerInput, m_connManagerOutput);
                    // Delays done(), and with it the loader's removal and the result message, by
                    // 500 ms after the copy ends.
                    waitFor(500);
                    return bResult;
                }

                @Override
                protected void process(List<Integer> chunks)
                {
                    setBusyCursor(m_view.getMainGUI(), "Migrating Model");
                }

                @Override
                protected void done()
                {
                    setNormalCursor(m_view.getMainGUI());
                    boolean bResult = false;
                    try
                    {
                        // get() rethrows any exception from doInBackground, wrapped. It is caught
                        // here so bResult stays false and the failure message is shown.
                        // migrateModel also returns false for its own caught failures.
                        bResult = get();
                    }
                    catch (Exception ex)
                    {
                        m_logger.warn("MigrateModel()", ex);
                    }
                    if (bResult)
                    {
                        JOptionPane.showMessageDialog(m_view.getMainGUI(), "Model migrated successfully.");
                        // The dialog is closed only on success. After a failure it stays open,
                        // with its selections intact, so OK can be pressed again.
                        m_view.getMainGUI().dispose();
                    }
                    else
                        JOptionPane.showMessageDialog(m_view.getMainGUI(),
                                "An error prevented the model from being migrated");
                }

            };
            worker.execute();
        }
    }

    /**
     * Closes the Transfer Model GUI
     */
    private void close()
    {
        m_view.getMainGUI().dispose();
    }

    /**
     * Waits for the given amount of milliseconds
     */
    private void waitFor(int iMillis)
    {
        final String szMethod = "waitFor()";
        try
        {
            // If the sleep is interrupted, the exception is only logged and the worker goes on to
            // return its result.
            Thread.sleep(iMillis);
        }
        catch (Exception ex)
        {
            m_logger.log(szMethod, "No Wait allowed");
        }
    }

    /**
     * Used to set the Mouse Cursor to Busy
     */
    private void setBusyCursor(Component component, String szTextLoader)
    {
        final String szMethod = "setBusyCursor()";
        try
        {
            m_logger.log(szMethod, "Cursor set to Busy");
            component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // The loader shown here is closed later by setNormalCursor through getDisplayLoader(),
            // so these two methods are meant to be called as a pair.
            m_loader.displayLoader(szTextLoader, component);
        }
        catch (Exception ex)
        {
            // Any failure while showing the busy state is logged and swallowed, so the migration
            // keeps running.
            m_logger.error(szMethod, ex);
        }
    }

    /**
     * Returns the mouse cursor to normal
     */
    private void setNormalCursor(Component component)
    {
        final String szMethod = "addTableSorter()";
        try
        {
            m_logger.log(szMethod, "Cursor set to normal");
            component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // Disposing the loader window removes the animation opened by setBusyCursor. Errors
            // here are logged so that done() can still show the result message.
            m_loader.getDisplayLoader().dispose();
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
    }
}
