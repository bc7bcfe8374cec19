/*
 * Folder model for list folders; new models are marked LIST, and entries are either created
 * unsaved with defaults or loaded by row id.
 */
package telnerex.cte.cm;

import telnerex.msgs.CM.Folder;
import telnerex.msgs.CM.Site;

public class FolderListModel extends FolderModel
{
	protected FolderListModel(Site site)
	{
		super(site);
		this.setFolderType(FolderType.LIST.toInt());
	}

	protected FolderListModel(Folder folder)
	{
		super(folder);
	}

	@Override
	public FolderEntry getEntry(int rowId) throws Exception
	{
		return new FolderListEntry(this, rowId);
	}

	public FolderEntry createEntry()
	{
		return new FolderListEntry(this);
	}
}
