package telnerex.cte.component.tree;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A named tree node with an id and an icon, whose children are loaded when first needed: a new
 * node is "virgin", and populate loads its children (loadChildren) once.
 */
public class CommNetTreeNode extends DefaultMutableTreeNode {

	private final int id;
	private boolean virgin = true;
	private Icon treeIcon;

	public CommNetTreeNode(int id, String name, boolean allowsChildren) {
		super(name, allowsChildren);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** True until the children are loaded. */
	public boolean isVirgin() {
		return virgin;
	}

	public void setVirgin(boolean virgin) {
		this.virgin = virgin;
	}

	/** Loads the children the first time it is called. */
	public void populate() {
		if (virgin) {
			virgin = false;
			loadChildren();
		}
	}

	/** Adds the node's children; a node whose children are added by its creator has none to load. */
	protected void loadChildren() {
	}

	/** Drops the children so that the next populate loads them again. */
	public void removeAll() {
		removeAllChildren();
		virgin = true;
	}

	/** The first child whose text is name, or null. */
	public CommNetTreeNode getChildOfName(String name) {
		Enumeration<TreeNode> e = children();
		while (e.hasMoreElements()) {
			TreeNode child = e.nextElement();
			if (child instanceof CommNetTreeNode && child.toString().equals(name)) {
				return (CommNetTreeNode) child;
			}
		}
		return null;
	}

	public Icon getTreeIcon() {
		return treeIcon;
	}

	public void setTreeIcon(Icon treeIcon) {
		this.treeIcon = treeIcon;
	}

	/** Appends the child to the children list only; the caller sets its parent. */
	public void addTreeNodeChildOnly(CommNetTreeNode child) {
		if (children == null) {
			children = new Vector<TreeNode>();
		}
		children.add(child);
	}
}
