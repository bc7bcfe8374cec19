package telnerex.cte.component.table.filter;

import com.jidesoft.filter.FilterFactoryManager;

import telnerex.cte.component.table.decorator.SortableValue;

/**
 * Custom filters for cell classes with a text form of their own (SortableValue): typed filter
 * values are read through that form, and the classes get "equals" / "not equals" filters, plus
 * "greater than" / "less than" when their values compare.
 */
public class FilterUtils {

	private FilterUtils() {
	}

	public static boolean isCustomPossibleValuesApplicable(Class<?> columnClass) {
		return columnClass != null && SortableValue.class.isAssignableFrom(columnClass);
	}

	/**
	 * Typed text read by an instance of the class made with its no-argument constructor; text it
	 * cannot read (or a class without such a constructor) is kept as typed, and values that are
	 * not text are kept as they are.
	 */
	public static Object getValidValueForCustomClass(Class<?> columnClass, Object value) {
		if (!(value instanceof String)) {
			return value;
		}
		try {
			SortableValue<?> reader = (SortableValue<?>) columnClass.getDeclaredConstructor().newInstance();
			return reader.getObjectFromString((String) value);
		} catch (Exception e) {
			return value;
		}
	}

	/** Registers the filters of the class in the manager, unless it (or a superclass) has some. */
	public static void customizeFilterFactories(Class<?> columnClass, FilterFactoryManager manager) {
		if (!manager.getFilterFactories(columnClass).isEmpty()) {
			return;
		}
		manager.registerEqualityFactories(columnClass);
		if (Comparable.class.isAssignableFrom(columnClass)) {
			manager.registerOrderFactories(columnClass);
		}
	}
}
