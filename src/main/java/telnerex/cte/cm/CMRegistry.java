package telnerex.cte.cm;

/**
 * JDBC settings of the content-manager database, read by every cm.db connection. A host sets
 * them before the first call; by default they come from the system properties
 * telnerex.cm.connection, telnerex.cm.userName and telnerex.cm.password (null when unset).
 */
public class CMRegistry
{
	public static String s_connection = System.getProperty("telnerex.cm.connection");
	public static String s_userName = System.getProperty("telnerex.cm.userName");
	public static String s_password = System.getProperty("telnerex.cm.password");
}
