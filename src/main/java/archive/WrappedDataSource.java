/*
 * Extends a DBCP pooled data source so every connection it hands out is wrapped in a
 * WrappedConnection, recorded in a static list shared by all instances and in a per-instance set,
 * and switched to the current database name. setDatabase changes that name and re-points the open
 * connections from this source. closeAllOpenConnections closes everything recorded across all
 * sources, optionally cancelling statements first. killSessions acts only when the oracle flag is
 * set. Most failures are logged and swallowed, but setCatalog rethrows, so a failed switch makes
 * getConnection fail.
 */
package archive;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.dbcp2.BasicDataSource;

import utilities.SystemOut;

public class WrappedDataSource extends BasicDataSource {

	/**
	 * Label used in the debug log line when a connection is registered.
	 */
	private String desc;

	/**
	 * Shared by all instances. Closed connections are removed lazily when a new one is added, and
	 * any still listed are skipped when closing.
	 */
	static private ArrayList<Connection> connections = new ArrayList<Connection>();

	/**
	 * Runs under the class lock, like closeAllOpenConnections, so the shared list is never
	 * iterated and changed at the same time. An entry whose isClosed check throws is kept in the
	 * list.
	 */
	public synchronized static void addConnection(String desc, Connection conn) {
		SystemOut.debugln("Adding a " + desc + " connection " + conn.toString());
		for (Iterator<Connection> it = connections.iterator(); it.hasNext();) {
			Connection c = it.next();
			try {
				if (c.isClosed()) {
					it.remove();
				}
			}
			catch (SQLException ex) {
				SystemOut.println("Ignoring exception while checking connection: " + ex.toString());
			}
		}
		connections.add(conn);
	}

	/**
	 * Closed entries are skipped but stay in the list. For a WrappedConnection, the log names the
	 * underlying connection, and cancelAll runs before close when requested. An exception on one
	 * connection is logged, and the loop moves on to the next.
	 */
	public synchronized static void closeAllOpenConnections(boolean cancelStatements) {
		for (Connection conn : connections) {
			try {
				if (!conn.isClosed()) {
					String desc = conn.toString();
					if (conn instanceof WrappedConnection) {
						WrappedConnection w = (WrappedConnection) conn;
						desc = w.getConnection().toString();
						if (cancelStatements) {
							w.cancelAll();
						}
					}
					SystemOut.println("Closing connection " + desc);
					conn.close();
					SystemOut.println("Close completed");
				}
			}
			catch (Exception ex) {
				SystemOut.println("Ignoring exception while closing connection: " + ex.toString());
			}
		}
	}
	
	/**
	 * Uses connToUse if one is given, otherwise a fresh wrapped connection from this source.
	 * Either way, that connection is closed before the method returns.
	 */
	public synchronized void killSessions(Connection connToUse) {
		if (!oracle) {
			return;
		}
		
		long jobId = controller.getConfig().getCurrentJobId();
		// Selects only sessions whose module is DbArchiveEngine and whose action equals the
		// current job id written as decimal text.
		String sql = "select sid, serial# from v$session where module = 'DbArchiveEngine' and action = '" + Long.toString(jobId) + "'";
		Connection conn = connToUse;
		try {
			if (conn == null) {
				conn = getConnection();
			}
			Statement s = conn.createStatement();
			ResultSet rs = s.executeQuery(sql);
			// All sid,serial pairs are collected before any kill, because executing on the same
			// Statement would close the open result set.
			ArrayList<String> sessions = new ArrayList<String>();
			while (rs.next()) {
				String sid = rs.getString(1);
				String serial = rs.getString(2);
				String desc = sid + "," + serial;
				sessions.add(desc);
			}
			for (String desc : sessions) {
				String sql2 = "alter system kill session '" + desc + "'";
				SystemOut.println(sql2);
				// A failed kill is logged, and the remaining sessions are still tried.
				try {
					s.executeUpdate(sql2);
				}
				catch (Exception ex) {
					SystemOut.println("Ignoring exception while trying to kill session: " + ex.toString());
				}
			}
			conn.close();
		}
		catch (Exception ex) {
			SystemOut.println("Ignoring exception while trying to kill sessions: " + ex.toString());
		}
		finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					SystemOut.println("Ignoring SQL exception while closing connection: " + e.toString());
				}
			}
		}
	}
	/**
	 * Connections this instance has handed out, so setDatabase can re-point them. Closed ones are
	 * removed only during setDatabase.
	 */
	private Set<WrappedConnection> localConnections = new HashSet<WrappedConnection>();

	private boolean oracle = false;

	private Controller controller;

	/**
	 * Database applied to each new connection; null leaves the pool's default in place.
	 */
	protected String dbName;

	public boolean isOracle() {
		return oracle;
	}

	public void setOracle(boolean oracle) {
		this.oracle = oracle;
	}
	
	public WrappedDataSource(String desc, Controller controller) {
		this.desc = desc;
		this.controller = controller;
	}
	
	@Override
	public synchronized Connection getConnection() throws SQLException {
		// The pooled connection is wrapped and registered in both collections before the catalog
		// switch. Callers receive and close the wrapper.
		Connection actualConnection = super.getConnection();
		WrappedConnection w = new WrappedConnection(actualConnection, controller, dbName);
		w.setOracle(oracle);
		addConnection(desc, w);
		localConnections.add(w);

		if (dbName != null) {
			setCatalog(dbName, w);
		}
		return w;
	}
	
	@Override
	public synchronized Connection getConnection(String username, String password) throws SQLException {
		Connection actualConnection = super.getConnection(username, password);
		WrappedConnection w = new WrappedConnection(actualConnection, controller, dbName);
		w.setOracle(oracle);
		addConnection(desc, w);
		localConnections.add(w);

		if (dbName != null) {
			setCatalog(dbName, w);
		}
		return w;
	}
	
	/**
	 * Records the name on the wrapper first. On Oracle, the container is switched with ALTER
	 * SESSION; otherwise JDBC setCatalog is used. A null or empty name changes nothing.
	 */
	private void setCatalog(String dbName, WrappedConnection wrappedConnection) throws SQLException {
		if (dbName == null || dbName.isEmpty()) {
			return;
		}
		
		wrappedConnection.setDbName(dbName);
		
		if (isOracle()) {
			String sql = "ALTER SESSION SET CONTAINER="+dbName;
			PreparedStatement ps = null;
			try {
				ps = wrappedConnection.prepareStatement(sql);
				ps.executeQuery();
			}
			catch (Throwable t) {
				SystemOut.println("Failure during: " + sql);
				SystemOut.println("Exception caught: " + t);
				throw t;
			}
			finally {
				if (ps != null) {
					ps.close();
				}
			}
		}
		else {
			try {
				wrappedConnection.setCatalog(dbName);
			}
			catch (Throwable t) {
				SystemOut.println("Failure in setCatalog to: " + dbName);
				SystemOut.println("Exception caught: " + t);
				throw t;
			}
		}
	}
	/**
	 * Builds a SQL Server JDBC URL from the destination settings. With integrated security, the
	 * URL carries only the instance and database name. Otherwise it carries host, port, database,
	 * user and password, and only this form also applies dbName through setCatalog.
	 */
	private Connection getUnwrappedConnection(Config config) throws Exception {
		if (config.isDestIntegratedSecurity()) {
			return DriverManager.getConnection(String.format(
					"jdbc:sqlserver://%s;DatabaseName=%s;integratedSecurity=true",
					config.getDestInstance(), config.getDestDbName()));
		} else {
			Connection ret = DriverManager.getConnection(String.format(
					"jdbc:sqlserver://%s:%s;DatabaseName=%s;user=%s;password=%s",
					config.getDestHost(), config.getDestPort(), config.getDestDbName(),
					config.getDestUser(), config.getDestPassword()));
			if (dbName != null) {
				ret.setCatalog(dbName);
			}
			return ret;
		}
	}

	/**
	 * Returns early on null or an unchanged name. The loop runs over a copy so closed connections
	 * can be removed from the set mid-loop. A failure on one connection is logged, and the others
	 * are still updated.
	 */
	public synchronized void setDatabase(String dbName) {
		if (dbName == null || (this.dbName != null && this.dbName.equals(dbName))) {
			return;
		}
		
		this.dbName = dbName;
		
		// Note: lazy removal of wrapped connections that have been closed
		ArrayList<WrappedConnection> connectionsCopy = new ArrayList<WrappedConnection>(localConnections);
		for (WrappedConnection wrappedConnection : connectionsCopy) {
			try {
				if (wrappedConnection.isClosed()) {
					localConnections.remove(wrappedConnection);
					continue;
				}
				setCatalog(dbName, wrappedConnection);
			}
			catch (Throwable t) {
				SystemOut.println("Ignoring exception for setDatabase " + dbName + ": " + t);
			}
		}
	}
	
}
