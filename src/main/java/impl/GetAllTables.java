package impl;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.MetaDataAccessException;

import utilities.CaseInsensitiveList;

/**
 * Reads the names of all tables of a schema, in the connection's current catalog. The result
 * of processMetaData is a CaseInsensitiveList of the bare table names.
 */
class GetAllTables implements DatabaseMetaDataCallback
{
	private String schema;

	public GetAllTables(String schema)
	{
		this.schema = schema;
	}

	@Override
	public Object processMetaData(DatabaseMetaData metaData) throws SQLException, MetaDataAccessException
	{
		CaseInsensitiveList tables = new CaseInsensitiveList();
		String[] tableTypes = { "TABLE" };
		try (ResultSet rs = metaData.getTables(null, schema, "%", tableTypes))
		{
			while (rs.next())
			{
				tables.add(rs.getString("TABLE_NAME"));
			}
		}
		return tables;
	}
}
