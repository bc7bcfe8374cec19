/*
 * Base for objects that map a table row onto column objects, building SELECT, INSERT, UPDATE and
 * DELETE text from the column storage and binding values as prepared-statement parameters. Each
 * operation takes a reservation from the connection and closes it, plus any statement or result
 * set, in finally blocks. The m_bound flag records whether the row exists in the database: a found
 * fill or a successful insert sets it, a successful delete clears it, and save uses it to choose
 * between update and insert. Subclasses supply newInstance so executeSelect can build a fresh
 * object per result row.
 */
package telnerex.cte.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class CTEDBTableRow extends CTEDBStorage
{
	/**
	 * Bounds deadlock retries in executeSelect: attempts starts at 1 and the error is rethrown
	 * once it exceeds 3, so at most four reads run in total.
	 */
	private static final int MAX_ATTEMPTS = 3;
	
	protected final CTEDBConnection m_conn;
	
	public CTEDBTableRow(CTEDBConnection conn)
	{
		m_conn = conn;
	}
	
	public abstract CTEDBStorage newInstance();
	
	public CTEDBConnection getConnection()
	{
		return m_conn;
	}
	
	/**
	 * Each column decides what zeroing means: CTEDBXml sets null, while CTEDBTimestamp leaves its
	 * value unchanged.
	 */
	public void zero()
	{
		for (CTEDBColumn col : m_columns.getAllColumns())
		{
			col.zero();
		}
	}
	
	public List executeSelect() throws CTEDBException
	{
		return executeSelect(null, null);
	}
	public List executeSelect(String sWhere) throws CTEDBException
	{
		return executeSelect(sWhere, null);
	}
	/**
	 * Returns one new object per result row, made by newInstance and filled by populate; this
	 * object is only initialized, not filled. Procedure storage is rejected.
	 */
	public List executeSelect(String sWhere, String sOrderBy) throws CTEDBException
	{
		if (getType() == CTEDBStorageType.CTEDB_PROCEDURE)
			throw new CTEDBException("cannot fill storage row of type [" + getType().toString() + "]");
		
		ResultSet rset = null;
		
		int attempts = 1;
		
		// Built once and reused unchanged by every retry.
		String sql = createSelectStatement(sWhere, sOrderBy);
		
		// retry the read when the server reports a deadlock
		while (true)
		{
			// A new list on each attempt drops rows collected by a read that failed part way.
			List list = new ArrayList();
			
			initialize();
			
			CTEDBReservation res = m_conn.createReservation();
			try
			{
				rset = res.executeQuery(sql);
					
				try
				{
					while (rset.next())
					{
						CTEDBStorage row = newInstance();
						row.populate(rset);
						
						list.add(row);
					}
					
					return list;
				}
				catch (SQLException e)
				{
					// Only errors while iterating the result set are retried; a failure inside
					// res.executeQuery arrives as CTEDBException and passes straight out.
					if (attempts > MAX_ATTEMPTS || !e.getMessage().contains("deadlocked"))
						throw new CTEDBException("error reading result set from table [" + getName() + "]", e);
					
					attempts++;
					
					try
					{
						// One-second pause before retrying; the finally block below has already
						// closed this attempt's result set and reservation, so each retry uses a
						// fresh reservation.
						Thread.sleep(1000);
					}
					catch (InterruptedException e2)
					{
						// An interrupted wait ends the retries and reports the original SQL error.
						throw new CTEDBException("error reading result set from table [" + getName() + "]", e);
					}
				}
			}
			finally
			{
				if (rset != null)
				{
					try
					{
						rset.close();
					}
					catch (SQLException e)
					{
					}
					// Cleared so that if the next attempt's executeQuery throws, this finally
					// block does not close the old result set a second time.
					rset = null;
				}
				res.close();
			}
		}
	}
	
	public boolean fill(String sWhere) throws CTEDBException
	{
		return fill(sWhere, null);
	}
	/**
	 * Loads only the first matching row into this object and ignores any others; returns false
	 * with m_bound unchanged when nothing matched.
	 */
	public boolean fill(String sWhere, String sOrderBy) throws CTEDBException
	{
		if (getType() == CTEDBStorageType.CTEDB_PROCEDURE)
			throw new CTEDBException("cannot fill storage row of type [" + getType().toString() + "]");

		initialize();
		
		boolean bFound = false;
		
		CTEDBReservation res = m_conn.createReservation();
		try
		{
			ResultSet rset = null;
			
			try
			{
				rset = res.executeQuery(createSelectStatement(sWhere, sOrderBy));
			
				try
				{
					if (rset.next())
					{
						populate(rset);
						bFound = true;
					}
				}
				catch (SQLException e)
				{
					throw new CTEDBException("error reading result set from table [" + getName() + "]", e);
				}
			}
			finally
			{
				if (rset != null)
				{
					try
					{
						rset.close();
					}
					catch (SQLException e2)
					{
					}
				}
			}
		}
		finally
		{
			res.close();
		}
		
		// Only a found row marks the object as existing and calls resetModfiedFlag, so a later
		// save issues an UPDATE.
		if (bFound)
		{
			m_bound = true;
			resetModfiedFlag();
		}
		
		return bFound;
	}
	
	/**
	 * Example: selectable columns id and name on table T with where "id=5" give SELECT [id],[name]
	 * FROM T with(nolock) WHERE id=5; the where and order-by texts are appended verbatim.
	 */
	protected String createSelectStatement(String sWhere, String sOrderBy)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ");
		boolean bFirst = true;
		for (int i = 0; i < getColumnStorage().getAllColumns().size(); i++)
		{
			if (!getColumnStorage().getAllColumns().get(i).isSelectable())
				continue;
			
			// A flag rather than the loop index decides the comma, because skipped non-selectable
			// columns can come first.
			if (!bFirst)
				sb.append(",");
			bFirst = false;
			sb.append("[");
			sb.append(getColumnStorage().getAllColumns().get(i).getColumnName());
			sb.append("]");
		}
		
		sb.append(" FROM ");
		sb.append(getName());
		
		if (appendNoLock())
		{
			sb.append(" with(nolock)");
		}
			
		if (sWhere != null && sWhere.length() > 0)
		{
			sb.append(" WHERE ");
			sb.append(sWhere);
		}
		
		if (sOrderBy != null && sOrderBy.length() > 0)
		{
			sb.append(" ORDER BY ");
			sb.append(sOrderBy);
		}
		
		sb.append(";");
		
		return sb.toString();
	}
	
	/**
	 * Subclasses can override this to return false, dropping the with(nolock) hint from generated
	 * SELECTs.
	 */
	public boolean appendNoLock()
	{
		return true;
	}
	
	public synchronized boolean save() throws CTEDBException
	{
		if (getType() != CTEDBStorageType.CTEDB_TABLE)
			throw new CTEDBException("cannot save storage row of type [" + getType().toString() + "]");
		
		// Bound rows already exist in the database, so they are updated; unbound rows are
		// inserted.
		if (m_bound)
			return update();
		else
			return insert();
	}
	
	/**
	 * Example: insert columns a and b on table T give INSERT INTO T([a],[b]) VALUES (?,?), with
	 * values bound in the same order from parameter index 1.
	 */
	private boolean insert() throws CTEDBException
	{
		Vector cols = getColumnStorage().getInsertColumns();

		if (cols.size() == 0)
			throw new CTEDBException("nothing to insert for table [" + getName() + "]");
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("INSERT INTO ");
		sb.append(getName());
		
		sb.append("(");
		for (int i = 0; i < cols.size(); i++)
		{
			if (i > 0)
				sb.append(",");
			sb.append("[");
			sb.append(((CTEDBColumn) cols.get(i)).getColumnName());
			sb.append("]");
		}
		sb.append(") VALUES (");
		for (int i = 0; i < cols.size(); i++)
		{
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		sb.append(")");
		
		CTEDBReservation res = m_conn.createReservation();
		PreparedStatement stmt = null;
		try
		{
			// The identity flag asks for generated keys so the new key can be read back below.
			stmt = res.createStatement(sb.toString(), getColumnStorage().isIdentity());
			
			for (int i = 0; i < cols.size(); i++)
			{
				((CTEDBColumn) cols.get(i)).setParameter(stmt, i + 1);
			}
			
			int nRows;
			try
			{
				nRows = stmt.executeUpdate();
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error executing sql statement [" + sb.toString() + "]", e);
			}
			
			// No row inserted returns false and leaves m_bound as it was.
			if (nRows <= 0) return false;
			
			if (getColumnStorage().isIdentity())
			{
				ResultSet rset = null;
				
				try
				{
					rset = stmt.getGeneratedKeys();
				}
				catch (SQLException e)
				{
					throw new CTEDBException("error retrieving generated keys from table [" + getName() + "]", e);
				}
				
				if (rset != null)
				{
					try
					{
						// Only the first column of the first generated-key row is copied into the
						// identity column.
						if (rset.next())
							getColumnStorage().getIdentity().set(rset, 1);
					}
					catch (SQLException e)
					{
						throw new CTEDBException("error reading generated keys result set for table [" + getName() + "]", e);
					}
					
					try
					{
						rset.close();
					}
					catch (SQLException e1)
					{
					}
				}
			}
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException e2)
				{
				}
			}
			res.close();
		}
		
		// Reached only after the insert affected at least one row.
		m_bound = true;
		
		return true;
	}
	
	/**
	 * Returns false without touching the database when getUpdateColumns is empty; a row without
	 * key columns cannot be targeted and raises instead.
	 */
	private boolean update() throws CTEDBException
	{
		Vector cols = getColumnStorage().getUpdateColumns();
		
		if (cols.size() == 0) return false;
		
		if (getColumnStorage().getKeyColumns().size() == 0)
			throw new CTEDBException("cannot update row with no primary key columns");

		StringBuilder sb = new StringBuilder();
		
		sb.append("UPDATE ");
		sb.append(getName());
		
		sb.append(" SET ");
		for (int i = 0; i < cols.size(); i++)
		{
			if (i > 0)
				sb.append(",");
			sb.append("[");
			sb.append(((CTEDBColumn) cols.get(i)).getColumnName());
			sb.append("]");
			sb.append("=?");
		}
		sb.append(" WHERE ");
		for (int i = 0; i < getColumnStorage().getKeyColumns().size(); i++)
		{
			if (i > 0)
				sb.append(" AND ");
			sb.append("[");
			sb.append(getColumnStorage().getKeyColumns().get(i).getColumnName());
			sb.append("]");
			sb.append("=?");
		}
		
		boolean bOk = false;
		
		CTEDBReservation res = m_conn.createReservation();
		PreparedStatement stmt = null;
		try
		{
			stmt = res.createStatement(sb.toString());
			
			// Parameter indexes continue across both loops: SET values first, then key values, so
			// two update columns and one key bind indexes 1, 2 and 3.
			int col = 1;
			for (int i = 0; i < cols.size(); i++)
			{
				((CTEDBColumn) cols.get(i)).setParameter(stmt, col);
				col++;
			}
			
			for (int i = 0; i < getColumnStorage().getKeyColumns().size(); i++)
			{
				getColumnStorage().getKeyColumns().get(i).setParameter(stmt, col);
				col++;
			}
			
			try
			{
				// True only when at least one row matched the key values.
				bOk = stmt.executeUpdate() > 0;
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error executing sql update [" + sb.toString() + "]", e);
			}
			
			if (bOk)
			{
				resetModfiedFlag();
			}
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException e)
				{
				}
			}
			res.close();
		}
		
		if (bOk)
			resetModfiedFlag();
		
		return bOk;
	}
	
	public boolean delete() throws CTEDBException
	{
		if (getType() != CTEDBStorageType.CTEDB_TABLE)
			throw new CTEDBException("cannot delete storage row of type [" + getType().toString() + "]");
		
		// An unbound row has no database copy to remove, so it counts as deleted at once.
		if (!m_bound)
			return true;
		
		if (getColumnStorage().getKeyColumns().size() == 0)
			throw new CTEDBException("cannot delete row with no primary key columns");
	
		StringBuilder sb = new StringBuilder();
		
		sb.append("DELETE FROM ");
		sb.append(getName());
		
		sb.append(" WHERE ");
		for (int i = 0; i < getColumnStorage().getKeyColumns().size(); i++)
		{
			if (i > 0)
				sb.append(" AND ");
			sb.append("[");
			sb.append(getColumnStorage().getKeyColumns().get(i).getColumnName());
			sb.append("]");
			sb.append("=?");
		}
		
		CTEDBReservation res = m_conn.createReservation();
		PreparedStatement stmt = null;
		boolean bOk = false;
		try
		{
			stmt = res.createStatement(sb.toString());
			
			for (int i = 0; i < getColumnStorage().getKeyColumns().size(); i++)
			{
				// Indexes start at 1 and follow the key column order used in the WHERE text above.
				getColumnStorage().getKeyColumns().get(i).setParameter(stmt, i + 1);
			}
			
			try
			{
				bOk = stmt.executeUpdate() > 0;
			}
			catch (SQLException e)
			{
				throw new CTEDBException("error executing delete statement [" + sb.toString() + "]", e);
			}
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException e)
				{
				}
			}
			res.close();
		}
		
		if (bOk)
		{
			// Clearing the flag means a later save inserts the row again.
			m_bound = false;
		}
		
		// False when no row matched the key; m_bound then stays set.
		return bOk;
	}
	
	/**
	 * Copies values by column name from another row, skipping identity columns so this row keeps
	 * its own key, and skipping names the other row lacks.
	 */
	protected void setValues(CTEDBTableRow right)
	{
		for (CTEDBColumn left : getColumnStorage().getAllColumns())
		{
			if (left.isIdentity())
				continue;
			
			CTEDBColumn rightcol = right.getColumnStorage().getColumn(left.getColumnName());
			if (rightcol == null)
				continue;
			
			left.setValue(rightcol.getValue());
		}
	}
}
