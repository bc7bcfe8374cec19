/*
 * Gives the tree the entities under a parent for a node type, plus permission checks and the
 * IContext.
 */
package telnerex.cte.component.tree;

import telnerex.cte.component.dock.IContext;

public interface EntityLoader
{
	boolean isSystemDefinedNodeType(NodeType ndType);
	
	Entity [] getEntities(NodeType nodeType, Entity parentEntity, int entityPropValue);
	
	boolean hasEntityPermission(int associationID);
	
    /**
     * 
     * @return IContext
     */
    IContext getContext();
}
