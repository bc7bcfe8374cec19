package telnerex.msgs.CvEntities;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * Reference to a content-manager site; with no id set it stands for the root site.
 */
public class SiteEntity extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private int siteId;
	private String siteName;

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
}
