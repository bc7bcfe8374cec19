package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.CvEntities.FolderEntity;

/**
 * Request of the GetFolder procedure: the folder to read.
 */
public class GetFolder extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private FolderEntity folder;

	public void setFolder(FolderEntity folder) {
		this.folder = folder;
	}
}
