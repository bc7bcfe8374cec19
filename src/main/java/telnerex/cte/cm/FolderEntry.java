/*
 * Holds the column values of one row in a folder's table and writes them back with SQL built from
 * the folder's column list. A row id of 0 marks an entry not yet stored; insert replaces it with
 * the generated key, and update and delete target that id. Loading by id copies each value into
 * the Column objects, so the entry's state lives in those columns. Only columns not marked
 * read-only are written, and parameters are bound in the same column order in which the
 * placeholders are built.
 */
package telnerex.cte.cm;

import telnerex.cte.cm.db.DBInsert;
import telnerex.cte.cm.db.DBSelect;
import telnerex.cte.cm.db.DBUpdate;
import telnerex.msgs.CM.Column;
import telnerex.msgs.CM.Folder;

import java.sql.ResultSet;

public abstract class FolderEntry extends BaseFolder
{
	private static final String VALUE_SELECT = "select * from %s where Id = %s";

	protected int rowId;

	protected FolderEntry(Folder folder)
	{
		super(folder);

		rowId = 0;
	}

	protected FolderEntry(Folder folder, int rowId) throws Exception
	{
		this(folder);

		this.rowId = rowId;

		// Runs after rowId is set because the query filters on it; a missing row throws.
		loadValues();
	}

	private void loadValues() throws Exception
	{
		DBSelect db = null;
		try
		{
			db = DBSelect.create(String.format(VALUE_SELECT, getTableName(), rowId));
			ResultSet rs = db.execute();

			if (rs.next())
			{
				for (Column col : columns)
				{
					try
					{
						// Every value is kept in its string form, whatever the column type.
						col.setRowValue(rs.getString(col.getColumn().getSqlName()));
					}
					catch (Exception ignore)
					{
						/**
						 * fail silently, undefined sqlName in FolderColumns
						 * will get here
						 */
					}
				}
			}
			else
			{
				throw new Exception("row [" + rowId + "] does not exist in folder [" + getFolder().getFolderName() + "]");
			}
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
	}

	public Object getValue(String columnName) throws Exception
	{
		Column column = getColumn(columnName);
		if (column != null)
		{
			return column.getRowValue();
		}
		throw new Exception("column [" + columnName + "] does not exist in folder [" + getFolder().getFolderName() + "]");
	}

	public void setValue(String columnName, Object columnValue) throws Exception
	{
		Column column = getColumn(columnName);
		if (column != null)
		{
			if (columnValue == null)
			{
				column.setRowValue(null);
			}
			else
			{
				ColumnType colType = ColumnType.fromInt(column.getColumnType());
				// Passes when the value's runtime class equals the column's Java class or is a
				// supertype of it; a value of a subclass is rejected. An accepted value is stored
				// as its String.valueOf form.
				if (columnValue.getClass().isAssignableFrom(colType.getJavaClass()))
				{
					column.setRowValue(String.valueOf(columnValue));
				}
				else
				{
					throw new Exception("column [" + columnName + "] in folder [" + getFolder().getFolderName() + "] does not accept values of type [" + columnValue.getClass() + "]");
				}
			}
		}
		else
		{
			throw new Exception("column [" + columnName + "] does not exist in folder [" + getFolder().getFolderName() + "]");
		}
	}

	private void check() throws Exception
	{
		for (Column column : columns)
		{
			// Only null fails here; an empty string counts as a value.
			if (column.getRequired() && column.getRowValue() == null)
			{
				throw new Exception("column [" + column.getColumn().getColumnName() + "] in folder [" + getFolder().getFolderName() + "] is required and does not allow null values");
			}
		}
	}

	public void save() throws Exception
	{
		// A folder id of 0 or less means the folder definition has not been saved.
		if (getFolder().getFolderId() > 0)
		{
			check();

			if (rowId == 0)
			{
				insert();
			}
			else
			{
				update();
			}
		}
		else
		{
			throw new Exception("cannot save entry to a null folder");
		}
	}

	protected void insert() throws Exception
	{
		int writableColumns = 0;
		StringBuilder sql = new StringBuilder();
		sql.append("insert into ");
		sql.append(getTableName());
		sql.append(" (");

		for (int i = 0; i < columns.size(); ++i)
		{
			if (!columns.get(i).getReadOnly())
			{
				writableColumns++;
				sql.append(columns.get(i).getColumn().getSqlName());
				sql.append(",");
			}
		}
		// Drops the trailing comma, or the open parenthesis when no column is writable, which
		// leaves "insert into T Default values".
		sql.deleteCharAt(sql.length() - 1);
		if (writableColumns > 0)
		{
			sql.append(") values (");
			for (int i = 0; i < columns.size(); ++i)
			{
				if (!columns.get(i).getReadOnly())
				{
					sql.append("?");
					sql.append(",");
				}
			}
			sql.deleteCharAt(sql.length() - 1);
			sql.append(")");
		}
		else
		{
			sql.append("Default values");
		}

		DBInsert db = null;
		try
		{
			db = DBInsert.create(sql.toString(), true);
			for (Column column : columns)
			{
				if (!column.getReadOnly())
				{
					db.addParameter(column);
				}
			}
			db.execute();

			// The first generated key becomes rowId, turning this into a stored entry that update
			// and delete can target.
			ResultSet rs = db.getGeneratedKeys();
			if (rs.next())
			{
				rowId = rs.getInt(1);
			}
			else
			{
				throw new Exception("new entry in folder [" + getFolder().getFolderName() + "] returned no key");
			}
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
	}

	protected void update() throws Exception
	{
		if (rowId > 0)
		{
			StringBuilder sql = new StringBuilder();
			sql.append("update ");
			sql.append(getTableName());
			sql.append(" set ");

			// Modified is stamped from the database clock and always comes first, so each writable
			// column can be appended after a leading comma.
			sql.append("Modified = GETDATE()");
			for (int i = 0; i < columns.size(); ++i)
			{
				if (!columns.get(i).getReadOnly())
				{
					sql.append(",");
					sql.append(columns.get(i).getColumn().getSqlName());
					sql.append(" = ?");
				}
			}

			sql.append(" where Id=" + rowId);

			DBUpdate db = null;
			try
			{
				db = DBUpdate.create(sql.toString());

				for (Column column : columns)
				{
					if (!column.getReadOnly())
					{
						db.addParameter(column);
					}
				}
				db.execute();
			}
			finally
			{
				if (db != null)
				{
					db.close();
				}
			}
		}
		else
		{
			throw new Exception("new folder entry cannot be updated");
		}
	}

	public void delete() throws Exception
	{
		StringBuilder sql = new StringBuilder();
		sql.append("delete from ");
		sql.append(getTableName());
		// There is no rowId check here, unlike update.
		sql.append(" where Id=" + rowId);
		DBUpdate db = null;
		try
		{
			db = DBUpdate.create(sql.toString());
			db.execute();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
	}

	public int getRowId()
	{
		return rowId;
	}
}
