/*
 * Opens JDBC connections to one database and wraps each in a reservation that records every
 * statement it creates. createReservation asks DriverManager for a new connection with the stored
 * URL, user and password, and a failure becomes a CTEDBException naming the URL. The reservation's
 * query and update helpers each create a fresh statement through keep, so every statement stays
 * open until close(), which closes the recorded statements before the connection. Callers must
 * therefore close each reservation, or its statements and connection stay open.
 */
package telnerex.cte.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The database that table rows are read from and saved to, given by its JDBC URL, user and
 * password (the driver is picked by DriverManager from the URL). Each reservation opens its own
 * JDBC connection and holds it until it is closed.
 */
public class CTEDBConnection
{
	private final String m_sUrl;
	private final String m_sUser;
	private final String m_sPassword;

	public CTEDBConnection(String sUrl, String sUser, String sPassword)
	{
		m_sUrl = sUrl;
		m_sUser = sUser;
		m_sPassword = sPassword;
	}

	public CTEDBReservation createReservation() throws CTEDBException
	{
		try
		{
			return new Reservation(DriverManager.getConnection(m_sUrl, m_sUser, m_sPassword));
		}
		catch (SQLException e)
		{
			throw new CTEDBException("error connecting to [" + m_sUrl + "]", e);
		}
	}

	/**
	 * One open connection; close() closes the statements it made, then the connection.
	 */
	private static class Reservation implements CTEDBReservation
	{
		private final Connection m_conn;
		private final List<Statement> m_statements = new ArrayList<Statement>();

		Reservation(Connection conn)
		{
			m_conn = conn;
		}

		public PreparedStatement createStatement(String sql) throws CTEDBException
		{
			return createStatement(sql, false);
		}

		public PreparedStatement createStatement(String sql, boolean bReturnKeys) throws CTEDBException
		{
			try
			{
				// The flag picks RETURN_GENERATED_KEYS so the caller can read a generated identity
				// value after an insert; without it the driver returns no keys.
				return keep(m_conn.prepareStatement(sql, bReturnKeys ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS));
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error preparing sql statement [" + sql + "]", e);
			}
		}

		public CallableStatement createCallableStatement(String sql) throws CTEDBException
		{
			try
			{
				return keep(m_conn.prepareCall(sql));
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error preparing sql call [" + sql + "]", e);
			}
		}

		public Statement createStatement() throws CTEDBException
		{
			try
			{
				return keep(m_conn.createStatement());
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error creating sql statement", e);
			}
		}

		public ResultSet executeQuery(String sql) throws CTEDBException
		{
			try
			{
				// The statement is left open and kept because the returned result set belongs to
				// it, and closing the statement would close the result set.
				return createStatement().executeQuery(sql);
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error executing sql query [" + sql + "]", e);
			}
		}

		public boolean execute(String sql) throws CTEDBException
		{
			try
			{
				return createStatement().execute(sql);
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error executing sql statement [" + sql + "]", e);
			}
		}

		public int executeUpdate(String sql) throws CTEDBException
		{
			try
			{
				return createStatement().executeUpdate(sql);
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error executing sql update [" + sql + "]", e);
			}
		}

		public void close()
		{
			// A statement that fails to close is passed over, so the remaining statements and the
			// connection are still closed.
			for (Statement stmt : m_statements)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException e)
				{
				}
			}
			// The list is emptied so a later close() finds no statements to close again.
			m_statements.clear();
			try
			{
				m_conn.close();
			}
			catch (SQLException e)
			{
			}
		}

		private <T extends Statement> T keep(T stmt)
		{
			m_statements.add(stmt);
			return stmt;
		}
	}
}
