package telnerex.cte.component.tree;

import javax.swing.Icon;

/**
 * A node of the alert rule tree (ASO.getAlertRuleRootNode): a multi-state node per alert rule.
 */
public class AlertMultiStateTreeNode extends MultiStateTreeNode {

	public AlertMultiStateTreeNode(int id, String name, Icon[] stateIcons) {
		super(id, name, stateIcons);
	}
}
