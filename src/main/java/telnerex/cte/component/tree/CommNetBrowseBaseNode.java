/*
 * Models a tree node with a tri-state check box that can be empty, partly selected or fully
 * selected. A change made by setTriState goes down through applyStateOnChildren and up through
 * notifyParent and notificationFromChild. On the way up, each parent compares per-state child
 * counters, which setState keeps, against its child count. nodeSelectedType records whether full
 * selection came from the node itself, from all of its children or from an ancestor, and it picks
 * the icon. Each icon change repaints the JTree held by the root. A lazily rebuilt list of
 * selected child indices serves UnselectedChildrenHidable.
 */
package telnerex.cte.component.tree;

import telnerex.cte.component.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class CommNetBrowseBaseNode extends CommNetTreeNode implements UnselectedChildrenHidable
{
	public static final byte TRISTATE_NOSELECTION = 0;
	public static final byte TRISTATE_FULLSELECTION = 2;
	public static final byte TRISTATE_PARTSELECTION = 1;
	public static final byte TRISTATE_NOTRISTATE = 3;
	public static final byte TRISTATE_NONE = -1;

	/**
	 * Starts at TRISTATE_NONE, which setState refuses to store and which no parent counter tracks,
	 * so a new node counts toward nothing until a real state is applied.
	 */
	protected int triState = TRISTATE_NONE;
	/**
	 * Counters of this node's children in each state, changed only by the children's setState;
	 * partly selected children are not counted and make up the remainder.
	 */
	protected int noStateCnt = 0;
	protected int fullStateCnt = 0;
	protected int noTriStateCnt = 0;

	protected boolean isLeaf = false;
	/**
	 * Marks a node whose selection comes from its own click; setTriState also sets it on siblings
	 * when a selected parent is cleared.
	 */
	public boolean isClick = false;
	
	public boolean isClick()
    {
        return isClick;
    }

    // Value for nodeSelectedType
	public static final byte NODE_NOSELECTION = 0;
    public static final byte NODE_SELECTED = 1; // Set if Node is toggled on. 2 icons are used 1 for toggle and other for parent selection only.
    public static final byte NODE_CHILDSELECTED = 2;
    public static final byte NODE_PARENTSELECTED = 3;
    
	/***
    * Type of node selection
    * possible values: 0 - No selection, 1 - Toggled node selection, 2 - All children selected, 3 - Parent Selection
    ***/
    protected int nodeSelectedType = NODE_NOSELECTION;

    public static final Icon EMPTY_ICON = Utilities.getIcon("16px_empty.png");
	public static final Icon EMPTY_DISABLED_ICON = Utilities.getIcon("16px_emptydisabled.png");
	public static final Icon FULL_ICON = Utilities.getIcon("full.GIF");
	public static final Icon FULL_DISABLED_ICON = Utilities.getIcon("FullDisabled.GIF");
	private static final Icon FULL_NEW_ICON = Utilities.getIcon("fullnew.gif");
	public static final Icon HALF_ICON = Utilities.getIcon("half.GIF");
	public static final Icon HALF_DISABLED_ICON = Utilities.getIcon("HalfDisabled.gif");
	public static final Icon PART_DISABLED_ICON = Utilities.getIcon("16px_partialselectionlight.png");
	
	protected List<Integer> selectedChildIndex;

	/**
	 * stores the JTree object for updateView calls.
	 */
	protected WeakReference treeObject = null;

	public CommNetBrowseBaseNode(int id, String name, boolean allowsChildren)
	{
		super(id, name, allowsChildren);
		setTreeIcon(EMPTY_ICON);
	}

	/**
	 * isLeafNode runs during construction, so an override must not rely on its own subclass fields
	 * being initialized.
	 */
	public CommNetBrowseBaseNode(int id, String name)
	{
		super(id, name, true);
		//Leaf Node so No child's allowed
		if (isLeafNode())
		{
			setAllowsChildren(false);
			isLeaf = true;
		}
		isClick = false;
		setTreeIcon(EMPTY_ICON);
	}

	public boolean isLeafNode()
	{
		return false;
	}
	
	@Override
	public boolean isLeaf()
	{
		return isLeaf;
	}

	public void setLeaf(boolean isLeaf)
	{
		this.isLeaf = isLeaf;
	}
	
	public int getNodeSelectedType()
	{
		return nodeSelectedType;
	}

	public void setNodeSelectedType(int nodeSelectedType)
	{
		this.nodeSelectedType = nodeSelectedType;
	}

	public int getTriState()
	{
		return triState;
	}

	/**
	 * Sets the parent link explicitly after adding, because getParent drives the counter and
	 * notification walks.
	 */
	public void addChild(CommNetBrowseBaseNode node)
	{
		addTreeNodeChildOnly(node);
		node.setParent(this);
	}

	/*
	 * modifies the tri state icon
	 */
	public void setTriState(int newState)
	{
		// Reapplying the current state does nothing, so neither children nor parent are
		// recomputed.
		if (triState == newState) return;

		// Read before any change, because notifyParent below may recompute the parent's state and
		// selection type.
		boolean parentSelected = false;
		CommNetBrowseBaseNode parent = (CommNetBrowseBaseNode) getParent();
		if (parent != null) parentSelected = parent.isSelected();
		// Order matters: this node claims its own selection, its whole subtree follows it, then
		// ancestors recount from the changed counters.
		nodeSelectedType = NODE_SELECTED;
		applyState(newState);
		applyStateOnChildren(newState);
		notifyParent();

		if (newState == TRISTATE_NOSELECTION)
		{
			// Walks from the root so that each fully selected node that has lost its selected
			// ancestor becomes NODE_SELECTED in its own right, e.g. siblings once selected through
			// this node's parent.
			resetNodeSelectionType((CommNetBrowseBaseNode)getRoot());
			if (parentSelected)
			{
				for (int i = 0; i < parent.getChildCount(); i++)
				{
					CommNetBrowseBaseNode child = (CommNetBrowseBaseNode) parent.getChildAt(i);
					if (child != this) child.isClick = true;
				}
			}
		}
	}

	@Override
	public void removeAllChildren()
	{
		// Selection derived from children cannot survive their removal, so it is cleared first;
		// the counters are zeroed because no children remain.
		if (getTriState() == TRISTATE_FULLSELECTION && getNodeSelectedType() == NODE_CHILDSELECTED)
		{
			toggleSelection();
		}
		else if (getTriState() == TRISTATE_PARTSELECTION)
		{
			setTriState(TRISTATE_NOSELECTION);
			nodeSelectedType = NODE_NOSELECTION;
			this.isClick = false;
		}
		super.removeAllChildren();
		noStateCnt = 0;
		fullStateCnt = 0;
		noTriStateCnt = 0;
	}

	public void remove(CommNetBrowseBaseNode node)
	{
		// Clears the child through the normal path first, so the parent's counters move to the
		// empty bucket, and the switch below then takes the child out of them entirely.
		if (node.getTriState() == TRISTATE_FULLSELECTION && (node.getNodeSelectedType() == NODE_SELECTED || 
				node.getNodeSelectedType() == NODE_CHILDSELECTED))
		{
			node.toggleSelection();
		}
		else if (node.getTriState() == TRISTATE_PARTSELECTION)
		{
			node.setTriState(TRISTATE_NOSELECTION);
			node.nodeSelectedType = NODE_NOSELECTION;
			node.isClick = false;
		}

		switch(node.getTriState())
		{
		case TRISTATE_NOSELECTION: noStateCnt--; break;
		case TRISTATE_FULLSELECTION: fullStateCnt--; break;
		case TRISTATE_NOTRISTATE: noTriStateCnt--; break;
		default: break;
		}
		super.remove(node);
	}

	@Override
	public void removeAll() {}
	
	/**
	 * called when the parent was set to different tristate and node must align itself.
	 */
	public void applyStateFromParent(CommNetBrowseBaseNode parent)
	{
		if (parent == null) return;

		if (parent.getTriState() == CommNetBrowseBaseNode.TRISTATE_FULLSELECTION && 
		        parent.getNodeSelectedType() == NODE_CHILDSELECTED)
		{
			parent.setNodeSelectedType(NODE_NOSELECTION);
			parent.applyState(CommNetBrowseBaseNode.TRISTATE_PARTSELECTION);
			parent.notifyParent();
			applyState(CommNetBrowseBaseNode.TRISTATE_NOSELECTION);
		}
		else if (parent.getTriState() == CommNetBrowseBaseNode.TRISTATE_FULLSELECTION && 
	            (parent.getNodeSelectedType() == NODE_SELECTED || parent.getNodeSelectedType() == NODE_PARENTSELECTED))
        {
            applyState(CommNetBrowseBaseNode.TRISTATE_FULLSELECTION);
            setNodeSelectedType(NODE_PARENTSELECTED);
        }
		else if (parent.getTriState() == CommNetBrowseBaseNode.TRISTATE_NOSELECTION || 
                parent.getTriState() == CommNetBrowseBaseNode.TRISTATE_PARTSELECTION ||
                parent.getTriState() == CommNetBrowseBaseNode.TRISTATE_NONE)
        {
            applyState(CommNetBrowseBaseNode.TRISTATE_NOSELECTION);
        }
		isClick = false;
	}

	public boolean isParentNodeSelected()
	{
		// Walks up until an ancestor that holds its own selection (NODE_SELECTED) is found; an
		// ancestor that is full for another reason does not count.
		if (getParent() != null)
		{
			CommNetBrowseBaseNode parent = (CommNetBrowseBaseNode) getParent();
			if (parent.getNodeSelectedType() == NODE_SELECTED) return true;
			else return parent.isParentNodeSelected();
		}

		return false;
	}

	public void resetNodeSelectionType(CommNetBrowseBaseNode node)
	{
		// The root's own type is never changed, and a node already NODE_SELECTED returns early, so
		// its subtree is not visited.
		if (!node.equals(getRoot()))
		{
			if (node.getTriState() == TRISTATE_FULLSELECTION)
			{
				if (node.getNodeSelectedType() == NODE_SELECTED) return;
				else
				{
					if (!node.isParentNodeSelected())
					{
						node.nodeSelectedType = NODE_SELECTED;
						node.applyState();
					}
				}
			}
		}

		for (int i = 0; i < node.getChildCount(); i++)
		{
			resetNodeSelectionType((CommNetBrowseBaseNode) node.getChildAt(i));
		}
	}

	
	@Override
	public void populate()
	{
		// Children are loaded only on the first call while the node is still virgin.
		if (!isVirgin()) return;
		setVirgin(false);

		loadChildren();
	}

	/*
	 * receives notification when a child was applied the state.
	 */
	protected void notificationFromChild()
	{
		int newState;
		int rows = getRowCount2();

		// Example: 5 children, one NOTRISTATE and four full, gives 4 == 5 - 1, so the node becomes
		// full through its children.
		if (fullStateCnt == (rows - noTriStateCnt))
		{
			newState = TRISTATE_FULLSELECTION;
			nodeSelectedType = NODE_CHILDSELECTED;
		}
		else if (noStateCnt == (rows - noTriStateCnt))
		{
			newState = TRISTATE_NOSELECTION;
			nodeSelectedType = NODE_NOSELECTION;
			isClick = false;
		}
		else
		{
			newState = TRISTATE_PARTSELECTION;
			nodeSelectedType = NODE_NOSELECTION;
			isClick = false;
		}

		// The walk up stops at the first ancestor whose state does not change, although
		// nodeSelectedType has already been rewritten here.
		if (newState != triState)
		{
			applyState(newState);
			if (getParent() != null) ((CommNetBrowseBaseNode) getParent()).notificationFromChild();
		}
	}

	/**
	 * Child count used as the denominator by notificationFromChild.
	 */
	public int getRowCount2()
	{
		return getChildCount();
	}

	/**
	 * do the work toggling the checkbox.
	 */
	public void toggleSelection()
	{
		// TRISTATE_NONE is treated as unselected, so the first toggle of a new node selects it.
		if(getTriState() == TRISTATE_NOSELECTION || getTriState() == TRISTATE_PARTSELECTION || getTriState() == TRISTATE_NONE)
		{
			isClick = true;
			setTriState(TRISTATE_FULLSELECTION);
			nodeSelectedType = NODE_SELECTED;
		}
		else 
		{
			setTriState(TRISTATE_NOSELECTION);
			// setTriState leaves nodeSelectedType at NODE_SELECTED, so the deselect branch must
			// reset it afterwards.
			nodeSelectedType = NODE_NOSELECTION;
			isClick = false;
		}
		// The cached lists of selected children of this node and its ancestors are now stale.
		resetSelectedIndex();
		for (TreeNode p = getParent(); p instanceof UnselectedChildrenHidable; p = p.getParent())
			((UnselectedChildrenHidable)p).resetSelectedIndex();
	}

	protected void applyStateOnChildren(int newState)
	{
		// Recurses through the whole subtree; each descendant's cached selected-index list is
		// dropped because its children's states change too.
		for (int i = getChildCount() ; --i >= 0 ; )
		{
			CommNetBrowseBaseNode child = (CommNetBrowseBaseNode) getChildAt(i);
			if (newState == TRISTATE_FULLSELECTION) child.nodeSelectedType = NODE_PARENTSELECTED;
			else child.nodeSelectedType = NODE_NOSELECTION;
			child.applyState(newState);
			child.resetSelectedIndex();
			child.applyStateOnChildren(newState);
		}
	}

	public void applyState()
	{
		// FULL_NEW_ICON marks full selection inherited from an ancestor; TRISTATE_NOTRISTATE and
		// TRISTATE_NONE show the empty icon.
		if (triState == TRISTATE_NOSELECTION) setTreeIcon(EMPTY_ICON);
		else if(triState == TRISTATE_FULLSELECTION) 
		{
			if (nodeSelectedType == NODE_SELECTED || nodeSelectedType == NODE_CHILDSELECTED)
			{
				setTreeIcon(FULL_ICON);
			}
			else setTreeIcon(FULL_NEW_ICON);
		}
		else if(triState == TRISTATE_PARTSELECTION) setTreeIcon(HALF_ICON);
		else setTreeIcon(EMPTY_ICON);
	}

	private void setState(int triState)
	{
		// A root stores the state directly, while a node under a parent that is not a
		// CommNetBrowseBaseNode keeps its old state.
		if(this.triState == triState || triState == TRISTATE_NONE) return;
		TreeNode nodeParent = getParent();
		if(nodeParent == null)
		{
			this.triState = triState;
			return;
		}
		if(!(nodeParent instanceof CommNetBrowseBaseNode)) return;
		CommNetBrowseBaseNode parent = (CommNetBrowseBaseNode)nodeParent;
		// Counts the new state and uncounts the old one in the parent; e.g. empty to full adds one
		// to fullStateCnt and takes one from noStateCnt.
		switch(triState)
		{
		case TRISTATE_NOSELECTION: parent.noStateCnt++; break;
		case TRISTATE_FULLSELECTION: parent.fullStateCnt++; break;
		case TRISTATE_NOTRISTATE: parent.noTriStateCnt++;
		default: break;
		}
		switch(this.triState)
		{
		case TRISTATE_NOSELECTION: parent.noStateCnt--; break;
		case TRISTATE_FULLSELECTION: parent.fullStateCnt--; break;
		case TRISTATE_NOTRISTATE: parent.noTriStateCnt--;
		default: break;
		}
		this.triState = triState;
	}

	public void applyState(int newState)
	{
		setState(newState);
		applyState();
	}

	private void notifyParent()
	{
		CommNetBrowseBaseNode parent = (CommNetBrowseBaseNode)getParent();
		if(parent != null)
			parent.notificationFromChild();
	}

	/**
	 * update the JTree view after changes to the state.
	 */
	public void updateView()
	{
		// Repaints once for this node and once again at each ancestor, since getTree resolves to
		// the root's JTree.
		JTree tree = getTree();
		if (tree != null)
		{
			tree.repaint();
		}
		
		CommNetBrowseBaseNode parent = (CommNetBrowseBaseNode)getParent();
		if (parent != null)
			parent.updateView();
	}

	/**
	 * returns the JTree object associated with this object.
	 */
	public JTree getTree()
	{
		// Once a reference is set, its target is returned even if it has been collected, giving
		// null without falling back to the root.
		if (treeObject != null)
		{
			return (JTree) treeObject.get();
		}
		else
		{
			TreeNode root = getRoot();
			if (root instanceof CommNetBrowseBaseNode && root != this)
			{
				return ((CommNetBrowseBaseNode) getRoot()).getTree();
			}
			else
			{
				return null;
			}
		}
	}
	
    /**
	 * set JTree object.
	 */
	public void setTree(JTree tree)
	{
		// Weakly held so that the node does not keep a disposed JTree reachable.
		treeObject = new WeakReference(tree);
	}

    /**
     * sets icon for the JTree node.
     */
    public void setTreeIcon(Icon newTreeIcon)
    {
        super.setTreeIcon(newTreeIcon);
        updateView();
    }
    
    public boolean isSelected()
    {
    	return getNodeSelectedType() == NODE_SELECTED;
    }
    
    public boolean isChildSelected()
    {
    	// A node with no children never reports a selected child, even when it is full.
    	if (getChildCount() == 0) return false;
    	else return getTriState() == TRISTATE_PARTSELECTION || getTriState() == TRISTATE_FULLSELECTION;
    }
    
    public void setSelected(boolean selected)
    {
    	// A node already full, from its children or an ancestor, just claims the selection and
    	// updates its icon without cascading; otherwise it toggles only on a mismatch.
    	if (selected && getTriState() == TRISTATE_FULLSELECTION)
    	{
    		nodeSelectedType = NODE_SELECTED;
    		applyState();
    	}
    	else if (this.isSelected() != selected)
    	{
    		toggleSelection();
    	}
    }
	
	public boolean isEnabled()
	{
		return true;
	}
    
	@Override
	public int getIndexOfSelectedChild(Object obj)
	{
		// Returns the position within the selected-children list, not the child index, and matches
		// by identity.
		if (obj == null) return -1;
		if (selectedChildIndex == null) reconstructSelectedIndex();
		
		for (int i = 0; i < selectedChildIndex.size(); i++)
		{
			if (obj == getChildAt(selectedChildIndex.get(i))) return i;
		}
		
		return -1;
	}
	
	@Override
	public Object getSelectedChildAt(int index)
	{
		if(selectedChildIndex == null) reconstructSelectedIndex();
		// index is a position in the selected list; one past its size throws
		// IndexOutOfBoundsException.
		return getChildAt(selectedChildIndex.get(index));
	}
	
	@Override
	public int getSelectedChildCount()
	{
		if(selectedChildIndex == null) reconstructSelectedIndex();		
		return selectedChildIndex.size();
	}
	
	@Override
	public void resetSelectedIndex()
	{
		// Cleared so that the next query rebuilds the list from the children's current states.
		selectedChildIndex = null;
	}
	
	protected void reconstructSelectedIndex()
	{
		// Full and partly selected children are both listed, while children of other node types
		// are skipped.
		selectedChildIndex = new ArrayList<Integer>();
		int len = getChildCount();
		
		for (int i = 0; i < len; i++)
		{
			TreeNode obj = getChildAt(i);
			if (obj instanceof CommNetBrowseBaseNode)
			{
				if ((((CommNetBrowseBaseNode)obj).getTriState() == TRISTATE_FULLSELECTION ||
					((CommNetBrowseBaseNode)obj).getTriState() == TRISTATE_PARTSELECTION))
					selectedChildIndex.add(i);
			}
		}
	}
}
