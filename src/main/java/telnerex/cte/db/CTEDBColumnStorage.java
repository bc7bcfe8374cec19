package telnerex.cte.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The columns of a storage in their order, and which of them form the key. The insert and update
 * columns are the modified ones other than the identity column, in column order.
 */
public class CTEDBColumnStorage
{
	private final List<CTEDBColumn> m_all = new ArrayList<CTEDBColumn>();
	private final Vector<CTEDBColumn> m_keys = new Vector<CTEDBColumn>();

	/**
	 * Adds a column; a key column is also one of the columns that identify the row in UPDATE and
	 * DELETE.
	 */
	public void add(CTEDBColumn column, boolean bKey)
	{
		m_all.add(column);
		if (bKey)
			m_keys.add(column);
	}

	public List<CTEDBColumn> getAllColumns()
	{
		return m_all;
	}

	public Vector<CTEDBColumn> getKeyColumns()
	{
		return m_keys;
	}

	public Vector<CTEDBColumn> getInsertColumns()
	{
		return getModifiedColumns();
	}

	public Vector<CTEDBColumn> getUpdateColumns()
	{
		return getModifiedColumns();
	}

	private Vector<CTEDBColumn> getModifiedColumns()
	{
		Vector<CTEDBColumn> cols = new Vector<CTEDBColumn>();
		for (CTEDBColumn col : m_all)
		{
			if (col.isModified() && !col.isIdentity())
				cols.add(col);
		}
		return cols;
	}

	public boolean isIdentity()
	{
		return getIdentity() != null;
	}

	/** The identity column, or null when the storage has none. */
	public CTEDBColumn getIdentity()
	{
		for (CTEDBColumn col : m_all)
		{
			if (col.isIdentity())
				return col;
		}
		return null;
	}

	/**
	 * The column of this name, ignoring case as SQL Server does, or null.
	 */
	public CTEDBColumn getColumn(String sName)
	{
		for (CTEDBColumn col : m_all)
		{
			if (col.getColumnName().equalsIgnoreCase(sName))
				return col;
		}
		return null;
	}
}
