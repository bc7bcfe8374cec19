package telnerex.cte.component.table;

/**
 * A column of a CVTableModel over row objects of type T: an id, a title (the id until one is
 * set), a preferred width, the class of its values, and how a row shows and takes the value.
 */
public abstract class CVColumn<T> {

	/** Width of a column made without one, as a new TableColumn has. */
	public static final int DEFAULT_WIDTH = 75;

	private final String id;
	private final int width;
	private String displayName;

	public CVColumn(String id) {
		this(id, DEFAULT_WIDTH);
	}

	public CVColumn(String id, int width) {
		this.id = id;
		this.width = width;
		this.displayName = id;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getWidth() {
		return width;
	}

	/** The class of the column's values; Object unless a subclass knows better. */
	public Class<?> getType() {
		return Object.class;
	}

	/** The value the row shows in this column. */
	public abstract Object getDisplayValue(T row);

	/** Puts an edited value into the row. */
	public abstract void setValue(T row, Object value);
}
