/*
 * Stores a SQL statement string at construction and waits to load the driver and connect until a
 * subclass calls open, which also creates the Statement. Close then releases the result, the
 * statement and the connection, in that order.
 */
package telnerex.cte.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class SQLLazyConnection {

	public static final String DRIVER_CLASS	        		= "com.microsoft.sqlserver.jdbc.SQLServerDriver"; 
	
	public static String s_connection 	= "jdbc:sqlserver://172.19.100.146\\COMMVAULT;databaseName=CommServ;";
	public static String s_userName   	= "sa";
	public static String s_password   	= "<password>";
	
	protected Connection m_connection  = null;
	protected Statement m_statement = null;
	protected ResultSet m_result = null;	
			
	protected String statement;

	/**
	 * No connection exists yet, so a close before open only meets null fields, which the
	 * per-resource catches absorb.
	 */
	protected SQLLazyConnection(String statement) throws Exception {			
		this.statement = statement; 
	}
	
	/**
	 * Loads the driver, opens the connection and creates a statement.
	 * @throws Exception
	 */
	protected void open() throws Exception {
		Class.forName(DRIVER_CLASS).newInstance();
		m_connection = DriverManager.getConnection(s_connection, s_userName, s_password);
		m_statement = m_connection.createStatement(); 
	}
	
	public void close() {
		try { m_result.close(); } catch (Exception e) { };
		try { m_statement.close(); } catch (Exception e) { };
		try { m_connection.close(); } catch (Exception e) { };
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Runs close when the object is collected, as a fallback for callers that never call it.
		this.close();
		super.finalize();
	}

}
