/*
 * Static helpers for JIDE charts: building a 3D pie chart panel from series data, refilling an
 * existing chart as a 3D pie from a value array, picking a rounded axis spacing, toggling grid
 * lines, and exporting bar-chart data as tab-separated text. Both pie paths put one ChartPoint per
 * slice into a new DefaultChartModel, give each slice its own Highlight with a colour style, and
 * span the value axis from 0 to the sum of the values.
 */
package telnerex.cte.util;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.ChartType;
import com.jidesoft.chart.Legend;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.render.Pie3DRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.NumericRange;

import telnerex.cte.component.chart.ChartPointEx;
import telnerex.cte.component.chart.PieChartSeriesData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ChartUtilities {
    
    public static int X_AXIS = 1;
    public static int Y_AXIS = 2;
    /**
     * MessageFormat label patterns; as getPieChart fills pieLabelPattern3, {0} is the formatted
     * value, {1} the unit, {2} the share as a fraction shown as a percent and {3} the series name.
     */
    private static final String pieLabelPattern = " {0} ({2,number,percent}) {1} ";
    private static final String pieLabelPattern2 = " {0} {1} ({2,number,percent}): {3} ";
    //format: value unit (percent %) seriesname
    private static final String pieLabelPattern3 = " {0} {1} ({2,number,percent}) {3} ";
    private static final String pieLabelPattern4 = " ({2,number,percent}) {3} ";
    private static final String pieLabelPattern5 = " {4} {3} ({2,number,percent})";
    
    /**
     * Generate a pie chart with three-dimensional display with values as a wrapper of {@code PieChartSeriesData} object.
     * @param title
     * @param seriesData
     * @param withLegend
     * @return
     */
    public static JPanel getPieChart(String title, Vector<PieChartSeriesData> seriesData, boolean withLegend)
    {
        return getPieChart(title, seriesData, withLegend, 100);
    }
    
    /**
     * Slice sizes come from each entry's getSeriesTotal, while the label's value and percentage
     * come from its counter value, summed over all entries for the total.
     */
    public static JPanel getPieChart(String title, Vector<PieChartSeriesData> seriesData, boolean withLegend, int size)
    {
        final Chart dataChart = new Chart();
        dataChart.setOpaque(false);
        DefaultChartModel chartModel = new DefaultChartModel(title);
        CategoryRange yRange = new CategoryRange();
        //create the points to be added in series
        NumberFormat nf = NumberFormat.getInstance(RuntimeContext.instance().getLoggedInLocale());
        nf.setMinimumFractionDigits(0);
        double total = 0;
        for (int i = 0; i < seriesData.size(); i++)
            total += seriesData.get(i).getPieChartCounter().getValue();
        
        for (int i = 0; i < seriesData.size(); i++)
        {
            // Example: counter values 30 and 70 give a total of 100, so the first label reads " 30
            // unit (30%) name "; with a total of 0 the share argument is that 0 itself, so no
            // division by zero happens.
            PieChartSeriesData obj = seriesData.get(i);
            Highlight highlight = new Highlight(obj.getSeriesName());
            //add the points in series info
            String label = MessageFormat.format(pieLabelPattern3, 
                    nf.format(obj.getPieChartCounter().getValue()), obj.getPieChartCounter().getUnitString(), total > 0 ? (new Float(obj.getPieChartCounter().getValue() / total)).floatValue() : total, obj.getSeriesName());
            ChartCategory cat =  new ChartCategory(label);
            ChartPoint chartPoint = new ChartPoint(cat, obj.getSeriesTotal());
            chartModel.addPoint(chartPoint);
            yRange.add(cat);
            //create the highlight and set the highlight style
            chartPoint.setHighlight(highlight);        
            ChartStyle chartStyle = new ChartStyle(obj.getSeriesColor());
            chartStyle.setBarsVisible(true);
            chartStyle.setBarWidth(1);
            dataChart.setHighlightStyle(highlight, chartStyle);
        }
        dataChart.addModel(chartModel);

        NumericRange xAxisvalue = new NumericRange(0.0, total);
        dataChart.setXAxis(new CategoryAxis(yRange));
        dataChart.setYAxis(new Axis(xAxisvalue));
        dataChart.setChartType(ChartType.PIE);
        Pie3DRenderer renderer = new Pie3DRenderer();
        renderer.setThicknessRatio(0.1f);
        renderer.setAlwaysShowOutlines(false);
        renderer.setPieLabelRenderer(null);
        dataChart.setPieSegmentRenderer(renderer);
        // size is used for both preferred width and height.
        dataChart.setPreferredSize(new Dimension(size, size));

        JPanel displayPanel = new JPanel(new BorderLayout());
        displayPanel.setOpaque(false);
        displayPanel.add(dataChart, BorderLayout.CENTER);
        if (withLegend) {
            Legend legend = new Legend(dataChart, 1);
            legend.setBorder(BorderFactory.createEmptyBorder());
            legend.setOpaque(false);
            displayPanel.add(legend, BorderLayout.EAST);
        }
        
        return displayPanel;
    }

    /**
     * Uses addCategory true and, through the next overload, a 200 by 200 preferred size.
     */
    public static void updatePieChart(Chart dataChart, double[][] data, String[] intervals, Color[] colors) {
        updatePieChart(dataChart, data, intervals, colors, true);
    }

    /**
     * Clears the chart's models first, so null or empty data leaves it empty. Only the first
     * column of each row is read; every row needs at least one element, and intervals and colors
     * need at least data.length entries.
     */
    public static void updatePieChart(Chart dataChart, double [][]data, String intervals[], Color[]colors, boolean addCategory, Dimension perferredSize) {
        dataChart.removeModels();
        if (data == null || data.length == 0 || data[0].length == 0) return;
        DefaultChartModel chartModel = new DefaultChartModel();
        CategoryRange yRange = new CategoryRange();
        double total = 0;
        for (int i = 0; i < data.length; i++) total += data[i][0];
        for (int i = 0; i < data.length; i++)
        {
            final String label = intervals[i];
            double value = data[i][0];
            Highlight highlight = null;
            ChartCategory category = null;
            // With addCategory false, category and highlight are keyed by the row index and only
            // getName shows the label, so rows with equal labels still get distinct categories and
            // highlights.
            if (addCategory) {
                highlight = new Highlight(label);
                category =  new ChartCategory(label);
            } else {
                highlight = new Highlight("" + i);
                category =  new ChartCategory<String>("" + i) {
                    @Override
                    public String getName() {
                        return label;
                    }
                };
            }
            ChartPointEx chartPoint = new ChartPointEx(category, value, i, 0);
            chartModel.addPoint(chartPoint);
            yRange.add(category);
            chartPoint.setHighlight(highlight);        
            dataChart.setHighlightStyle(highlight, new ChartStyle(colors[i]));
        }
        dataChart.addModel(chartModel);

        NumericRange xAxisvalue = new NumericRange(0.0, total);
        dataChart.setXAxis(new CategoryAxis(yRange));
        dataChart.setYAxis(new Axis(xAxisvalue));
        dataChart.setChartType(ChartType.PIE);
        Pie3DRenderer renderer = new Pie3DRenderer();
        renderer.setThicknessRatio(0.1f);
        renderer.setAlwaysShowOutlines(false);
        renderer.setPieLabelRenderer(null);
        dataChart.setPieSegmentRenderer(renderer);
        dataChart.setPreferredSize(perferredSize);
    }

    public static void updatePieChart(Chart dataChart, double [][]data, String intervals[], Color[]colors, boolean addCategory ) {
        updatePieChart(dataChart, data, intervals, colors, addCategory, new Dimension(200, 200));
    }

    /**
     * Determined a spacing for the ruler.
     * Only accepts positive range.
     * @param range The data range
     * @param segmentCount How many segment each range.
     */
    public static long getNumberSpacing(double range, int segmentCount) {
        // Segment counts 5 and 10 multiply by 0.2 and 0.1, others divide; any spacing below 1
        // returns 1.
        double spacing = segmentCount == 5 ? range * 0.2 : (segmentCount == 10? range * 0.1 : range / segmentCount) ; 
        if (spacing < 1) return 1; 
        long scale = 1;
        // Scales the spacing into [1,10), rounds to one digit and scales back: range 3700 with 10
        // segments gives 370, then 3.7 with scale 100, so 400; a spacing of 950 rounds to 10*100 =
        // 1000.
        while (spacing >= 10) {
            spacing = spacing / 10;
            scale = scale*10;
        }
        return Math.round(spacing)*scale;
    }
    
    
    /**
     * Does nothing for a null chart.
     */
    public static void applyShowGridLine(Chart dataChart, boolean show) {
        if (dataChart == null) return;
        dataChart.setVerticalGridLinesVisible(show);
        dataChart.setHorizontalGridLinesVisible(show);
    }
    
    
    /**
     * Builds a header row of HTML-stripped values, led by a tab for the empty corner cell, then
     * one row per label. Example: values {A,B}, labels {x}, data {{1,2}} give
     * "\n\tA\tB\t\nx\t1\t2\t\n".
     */
    public static String exportDataForBarChart(String[] values, String[] labels, long[][] chartData)
    {
        String data = "";
        data += "\n";

        for (int i = 0; i < values.length; i++) {
            String currentValue = ReportUtilities.removeStringHtml(values[i]);
            if (i == 0)
                data += "\t" + currentValue + "\t";
            else
                data += currentValue + "\t";
        }
        
        for (int i = 0; i < labels.length; i++) {
            data += "\n" + labels[i] + "\t";
            
            // Every row is read to the length of chartData[0], so chartData needs labels.length
            // rows, each at least that long.
            for (int j = 0; j < chartData[0].length; j++) {
                data += String.valueOf(chartData[i][j]) + "\t";
            }
        }

        data += "\n";
        
        return data;
    }
}
