package telnerex.cte.component.chart;

import java.awt.Color;

/**
 * One slice of a pie chart: its series name and colour, the total that sizes the slice and the
 * counter its label shows.
 */
public class PieChartSeriesData {
	private final String seriesName;
	private final Color seriesColor;
	private final double seriesTotal;
	private final PieChartCounter pieChartCounter;

	public PieChartSeriesData(String seriesName, Color seriesColor, double seriesTotal,
			PieChartCounter pieChartCounter) {
		this.seriesName = seriesName;
		this.seriesColor = seriesColor;
		this.seriesTotal = seriesTotal;
		this.pieChartCounter = pieChartCounter;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public Color getSeriesColor() {
		return seriesColor;
	}

	public double getSeriesTotal() {
		return seriesTotal;
	}

	public PieChartCounter getPieChartCounter() {
		return pieChartCounter;
	}
}
