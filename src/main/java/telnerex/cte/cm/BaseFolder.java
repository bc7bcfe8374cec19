package telnerex.cte.cm;

import telnerex.msgs.CM.Column;
import telnerex.msgs.CM.Folder;
import telnerex.msgs.CM.Site;

import java.util.Collections;
import java.util.Comparator;

/**
 * Folder definition shared by folder models and their entries.
 */
public abstract class BaseFolder extends Folder
{
	/**
	 * A new folder in the site; its folder id stays 0 until it is stored.
	 */
	protected BaseFolder(Site site)
	{
		this.site = site;
	}

	protected BaseFolder(Folder folder)
	{
		super(folder);
	}

	/**
	 * Null when no column has exactly this name.
	 */
	public Column getColumn(String columnName)
	{
		for (Column column : getColumns())
		{
			if (columnName.equals(column.getColumn().getColumnName()))
				return column;
		}
		return null;
	}

	/**
	 * By column index; columns with the same index keep their order.
	 */
	public void sort()
	{
		Collections.sort(getColumns(), Comparator.comparingInt(Column::getColumnIndex));
	}

	/**
	 * Each column's index becomes its position.
	 */
	public void reindex()
	{
		for (int i = 0; i < getColumns().size(); ++i)
		{
			getColumns().get(i).setColumnIndex(i);
		}
	}
}
