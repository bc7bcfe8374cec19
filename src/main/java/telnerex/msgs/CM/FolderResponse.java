package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * Answer of the folder procedures: the folder as stored.
 */
public class FolderResponse extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private Folder folder;

	public Folder getFolder() {
		return folder;
	}
}
