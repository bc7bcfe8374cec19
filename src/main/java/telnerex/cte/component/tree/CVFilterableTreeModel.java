package telnerex.cte.component.tree;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model of an entity tree that can show only the selected children: while filtering, a node
 * that can hide its unselected children (UnselectedChildrenHidable) shows just its fully or
 * partly selected ones.
 */
public class CVFilterableTreeModel extends DefaultTreeModel {

	private boolean hideUnselected;

	public CVFilterableTreeModel(CommNetBrowseBaseNode root) {
		super(root);
	}

	public void setHideUnselected(boolean hideUnselected) {
		this.hideUnselected = hideUnselected;
		reload();
	}

	private boolean filters(Object parent) {
		return hideUnselected && parent instanceof UnselectedChildrenHidable;
	}

	@Override
	public Object getChild(Object parent, int index) {
		return filters(parent) ? ((UnselectedChildrenHidable) parent).getSelectedChildAt(index)
				: super.getChild(parent, index);
	}

	@Override
	public int getChildCount(Object parent) {
		return filters(parent) ? ((UnselectedChildrenHidable) parent).getSelectedChildCount()
				: super.getChildCount(parent);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return filters(parent) ? ((UnselectedChildrenHidable) parent).getIndexOfSelectedChild(child)
				: super.getIndexOfChild(parent, child);
	}
}
