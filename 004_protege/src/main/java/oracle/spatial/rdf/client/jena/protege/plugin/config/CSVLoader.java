/*
 * Reads a comma-separated table once, at construction, and hands it out as a two-dimensional
 * array. loadFile picks one source in a fixed order: a file that NyxConfigManager returns for the
 * name, then src/config/<name> on disk, then the classpath resource /config/<name>. A source from
 * either of the last two is passed to createConfigFile after it has been read. Both loadCSV
 * overloads split lines with processLine and replace m_arrData only after a complete read, and
 * getValues copies those rows into a rectangular array.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.NyxConfigManager;

public class CSVLoader {

    private AgnesDebugUtils m_logger                = AgnesDebugUtils.getInstance();
    /**
     * Holds one Object[] of String cells per parsed line, and stays an empty list if no source is
     * read to the end.
     */
    private ArrayList<Object[]>  m_arrData              = new ArrayList<Object[]>();
    private NyxConfigManager        m_confManager               = null;

    /**
     * Loading happens only here, so reading the file again needs a new instance; load errors are
     * only logged.
     */
    public CSVLoader(String szFile )
    {
        m_confManager = new NyxConfigManager();
        loadFile(szFile);
    }

    public Object[][] getValues()
    {
        String szMethod = "getValues()";
        Object[][] arrResults = null;
        try
        {
            m_logger.log(szMethod, "Started");
            // The column count comes from the first row. With no rows, get(0) throws and the catch
            // returns a 0x0 array. A later row longer than the first also ends in 0x0, while a
            // shorter row leaves nulls in its trailing cells.
            arrResults = new Object[m_arrData.size()][m_arrData.get(0).length];
            Object[] line;
            for(int iCount = 0; iCount < m_arrData.size();iCount++)
            {
                line = m_arrData.get(iCount).clone();
                for(int iLoop = 0; iLoop < line.length; iLoop++)
                {
                    arrResults[iCount][iLoop] = line[iLoop];
                }
            }
            
        }
        catch(Exception ex)
        {
            m_logger.warn(szMethod, ex);
            arrResults = new Object[0][0];
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
        }
        return arrResults;
    }

    private boolean loadFile(String szFile)
    {
        String szMethod = "loadFile()";
        try
        {
            m_logger.log(szMethod, "Started");
            m_logger.log(szMethod, "Loading CSV File");
            String szLocation = "src/config/"+ szFile;
            File file = new File(szLocation);
            m_logger.log(szMethod, "Config File Location: " + szLocation);

            // A file returned by the config manager takes precedence over both bundled locations.
            File nyxFile = m_confManager.getConfigFile(szFile);
            if(nyxFile != null)
            {
                loadCSV(new FileReader(nyxFile));
            }
            else
            {
                if(file.exists())
                {
                    loadCSV(new FileReader(file));
                    // The src/config file is handed to the config manager only after it has been
                    // parsed.
                    m_confManager.createConfigFile(szFile, file);
                }
                else
                {
                    m_logger.log(szMethod, "Loading Alternative Location");
                    // getResourceAsStream and getResource give null for a missing resource, so the
                    // toString below throws; the catch logs it and returns false with no rows
                    // loaded.
                    InputStream is = getClass().getResourceAsStream("/config/"+ szFile);
                    URL urlLocation = getClass().getResource("/config/"+ szFile);
                    m_logger.log(szMethod, "Config File Location: " + urlLocation.toString());

                    if(is.available() > 0)
                    {
                        loadCSV(is);
                        is = getClass().getResourceAsStream("/config/"+ szFile);
                        // loadCSV closes the first stream through its BufferedReader, so a fresh
                        // stream of the same resource was opened just above for the config
                        // manager.
                        m_confManager.createConfigFile(szFile, is);
                    }
                    else
                    {
                        is.close();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            return false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
        }
        return true;
    }

    /**
     * FileReader decodes with the platform default charset. Rows for which processLine gives an
     * empty array, such as lines without a comma, are dropped.
     */
    private void loadCSV(FileReader reader)
    {
        String szMethod = "loadCSV()";

        ArrayList<Object[]> arrData = new ArrayList<Object[]>();

        try
        {
            m_logger.log("loadCSV()", "Started");
            BufferedReader br;
            String line;
            br = new BufferedReader(reader);
            line = br.readLine();
            Object[] objResult;

            while(line != null)
            {
                objResult = processLine(line);
                if(objResult != null && objResult.length > 0)
                    arrData.add(objResult);
                line = br.readLine();
            }
            // Assigned only after the last line, so an I/O error partway through keeps the
            // previous rows.
            m_arrData = arrData;
            br.close();
        }
        catch(Exception ex)
        {
            m_logger.error("loadCSV()", ex);
        }
        finally
        {
            m_logger.log("loadCSV()", "Finished");
        }
    }

    /**
     * Reads the stream as UTF-8. Unlike the FileReader overload, every line is kept, so a line
     * with no comma becomes an empty row.
     */
    private void loadCSV(InputStream is)
    {
        String szMethod = "loadCSV()";

        ArrayList<Object[]> arrData = new ArrayList<Object[]>();

        try
        {
            m_logger.log("loadCSV()", "Started");
            BufferedReader br;
            String line;
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            line = br.readLine();

            while(line != null)
            {
                arrData.add(processLine(line));
                line = br.readLine();
            }
            m_arrData = arrData;
            br.close();
        }
        catch(Exception ex)
        {
            m_logger.error("loadCSV()", ex);
        }
        finally
        {
            m_logger.log("loadCSV()", "Finished");
        }
    }

    /**
     * Splits on every comma, with no quoting or trimming. For example, "a,b,,c" gives [a, b, "",
     * c] and "a,b," gives [a, b, ""]. A line with no comma gives an empty array, because the last
     * piece is added only once a comma has been found.
     */
    private Object[] processLine(String szLine)
    {
        String szMethod = "processLine()";
        ArrayList<String> arrValues = new ArrayList<String>();
        String szTemp = szLine;

        int iPos;

        Object[] results;
        try
        {
            iPos = szTemp.indexOf(',');
            while(iPos >= 0)
            {
                arrValues.add(szTemp.substring(0, iPos));
                szTemp = szTemp.substring(iPos+1);
                iPos = szTemp.indexOf(',');
                if(iPos < 0)
                {
                    arrValues.add(szTemp);
                }
            }

            results = arrValues.toArray().clone();
        }
        catch(Exception ex)
        {
            m_logger.warn(szMethod, ex);
            results  = new Object[0];
        }

        return results;
    }

    /**
     * Joins m_arrData back into text. Every cell, including the last of its row, is followed by a
     * comma, and rows are separated by newlines with none after the final row. For example, rows
     * [a,b] and [c] give "a,b,\nc,"; on an exception the result is null.
     */
    private String getCSV()
    {
        String szMethod = "getCSV()";
        String szResults = "";
        try
        {
            m_logger.log("getCSV()", "Started");
            Object[] line;
            for(int iCount = 0; iCount < m_arrData.size();iCount++)
            {
                line = m_arrData.get(iCount).clone();
                for(int iLoop = 0; iLoop < line.length; iLoop++)
                {
                    szResults += line[iLoop] + ",";
                }

                if((iCount + 1) < m_arrData.size())
                {
                    szResults += "\n";
                }
            }
        }
        catch(Exception ex)
        {
            m_logger.warn("getCSV()", ex);
            szResults = null;
        }
        finally
        {
            m_logger.log("getCSV()", "Finished");
        }
        return szResults;
    }

}
