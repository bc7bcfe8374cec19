package telnerex.cte.alert.model;

import telnerex.cte.alert.AbstractAlertCritPanel;
import telnerex.cte.common.ui.NetBrowsePath;
import telnerex.cte.component.tree.AlertMultiStateTreeNode;
import telnerex.cte.net.IdNameItem;

import java.util.HashMap;
import java.util.List;

/**
 * client side interface to provide alert criteria support
 *
 *
 */
public interface ASO {
	/**
	 * get alert type
	 * @param categoryId
	 * @param alertTypeId
	 * @return
	 */
	public AlertType getAlertType(int categoryId, int alertTypeId);

	/**
	 * get alert categories
	 * @return
	 */
	public IdNameItem[] getAlertCategories();

	/**
	 * get alert types
	 * @param categoryId
	 * @return
	 */
	public AlertType[] getAlertTypes(int categoryId);

    /**
     * get custom alert types
     * @return
     */
    public AlertType[] getCustomAlertTypes();

	/**
	 * load users,user groups and email groups
	 * @return
	 */
	public List loadUsersAndGroups();

	/**
	 * get entity loader
	 * @return
	 */
	public AlertEntityLoader getEntityLoader();

	/**
	 * browse for alert notification scrip
	 * @param isLocal
	 * @param alert
	 * @param path
	 * @param userName
	 */
	public void browseScriptPath(boolean isLocal, Alert alert, NetBrowsePath path, String userName);

	/**
	 * check SNMP paket installed or not on media agent
	 * @return
	 */
	public abstract boolean isSNMPInstalled();

	/**
	 * check SNMP paket enabled or not on media agent
	 * @return
	 */
	public abstract boolean isSNMPEnabled();

	/**
	 * get srm report panel
	 * @param alertTypeId -
	 * @param collectId -
	 * @param baseFilterName -
	 * @return
	 */
	public abstract AbstractAlertCritPanel getSrmRepPanel(int alertTypeId,
			int collectId, String baseFilterName);

	/**
	 * Set associations for the list of entities if it already has.
	 * @param item -
	 */
	public void setAssociations(Alert item);

	/**
	 * Declared to return a HashMap rather than a Map, so every implementation must hand back that
	 * concrete type, with Integer keys each mapped to a list of Integer ids.
	 */
	public abstract HashMap<Integer, List<Integer>> getClientAppTypeEntitiesMap() ;

	/**
	 * Same shape as getClientAppTypeEntitiesMap: Integer keys, each mapped to a list of Integer
	 * ids.
	 */
	public abstract HashMap<Integer, List<Integer>> getAppGroupTypeMap();

	/**
	 * Returns the root of the alert rule tree built for the given entity name.
	 */
	public abstract AlertMultiStateTreeNode getAlertRuleRootNode(
			String entityName);

	/**
	 * Return list of alert criteria types
	 * @param entityType for which we need to populate Criteria alert types
	 * @param shouldPopulateCustomTypes Should we populate Custom Types
	 * @return list of AlertType
	 */
	public AlertType[] getAlertTypes(int entityType, boolean shouldPopulateCustomTypes);

    /**
     * Get custom Query Criteria Alert Details
     * @param item - Alert Item
     */
    public void populateCustomQueryDetails(Alert item);

	/**
	 * Answers for one recipient string; null or empty input is handled by the implementation.
	 */
	public abstract boolean isCustomRecipientSelected(String recipient);
}
