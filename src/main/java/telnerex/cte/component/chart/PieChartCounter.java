package telnerex.cte.component.chart;

import telnerex.cte.util.ChartUnitConverter;

/**
 * A count shown in a chart unit: 2500000 in CountFormatter.MILLIONS is 2.5 "M".
 */
public class PieChartCounter {
	private final double count;
	private final ChartUnitConverter unit;

	public PieChartCounter(double count, ChartUnitConverter unit) {
		this.count = count;
		this.unit = unit;
	}

	/**
	 * @return the count in the unit
	 */
	public double getValue() {
		return count / unit.getUnitValue();
	}

	public String getUnitString() {
		return unit.getUnitString();
	}
}
