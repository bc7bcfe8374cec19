/*
 * Runs an array of SQL strings as one batch inside a single transaction. It commits when the whole
 * batch succeeds, rolls back and rethrows on any exception, and always closes the connection.
 */
package telnerex.cte.cm.db;

public class DBTransaction extends DBConnection {

	public static int[] executeTransaction(String[] statements)
			throws Exception {
		DBTransaction trans = null;
		try {
			trans = new DBTransaction();

			for (String st : statements)
				trans.addStatement(st);

			// Auto-commit is turned off before executeBatch, so no statement is committed until
			// the single commit.
			trans.m_connection.setAutoCommit(false);
			try {
				int[] counts = trans.execute();
				trans.m_connection.commit();
				return counts;
			} catch (Exception e) {
				trans.m_connection.rollback();
				throw e;
			}
		} finally {
			if (trans != null)
				trans.close();
		}
	}

	protected DBTransaction() throws Exception {
		m_statement = m_connection.createStatement();
	}

	public void addStatement(String statement) throws Exception {
		m_statement.addBatch(statement);
	}

	public int[] execute() throws Exception {
		return m_statement.executeBatch();
	}
}
