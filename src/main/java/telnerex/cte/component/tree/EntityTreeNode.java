package telnerex.cte.component.tree;

/**
 * A tree node standing for an entity, with its tri-state selection (the CommNetBrowseBaseNode
 * TRISTATE_ values).
 */
public interface EntityTreeNode {

	Entity getEntity();

	int getTriState();
}
