package telnerex.cte.component.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The model an NTable sorts (through its row sorter): it answers every call from the model it
 * wraps, writes go to that model, and the wrapped model's change events are passed on with this
 * model as their source. getModel gives the wrapped model.
 */
public class SortedTableModel extends AbstractTableModel implements TableModelListener {

	private final TableModel model;

	public SortedTableModel(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	public TableModel getModel() {
		return model;
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(row, column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(row, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, row, column);
	}

	public void tableChanged(TableModelEvent e) {
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
	}
}
