/*
 * Declares the statement and query operations a caller gets from a reservation; CTEDBTableRow
 * takes one from its connection's createReservation for each database operation and closes it in a
 * finally block once done.
 */
package telnerex.cte.db;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public interface CTEDBReservation
{
	PreparedStatement createStatement(String sql) throws CTEDBException;
	CallableStatement createCallableStatement(String sql) throws CTEDBException;
	PreparedStatement createStatement(String sql, boolean bReturnKeys) throws CTEDBException;
	Statement createStatement() throws CTEDBException;
	ResultSet executeQuery(String sql) throws CTEDBException;
	boolean execute(String sql) throws CTEDBException;
	int executeUpdate(String sql) throws CTEDBException;
	void close();
}
