/*
 * Builds pie-chart panels with ChartUtilities and reads them back through the panel's
 * BorderLayout: the Chart in CENTER and a Legend with one JLabel per slice in EAST. getPieChart
 * sizes each slice by its series value and labels it with its counter, unit, the counter's share
 * of all counters, and its name. updatePieChart replaces the points, labels and colours with the
 * given arrays, and an extra false argument keeps slices with repeated labels apart. Percent
 * strings use the logged-in locale's formatter, so the expected text matches whatever that locale
 * prints.
 */
package telnerex.cte.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.Legend;
import com.jidesoft.chart.model.ChartPoint;

import telnerex.cte.component.chart.PieChartCounter;
import telnerex.cte.component.chart.PieChartSeriesData;
import telnerex.cte.reports.util.CountFormatter;

/** Pie charts: slices sized by the series totals, legend labels with value, unit, percent and name. */
public class ChartUtilitiesTest
{
	private static String percent(double fraction)
	{
		// Same locale as the chart's labels, so expected and actual percent text agree.
		return NumberFormat.getPercentInstance(RuntimeContext.instance().getLoggedInLocale()).format(fraction);
	}

	private static List<String> legendTexts(JPanel panel)
	{
		List<String> texts = new ArrayList<>();
		// The legend must be the EAST component, and every child must be a JLabel, or the casts
		// fail.
		Legend legend = (Legend) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.EAST);
		for (Component c : legend.getComponents())
			texts.add(((JLabel) c).getText());
		return texts;
	}

	private static List<Double> slices(Chart chart)
	{
		List<Double> values = new ArrayList<>();
		// A slice's size is the y value of its point.
		for (ChartPoint p : chart.getPoints())
			values.add(p.getY());
		return values;
	}

	@Test
	void pieChartOfSeriesShowsValuesAndPercentsAndUpdatePieChartReplacesThem()
	{
		Vector<PieChartSeriesData> series = new Vector<>();
		// The slice value is 30 while the counter is 3,000,000 in millions; the label shows the
		// counter.
		series.add(new PieChartSeriesData("Completed", Color.GREEN, 30, new PieChartCounter(3000000, CountFormatter.MILLIONS)));
		series.add(new PieChartSeriesData("Failed", Color.RED, 10, new PieChartCounter(1000000, CountFormatter.MILLIONS)));
		JPanel panel = ChartUtilities.getPieChart("Jobs", series, true);
		Chart chart = (Chart) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.CENTER);

		assertEquals(List.of(30.0, 10.0), slices(chart));
		// The percent comes from the counters: 3,000,000 / 4,000,000 = 75%, then 25%. Each label
		// has a leading and a trailing space.
		assertEquals(List.of(" 3 M (" + percent(0.75) + ") Completed ", " 1 M (" + percent(0.25) + ") Failed "), legendTexts(panel));
		// Point colours follow the series colours in order.
		assertEquals(Color.GREEN, chart.getPointColor(chart.getPoints().get(0), 0));

		ChartUtilities.updatePieChart(chart, new double[][] { { 5 }, { 15 } }, new String[] { "Disk", "Tape" },
				new Color[] { Color.BLUE, Color.ORANGE });
		assertEquals(List.of(5.0, 15.0), slices(chart));
		// Labels set through updatePieChart carry only the names, with no value or percent.
		assertEquals(List.of("Disk", "Tape"), legendTexts(panel));
		assertEquals(Color.ORANGE, chart.getPointColor(chart.getPoints().get(1), 1));
	}

	@Test
	void labelsShowZeroPercentWhenTheCountersAddUpToNothing()
	{
		Vector<PieChartSeriesData> series = new Vector<>();
		series.add(new PieChartSeriesData("Idle", Color.GRAY, 4, new PieChartCounter(0, CountFormatter.ONES)));
		JPanel panel = ChartUtilities.getPieChart("Drives", series, true, 50);
		// A counter total of 0 gives 0%, not a division error. The ONES unit prints as empty text,
		// which leaves two spaces before "(".
		assertEquals(List.of(" 0  (" + percent(0) + ") Idle "), legendTexts(panel));
	}

	@Test
	void repeatedLabelsStaySeparateSlicesUnlessAddedAsCategoriesAndEmptyDataEmptiesTheChart()
	{
		// An empty series still builds a chart, which the updates below then fill.
		JPanel panel = ChartUtilities.getPieChart("Media", new Vector<>(), true);
		Chart chart = (Chart) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		double[][] data = { { 2 }, { 3 } };
		String[] labels = { "Full", "Full" };
		Color[] colors = { Color.RED, Color.BLUE };

		// With false, the two "Full" slices each keep their own colour.
		ChartUtilities.updatePieChart(chart, data, labels, colors, false);
		assertEquals(List.of("Full", "Full"), legendTexts(panel));
		assertEquals(Color.RED, chart.getPointColor(chart.getPoints().get(0), 0));
		assertEquals(Color.BLUE, chart.getPointColor(chart.getPoints().get(1), 1));

		// As categories the two slices share one highlight, so the later colour styles both.
		ChartUtilities.updatePieChart(chart, data, labels, colors);
		assertEquals(Color.BLUE, chart.getPointColor(chart.getPoints().get(0), 0));

		// Zero rows of data leave no points and no legend labels.
		ChartUtilities.updatePieChart(chart, new double[0][], labels, colors);
		assertTrue(chart.getPoints().isEmpty());
		assertTrue(legendTexts(panel).isEmpty());
	}
}
