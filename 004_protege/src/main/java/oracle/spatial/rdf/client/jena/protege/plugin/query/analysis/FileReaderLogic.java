/*
 * Lets the user pick one file in a Swing open dialog, then reads all of that file's text into a
 * string. chooseFile creates the chooser and keeps it in a field. readFile reads whatever that
 * chooser has selected, so chooseFile must run first and return true. If chooseFile was never
 * called, readFile's call on the null chooser throws, the exception is caught, and readFile
 * returns false. After either call, getQuery and getError give the outcome.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JFileChooser;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class FileReaderLogic {

	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	private String m_szQuery;
	private BufferedReader br;
	private String m_szError;
	private JFileChooser fileChooserLoad;
	/*
	 * Choose a file to open
	 */
	public boolean chooseFile(Component parent){
		
		boolean bIsFileOpen=false;
		String szMethod = "chooseFile()";
		m_logger.log(szMethod,"Started");
		
		try{
			fileChooserLoad = new JFileChooser();
			fileChooserLoad.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooserLoad.setMultiSelectionEnabled(false);	
			fileChooserLoad.setDialogType(JFileChooser.OPEN_DIALOG);

			fileChooserLoad.setMultiSelectionEnabled(false);
	
			// The error is cleared before the dialog opens, so getError only reports a failure
			// from this attempt.
			m_szError =null;
		
			m_logger.log(szMethod, "Displaying file chooser");
			int iResult = fileChooserLoad.showDialog(parent, "Choose File");

			
			// The result depends on the dialog being approved with a selected file.
			if(iResult == JFileChooser.APPROVE_OPTION && fileChooserLoad.getSelectedFile() !=null){
				
				File file    = fileChooserLoad.getSelectedFile();
	
				String szFileNames = file.getName();
				
				m_logger.log(szMethod, "files selected: "+szFileNames);
			
				bIsFileOpen = true;
			
			}else{
				// On cancel the selection is cleared, so a later readFile does not read a file
				// that was highlighted but never approved.
				fileChooserLoad.setSelectedFile(null);
				m_logger.log(szMethod, "no files selected");
			}
			
		}catch(Exception ex){
			m_logger.warn(szMethod, ex);
			m_szError = ex.toString();
		}	finally {
			m_logger.log(szMethod,"Finished");
		}

		return bIsFileOpen;
	}  // chooseFile()
	
	/*
	 * Read the file selected in the file chooser.
	 */
	public boolean readFile(){
		
		String szMethod = "readFile()";
		
		boolean bReadCompleted = false;
		m_logger.log(szMethod, "Started");
		
		try{
			File file    = fileChooserLoad.getSelectedFile();
			StringBuilder sb = new StringBuilder();
			m_szError =null;
			// The query is reset first, so a read that fails partway leaves an empty string rather
			// than earlier content.
			m_szQuery = "";
			boolean bisWindows = false;
			
			// readLine strips each line terminator, so line endings are rebuilt here: "\r\n" on
			// Windows, "\n" otherwise. The last line also gets one, so a file holding "a" and "b"
			// on two lines yields "a\nb\n" on Linux.
			if(System.getProperty("os.name").toLowerCase().contains("windows")){
				bisWindows = true;	
				m_logger.log(szMethod, "OS is windows, will use windows separators");
			
			}
			m_logger.log(szMethod, "Reading File");
			br = new BufferedReader(new FileReader(fileChooserLoad.getSelectedFile()));
			String szLine;
			
		
			while ((szLine = br.readLine()) != null) {
				sb.append(szLine);
				
				if(bisWindows){
					sb.append("\r\n");
				} else {
				   sb.append("\n");
				}
			}
			
		
			m_logger.log(szMethod, "finish reading file");
			m_szQuery = m_szQuery + sb.toString();
		
			try {
				br.close();
				m_logger.log(szMethod, "closed BufferedReader");
			
			}catch(Exception ex){
				m_logger.warn(szMethod, ex);
			}
		
			bReadCompleted = true;
		}catch (Exception ex){
			m_logger.warn(szMethod, ex);
			m_szError = ex.toString();
		} finally {
			// The success path already closed the reader, so this only closes it when reading
			// stopped with an exception.
			if(!bReadCompleted && br != null){
				try {
					br.close();
				}catch(Exception ex){
					m_logger.warn(szMethod, ex);
				}
			}
			m_logger.log(szMethod, "Finished");
		}

		return bReadCompleted;

	}	//readFile()
	
	/**
	 * This is the exception text from the last chooseFile or readFile, or null when that call
	 * raised nothing.
	 */
	public String getError(){
		return  m_szError;
	}
	
	public String getQuery(){
		return m_szQuery;
	}
}  // class FileReaderLogic
