/*
 * Stores an SQL string and defers connecting until a subclass calls open, whereas DBConnection
 * connects in its constructor. open creates a plain Statement that runs the stored text, and close
 * releases the result, statement and connection.
 */
package telnerex.cte.cm.db;

import telnerex.cte.cm.CMRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBLazyConnection {

	protected Connection m_connection = null;
	protected Statement m_statement = null;
	protected ResultSet m_result = null;
	protected String statement;

	protected DBLazyConnection(String statement) throws Exception {
		this.statement = statement;
	}

	protected void open() throws Exception {
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
		m_connection = DriverManager.getConnection(CMRegistry.s_connection, CMRegistry.s_userName, 
				CMRegistry.s_password);
		m_statement = m_connection.createStatement();
	}

	/**
	 * Can be called before open: each close on a null field throws inside its own try and is
	 * ignored.
	 */
	public void close() {
		try {
			m_result.close();
		} catch (Exception e) {
		}

		try {
			m_statement.close();
		} catch (Exception e) {
		}

		try {
			m_connection.close();
		} catch (Exception e) {
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
}
