package telnerex.cte.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * One column of a storage row: its name, whether it may hold NULL, whether it is the identity
 * column (set by the database on insert), an optional size, and its value. Setting the value marks
 * the column modified; only modified columns are inserted or updated. Subclasses read the value
 * from a result set and bind it as a statement parameter in their own SQL type.
 */
public abstract class CTEDBColumn
{
	protected final String m_sName;
	protected final int m_nSize;
	protected final boolean m_bNull;
	protected final boolean m_bIdentity;

	private Object m_value;
	private boolean m_bModified;

	public CTEDBColumn(String sName, boolean bNull, boolean bIdentity)
	{
		this(sName, 0, bNull, bIdentity);
	}

	/**
	 * @param size the column's size (e.g. the length of a character column), 0 when it has none
	 */
	public CTEDBColumn(String sName, int size, boolean bNull, boolean bIdentity)
	{
		m_sName = sName;
		m_nSize = size;
		m_bNull = bNull;
		m_bIdentity = bIdentity;
	}

	public String getColumnName()
	{
		return m_sName;
	}

	public boolean isIdentity()
	{
		return m_bIdentity;
	}

	/**
	 * Whether the column is read by SELECT statements and result rows. Every column is here; a
	 * column that the table does not return overrides this.
	 */
	public boolean isSelectable()
	{
		return true;
	}

	public Object getValue()
	{
		return m_value;
	}

	public void setValue(Object value)
	{
		m_value = value;
		m_bModified = true;
	}

	public void setNull()
	{
		setValue(null);
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	void resetModified()
	{
		m_bModified = false;
	}

	/** Forgets the value, leaving the modified flag as it is. */
	void clear()
	{
		m_value = null;
	}

	/**
	 * Reads the value from column col of the current row of rset (e.g. a generated key).
	 */
	public void set(ResultSet rset, int col) throws CTEDBException
	{
		fromResult(rset, col);
	}

	/** Reads the value from the column of this name in the current row of rset. */
	protected abstract void fromResult(ResultSet rset) throws CTEDBException;

	protected abstract void fromResult(ResultSet rset, int col) throws CTEDBException;

	/** Binds the value as parameter col of stmt. */
	protected abstract void setParameter(PreparedStatement stmt, int col) throws CTEDBException;

	/** Sets the column to its type's zero value. */
	protected abstract void zero();
}
