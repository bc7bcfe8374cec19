// Stand-in for JIDE grid's TableColumnChooser (commercial, not served), written from its callers
// (NTableColumnChooser, NTableHeaderPopupMenuInstaller): hides a column by taking its TableColumn
// out of the column model (kept on the table for showing it again) and shows it by putting it back.
// Columns are named by model index.
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnChooser {

    private static final String HIDDEN_COLUMNS = "TableColumnChooser.hiddenColumns";

    /**
     * Adds one check item per model column (all of them, or those in modelIndices when not null):
     * checked while the column shows; unchecking hides it, checking shows it again.
     */
    protected void createColumnChooserMenuItems(JPopupMenu popupMenu, JTableHeader tableHeader, int[] modelIndices,
            int hitColumn) {
        final JTable table = tableHeader.getTable();
        int count = modelIndices == null ? table.getModel().getColumnCount() : modelIndices.length;
        for (int i = 0; i < count; i++) {
            final int modelIndex = modelIndices == null ? i : modelIndices[i];
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(getDisplayColumnName(table, modelIndex),
                    isVisibleColumn(table.getColumnModel(), modelIndex));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (item.isSelected()) {
                        showColumn(table, modelIndex, modelIndex);
                    } else {
                        hideColumn(table, modelIndex);
                    }
                }
            });
            popupMenu.add(item);
        }
    }

    /** The header text of the model column, shown or hidden. */
    public static String getDisplayColumnName(JTable table, int modelIndex) {
        TableColumn column = findColumn(table.getColumnModel(), modelIndex);
        if (column == null) {
            column = hiddenColumns(table).get(modelIndex);
        }
        Object header = column == null ? null : column.getHeaderValue();
        return header != null ? header.toString() : table.getModel().getColumnName(modelIndex);
    }

    public static boolean isVisibleColumn(TableColumnModel columnModel, int modelIndex) {
        return findColumn(columnModel, modelIndex) != null;
    }

    public static void hideColumn(JTable table, int modelIndex) {
        TableColumn column = findColumn(table.getColumnModel(), modelIndex);
        if (column != null) {
            hiddenColumns(table).put(modelIndex, column);
            table.getColumnModel().removeColumn(column);
        }
    }

    /** Shows the model column again at viewIndex (kept within the shown columns). */
    public static void showColumn(JTable table, int modelIndex, int viewIndex) {
        TableColumnModel columnModel = table.getColumnModel();
        if (isVisibleColumn(columnModel, modelIndex)) {
            return;
        }
        TableColumn column = hiddenColumns(table).remove(modelIndex);
        if (column == null) {
            column = new TableColumn(modelIndex);
            column.setHeaderValue(table.getModel().getColumnName(modelIndex));
        }
        columnModel.addColumn(column);
        int last = columnModel.getColumnCount() - 1;
        columnModel.moveColumn(last, Math.max(0, Math.min(viewIndex, last)));
    }

    private static TableColumn findColumn(TableColumnModel columnModel, int modelIndex) {
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            if (columnModel.getColumn(i).getModelIndex() == modelIndex) {
                return columnModel.getColumn(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, TableColumn> hiddenColumns(JTable table) {
        Map<Integer, TableColumn> hidden = (Map<Integer, TableColumn>) table.getClientProperty(HIDDEN_COLUMNS);
        if (hidden == null) {
            hidden = new HashMap<Integer, TableColumn>();
            table.putClientProperty(HIDDEN_COLUMNS, hidden);
        }
        return hidden;
    }
}
