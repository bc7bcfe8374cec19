// Stand-in for JIDE grid's JideTable (commercial, not served), written from its callers (NTable,
// NTableFilterHeader, NTableColumnChooser, NTableHeaderPopupMenuInstaller): a JTable with a
// tooltip per column header.
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JideTable extends JTable {

    private final Map<Integer, String> headerToolTips = new HashMap<Integer, String>();

    public JideTable() {
    }

    public JideTable(TableModel model) {
        super(model);
    }

    /** The header tooltip of the model column, or null when none is set. */
    public String getTableHeaderToolTipText(int modelColumn) {
        return headerToolTips.get(modelColumn);
    }

    public void setTableHeaderToolTipText(int modelColumn, String text) {
        headerToolTips.put(modelColumn, text);
    }
}
