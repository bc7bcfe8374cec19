package telnerex.cte.component.table.decorator;

/**
 * A cell value with a text form of its own for files and typed filters: getObjectFromString
 * reads what getStringToSaveInFile wrote. An instance made with the no-argument constructor
 * serves to read values (FilterUtils).
 *
 * @param <T> the value class
 */
public interface SortableValue<T> {

	/** The value written as str by getStringToSaveInFile. */
	Object getObjectFromString(String str);

	String getStringToSaveInFile();
}
