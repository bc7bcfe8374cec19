package telnerex.cte.component.table;

/**
 * Table text for files and mail, and the host's path handler for saved files.
 */
public class TableUtils {

	private static IPathHandler pathHandler;

	private TableUtils() {
	}

	/** The handler remembering where files were last saved, or null when the host set none. */
	public static IPathHandler getIPathHadler() {
		return pathHandler;
	}

	public static void setIPathHandler(IPathHandler handler) {
		pathHandler = handler;
	}

	/**
	 * The column titles, then rows from (inclusive) to to (exclusive), one line each with the
	 * values joined by delim; a null value is empty.
	 */
	public static String convertToString(TableValueModel model, char delim, int from, int to) {
		StringBuilder text = new StringBuilder();
		for (int column = 0; column < model.getColumnCount(); column++) {
			if (column > 0) {
				text.append(delim);
			}
			text.append(model.getColumnName(column));
		}
		text.append('\n');
		for (int row = from; row < to; row++) {
			for (int column = 0; column < model.getColumnCount(); column++) {
				if (column > 0) {
					text.append(delim);
				}
				Object value = model.getValueAt(row, column);
				text.append(value == null ? "" : value.toString());
			}
			text.append('\n');
		}
		return text.toString();
	}
}
