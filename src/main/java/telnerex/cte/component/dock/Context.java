/*
 * Holds one view's navigation path, filter and table layout settings, and has a copy constructor
 * that duplicates another context. The copy gets its own path list and its own grouping-column
 * list, so adding to or removing from those lists in one context leaves the other unchanged. The
 * remaining fields are copied as plain values or references.
 */
package telnerex.cte.component.dock;

import telnerex.cte.net.IdNameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Context holds the structure data (a list of IdNameItem) and user settings
 * such as table sort settings, table settings and grouping columns.
 * 
 */
public class Context {

    private List<IdNameItem> path;
    private String filter;
    private String filterName;
    private String jobControllerViewId;
    private String tableSortSettings;
    private String tableSettings;
    /**
     * Starts as an empty list, and setTableGroupingColumns may replace it with any list, null
     * included.
     */
    private List<Integer> tableGroupingColumns = new ArrayList<Integer>();
    /**
     * True by default for a new empty context, while the copy constructor takes the source's
     * value.
     */
    private boolean showAssociation = true;
    private boolean showSubTasks;
    /**
     * Public and set directly by callers. The copy constructor copies it along with the other
     * fields.
     */
    public String key;

    public Context() {
    }

    /**
     * A null path or a null string in the source stays null here. A null grouping list in the
     * source keeps this context's fresh empty list.
     */
    public Context(Context context) {

        if (context.path != null) {
            // A new list holding the same IdNameItem objects: adding or removing items is
            // independent, but the items themselves are shared.
            path = new ArrayList<IdNameItem>(context.path);
        }
        if (context.filterName != null) {
            filterName = new String(context.filterName);
        }
        if (context.tableSortSettings != null) {
            tableSortSettings = new String(context.tableSortSettings);
        }
        if (context.tableSettings != null) {
            tableSettings = new String(context.tableSettings);
        }
        if (context.tableGroupingColumns != null) {
            tableGroupingColumns = new ArrayList<Integer>(context.tableGroupingColumns);
        }

        // filter and jobControllerViewId are copied by reference, which is enough because Java
        // strings are immutable.
        filter = context.filter;
        jobControllerViewId = context.jobControllerViewId;
        showAssociation = context.showAssociation;
        showSubTasks = context.showSubTasks;
        key = context.key;
    }

    public List<IdNameItem> getPath() {
        // Returns the stored list itself, so changes made through it show up in this context.
        return path;
    }

    public void setPath(List<IdNameItem> path) {
        this.path = path;
    }

    public String getFilter() {
        return filter;
    }

    /**
	 * @param filter
	 */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getTableSortSettings() {
        return tableSortSettings;
    }

    /**
	 * @param tableSortSettings
	 */
    public void setTableSortSettings(String tableSortSettings) {
        this.tableSortSettings = tableSortSettings;
    }

    public String getTableSettings() {
        return tableSettings;
    }

    /**
	 * @param tableSettings
	 */
    public void setTableSettings(String tableSettings) {
        this.tableSettings = tableSettings;
    }
    
    public String getJobControllerViewId() {
		return jobControllerViewId;
	}

	public void setJobControllerViewId(String jobControllerViewId) {
		this.jobControllerViewId = jobControllerViewId;
	}

    public List<Integer> getTableGroupingColumns() {
        return tableGroupingColumns;
    }

    /**
     * @param tableGroupingColumns
     */
    public void setTableGroupingColumns(List<Integer> tableGroupingColumns) {
        // Stores the given list without copying it.
        this.tableGroupingColumns = tableGroupingColumns;
    }

    public void setShowAssociation(boolean showAssociation) {
        this.showAssociation = showAssociation;
    }

    public boolean isShowAssociation() {
        return showAssociation;
    }

    /**
     * @param showSubTasks
     */
    public void setShowSubTasks(boolean showSubTasks) {
        this.showSubTasks = showSubTasks;
    }

    public boolean isShowSubTasks() {
        return showSubTasks;
    }

    /**
     * @param filterName
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterName() {
        return filterName;
    }
}
