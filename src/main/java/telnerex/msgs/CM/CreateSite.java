package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.CvEntities.SiteEntity;

/**
 * Request of the p_CreateSite procedure: a new site under a parent site.
 */
public class CreateSite extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private SiteEntity site;
	private SiteEntity parent;
	private String description;

	public void setSite(SiteEntity site) {
		this.site = site;
	}

	public void setParent(SiteEntity parent) {
		this.parent = parent;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
