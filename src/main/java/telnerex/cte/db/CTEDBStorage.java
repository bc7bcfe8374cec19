package telnerex.cte.db;

import java.sql.ResultSet;

/**
 * A row of a table or of a stored procedure's result: its name, its type and its columns
 * (m_columns), which a subclass adds in its constructor. m_bound tells that the row is one read
 * from or saved to the database.
 */
public abstract class CTEDBStorage
{
	protected boolean m_bound;

	protected final CTEDBColumnStorage m_columns = new CTEDBColumnStorage();

	/** The table or procedure name as it is written in SQL. */
	public abstract String getName();

	public abstract CTEDBStorageType getType();

	public CTEDBColumnStorage getColumnStorage()
	{
		return m_columns;
	}

	/**
	 * Readies the row for a read: every column forgets its value, so one the read does not set
	 * stays null. The bound and modified flags are left as they are.
	 */
	public void initialize()
	{
		for (CTEDBColumn col : m_columns.getAllColumns())
		{
			col.clear();
		}
	}

	/**
	 * Takes the selectable columns from the current row of rset; the row is then a bound,
	 * unmodified copy of that database row.
	 */
	public void populate(ResultSet rset) throws CTEDBException
	{
		for (CTEDBColumn col : m_columns.getAllColumns())
		{
			if (col.isSelectable())
				col.fromResult(rset);
		}
		m_bound = true;
		resetModfiedFlag();
	}

	public void resetModfiedFlag()
	{
		for (CTEDBColumn col : m_columns.getAllColumns())
		{
			col.resetModified();
		}
	}
}
