// Stand-in for JIDE grid's AutoFilterTableHeader (commercial, not served), written from its subclass
// NTableFilterHeader: a JTableHeader whose columns each get an AutoFilterBox from the header editor
// (createDefaultEditor; none while auto filtering is off). A left click on the right end of a column
// (the box's filter mark) opens the box's popup instead of sorting; other clicks sort through the
// table's RowSorter as in any JTableHeader. The column filters are combined into the RowFilter of
// that sorter (a TableRowSorter is set when the table has none): a row shows when no filter filters
// its value.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultRowSorter;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import com.jidesoft.filter.Filter;
import com.jidesoft.filter.FilterFactoryManager;

public class AutoFilterTableHeader extends JTableHeader {

    /** Width of the filter mark at the right end of each column. */
    private static final int FILTER_MARK_WIDTH = 16;

    private final Map<Integer, Filter<Object>> filters = new HashMap<Integer, Filter<Object>>();
    private final Map<Integer, String> filterNames = new HashMap<Integer, String>();
    private final Map<Integer, Object[]> filterValues = new HashMap<Integer, Object[]>();
    private boolean autoFilterEnabled = true;
    private TableCellEditor editor;
    private boolean editorCreated;

    public AutoFilterTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
        if (table.getRowSorter() == null) {
            table.setRowSorter(new TableRowSorter<TableModel>(table.getModel()));
        }
        final TableCellRenderer plainRenderer = getDefaultRenderer();
        setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Component cell = plainRenderer.getTableCellRendererComponent(jTable, value, isSelected, hasFocus,
                        row, column);
                AutoFilterBox box = getAutoFilterBox(column);
                return box == null ? cell : box.render(cell, value);
            }
        });
    }

    /** The header editor giving the filter boxes, or null while auto filtering is off. */
    protected TableCellEditor createDefaultEditor() {
        return isAutoFilterEnabled() ? new AutoFilterTableHeaderEditor() : null;
    }

    /** The box of the view column from the header editor, or null without an editor. */
    public AutoFilterBox getAutoFilterBox(int column) {
        if (!editorCreated) {
            editor = createDefaultEditor();
            editorCreated = true;
        }
        if (editor == null || column < 0 || column >= columnModel.getColumnCount()) {
            return null;
        }
        return (AutoFilterBox) editor.getTableCellEditorComponent(getTable(),
                columnModel.getColumn(column).getHeaderValue(), false, -1, column);
    }

    public boolean isAutoFilterEnabled() {
        return autoFilterEnabled;
    }

    /** Turning auto filtering off drops the filters. */
    public void setAutoFilterEnabled(boolean autoFilterEnabled) {
        this.autoFilterEnabled = autoFilterEnabled;
        editorCreated = false;
        if (!autoFilterEnabled) {
            clearFilters();
        }
        repaint();
    }

    public FilterFactoryManager getFilterFactoryManager() {
        return FilterFactoryManager.getDefaultInstance();
    }

    /** The display settings of the boxes are fixed: filter name in the title, no tooltip, mark and sort arrow shown. */
    public boolean isShowFilterName() {
        return true;
    }

    public boolean isShowFilterNameAsToolTip() {
        return false;
    }

    public boolean isShowFilterIcon() {
        return true;
    }

    public boolean isShowSortArrow() {
        return true;
    }

    /** One value at a time is chosen, the list opens without a selection, and no text is typed. */
    public boolean isAllowMultipleValues() {
        return false;
    }

    public boolean isPreferSelectedValues() {
        return false;
    }

    public boolean isAcceptTextInput() {
        return false;
    }

    /** The name of the model column's filter, or null when it is not filtered. */
    String getFilterName(int modelColumn) {
        return filterNames.get(modelColumn);
    }

    /** The values the model column is filtered on, or null (not filtered, or by a custom filter). */
    Object[] getFilterValues(int modelColumn) {
        return filterValues.get(modelColumn);
    }

    /** Sets (or with a null filter clears) the filter of the model column and filters the rows again. */
    void setFilter(int modelColumn, Filter<Object> filter, String name, Object[] values) {
        if (filter == null) {
            filters.remove(modelColumn);
            filterNames.remove(modelColumn);
            filterValues.remove(modelColumn);
        } else {
            filters.put(modelColumn, filter);
            filterNames.put(modelColumn, name);
            filterValues.put(modelColumn, values);
        }
        applyFilters();
    }

    private void clearFilters() {
        filters.clear();
        filterNames.clear();
        filterValues.clear();
        applyFilters();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void applyFilters() {
        RowSorter<?> sorter = getTable().getRowSorter();
        if (sorter instanceof DefaultRowSorter) {
            final Map<Integer, Filter<Object>> active = new HashMap<Integer, Filter<Object>>(filters);
            ((DefaultRowSorter) sorter).setRowFilter(active.isEmpty() ? null : new RowFilter<Object, Integer>() {
                public boolean include(Entry<? extends Object, ? extends Integer> entry) {
                    for (Map.Entry<Integer, Filter<Object>> filter : active.entrySet()) {
                        if (filter.getValue().isValueFiltered(entry.getValue(filter.getKey()))) {
                            return false;
                        }
                    }
                    return true;
                }
            });
        }
        repaint();
    }

    /** Left-button events on a column's filter mark open its box's popup and go no further. */
    protected void processMouseEvent(MouseEvent e) {
        int column = columnAtPoint(e.getPoint());
        if (SwingUtilities.isLeftMouseButton(e) && column >= 0 && e.getID() != MouseEvent.MOUSE_ENTERED
                && e.getID() != MouseEvent.MOUSE_EXITED) {
            Rectangle cell = getHeaderRect(column);
            AutoFilterBox box = e.getX() >= cell.x + cell.width - FILTER_MARK_WIDTH ? getAutoFilterBox(column) : null;
            if (box != null) {
                if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                    box.showPopup();
                }
                return;
            }
        }
        super.processMouseEvent(e);
    }
}
