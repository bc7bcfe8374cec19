package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * Answer of the site procedures: the site as stored.
 */
public class SiteResponse extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private Site site;

	public Site getSite() {
		return site;
	}
}
