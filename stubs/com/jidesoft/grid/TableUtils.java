// Stand-in for JIDE grid's TableUtils (commercial, not served), written from its caller CalView:
// keep a table's cell selection across a model change.
package com.jidesoft.grid;

import javax.swing.JTable;

public class TableUtils {

    private TableUtils() {
    }

    /**
     * The selected rows and columns: element 0 is the number of rows, then the rows, then the
     * columns.
     */
    public static int[] saveSelection(JTable table) {
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();
        int[] selection = new int[1 + rows.length + columns.length];
        selection[0] = rows.length;
        System.arraycopy(rows, 0, selection, 1, rows.length);
        System.arraycopy(columns, 0, selection, 1 + rows.length, columns.length);
        return selection;
    }

    /** Selects again what saveSelection gave; rows and columns no longer in the table are skipped. */
    public static void loadSelection(JTable table, int[] selection) {
        if (selection == null || selection.length == 0) {
            return;
        }
        table.clearSelection();
        for (int i = 1; i < selection.length; i++) {
            boolean isRow = i <= selection[0];
            int index = selection[i];
            if (isRow && index < table.getRowCount()) {
                table.addRowSelectionInterval(index, index);
            } else if (!isRow && index < table.getColumnCount()) {
                table.addColumnSelectionInterval(index, index);
            }
        }
    }
}
