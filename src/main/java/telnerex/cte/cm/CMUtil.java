package telnerex.cte.cm;

import telnerex.msgs.CM.Column;
import telnerex.msgs.CM.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * T-SQL that creates and alters the tables behind a folder. The table and column names come from
 * the folder as stored (no quoting, as in the entries' own SQL).
 */
public class CMUtil
{
	/**
	 * The entry table (identity Id, then one column per folder column) and the attachment table,
	 * whose rows go with their entry when it is deleted.
	 */
	public static String[] getCreateFolderScript(Folder folder)
	{
		StringBuilder table = new StringBuilder();
		table.append("CREATE TABLE ");
		table.append(folder.getTableName());
		table.append(" (Id INT IDENTITY(1,1) NOT NULL PRIMARY KEY");
		for (Column column : folder.getColumns())
		{
			table.append(", ");
			table.append(getColumnDefinition(column));
		}
		table.append(")");

		String attachments = "CREATE TABLE " + folder.getAttachmentTable()
			+ " (AttachmentId INT IDENTITY(1,1) NOT NULL PRIMARY KEY, RowId INT NOT NULL REFERENCES "
			+ folder.getTableName() + " (Id) ON DELETE CASCADE, FileName NVARCHAR(255) NOT NULL, Size INT NULL,"
			+ " Description NVARCHAR(MAX) NULL, ContentType NVARCHAR(255) NULL,"
			+ " Created DATETIME NOT NULL DEFAULT GETDATE(), Data VARBINARY(MAX) NOT NULL)";

		return new String[] { table.toString(), attachments };
	}

	/**
	 * One ADD per column that is not stored yet (column id 0). Removed columns stay in the table.
	 */
	public static List<String> getAlterFolderScript(FolderModel folder)
	{
		List<String> commands = new ArrayList<String>();
		for (Column column : folder.getColumns())
		{
			if (column.getColumn().getColumnId() == 0)
			{
				commands.add("ALTER TABLE " + folder.getTableName() + " ADD " + getColumnDefinition(column));
			}
		}
		return commands;
	}

	/**
	 * System date columns (Created, Modified) are filled by the server; every other column takes
	 * NULL, since required values are checked by the entries.
	 */
	private static String getColumnDefinition(Column column)
	{
		ColumnType type = ColumnType.fromInt(column.getColumnType());
		String definition = column.getColumn().getSqlName() + " " + type.getSqlType();
		if (column.getSystem() && type == ColumnType.DATETIME)
		{
			return definition + " NOT NULL DEFAULT GETDATE()";
		}
		return definition + " NULL";
	}
}
