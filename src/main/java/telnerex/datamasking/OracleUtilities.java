/*
 * Checks, for one or more Oracle databases, that the connected user's temporary tablespace has an
 * online tempfile. checkTempTablespaces loops over the database names on a single connection. For
 * each database, checkTempTablespace uses a container-database query when pluggable databases are
 * enabled and more than one PDB exists, and a plain query otherwise. countOnline counts the ONLINE
 * rows and saves the first row's tablespace name and path in fields used for the report message.
 */
package telnerex.datamasking;

import archive.Config;

import dao.DBModelInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import utilities.SystemOut;

public class OracleUtilities
{
	private Config config;
	private DBModelInterface db;
	private DataSource dataSource;

	/**
	 * Construction fails unless the config reports Oracle.
	 */
	public OracleUtilities(Config config, DBModelInterface db) throws Exception
	{
		this.config = config;
		this.db = db;
		this.dataSource = db.getDataSource();
		if (!config.isOracle())
			throw new Exception("Oracle utilies logic only applies to Oracle");
	}

	private String user = null;
	private String tsname;
	private String path;

	/**
	 * The first user found is cached in the field and returned on every later call, whichever
	 * connection is passed.
	 */
	public String getUser(Connection conn) throws Exception
	{
		if (user != null)
			return user;
		String sql = "SELECT USER FROM DUAL";

		// The ResultSet is closed together with its statement when try-with-resources closes the
		// statement.
		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			SystemOut.println("Running " + sql);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				user = rs.getString(1);
				SystemOut.println("User is " + user);
				return user;
			}
		}
		throw new Exception("User could not be determined");
	}

	/**
	 * Returns true as soon as any returned value is exactly "TRUE"; no rows, or only other values,
	 * gives false.
	 */
	public boolean isPdbEnabled(Connection conn) throws SQLException
	{
		String sql = "SELECT value from v$parameter where name='enable_pluggable_database'";
		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			SystemOut.println("Running " + sql);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				String param = rs.getString(1);
				if (param.equals("TRUE"))
				{
					SystemOut.println("PDBs are enabled");
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns -1 when the count query yields no row, and the caller's greater-than-one test then
	 * treats that like a single PDB.
	 */
	public int countPdbs(Connection conn) throws SQLException
	{
		String sql = "select count(1) from v$pdbs";

		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			SystemOut.println("Running " + sql);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				int numPdbs = rs.getInt(1);
				SystemOut.println("Number of PDBs=" + numPdbs);
				return numPdbs;
			}
		}
		SystemOut.println("Unable to determine number of PDBs");
		return -1;
	}

	public String getTsname()
	{
		return tsname;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Counts the online tempfiles of the user's temporary tablespace in the CDB$ROOT container
	 * only, matching tempfiles to tablespaces by container id and tablespace number.
	 */
	protected boolean cdbCase(Connection conn) throws Exception
	{
		SystemOut.println("Checking CDB case");

		String user = getUser(conn);
		String sql1 = "SELECT f.status, f.name, t.tsname from v$tempfile f, "
				+ "(SELECT distinct c.con_id, c.name as pdbname, ts.name as tsname, ts.TS# "
				+ "FROM V$CONTAINERS c, V$TABLESPACE ts, CDB_USERS u "
				+ "WHERE c.con_id = u.con_id and c.con_id = ts.con_id AND u.TEMPORARY_TABLESPACE = ts.name "
				+ "AND u.USERNAME='";
		String sql2 = "') t " + "WHERE f.con_id = t.con_id and f.ts# = t.ts# " + "AND t.pdbname='CDB$ROOT'";

		StringBuilder sb = new StringBuilder();
		sb.append(sql1);
		// escape quotes so the user name stays a literal
		sb.append(user.replace("'", "''"));
		sb.append(sql2);

		String sql = sb.toString();
		int numOnline = countOnline(sql, conn);
		return numOnline > 0;
	}

	/**
	 * Runs the same check without container columns, matching tempfiles to the user's temporary
	 * tablespace by tablespace number alone.
	 */
	protected boolean nonCdbCase(Connection conn) throws Exception
	{
		SystemOut.println("Checking non-CDB case");
		String user = getUser(conn);
		String sql1 = "SELECT f.status, f.name, t.tsname FROM V$TEMPFILE f, "
				+ "(SELECT DISTINCT  ts.name as tsname, ts.TS# "
				+ "FROM V$TABLESPACE ts, DBA_USERS u WHERE u.TEMPORARY_TABLESPACE = ts.name " + "AND u.USERNAME='";
		String sql2 = "') t WHERE f.ts# = t.ts#";

		StringBuilder sb = new StringBuilder();
		sb.append(sql1);
		// escape quotes so the user name stays a literal
		sb.append(user.replace("'", "''"));
		sb.append(sql2);

		String sql = sb.toString();
		int numOnline = countOnline(sql, conn);
		return numOnline > 0;
	}

	protected int countOnline(String sql, Connection conn) throws SQLException
	{
		int numTablespaces = 0;
		int numOnline = 0;

		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			SystemOut.println("Running " + sql);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				String status = rs.getString(1);
				String path = rs.getString(2);
				String tsname = rs.getString(3);
				SystemOut.println("Tablespace " + tsname + " at " + path + " is " + status);
				// Only the first row's name and path are kept for the report. A status counts only
				// if it equals ONLINE exactly.
				if (numTablespaces == 0)
				{
					this.tsname = tsname;
					this.path = path;
				}
				++numTablespaces;
				if (status.equals("ONLINE"))
					++numOnline;
			}
		}
		SystemOut.println("" + numOnline + " temporary tablespace(s) is (are) online out of " + numTablespaces);
		return numOnline;
	}

	protected boolean checkTempTablespace(Connection conn) throws Exception
	{
		SystemOut.println("Checking temporary tablespaces");
		// Clearing these fields first lets the caller tell "no rows" (tsname still null) apart
		// from "rows but none online", with nothing left over from a previous database.
		path = null;
		tsname = null;

		// A CDB with one PDB or none, or a failed count of -1, falls through to the non-CDB query.
		if (isPdbEnabled(conn))
		{
			if (countPdbs(conn) > 1)
				return cdbCase(conn);
		}

		return nonCdbCase(conn);
	}

	public String checkTempTablespaces(List<String> dbnames) throws Exception
	{
		// A null or empty list becomes a single null entry, which means checking the current
		// database without calling setDatabase.
		if ((dbnames == null) || dbnames.isEmpty())
		{
			ArrayList<String> newlist = new ArrayList<String>();
			newlist.add(null);
			dbnames = newlist;
		}

		try (Connection conn = dataSource.getConnection())
		{
			for (String dbname : dbnames)
			{
				if (dbname != null)
					db.setDatabase(dbname);
				// The method returns at the first database without an online temporary tablespace;
				// a null result means every database passed.
				if (checkTempTablespace(conn))
					continue;
				if (tsname == null)
				{
					String s = "No temporary tablespaces were found";
					if (dbname != null)
						s += " for " + dbname;
					SystemOut.println(s);
					return s;
				}
				StringBuilder sb = new StringBuilder();
				sb.append("Temporary tablespace ");
				sb.append(tsname);
				sb.append(" with path ");
				sb.append(path);
				sb.append(" is offline");
				String s = sb.toString();
				if (dbname != null)
					s += " for " + dbname;
				SystemOut.println(s);
				return s;
			}
			return null;
		} // end try-with-resources
	}
}
