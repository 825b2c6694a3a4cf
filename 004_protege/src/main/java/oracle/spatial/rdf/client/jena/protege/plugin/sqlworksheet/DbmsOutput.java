package oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class DbmsOutput {

  /**
   * The statements stay bound to the connection given to the constructor until close() releases
   * them.
   */
  private CallableStatement  enable_stmt;
	private CallableStatement  disable_stmt;
	private CallableStatement  show_stmt;
	
	/**
	 * getDbmsOutput and getNextDbmsOutput fetch at most this many chunks of up to 8000 bytes, so
	 * about 16000 characters per call.
	 */
	private final int LIMIT   = 2;

	private boolean m_bPending = false;
  
  /**
   * Constructor attached to connection
	 * @param conn: Connection to be attached to
   */
  public DbmsOutput(Connection conn) throws SQLException {
      
      // :1 takes the buffer size passed to enable().
      enable_stmt  = conn.prepareCall("begin dbms_output.enable(:1); end;");
      disable_stmt = conn.prepareCall("begin dbms_output.disable; end;");

      // Binds are positional: 1 is :maxbytes, 2 is :done and 3 is :buffer. The loop stops when one
      // more 255-character line could pass :maxbytes, or when get_line sets done to 1. Each line
      // gets chr(10) appended.
      show_stmt    = conn.prepareCall(
	  "declare " +
	  "    l_line varchar2(255); " +
	  "    l_done number; " +
	  "    l_buffer long; " +
	  "begin " +
	  "  loop " +
	  "    exit when length(l_buffer)+255 > :maxbytes OR l_done = 1; " +
	  "    dbms_output.get_line( l_line, l_done ); " +
	  "    l_buffer := l_buffer || l_line || chr(10); " +
	  "  end loop; " +
	  " :done := l_done; " +
	  " :buffer := l_buffer; " +
	  "end;");
  }

  /**
   * Returns true if more output remained after the last fetch
   */
  public boolean pendingDBMS(){
      return m_bPending;
  }
  
  /**
   * Enables server output
   * @param size The buffer size. Mandatory
   */
  public void enable (int size) throws SQLException {
  	enable_stmt.setInt( 1, size );
  	enable_stmt.executeUpdate();
  }
  
  /**
   * Disables server output
   */
  public void disable () throws SQLException {
  	disable_stmt.executeUpdate();
  }
  
  /**
   * Show the available DBMS_OUTPUT
   */
  public void show()  throws SQLException {
  	int done = 0;
  	show_stmt.registerOutParameter( 2, Types.INTEGER );
  	show_stmt.registerOutParameter( 3, Types.VARCHAR );
  	do {   
  	  show_stmt.setInt( 1, 32000 );
  	  show_stmt.executeUpdate();             
	  System.out.print( show_stmt.getString( 3 ) );	    
  	} while( ( done = show_stmt.getInt( 2 ) ) != 1 );
  }

  /**
   * To be called after executing an update DBMS_OUTPUT
   * the result is sent to caller
   */
  public String getDbmsOutput()  throws SQLException {
  	int done = 0;
  	int position = 0;
  	
  	m_bPending = false;
  	
  	String dbms = "";
  	
  	// The out parameters are registered only here. getNextDbmsOutput reuses them, so call this
  	// method first.
  	show_stmt.registerOutParameter( 2, Types.INTEGER );
  	show_stmt.registerOutParameter( 3, Types.VARCHAR );
  	do {
  	  position++;
  	  show_stmt.setInt( 1, 8000 );
  	  show_stmt.executeUpdate();             
	  dbms +=(show_stmt.getString( 3 ));
	  
  	} while( (( done = show_stmt.getInt( 2 ) ) != 1) && (position < LIMIT) );
  	
  	// done is not 1 only when LIMIT stopped the loop with lines still buffered.
  	if(!(done==1)) m_bPending = true;

  	
  	return dbms;
  }

  /**
   * To be called to fetch next block of DBMS_OUTPUT
   * the result is sent to caller
   */
  public String getNextDbmsOutput()  throws SQLException {
  	int done = 0;
  	int position = 0;
  	
  	m_bPending = false;
  	
  	String dbms = "";
  	
  	do {
  	  position++;
  	  show_stmt.setInt( 1, 8000 );
  	  show_stmt.executeUpdate();             
	  dbms +=(show_stmt.getString( 3 ));
	  
	  done = show_stmt.getInt( 2 );
	  if(done==1){
		  m_bPending = false;
		  return dbms;
	  }

  	} while( (( done  ) != 1) && (position < LIMIT) );
  	
  	m_bPending = true;
  	
  	return dbms;
  }
  
  /**
   * To be called before trying to get output for a new 
   * instruction
   */
  public void close () {
  	// Each close has its own try, so one failure does not leave the other statements open.
  	try{
  		enable_stmt.close();
  	}
  	catch (Exception ex){
  		//Do nothing
  	}
  	try{
  		disable_stmt.close();
  	}
		catch (Exception ex){
			//Do nothing
		}
  	try{
  		show_stmt.close();
  	}
		catch (Exception ex){
			//Do nothing
		}
  }
}
