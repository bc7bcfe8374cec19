package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.CvEntities.SiteEntity;

/**
 * Request of the p_GetSite procedure: the site to read (no id: the root site).
 */
public class GetSite extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private SiteEntity site;

	public void setSite(SiteEntity site) {
		this.site = site;
	}
}
