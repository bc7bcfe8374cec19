/*
 * Wraps a site definition loaded through DBXml stored procedures and acts as the factory for child
 * sites and new folder models. Lookups send a SiteEntity with only the wanted fields set; getRoot
 * sends one with nothing set.
 */
package telnerex.cte.cm;

import telnerex.cte.cm.db.DBXml;
import telnerex.msgs.CM.CreateSite;
import telnerex.msgs.CM.GetSite;
import telnerex.msgs.CM.Site;
import telnerex.msgs.CM.SiteResponse;
import telnerex.msgs.CvEntities.SiteEntity;

public class SiteModel extends Site
{
	public static SiteModel getRoot() throws Exception
	{
		SiteEntity site = new SiteEntity();

		return getSite(site);
	}

	public static SiteModel getSite(int siteId) throws Exception
	{
		SiteEntity site = new SiteEntity();
		site.setSiteId(siteId);

		return getSite(site);
	}

	public static SiteModel getSite(SiteEntity site) throws Exception
	{
		GetSite message = new GetSite();
		message.setSite(site);

		SiteResponse response = (SiteResponse) DBXml.execute("p_GetSite", message);

		return new SiteModel(response.getSite());
	}

	public SiteModel(Site site)
	{
		super(site);
	}

	public SiteModel createSite(String siteName, String siteDescription) throws Exception
	{
		SiteEntity site = new SiteEntity();
		site.setSiteName(siteName);
		CreateSite message = new CreateSite();
		message.setSite(site);
		// The new site is created under this site as its parent.
		message.setParent(this.getSite());
		message.setDescription(siteDescription);

		SiteResponse response = (SiteResponse) DBXml.execute("p_CreateSite", message);

		return new SiteModel(response.getSite());
	}

	public FolderModel createFolder(FolderType folderType)
	{
		if (folderType == FolderType.LIST)
		{
			return new FolderListModel(this);
		}
		else
		{
			// Every type other than LIST gives a document folder; the model is not stored until
			// its save is called.
			return new FolderDocumentModel(this);
		}
	}
}
