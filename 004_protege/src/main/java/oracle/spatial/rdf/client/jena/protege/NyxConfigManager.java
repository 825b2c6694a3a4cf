/*
 * Keeps plugin configuration files in the ".OracleProtegePlugin" directory under the user's home
 * folder, which the constructor creates if needed and records in m_szLocation. Every other method
 * builds its path as that directory, a separator, then a file name, using a backslash when the OS
 * name contains "windows" and a slash otherwise. Files can be looked up, removed, or written from
 * a file, a stream or a string, and each write replaces any existing file. Exceptions are logged
 * as warnings and not rethrown.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class NyxConfigManager {
	private static AgnesDebugUtils m_Log 		= AgnesDebugUtils.getInstance();
	
	private String m_szFileName	= "";
	/**
	 * Absolute path of the configuration directory, set by startLogFile; it stays empty if that
	 * step throws before the assignment.
	 */
	private String m_szLocation	= "";

	/**
	 * Resolving the directory here means every public method can build paths as soon as the object
	 * exists.
	 */
	public NyxConfigManager() {
		startLogFile();
	}
	
	/**
	 * Gives back the file only when it exists, otherwise null. For example, with m_szLocation
	 * "/home/user/.OracleProtegePlugin" and szConfig "db.cfg", the result is
	 * "/home/user/.OracleProtegePlugin/db.cfg" if that file is present.
	 */
	public File getConfigFile(String szConfig) {
		String szMethod 		= "getConfigFile()";
		String szLocation		= "";
		File file 				= null;
		
		try {
			m_Log.log(szMethod, "Started");
			
			String szOS = System.getProperty("os.name");
			String szLine = "/";
			
			// The test ignores case, so any OS name containing "Windows" switches the separator to
			// a backslash.
			if(szOS.toLowerCase().contains("windows")) {
				szLine = "\\";
			}
			file = new File(m_szLocation + szLine + szConfig); 
			if(file.exists()) {
				szLocation = file.getAbsolutePath();
				m_Log.log(szMethod, "Config file path: " + szLocation);
			}
			else {
				szLocation = null;
				file = null;
			}
		}
		catch(Exception ex) {
			m_Log.warn(szMethod, ex);
		}
		finally {
			m_Log.log(szMethod, "Finished");
		}
		return file;
	}
	
	/**
	 * Returns true whenever no exception is thrown, including when the file was absent or delete
	 * returned false, so the result does not tell whether anything was removed.
	 */
	public boolean removeConfigFile(String szFile) {
		String szMethod 	= "removeConfigFile()";
		boolean bResult		= false;
		
		try {
			
			m_Log.log(szMethod, "Started");
			
			String szOS = System.getProperty("os.name");
			String szLine = "/";
			
			if(szOS.toLowerCase().contains("windows")) {
				szLine = "\\";
			}
			File file = new File(m_szLocation + szLine + szFile);
			if(file.exists()) {
				file.delete();
			}
			bResult = true;
		}
		catch(Exception ex) {
			m_Log.warn(szMethod, ex);
			bResult = false;
		}
		finally {
			m_Log.log(szMethod, "Finished");
		}
		return bResult;
	}
	
	/**
	 * Copies the contents of input into the named file; a null name does nothing. Both streams are
	 * closed after a full copy, and the catch block closes whichever ones were opened if a step
	 * fails.
	 */
	public void createConfigFile(String szName, File input) {
		String szMethod 		= "createConfigFile()";
		InputStream is 			= null;
		OutputStream os 		= null;
		
		try {
			m_Log.log(szMethod, "Started");
			
			String szOS = System.getProperty("os.name");
			
			m_Log.log(szMethod, "OS: " + szOS);
			
			String szLine = "/";
			if(szOS.toLowerCase().contains("windows")) {
				szLine = "\\";
			}
			if(szName != null) {
				// Lets check to see if the configuration file already exists ...
				File output = new File(m_szLocation + szLine + szName);  
				// The source is opened first, so a missing source leaves an existing config as it is.
				is = new FileInputStream(input);
				
				// Deleting and recreating leaves an empty file, so no bytes from a longer old file
				// can remain after the copy.
				if(output.exists() == false) {
					output.createNewFile();
				}
				else {
					output.delete();
					output.createNewFile();
				}
				os = new FileOutputStream(output);
				
				byte[] buf = new byte[1024];
		        int bytesRead;
		        // Copies up to 1024 bytes per read; read returns -1 at end of input, which ends
		        // the loop.
		        while ((bytesRead = is.read(buf)) > 0) {
		            os.write(buf, 0, bytesRead);
		        }
		        is.close();
		        os.close();
			}
		}
		catch(Exception ex) {
			m_Log.warn(szMethod, ex);
			
			try {
				if(is != null) {
					is.close();
					is = null;
				}
			}
			catch(Exception ix) {
				; // Do nothing
			}
			try {
				if(os != null) {
					os.close();
					os = null;
				}
			}
			catch(Exception ix) {
				; // Do nothing
			}
		}
		finally {
			m_Log.log(szMethod, "Finished");
		}
	}

	/**
	 * Works like the File overload, but the source stream belongs to the caller: it is read to its
	 * end and never closed here.
	 */
	public void createConfigFile(String szName, InputStream input) {
		String szMethod 		= "createConfigFile()";
		OutputStream os 		= null;
		
		try {
			m_Log.log(szMethod, "Started");
			
			String szOS = System.getProperty("os.name");
			
			m_Log.log(szMethod, "OS: " + szOS);
			
			String szLine = "/";
			if(szOS.toLowerCase().contains("windows")) {
				szLine = "\\";
			}
			if(szName != null) {
				// Lets check to see if the configuration file already exists ...
				File output = new File(m_szLocation + szLine + szName);  
				
				if(output.exists() == false) {
					output.createNewFile();
					m_Log.log(szMethod, "Created File: " + output.getAbsolutePath());
				}
				else {
					output.delete();
					output.createNewFile();
					m_Log.log(szMethod, "Using File: " + output.getAbsolutePath());
				}
				os = new FileOutputStream(output);
				
				byte[] buf = new byte[1024];
		        int bytesRead;
		        while ((bytesRead = input.read(buf)) > 0) {
		            os.write(buf, 0, bytesRead);
		        }
		        os.close();
			}
		}
		catch(Exception ex) {
			m_Log.warn(szMethod, ex);
			
			try {
				if(os != null) {
					os.close();
					os = null;
				}
			}
			catch(Exception ix) {
				; // Do nothing
			}
		}
		finally {
			m_Log.log(szMethod, "Finished");
		}
	}
	
	/**
	 * Writes szValues as text through PrintStream, which encodes with the platform default
	 * charset; a null szValues is written as the four characters "null".
	 */
	public void createConfigFile(String szName, String szValues) {
		String szMethod 		= "createConfigFile()";
		
		try {
			m_Log.log(szMethod, "Started");
			
			String szOS = System.getProperty("os.name");
			
			m_Log.log(szMethod, "OS: " + szOS);
			
			String szLine = "/";
			if(szOS.toLowerCase().contains("windows")) {
				szLine = "\\";
			}
			if(szName != null) {
				// Lets check to see if the configuration file already exists ...
				File file = new File(m_szLocation + szLine + szName);  
				
				if(file.exists() == false) {
					file.createNewFile();
				}
				else {
					file.delete();
					file.createNewFile();
				}
				
				PrintStream out = new PrintStream(file);
				out.print(szValues);
				out.flush();
				out.close();
				
			}
		}
		catch(Exception ex) {
			m_Log.warn(szMethod, ex);
		}
		finally {
			m_Log.log(szMethod, "Finished");
		}
	}
	
	/**
	 * Despite its name, this makes sure the configuration directory exists and records its
	 * absolute path. It uses mkdir, which creates only the last level of the path.
	 */
	private void startLogFile() {
		String szMethod 		= "startLogFile()";
		boolean bExist			= true;
		int iID					= 0;
		
		try {
			m_Log.log(szMethod, "Started");
			
			String szUserHome = System.getProperty("user.home");
			String szOS 	= System.getProperty("os.name");
			
			m_Log.log(szMethod, "OS: " + szOS);
			m_Log.log(szMethod, "Home Dir: " + szUserHome);
			
			String szLine = "/";
			if(szOS.toLowerCase().contains("windows")) {
				szLine = "\\";
			}
			// Lets check to see if the directory exist ... If it doesn't then lets create it
			File dir = new File(szUserHome + szLine + ".OracleProtegePlugin");
			
			if((dir.exists() == true) && (dir.isDirectory() == true)) {
				// Directory exists ...
				m_Log.log(szMethod, "Configuration directory exists");
			}
			else {
				dir.mkdir();
				m_Log.log(szMethod, "Created directory for configurations");
			} 
			m_szLocation = dir.getAbsolutePath();
		}
		catch(Exception ex) {
			m_Log.warn(szMethod, ex);
		}
		finally {
			m_Log.log(szMethod, "Finished");
		}
	}

}
