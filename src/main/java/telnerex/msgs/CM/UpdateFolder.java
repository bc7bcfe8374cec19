package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * Request of the p_UpdateFolder procedure: the changed folder.
 */
public class UpdateFolder extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private Folder folder;

	public void setFolder(Folder folder) {
		this.folder = folder;
	}
}
