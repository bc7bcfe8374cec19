package telnerex.cte.component.table;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.ListCellRenderer;

import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.grid.FilterTitleFormatter;

/**
 * Per-column settings of an NTable's filter boxes, by view column index (NTableFilterHeader
 * reads them for each box): the converter of the column title, the formatter of the title while
 * filtered, the renderer of the value list, and whether that list uses the table's cell renderer.
 * Unset columns get null and false.
 */
public class NTableFilterModel {

	private final Map<Integer, ObjectConverter> titleConverters = new HashMap<Integer, ObjectConverter>();
	private final Map<Integer, FilterTitleFormatter> titleFormatters = new HashMap<Integer, FilterTitleFormatter>();
	private final Map<Integer, ListCellRenderer> listRenderers = new HashMap<Integer, ListCellRenderer>();
	private final Set<Integer> tableRendererColumns = new HashSet<Integer>();

	public ObjectConverter getTitleConverter(int column) {
		return titleConverters.get(column);
	}

	public void setTitleConverter(int column, ObjectConverter converter) {
		titleConverters.put(column, converter);
	}

	public FilterTitleFormatter getFilterTitleFormatter(int column) {
		return titleFormatters.get(column);
	}

	public void setFilterTitleFormatter(int column, FilterTitleFormatter formatter) {
		titleFormatters.put(column, formatter);
	}

	public ListCellRenderer getListCellRenderer(int column) {
		return listRenderers.get(column);
	}

	public void setListCellRenderer(int column, ListCellRenderer renderer) {
		listRenderers.put(column, renderer);
	}

	public boolean isUseTableCellRenderer(int column) {
		return tableRendererColumns.contains(column);
	}

	public void setUseTableCellRenderer(int column, boolean use) {
		if (use) {
			tableRendererColumns.add(column);
		} else {
			tableRendererColumns.remove(column);
		}
	}
}
