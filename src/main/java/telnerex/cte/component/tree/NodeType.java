package telnerex.cte.component.tree;

/**
 * The kind of the entities of a tree level, as its number (an entity type value).
 */
public class NodeType {

	private final int nodeType;

	public NodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	public int getNodeType() {
		return nodeType;
	}
}
