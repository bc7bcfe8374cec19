package telnerex.cte.component.tree;

import java.util.List;
import java.util.Map;

/**
 * An entity shown in an entity tree (implemented by EntityImpl).
 */
public interface Entity {

	int getId();

	/** The child entities, or null when there are none. */
	List<Entity> getChildren();

	/** The child entities by id, or null when there are none. */
	Map<Integer, Entity> getChildrens();

	void setSelected(boolean selected);

	void setAssociationSelectionState(boolean state);

	/** A restricted entity cannot be selected in the tree. */
	boolean isRestricted();

	boolean isVisible();

	/** Property bits of the entity. */
	int getFlags();
}
