/*
 * Prepares one statement and returns its affected-row count. executeUpdate connects, runs and
 * closes in one call, and the finally block closes even when execution throws.
 */
package telnerex.cte.cm.db;

public class DBUpdate extends DBBase {

	public static int executeUpdate(String statement) throws Exception {
		DBUpdate db = null;
		try {
			db = DBUpdate.create(statement);
			return db.execute();
		} finally {
			if (db != null)
				db.close();
		}

	}

	public static DBUpdate create(String statement) throws Exception {
		DBUpdate db = new DBUpdate();

		db.m_statement = db.m_connection.prepareStatement(statement);
		return db;
	}

	protected DBUpdate() throws Exception {
	}

	@Override
	public Integer execute() throws Exception {
		return getStatement().executeUpdate();
	}
}
