package impl;

import graphtraversal.ExtendedTable;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.MetaDataAccessException;

/**
 * Fills the columns and primary key columns of the given tables from the database metadata.
 * The result of processMetaData is the same list.
 */
class ColumnSetter implements DatabaseMetaDataCallback
{
	private ArrayList<ExtendedTable> tables;

	public ColumnSetter(ArrayList<ExtendedTable> tables)
	{
		this.tables = tables;
	}

	@Override
	public Object processMetaData(DatabaseMetaData metaData) throws SQLException, MetaDataAccessException
	{
		for (ExtendedTable table : tables)
		{
			table.populateFromMetaData(metaData);
		}
		return tables;
	}
}
