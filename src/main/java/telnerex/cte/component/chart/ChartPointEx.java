package telnerex.cte.component.chart;

import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.ChartPoint;

/**
 * A chart point that remembers the cell of the data table it was made from.
 */
public class ChartPointEx extends ChartPoint {
	private final int row;
	private final int column;

	public ChartPointEx(ChartCategory<?> category, double value, int row, int column) {
		super(category, value);
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
