// Stand-in for JIDE grid's ColumnIdentifierTableModel (commercial, not served), written from its
// implementer CVTableModel: a table model that names each column by an identifier.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public interface ColumnIdentifierTableModel extends TableModel {

    /** The identifier of the model column (CVTableModel: the column id). */
    Object getColumnIdentifier(int column);
}
