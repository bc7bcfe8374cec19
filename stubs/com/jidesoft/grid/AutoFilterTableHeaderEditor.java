// Stand-in for JIDE grid's AutoFilterTableHeaderEditor (commercial, not served), written from its
// subclass in NTableFilterHeader: gives the AutoFilterBox of a header column, made by
// createAutoFilterBox and set up by customizeAutoFilterBox.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class AutoFilterTableHeaderEditor extends AbstractCellEditor implements TableCellEditor {

    protected AutoFilterBox createAutoFilterBox() {
        return new AutoFilterBox();
    }

    /** Nothing to add: the box keeps its own defaults. Subclasses set the box up here. */
    protected void customizeAutoFilterBox(AutoFilterBox autoFilterBox) {
    }

    /** A new box for the view column of the table's AutoFilterTableHeader; row is not used. */
    public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row,
            int column) {
        AutoFilterBox box = createAutoFilterBox();
        box.install((AutoFilterTableHeader) jTable.getTableHeader(), column);
        customizeAutoFilterBox(box);
        return box;
    }

    /** The box changes the header's filters directly, so there is no edited value. */
    public Object getCellEditorValue() {
        return null;
    }
}
