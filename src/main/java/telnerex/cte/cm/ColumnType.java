package telnerex.cte.cm;

import java.sql.Timestamp;

/**
 * Value types of folder columns: the code stored in a column definition, the Java class a value
 * must have (FolderEntry.setValue) and the SQL Server type of its table column (CMUtil).
 * Timestamp values are stored as their text, which SQL Server reads as a datetime.
 */
public enum ColumnType
{
	STRING(1, String.class, "NVARCHAR(255)"),
	MULTISTRING(2, String.class, "NVARCHAR(MAX)"),
	INTEGER(3, Integer.class, "INT"),
	FLOAT(4, Float.class, "FLOAT"),
	DATETIME(5, Timestamp.class, "DATETIME");

	private int flag;
	private Class<?> javaClass;
	private String sqlType;

	private ColumnType(int flag, Class<?> javaClass, String sqlType)
	{
		this.flag = flag;
		this.javaClass = javaClass;
		this.sqlType = sqlType;
	}

	public int toInt()
	{
		return flag;
	}

	public Class<?> getJavaClass()
	{
		return javaClass;
	}

	public String getSqlType()
	{
		return sqlType;
	}

	/**
	 * Unknown values map to STRING, which is also how DBBase binds them.
	 */
	public static ColumnType fromInt(int type)
	{
		for (ColumnType ctype : ColumnType.values())
		{
			if (ctype.toInt() == type)
				return ctype;
		}
		return STRING;
	}
}
