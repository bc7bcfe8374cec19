package telnerex.cte.cm;

import telnerex.msgs.CM.Column;

/**
 * A column defined on the client, not stored yet.
 */
public class FolderColumn extends Column
{
	private FolderColumn()
	{
	}

	/**
	 * The table column name is the column name without the characters an unquoted SQL name
	 * cannot hold ("Due Date" gives DueDate); callers may set another one.
	 */
	public static FolderColumn create(String name, String description, ColumnType type, boolean required, String defaultValue)
	{
		FolderColumn column = new FolderColumn();
		column.getColumn().setColumnName(name);
		column.getColumn().setSqlName(name.replaceAll("\\W", ""));
		column.description = description;
		column.columnType = type.toInt();
		column.required = required;
		column.defaultValue = defaultValue;
		return column;
	}
}
