/*
 * Parses a brace-and-quote configuration text into named sections, read once by the constructor
 * from src/config/<name> on disk or else from the classpath resource /config/<name>. A section
 * starts on a line containing ":::", and the text before that marker is its name. The section runs
 * over the following lines until its braces balance. Quoted strings at the outer brace level
 * become the section's values, and quoted strings inside nested braces form groups tied to the
 * most recent outer value. The three lists are appended together, so one index selects the same
 * section in getName, getData and getContent.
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

public class ConfigLoader {

    private AgnesDebugUtils m_logger                = AgnesDebugUtils.getInstance();
    /**
     * Holds one ArrayList of top-level quoted strings per section.
     */
    private ArrayList            m_arrData              = new ArrayList();
    /**
     * Holds one list per section, with one inner list of nested strings for each top-level value
     * position; a position without a group holds an empty list.
     */
    private ArrayList            m_arrContent                = new ArrayList();
    private ArrayList            m_arrNames                = new ArrayList();
    
    /**
     * Errors are only logged, so a missing or unreadable source leaves an instance with zero
     * elements instead of throwing.
     */
    public ConfigLoader( String szFile )
    {
        String szMethod = "ConfigLoader()";
        try
        {
            m_logger.log(szMethod, "Loading Config File");
            String szLocation = "src/config/"+ szFile;
            File file = new File(szLocation);
            m_logger.log(szMethod, "Config File Location: " + szLocation);
            // A file under src/config, resolved against the working directory, is preferred over
            // the classpath copy.
            if(file.exists())
            {
                loadConfiguration(new FileReader(file));
            }
            else
            {
                m_logger.log(szMethod, "Loading Alternative Location");
                InputStream is = getClass().getResourceAsStream("/config/"+ szFile);
                URL urlLocation = getClass().getResource("/config/"+ szFile);
                // A missing resource makes both lookups null, so toString throws here; the catch
                // logs it and nothing is loaded.
                m_logger.log(szMethod, "Config File Location: " + urlLocation.toString());
                // A stream that reports no available bytes is closed without loading anything.
                if(is.available() > 0)
                {
                    loadConfiguration(is);
                }
                else
                {
                    is.close();
                }
            }
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
    }

    /**
     * Gives the number of parsed sections; valid indexes for the getters run from zero to this
     * value minus one.
     */
    public int getElements()
    {
        return m_arrNames.size();
    }
    
    public String getName(int iPos)
    {
        String szMethod = "getName()";
        try
        {
            int iSize = m_arrNames.size();
            // An index past the end returns null; a negative index makes get throw, which is
            // caught and also returns null.
            if(iPos >= iSize)
            {
                return null;
            }
            return m_arrNames.get(iPos).toString();
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            return null;
        }
    }

    /**
     * Returns the top-level quoted values of a section, or null for an out-of-range index, in the
     * same way as getName.
     */
    public Object[] getData(int iPos)
    {
        String szMethod = "getData()";
        try
        {
            int iSize = m_arrData.size();
            if(iPos >= iSize)
            {
                return null;
            }
            return ((ArrayList)m_arrData.get(iPos)).toArray();
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            return null;
        }
    }

    /**
     * Returns the nested group tied to the top-level value at iData in section iPos. An
     * out-of-range section, or one whose group list is empty, gives an empty array. An iData
     * beyond the padded list throws and also ends in an empty array.
     */
    public Object[] getContent(int iPos, int iData)
    {
        String szMethod = "getContent()";
        try
        {
            int iSize = m_arrContent.size();
            if(iPos >= iSize || ((ArrayList) m_arrContent.get(iPos)).size() <= 0){
                return new Object[]{};

            }
            else
            {
                ArrayList arrTemp = (ArrayList) m_arrContent.get(iPos);
                Object[] arrData =   ((ArrayList)arrTemp.get(iData)).toArray();
                return arrData;

            }
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            return new Object[]{};
        }
    }


    /**
     * Reads with the platform default charset of FileReader; otherwise the parsing is the same as
     * the InputStream overload.
     */
    private void loadConfiguration(FileReader reader)
    {
        String szMethod = "loadConfigurationB()";
        ArrayList arrData = new ArrayList();
        ArrayList arrExtra = new ArrayList();
        String szNames = "";
        try
        {
            BufferedReader br;
            String line;
            br = new BufferedReader(reader);
            line = br.readLine();
            int iPos;
            while(line != null)
            {
                // Lines outside a section that lack ":::" are skipped. Braces on the marker line
                // itself are never scanned, so the opening brace must come on a later line.
                if(line.contains(":::"))
                {
                    iPos = line.indexOf(":::");
                    szNames = line.substring(0,iPos);
                    boolean bContinue = true;
                    boolean bStart;
                    String szData = "";
                    int iOpenBraces = 0;
                    int iData, iExtra;
                    ArrayList objData = new ArrayList();
                    // Each pass reads one more line. bContinue is tested only after the whole line
                    // is scanned, so text after the closing brace on that line is still parsed.
                    while(bContinue)
                    {
                        szData = "";
                        bStart = false;
                        // At end of input readLine returns null and line.length() throws. The
                        // catch then ends loading: sections already stored are kept and the
                        // unfinished one is dropped.
                        line = br.readLine();
                        // Quote state and the pending string reset on each line, so a quoted
                        // string cannot span lines.
                        for(int iCount = 0; iCount < line.length();iCount++)
                        {
                            // Braces inside quotes do not change the depth.
                            if(!bStart && line.charAt(iCount) == '{')
                            {
                                iOpenBraces++;
                            }
                            if(!bStart && line.charAt(iCount) == '}')
                            {
                                // When a nested group closes, arrExtra is padded so the group
                                // lands at index arrData.size()-1, the last top-level value read.
                                // For "a" {"x"} "b" "c" {"z"}, [x] goes to index 0 (a); then one
                                // empty list is added for b and [z] goes to index 2 (c).
                                if(iOpenBraces > 1)
                                {
                                    iData = arrData.size();
                                    iExtra = arrExtra.size();
                                    for(int iArray = (iExtra + 1);iArray < iData;iArray++)
                                    {
                                        arrExtra.add(new ArrayList());
                                    }
                                    arrExtra.add(objData.clone());
                                    objData.clear();
                                }
                                iOpenBraces--;
                                if(iOpenBraces == 0)
                                {
                                    bContinue = false;
                                }
                            }

                            if(line.charAt(iCount) == '"')
                            {
                                bStart = !bStart;
                                // At the closing quote of a non-empty string, depth 1 makes it a
                                // top-level value and deeper levels add it to the current group;
                                // an empty "" is discarded.
                                if(!bStart && szData.length() > 0)
                                {
                                    if(iOpenBraces == 1)
                                    {
                                        arrData.add(szData);
                                    }
                                    else
                                    {
                                        objData.add(szData);
                                    }

                                    szData = "";
                                }
                            }
                            else if(bStart)
                            {
                                szData += line.charAt(iCount);
                            }
                        }
                    }
                    // Pads arrExtra so every top-level value has a group entry, keeping
                    // getContent's iData aligned with getData's positions.
                    iData = arrData.size();
                    iExtra = arrExtra.size();
                    for(int iArray = iExtra;iArray < iData;iArray++)
                    {
                        arrExtra.add(new ArrayList());
                    }
                    // Shallow copies are stored because the working lists are cleared for the next
                    // section.
                    m_arrData.add(arrData.clone());
                    m_arrContent.add(arrExtra.clone());
                    m_arrNames.add(szNames);
                    arrData.clear();
                    arrExtra.clear();
                }
                line = br.readLine();
            }
            br.close();
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
        finally
        {
            // Closing the reader here covers the case where an exception skipped br.close().
            try
            {
                reader.close();
            }
            catch(Exception exClose)
            {
                m_logger.error(szMethod, exClose);
            }
        }
    }

    /**
     * Same parser as the FileReader overload, but it decodes the stream as UTF-8.
     */
    private void loadConfiguration(InputStream is)
    {
        String szMethod = "loadConfigurationB()";
        ArrayList arrData = new ArrayList();
        ArrayList arrExtra = new ArrayList();
        String szNames = "";
        try
        {
            BufferedReader br;
            String line;
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            line = br.readLine();
            int iPos;
            while(line != null)
            {
                if(line.contains(":::"))
                {
                    iPos = line.indexOf(":::");
                    szNames = line.substring(0,iPos);
                    boolean bContinue = true;
                    boolean bStart;
                    String szData = "";
                    int iOpenBraces = 0;
                    int iData, iExtra;
                    ArrayList objData = new ArrayList();
                    while(bContinue)
                    {
                        szData = "";
                        bStart = false;
                        // As in the other overload, a section still open at end of input throws
                        // here and stops loading.
                        line = br.readLine();
                        for(int iCount = 0; iCount < line.length();iCount++)
                        {
                            if(!bStart && line.charAt(iCount) == '{')
                            {
                                iOpenBraces++;
                            }
                            if(!bStart && line.charAt(iCount) == '}')
                            {
                                if(iOpenBraces > 1)
                                {
                                    iData = arrData.size();
                                    iExtra = arrExtra.size();
                                    for(int iArray = (iExtra + 1);iArray < iData;iArray++)
                                    {
                                        arrExtra.add(new ArrayList());
                                    }
                                    // The group is stored at the index of the latest top-level
                                    // value, after the same padding as in the FileReader overload.
                                    arrExtra.add(objData.clone());
                                    objData.clear();
                                }
                                iOpenBraces--;
                                if(iOpenBraces == 0)
                                {
                                    bContinue = false;
                                }
                            }
                            if(line.charAt(iCount) == '"')
                            {
                                bStart = !bStart;
                                if(!bStart && szData.length() > 0)
                                {
                                    if(iOpenBraces == 1)
                                    {
                                        arrData.add(szData);
                                    }
                                    else
                                    {
                                        objData.add(szData);
                                    }

                                    szData = "";
                                }
                            }
                            else if(bStart)
                            {
                                szData += line.charAt(iCount);
                            }
                        }
                    }
                    iData = arrData.size();
                    iExtra = arrExtra.size();
                    for(int iArray = iExtra;iArray < iData;iArray++)
                    {
                        arrExtra.add(new ArrayList());
                    }
                    // Sections are stored in step across the three lists, so their indexes stay
                    // aligned.
                    m_arrData.add(arrData.clone());
                    m_arrContent.add(arrExtra.clone());
                    m_arrNames.add(szNames);
                    arrData.clear();
                    arrExtra.clear();
                }
                line = br.readLine();
            }
            br.close();
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
        finally
        {
            try
            {
                // The stream is closed even when parsing fails, since an exception skips
                // br.close().
                is.close();
            }
            catch(Exception exClose)
            {
                m_logger.error(szMethod, exClose);
            }
        }
    }

}
