package telnerex.msgs.CvEntities;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * Reference to a content-manager folder. Id 0 means the folder is not stored yet.
 */
public class FolderEntity extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private int folderId;
	private String folderName;

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public String getFolderName() {
		return folderName;
	}
}
