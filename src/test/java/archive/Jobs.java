package archive;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utilities.SystemOut;

/**
 * Runs a job the way Controller.main does, in this JVM, and reaches the test PostgreSQL database
 * (PGHOST, PGPORT, PGUSER, PGPASSWORD, PGDATABASE; loopback defaults).
 */
public final class Jobs
{
	public static final String HOST = env("PGHOST", "127.0.0.1");
	public static final String PORT = env("PGPORT", "5432");
	public static final String USER = env("PGUSER", "dbarch");
	public static final String PASSWORD = env("PGPASSWORD", "dbarch");
	public static final String DATABASE = env("PGDATABASE", "dbarch");

	private Jobs() {}

	private static String env(String name, String dflt)
	{
		String v = System.getenv(name);
		return v == null || v.isEmpty() ? dflt : v;
	}

	/** The connection arguments of the test database followed by the given ones. */
	public static String[] pg(String... args)
	{
		List<String> all = new ArrayList<String>(Arrays.asList("-dbType", "POSTGRESQL", "-host", HOST,
			"-sourcePort", PORT, "-dbName", DATABASE, "-user", USER, "-password", PASSWORD));
		all.addAll(Arrays.asList(args));
		return all.toArray(new String[0]);
	}

	/** Runs one job as main does and returns its log; the status is in failed(). */
	public static String run(String... args)
	{
		SystemOut.reset();
		SystemOut.setAppendToBuffer(true);
		SystemOut.setErrorFlag(false);
		SystemOut.setExceptionFlag(false);
		SystemOut.setPartialSuccessFlag(false);
		Controller controller = new Controller() {
			@Override
			public void exit(int code) {}
		};
		SystemOut.setController(controller);
		controller.run(args);
		WrappedDataSource.closeAllOpenConnections(false);
		try {
			controller.statusToParent();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The exit of main ends the connection to a parent; here it is closed.
		controller.getConfig().reset(true);
		return SystemOut.getBuffer().toString();
	}

	public static boolean failed()
	{
		return SystemOut.isErrorFlag() || SystemOut.isExceptionFlag();
	}

	public static Connection connect() throws Exception
	{
		return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD);
	}

	/** Runs a SQL script of the test resources (statements end with ';' at a line end). */
	public static void script(String resource) throws Exception
	{
		try (InputStream in = Jobs.class.getResourceAsStream(resource); Connection c = connect(); Statement st = c.createStatement()) {
			st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static long count(String sql) throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}
}
