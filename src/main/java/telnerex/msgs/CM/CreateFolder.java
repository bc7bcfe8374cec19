package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.CvEntities.SiteEntity;

/**
 * Request of the CreateFolder procedure: a new folder and the site it goes in.
 */
public class CreateFolder extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private SiteEntity site;
	private Folder folder;

	public void setSite(SiteEntity site) {
		this.site = site;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}
}
