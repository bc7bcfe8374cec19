/*
 * Runs the stored query on the first execute only, opening the connection then; later calls return
 * the same cached result set.
 */
package telnerex.cte.cm.db;

import java.sql.ResultSet;

public class DBLazySelect extends DBLazyConnection {

	public static DBLazySelect create(String statement) throws Exception {
		return new DBLazySelect(statement);
	}

	protected DBLazySelect(String statement) throws Exception {
		super(statement);
	}

	public ResultSet execute() throws Exception {
		if (m_result == null) {
			open();
			m_result = m_statement.executeQuery(statement);
		}

		return m_result;
	}
}
