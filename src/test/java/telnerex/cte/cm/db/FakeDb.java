/*
 * Registers the driver with DriverManager when the class loads, so calling install makes
 * jdbc:cmfake: URLs reach it. Every JDBC object is a dynamic proxy that handles a few methods by
 * name and returns null for the rest. log and results are static and shared by every connection,
 * so each test starts by calling install to clear them.
 */
package telnerex.cte.cm.db;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import telnerex.cte.cm.CMRegistry;

/**
 * Test JDBC driver in place of SQL Server (jdbc:cmfake:). It logs each executed statement as
 * "sql <- [parameters]" (batch statements as they are added) and answers each query and each
 * getGeneratedKeys() with the next rows queued in {@link #results}. Like the real driver, it
 * refuses to execute a prepared statement with a placeholder left unbound.
 */
public class FakeDb implements Driver {
	/**
	 * Plain shared lists, not synchronized; install clears both.
	 */
	public static final List<String> log = new ArrayList<>();
	public static final Deque<Object[][]> results = new ArrayDeque<>();

	static {
		try {
			DriverManager.registerDriver(new FakeDb());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static void install() {
		// Points the code under test at this driver as well as clearing the recorded state.
		CMRegistry.s_connection = "jdbc:cmfake:";
		log.clear();
		results.clear();
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(FakeDb.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Override
	public Connection connect(String url, Properties info) {
		if (!acceptsURL(url))
			return null;
		// Only prepareStatement and createStatement are answered; every other Connection call
		// returns null.
		return proxy(Connection.class, (p, m, a) -> m.getName().equals("prepareStatement") ? prepared((String) a[0])
				: m.getName().equals("createStatement") ? batch() : null);
	}

	private static PreparedStatement prepared(String sql) {
		// The TreeMap keeps parameters ordered by index, so the log lists them in placeholder
		// order, as in [Call back, 3].
		Map<Integer, Object> params = new TreeMap<>();
		return proxy(PreparedStatement.class, (p, m, a) -> {
			String name = m.getName();
			if (name.startsWith("set") && a.length >= 2) {
				// Handles setX(index, value) calls. Streams are read fully and stored as text, so
				// binary content logs as a string such as "hi".
				params.put((Integer) a[0], a[1] instanceof InputStream ? new String(((InputStream) a[1]).readAllBytes()) : a[1]);
			} else if (name.startsWith("execute")) {
				// Counts '?' characters in the SQL text. "{call p_GetSite(?)}" needs parameter 1
				// set before it runs.
				for (int i = 1; i <= sql.chars().filter(c -> c == '?').count(); i++) {
					if (!params.containsKey(i))
						throw new SQLException("The value is not set for the parameter number " + i + ".");
				}
				log.add(sql + " <- " + params.values());
				// executeQuery answers with the next queued rows; any other execute method returns
				// 1.
				return name.equals("executeQuery") ? rows() : (Object) 1;
			} else if (name.equals("getGeneratedKeys")) {
				// getGeneratedKeys also takes the next queued rows, so tests queue generated keys
				// in the order their statements run.
				return rows();
			}
			return null;
		});
	}

	private static Statement batch() {
		return proxy(Statement.class, (p, m, a) -> {
			// Batch SQL is logged when added, with no parameter suffix; executeBatch returns an
			// empty count array.
			if (m.getName().equals("addBatch"))
				log.add((String) a[0]);
			return m.getName().equals("executeBatch") ? new int[0] : null;
		});
	}

	private static ResultSet rows() {
		// An empty queue gives a result with no rows, so next() is false at once. DBXmlTest's "no
		// result" case relies on this.
		Object[][] rows = results.isEmpty() ? new Object[0][] : results.poll();
		// The cursor is held in a one-element array so the handler can advance it. It starts
		// before the first row.
		int[] at = { -1 };
		return proxy(ResultSet.class, (p, m, a) -> {
			switch (m.getName()) {
			case "next":
				return ++at[0] < rows.length;
			case "getString":
				// Column indexes are 1-based as in JDBC, hence the -1. getString returns null for
				// a null cell rather than "null".
				return Objects.toString(rows[at[0]][(Integer) a[0] - 1], null);
			case "getInt":
				return ((Number) rows[at[0]][(Integer) a[0] - 1]).intValue();
			case "getBytes":
				return rows[at[0]][(Integer) a[0] - 1];
			default:
				return null;
			}
		});
	}

	@Override
	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:cmfake:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getGlobal();
	}
}
