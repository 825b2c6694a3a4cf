/*
 * Holds process-wide key/value settings for the RDF client in a static map, filled once from a
 * configuration file when the class is first loaded. The static block sets up logging and then
 * calls initializeConfigurationSettings. That method resolves the file first as a class-path
 * resource and then as a plain file path, and parseConfigurationFile feeds each key=value line
 * into addSetting. Callers read values through getSetting or getSettingAsInt, and
 * getNoSqlRDFDataPrefix caches one value on its first call. Keys are lowercased both when stored
 * and when looked up, while values read from the file are uppercased before they are stored.
 */
package oracle.rdf.kv.client.jena;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A wrapper around the configuration settings for the Oracle NoSQL RDF Jena client
 *
 */
class OracleSettingsNoSql
{
    /**
     * Shared by every caller, and keys in it are always lowercase. Its initializer runs before the
     * static block below, so the map already exists when the file is parsed.
     */
    private static Map<String, String> CONFIG_SETTINGS = new HashMap<String, String>();
    /**
     * Guards the one-time load in the static block.
     */
    private static boolean m_bInitialized = false;
    /**
     * Cache for getNoSqlRDFDataPrefix. Once set it is not refreshed, so a later change to the PCP
     * setting is not seen by that method.
     */
    private static String RDF_DATA_PREFIX = null;                       // Prefix used for the NoSQL RDF data
    private static final String PCP = "oracle.rdf.kv.client.jena.prefix.PCP";  //Setting key for the data prefix
    /**
     * Looked up first as a class-path resource and, if that fails, as a path relative to the
     * working directory.
     */
    private static String m_szConfigFileName = "oracle/rdf/kv/client/jena/oracle_rdf_nosql_settings.config";
    private static SimpleLog ms_log; //Log
    private static boolean ms_bDebug;

    static {
    	// Logging is set up before the load below because the loading methods log through ms_log
    	// and read ms_bDebug.
    	ms_log = SimpleLog.getLog(OracleSettingsNoSql.class);
    	ms_bDebug = ms_log.isDebugEnabled();
    	if (!m_bInitialized) {
    		m_bInitialized = true;
    		// Load the default configuration settings from file
    		initializeConfigurationSettings();
    	}
    }
    
    /**
     * Add a configuration setting
     * @param szKey Setting key
     * @param szValue Setting value
     */
    static void addSetting(String szKey, String szValue) {
        ms_log.debug("addSetting: started");
    	if (CONFIG_SETTINGS == null) {
            if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                ms_log.debug("addSetting: settings cache is null, create one");
            }
    		CONFIG_SETTINGS = new HashMap<String, String>();
    	}
    	// A null key or value is dropped without notice. The key is lowercased so that getSetting,
    	// which lowercases too, matches in any case; for example "Foo.Bar" is stored as "foo.bar"
    	// and found again by "FOO.BAR".
    	if (szKey != null && szValue != null) {
            if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                ms_log.debug("addSetting: add settings to cache");
            }
    		CONFIG_SETTINGS.put(szKey.toLowerCase(), szValue);
    	}        
    }
    
    /**
     * Get a setting for a specific key
     * @param szKey key
     * @return Value of the setting
     */
    static String getSetting(String szKey) {
        // If there are no settings loaded, return null as a value
        if (CONFIG_SETTINGS == null)
        {
            if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                ms_log.debug("getSetting: No configuration settings defined, ",
                			 "return null");
            }
            return null;
        }
        
        if (szKey == null)
        {
            if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                ms_log.debug("getSetting: key is null, return null");
            }
            return null;
        }
        
        // Return the setting corresponding to the key, null if there is none
        if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
            ms_log.debug("getSetting: get setting for key ", szKey);
        }
        return CONFIG_SETTINGS.get(szKey.toLowerCase());
        
    }

    /**
     * Get a setting for a specific key but return it as an int
     * @param szKey key
     * @return Value of the setting
     */
    static int getSettingAsInt(String szKey) 
    {
        if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
            ms_log.debug("getSettingAsInt: get string value for key");
        }
        // A missing key gives null here, and Integer.parseInt(null) throws. A missing setting and
        // a non-numeric one therefore both end in the catch below.
        String szProperty = OracleSettingsNoSql.getSetting(szKey);
        
        if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
            ms_log.debug("getSettingAsInt: parse string value to integer");
        }
        
        try 
        {
            return Integer.parseInt(szProperty);
        } catch(Exception ex) {
            ms_log.error( "getSettingAsInt: cannot parse to integer property value " +
                "for key " + szKey );
        }
        
        // Reached for a missing or unparsable value, for example an absent key or the value "ABC".
        return -1;
    }

    private static void initializeConfigurationSettings()
    {
        if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
            ms_log.debug("initializeConfigurationSettings: load default configuration");
        }
        loadConfigurationSettings( OracleSettingsNoSql.m_szConfigFileName );
    }
    
    private static void loadConfigurationSettings( String szConfigFileName )
    {        
        if (szConfigFileName == null) 
        {
            if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                ms_log.debug("loadConfigurationSettings: no configuration file ",
                			 "specified. Use default one contained in the jar");
            }
            szConfigFileName = m_szConfigFileName;
        }
        
        try 
        {
            // First, try to find the configuration file as a resource
            URL urlConfigFile = OracleGraphNoSql.class.getClassLoader().getResource( szConfigFileName );
            
            // When there is no resource and no such file either, urlConfigFile stays null.
            // parseConfigurationFile then throws on openStream, the catch below logs it, and the
            // map stays empty.
            if (urlConfigFile == null) 
            {
                // If it is not available as a resource, may be it is a File
                File fileConfigFile = new File( szConfigFileName );
                
                if ( fileConfigFile.exists() )
                {
                    urlConfigFile = fileConfigFile.toURI().toURL();
                } else
                    ms_log.error("loadConfigurationSettings: unable to open configuration " +
                    		          " file : '" + szConfigFileName + "'");
            }
            
            if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                ms_log.debug("loadConfigurationSettings: url is ", urlConfigFile);
            }
            
            // Parse the found properties file and load the settings
            parseConfigurationFile( urlConfigFile );
            
        } catch (Exception ex)
        {
            // Exceptions are logged, not rethrown, so a bad or absent file leaves the settings
            // empty instead of failing class initialization.
            ms_log.error("loadConfigurationSettings: unable to parse configuration " +
                "file ", ex);
        }
    }
    
    private static void parseConfigurationFile( URL urlConfigFile ) throws Exception
    {
        BufferedReader br = null;

        if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
            ms_log.debug("parseConfigurationFile: started with URL ", urlConfigFile);
        }

        try
        {
            // Open the files
            br = new BufferedReader( new InputStreamReader(urlConfigFile.openStream(), "UTF-8") );

            //Read the first line of the file
            String szLine = br.readLine();
            
            if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                ms_log.debug("parseConfigurationFile: read configuration file");
            }

            //Go through the lines
            while( szLine != null )
            {
                //Skip comments
                if( szLine.startsWith( "#" ) )
                {
                    if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                        ms_log.debug("parseConfigurationFile: line is a comment, skip and continue");
                    }
                    szLine = br.readLine();
                    continue;
                }

                //Process the line
                String szTrimmedLine = szLine.trim();
                
                if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                    ms_log.debug("parseConfigurationFile: split property and value");
                }
                
                // The whole line is uppercased before splitting, so values are stored in
                // uppercase. For example "a.b=yes" stores key "a.b" (lowercased again by
                // addSetting) with value "YES".
                String[] prop = szTrimmedLine.toUpperCase().split("=");
                
                if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                    ms_log.debug("parseConfigurationFile: add setting");
                }

                // Only lines with exactly one '=' and some text after it are kept. A blank line or
                // "KEY=" splits into one element, because String.split drops trailing empty
                // strings, and "A=B=C" splits into three, so all of these are skipped.
                if( prop.length == 2) {
                    OracleSettingsNoSql.addSetting( prop[0], prop[1] );
                }
                
                if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                    ms_log.debug("parseConfigurationFile: read next line");
                }
                
                //Read next line
                szLine = br.readLine();
            }
        }
        finally
        {
            // The close is attempted even when reading fails. A close error is only logged, so it
            // cannot replace an exception thrown while reading.
            if (br != null)
            {
                try
                {
                    if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                        ms_log.debug("parseConfigurationFile: close reader");
                    }

                    br.close();
                }
                catch ( Exception ex )
                {
                    ms_log.error("parseConfigurationFile: unable to close reader", ex);
                }
            }
        }
    }

    static String getNoSqlRDFDataPrefix() 
    {
        // The setting is read only on the first call, and the result, including the default, is
        // then cached in RDF_DATA_PREFIX.
        if (RDF_DATA_PREFIX == null) 
        {
            if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                ms_log.debug("getNoSqlRDFDataPrefix: get setting for PCP");
            }

            String szPCPProperty = OracleSettingsNoSql.getSetting( PCP );
            
            if (szPCPProperty == null)
            {
                if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
                    ms_log.debug("getNoSqlRDFDataPrefix: no setting defined, use default");
                }

                // This prefix is used when the configuration defines none.
                szPCPProperty = "`";
            }
            
            RDF_DATA_PREFIX = szPCPProperty;
        }
        
        if(ms_bDebug && OracleUtilsNoSql.inTrace()) {
            ms_log.debug("getNoSqlRDFDataPrefix: executed");
        }

        return RDF_DATA_PREFIX;
    }
}
