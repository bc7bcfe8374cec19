package telnerex.cte.component.table;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * What a table shows, as a table model: its rows in view order (sorted, filtered) and its shown
 * columns in view order, with the column titles and cell values of the table.
 */
public class TableValueModel extends AbstractTableModel {

	private final JTable table;

	public TableValueModel(JTable table) {
		this.table = table;
	}

	public int getRowCount() {
		return table.getRowCount();
	}

	public int getColumnCount() {
		return table.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return table.getColumnName(column);
	}

	public Object getValueAt(int row, int column) {
		return table.getValueAt(row, column);
	}
}
