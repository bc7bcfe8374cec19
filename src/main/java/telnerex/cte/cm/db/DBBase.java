/*
 * Base for prepared-statement wrappers: a subclass factory stores a PreparedStatement in
 * m_statement, callers bind values through addParameter, and execute runs the statement. Each bind
 * takes the next index, so parameters must be added in placeholder order.
 */
package telnerex.cte.cm.db;

import telnerex.cte.cm.ColumnType;
import telnerex.msgs.CM.Column;

import java.sql.PreparedStatement;

public abstract class DBBase extends DBConnection {
	/**
	 * Next placeholder index; it starts at 1 as JDBC requires and is never reset, so an instance
	 * binds one statement's parameters one pass only.
	 */
	private int parameterIndex = 1;

	protected DBBase() throws Exception {
	}

	public abstract Object execute() throws Exception;

	/**
	 * The cast holds for DBInsert, DBSelect and DBUpdate, whose factories all store a prepared
	 * statement.
	 */
	public PreparedStatement getStatement() {
		return (PreparedStatement) m_statement;
	}

	public void addParameter(Column column) throws Exception {
		addParameter(ColumnType.fromInt(column.getColumnType()),
				column.getRowValue());
	}

	private void addParameter(ColumnType type, String value) throws Exception {
		switch (type) {
		case STRING:
		case MULTISTRING:
			getStatement().setString(parameterIndex, value);
			break;

		case INTEGER:
			// An empty string binds SQL NULL instead of reaching parseInt; "" gives NULL and "42"
			// binds 42, while non-numeric text throws NumberFormatException.
			if (value.length() > 0)
				getStatement().setInt(parameterIndex, Integer.parseInt(value));
			else
				getStatement().setObject(parameterIndex, null);

			break;

		case FLOAT:
			if (value.length() > 0)
				getStatement().setFloat(parameterIndex,
						Float.parseFloat(value));
			else
				getStatement().setObject(parameterIndex, null);

			break;

		default:
			getStatement().setString(parameterIndex, value);
		}

		++parameterIndex;
	}
}
