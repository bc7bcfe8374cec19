package telnerex.cte.component.tree;

/**
 * Told when a node of an EntityTree is toggled; it gets the tree's root and reads the selection
 * from the whole tree.
 */
public interface EntityTreeSelectionListener {

	void nodeSelectionChanged(CommNetBrowseBaseNode root);
}
