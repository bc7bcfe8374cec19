package telnerex.cte.component.tree;

import telnerex.cte.net.IdNameItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity tree node. Children are held in a map keyed by id.
 */
public class EntityImpl implements Entity, Comparable<EntityImpl> 
{
	private int id;
	private Entity parent;
	private NodeType nodeType;
	private String nodeName;
	private boolean selected;
	private boolean visible = true;
	private boolean excluded;
	Map<Integer, Entity> children = null;
	private boolean levelVisible = true;
	private int propFlag;
	private boolean isRestricted;
	//flag for association selection status(in list) for the node when create entity
	private boolean associationSelectionState = false;
	//Name to be displayed in tree view.
	private String displayName = null;
	
	/**
	 * 
	 * @param item
	 */
	public EntityImpl(IdNameItem item, NodeType node, Entity parent)
	{
		this.id = item.getId();
		this.nodeName = item.getName();
		this.nodeType = node;
		this.parent = parent;
		
		// Registers itself with the parent. A sibling with the same id is replaced.
		if (this.parent instanceof EntityImpl)
		{
			((EntityImpl)this.parent).addChild(this);
		}
	}

	/**
	 * 
	 * @param node
	 */
	public EntityImpl(NodeType node)
	{
		// Root entity: id 0, no parent.
		this.nodeName = "Root";
		this.nodeType = node;
	}

	/**
	 * Returns a new list in HashMap order, or null (not an empty list) when no child was ever
	 * added.
	 */
	public List<Entity> getChildren()
	{
		if (children != null)
		{
			return new ArrayList<Entity>(children.values());
		}

		return null;
	}

	/**
	 * Returns the live map, or null when there are no children.
	 */
	public Map<Integer, Entity> getChildrens()
	{
		return children;
	}
	
	public Map<Integer,Entity> getChildrenMap() {
		Map<Integer,Entity> childMap;
		if(children != null) {
			// Shallow copy; the Entity objects themselves are shared.
			childMap = new HashMap<Integer,Entity>(children);
		} else {
			childMap =children;
		}
		return childMap;
	}

	void addChild(Entity node)
	{
		if (children == null)
		{
			children = new HashMap<Integer, Entity>();
		}

		// A duplicate id replaces the earlier child.
		children.put(node.getId(), node);
	}

	public Entity getParentEntity()
	{
		return parent;
	}
	
	public void setParentEntity(Entity parent)
	{
		if (this.parent instanceof EntityImpl)
		{
			Map<Integer, Entity> oldChildren = ((EntityImpl)this.parent).children;
			if (oldChildren != null && oldChildren.get(id) == this)
			{
				oldChildren.remove(id);
			}
		}
		this.parent = parent;
		// Adds this node to the new parent. The old parent's map no longer holds it.
		if (this.parent instanceof EntityImpl)
        {
            ((EntityImpl)this.parent).addChild(this);
        }
	}

	public int getId()
	{
		return id;
	}

	public NodeType getNodeType()
	{
		return nodeType;
	}

	public String getNodeName()
	{
		return nodeName;
	}
	
	public boolean isLevelVisible()
	{
		return levelVisible;
	}

	public void setLevelVisible(boolean visibleLevel)
	{
		this.levelVisible = visibleLevel;
	}
	
	@Override
	public String toString()
	{
		return this.nodeName;
	}

    /**
     * 
     * @return true if this is visited, false if not
     */
	public boolean isSelected()
	{
		return selected;
	}
	
	/**
	 * 
	 * @param value to indicate if this is visited or not, mainly for path
	 */
	public void setSelected(boolean value)
	{
		this.selected = value;
	}

	public int compareTo(EntityImpl node)
	{
		if (this.nodeName != null)
		{
			// Orders by name. A null name here compares as equal. A null name on the argument
			// throws NullPointerException.
			return this.nodeName.compareTo(node.getNodeName());
		}
		else
		{
			return 0;
		}
	}

	@Override
	public boolean isRestricted()
	{
		return isRestricted;
	}

	public void setRestricted(boolean isRestricted)
	{
		this.isRestricted = isRestricted;
	}

	@Override
	public boolean isVisible()
	{
		return this.visible;
	}
	
	/**
	 * 
	 * sets the visible
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	@Override
	public int getFlags()
	{
		return this.propFlag;
	}
	
	public void setFlags(int propFlag)
	{
		this.propFlag = propFlag;
	}
	
	/**
	 * @name selectLeafNode
	 * @return void
	 * @param node
	 * @desc Marks the leaf node of the node specified in the param 'node' as
	 *       selected.
	 */
	 public static void selectLeafNode(Entity node)
     {
         selectLeafNode(node, false);
     }
	 public static void selectLeafNode(Entity node, boolean associationSelectionState)
	 {
	     
		// Only leaves are marked. A null or empty child list both count as a leaf.
		if (node.getChildren() == null || node.getChildren().size() == 0)
		{
		    node.setAssociationSelectionState(associationSelectionState);
			node.setSelected(true);
			return;
		}
		else
		{
			List<Entity> children = node.getChildren();
			for (Entity child : children)
			{
				selectLeafNode(child, associationSelectionState);
			}
		}
	 }
	 
    /**
     * Get the Entity from, the given parent node with matching id.
     */
    public static Entity getChildEntity(Entity parent, int id)
    {
        Map<Integer, Entity> hm = parent.getChildrens();
        // Returns null when the map is absent or the id is not present.
        if (hm != null && hm.size() > 0 && hm.containsKey(id))
        {
            return hm.get(id);
        }
        else
        {
            return null;
        }
    }	 
	
    /**
     * Useful method to set the node name on the fly
     * @param name
     */
    public void setName(String name)
    {
        this.nodeName = name;
    }

    public boolean isExcluded() {
		return excluded;
	}
	
	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}
    public void setAssociationSelectionState(boolean state)
    {
        associationSelectionState = state;
    }

    public boolean getAssociationSelectionState()
    {
        return associationSelectionState;
    }
    
    public String getDisplayName() 
    {
    	return displayName;
    }
    public void setDisplayName(String displayName) 
    {
    	this.displayName = displayName;
    }
}
