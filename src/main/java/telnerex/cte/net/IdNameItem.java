package telnerex.cte.net;

/**
 * An entity's id and name, as lists and trees show it: the text is the name.
 */
public class IdNameItem {

	private final int id;
	private final String name;

	public IdNameItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
