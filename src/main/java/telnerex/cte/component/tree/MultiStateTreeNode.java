package telnerex.cte.component.tree;

import javax.swing.Icon;

/**
 * A tree node that steps through several selection states instead of the tri-state check: state
 * 0 is unselected, and each toggle moves to the next state, after the last back to 0. The tree
 * shows the icon of the current state.
 */
public class MultiStateTreeNode extends CommNetBrowseBaseNode {

	private final Icon[] stateIcons;
	private int state;

	/** @param stateIcons one icon per state, the unselected state first */
	public MultiStateTreeNode(int id, String name, Icon[] stateIcons) {
		super(id, name);
		this.stateIcons = stateIcons;
	}

	@Override
	public void toggleSelection() {
		state = (state + 1) % stateIcons.length;
		setTreeIcon(getIconForCurrentState());
	}

	/** True in any state but the unselected one. */
	public boolean isNodeSelectionState() {
		return state != 0;
	}

	public Icon getIconForCurrentState() {
		return stateIcons[state];
	}
}
