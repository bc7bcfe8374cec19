/*
 * Opens a JDBC connection to a SQL Server database on construction, using class-wide connection
 * settings. It keeps statement and result fields for subclasses to fill, and releases them all
 * through close.
 */
package telnerex.cte.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class SQLConnection {
	
	public static final String DRIVER_CLASS	        		= "com.microsoft.sqlserver.jdbc.SQLServerDriver"; 
	
	public static String s_connection 	= "jdbc:sqlserver://172.19.100.146\\COMMVAULT;databaseName=CommServ;";
	public static String s_userName   	= "sa";
	public static String s_password   	= "<password>";
	
	protected Connection m_connection  = null;
	protected Statement m_statement = null;
	protected ResultSet m_result = null;	
		
	protected SQLConnection( ) throws Exception {			
		Class.forName(DRIVER_CLASS).newInstance();
		m_connection = DriverManager.getConnection(s_connection, s_userName, s_password);		
	}
				
	public void close() {
		// Each release has its own catch, so a null or failing result or statement does not keep
		// the connection from closing.
		try { m_result.close(); } catch (Exception e) { };
		try { m_statement.close(); } catch (Exception e) { };
		try { m_connection.close(); } catch (Exception e) { };
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}

}
