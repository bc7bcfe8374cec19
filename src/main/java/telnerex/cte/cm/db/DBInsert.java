/*
 * Wraps a prepared statement that asks the driver for generated keys. execute returns the affected
 * row count, and getGeneratedKeys then reads the keys produced by that run.
 */
package telnerex.cte.cm.db;

import java.sql.ResultSet;
import java.sql.Statement;

public class DBInsert extends DBBase {
	
	public static DBInsert create(String statement) throws Exception {
		return create(statement, false);
	}
	
	public static DBInsert create(String statement, boolean scrollable) throws Exception {
		DBInsert db = new DBInsert();

		System.out.println("DBInsert > " + statement);
		db.m_statement = db.m_connection.prepareStatement(statement, Statement.RETURN_GENERATED_KEYS);
		return db;
	}

	protected DBInsert() throws Exception {
	}

	@Override
	public Integer execute() throws Exception {
		return getStatement().executeUpdate();
	}
	
	public ResultSet getGeneratedKeys() throws Exception{
		// The keys are fetched once and cached in m_result, so repeated calls return the same
		// cursor and close releases it.
		if (m_result == null) {
			m_result = m_statement.getGeneratedKeys();
		}

		return m_result;
	}
}
