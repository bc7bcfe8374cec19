// Stand-in for JIDE grid's TableColumnChooserPopupMenuCustomizer (commercial, not served), written
// from its subclass in NTableHeaderPopupMenuInstaller: header popup entries that hide and show
// columns (through TableColumnChooser).
package com.jidesoft.grid;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class TableColumnChooserPopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    /** Adds a check item per model column, as TableColumnChooser does. */
    public void customizePopupMenu(JTableHeader header, JPopupMenu popupMenu, int clickingColumn) {
        new TableColumnChooser().createColumnChooserMenuItems(popupMenu, header, null, clickingColumn);
    }

    public String getDisplayColumnName(JTable table, int modelIndex) {
        return TableColumnChooser.getDisplayColumnName(table, modelIndex);
    }

    public void hideColumn(JTable table, int modelIndex) {
        TableColumnChooser.hideColumn(table, modelIndex);
    }
}
