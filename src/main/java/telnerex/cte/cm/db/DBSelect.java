/*
 * Prepares a query on a new connection. Callers may bind parameters before execute, which runs the
 * query once and caches the result set.
 */
package telnerex.cte.cm.db;

import java.sql.ResultSet;

public class DBSelect extends DBBase {

	public static DBSelect create(String statement) throws Exception {
		return create(statement, false);
	}
	
	public static DBSelect create(String statement, boolean scrollable) throws Exception {
		DBSelect db = new DBSelect();

		System.out.println("DBSelect > " + statement);
		// A scroll-insensitive, read-only cursor can move backward or jump to absolute rows; the
		// default cursor is forward-only.
		if(scrollable)
			db.m_statement = db.m_connection.prepareStatement(statement, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		else
			db.m_statement = db.m_connection.prepareStatement(statement);


		return db;
	}

	protected DBSelect() throws Exception {
	}

	@Override
	public ResultSet execute() throws Exception {
		if (m_result == null)
			m_result = getStatement().executeQuery();

		return m_result;
	}
}
