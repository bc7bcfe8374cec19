package telnerex.msgs.CvEntities;

/**
 * Kinds of entity, each with the integer code the tree's node types carry.
 */
public enum EntityType {
	CLIENT_ENTITY(1);

	private int enumValue;

	private EntityType(int enumValue) {
		this.enumValue = enumValue;
	}

	public int getEnumValue() {
		return enumValue;
	}
}
