/*
 * Opens a SQL Server JDBC connection in the constructor, using the URL and credentials in
 * CMRegistry. It holds the statement and result set that subclasses create, so close can release
 * all three.
 */
package telnerex.cte.cm.db;

import telnerex.cte.cm.CMRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBConnection {
	protected Connection m_connection = null;
	protected Statement m_statement = null;
	protected ResultSet m_result = null;

	protected DBConnection() throws Exception {
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver")
				.newInstance();
		m_connection = DriverManager.getConnection(CMRegistry.s_connection, CMRegistry.s_userName, 
				CMRegistry.s_password);
	}

	/**
	 * Closes result, statement and then connection, each in its own try, so a null field or a
	 * failed close never stops the later ones.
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
