package telnerex.cte.component.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The Class EvenOddTableCellRenderer is a CellRenderer for every even,odd row.
 */
public class EvenOddTableCellRenderer extends DefaultTableCellRenderer {

	/** The Constant EVEN_BG_COLOR. */
	private static final Color EVEN_BG_COLOR = new Color(235, 235, 235);

	/** The Constant ODD_BG_COLOR. */
	private static final Color ODD_BG_COLOR = Color.WHITE;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The super call sets the selection colours first. Only unselected rows get the striped
		// background.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		if (!isSelected) {
			Color col = null;
			// Uses the view row index: row 0 is light grey, row 1 is white, and so on.
			if (row % 2 == 0) {
				col = EVEN_BG_COLOR;
			} else {
				col = ODD_BG_COLOR;
			}
			setBackground(col);
		}
		return this;
	}
}
