/*
 * Watches a catalog manager for changes in how many catalogs it holds and, when the count changes,
 * picks a catalog file and reloads it into the model manager's own catalog manager. The thread
 * loop in run calls checkCatalog every 500 ms. checkCatalog calls setCatalogFile to choose the
 * file, then runs reload, clear and reload again. State is shared through m_XMLCatalog,
 * m_iCatalogElements and m_listCatalogs. stopListener, called from another thread, ends the loop.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.model.library.OntologyCatalogManager;

/**
 * CatalogListener
 * ------------------------------------------------
 * Tracks what files are loaded to the catalog.
 * When the number of loaded catalogs changes, it picks the new catalog file
 * and reloads it.
 */
@SuppressWarnings("nls")
public class CatalogListener extends Thread
{
  private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

  /**
   * Only this manager is polled for the catalog count; reloading and clearing go through the model
   * manager's catalog manager instead.
   */
  private final OntologyCatalogManager m_catalog;
  /**
   * Count stored at the last handled change. Because it starts at 0, the first poll that finds any
   * catalog triggers a reload.
   */
  private int m_iCatalogElements = 0;
  /**
   * Volatile so that a call to stopListener from another thread is seen by the loop in run.
   */
  private volatile boolean m_bContinue = true;
  /**
   * Stays null until setCatalogFile finds a catalog, and keeps its last value when the count drops
   * to zero.
   */
  private File m_XMLCatalog = null;
  private final OWLModelManager m_OWLModelManager;
  /**
   * Holds the absolute paths of catalogs already picked, so that with several catalogs the one not
   * seen before is chosen.
   */
  private List<String> m_listCatalogs;

  public CatalogListener(OntologyCatalogManager catalog, OWLModelManager manager)
    {
      m_catalog = catalog;
      m_OWLModelManager = manager;
      m_listCatalogs = new ArrayList<String>();
    }

  public File getCatalog()
    {
      return m_XMLCatalog;
    }

  public void stopListener()
    {
      // Only sets the flag, so the loop ends after its current check and sleep of up to 500 ms;
      // the thread is not interrupted.
      m_bContinue = false;
    }

  public void clearCatalog()
    {
      String szMethod = "clearCatalog()";
      m_logger.log(szMethod, "Started");

      try
        {
          // Empties the local catalog list so that the next reloadCatalog rebuilds it; any failure
          // is only logged.
          this.m_OWLModelManager.getOntologyCatalogManager().getLocalCatalogs()
              .clear();
          m_logger
              .log(szMethod, "Clear Mapping of Catalogs to Files");
        }
      catch (Exception ex)
        {
          m_logger
              .log(szMethod, "Could not clear mapping");
        }

      m_logger.log(szMethod, "Finished");
    }

  /*
   * Reloads Catalog file
   */
  public void reloadCatalog()
    {
      String szMethod = "reloadCatalog()";
      m_logger.log(szMethod, "Started");

      try
        {
          // Does nothing until a catalog has been chosen and the model manager exposes a catalog
          // manager.
          if (getCatalog() != null && this.m_OWLModelManager != null
              && this.m_OWLModelManager.getOntologyCatalogManager() != null)
            {
              m_logger
                  .log(szMethod,
                      "Reloading Catalog for Remote ModelManager");
              if (getCatalog().exists() && getCatalog().canRead())
                {
                  // Valid Catalog
                  if (getCatalog().isFile() &&
                      getCatalog().getParentFile() != null)
                    {
                      m_logger
                          .log(szMethod,
                              "Catalog Location is a Catalog File");
                      m_logger
                          .log(szMethod,
                              "Loading Catalog from Location: " +
                                  getCatalog().getParent());
                      m_logger
                          .log(szMethod, "Reloading Catalog");
                      // A catalog file is not reloaded itself; reloadFolder is given the directory
                      // that contains it.
                      this.m_OWLModelManager.getOntologyCatalogManager()
                          .reloadFolder(getCatalog().getParentFile());
                    }
                  else
                    {
                      m_logger
                          .log(szMethod,
                              "Catalog Location is a Directory");
                      m_logger
                          .log(szMethod,
                              "Loading Catalog from Location: " +
                                  getCatalog().getAbsolutePath());
                      // The directory is added before it is reloaded, so a folder the manager does
                      // not yet know is registered first.
                      this.m_OWLModelManager.getOntologyCatalogManager()
                          .addFolder(getCatalog().getAbsoluteFile());
                      m_logger
                          .log(szMethod, "Reloading Catalog");
                      this.m_OWLModelManager.getOntologyCatalogManager()
                          .reloadFolder(getCatalog().getAbsoluteFile());
                    } // else
                } // if Valid Catalog
            }
        }
      catch (Exception ex)
        {
          m_logger.warn(szMethod, ex);
        }

      m_logger.log(szMethod, "Finished");
    }

  /*
   * Loads File from the Global Catalog File
   */
  private void setCatalogFile()
    {
      String szMethod = "setCatalogFile()";
      m_logger.log(szMethod, "Started");

      File tempXML = null;

      try
        {
          // Counted by copying the catalogs into an array; the same count is read again by each
          // index used below.
          int iSize = this.m_catalog.getAllCatalogs().toArray().length;

          m_logger.log(szMethod, "All Catalogs loaded: " +
              iSize);

          // With exactly one catalog it is taken directly and its path is added to the list of
          // seen catalogs.
          if (iSize == 1)
            {
              tempXML =
                  OntologyCatalogManager.getCatalogFile(this.m_catalog.getAllCatalogs()
                      .get(0));
              m_listCatalogs.add(tempXML.getAbsolutePath());
              m_logger
                  .log(szMethod, "Global Catalog File: " +
                      tempXML.getAbsolutePath());
              if (tempXML != null)
                {
                  m_XMLCatalog = tempXML;
                }
            }
          else if (iSize > 1)
            {
              // With several catalogs, the first one whose path is not in the list is chosen.
              // Setting iCount to iSize ends the loop, and the list is reset to hold only that
              // path. For example, with list [a] and catalogs a and b, b is picked and the list
              // becomes [b].
              for (int iCount = 0; iCount < iSize; iCount++)
                {
                  try
                    {
                      tempXML =
                          OntologyCatalogManager.getCatalogFile(this.m_catalog.getAllCatalogs()
                              .get(iCount));
                      if (!m_listCatalogs.contains(tempXML.getAbsolutePath()))
                        {
                          m_logger
                              .log(szMethod, "Global Catalog File: " +
                                  tempXML.getAbsolutePath());
                          if (tempXML != null)
                            {
                              m_XMLCatalog = tempXML;
                              iCount = iSize; // ends the loop
                              m_listCatalogs.clear();
                              m_listCatalogs.add(tempXML.getAbsolutePath());
                            }
                        }
                    }
                  catch (Exception ex)
                    {
                      // A failure on one catalog is logged, and the loop goes on to the next
                      // index.
                      m_logger.warn(szMethod, ex);
                    }
                }
            }
        }
      catch (Exception ex)
        {
          m_logger.warn(szMethod, ex);
        }

      m_logger.log(szMethod, "Finished");
    }

  private void checkCatalog()
    {
      String szMethod = "checkCatalog()";
      try
        {
          int iSize = m_catalog.getAllCatalogs().toArray().length;
          // Any difference counts as a change, whether catalogs were added or removed.
          if (iSize != m_iCatalogElements)
            {
              m_logger.log(szMethod, "Catalog Changed");
              m_iCatalogElements = iSize;
              // Chooses the file, reloads it, clears the local catalogs, and then reloads again,
              // so that after the clear the local catalogs are rebuilt from the chosen catalog.
              setCatalogFile();
              reloadCatalog();
              clearCatalog();
              reloadCatalog();
              // Counted again because the reloads can change the number of catalogs. Storing this
              // count keeps the change they cause from triggering another pass on the next poll.
              iSize = m_catalog.getAllCatalogs().toArray().length;
              m_iCatalogElements = iSize;
            }
        }
      catch (Exception ex)
        {
          m_logger
              .error(szMethod, ex);
        }
    }

  @Override
  public void run()
    {
      String szMethod = "run()";
      m_logger.log(szMethod, "Started");

      // Counts failed sleeps, such as interrupts; the 21st failure stops the loop.
      int iErrors = 0;
      while (m_bContinue)
        {
          checkCatalog();

          try
            {
              sleep(500L);
            }
          catch (Exception ex)
            {
              m_logger
                  .error(szMethod, ex);
              iErrors++;
              if (iErrors > 20)
                {
                  m_bContinue = false;
                }
            }
        } // while

      m_logger
          .log(szMethod, "Finished");
    } // run

}
