package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.CvEntities.SiteEntity;

/**
 * A content-manager site, which holds folders and other sites.
 */
public class Site extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private SiteEntity site;

	public Site() {
	}

	public Site(Site site) {
		this.site = site.site;
	}

	public SiteEntity getSite() {
		if (site == null)
			site = new SiteEntity();
		return site;
	}
}
