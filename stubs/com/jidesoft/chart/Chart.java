// Stand-in for JIDE chart's Chart (commercial, not served): a plain Swing panel drawing its models'
// points as a flat pie; each point's colour comes from the style of its highlight.
package com.jidesoft.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.render.Pie3DRenderer;
import com.jidesoft.chart.style.ChartStyle;

public class Chart extends JPanel {
    /** Property fired when models or styles change, so a legend can follow. */
    public static final String PROPERTY_CONTENT = "content";
    private static final Color[] PALETTE = { Color.BLUE, Color.RED, Color.GREEN.darker(), Color.ORANGE,
            Color.MAGENTA, Color.CYAN.darker(), Color.GRAY };

    private final List<DefaultChartModel> models = new ArrayList<DefaultChartModel>();
    private final Map<Highlight, ChartStyle> highlightStyles = new HashMap<Highlight, ChartStyle>();
    private ChartType chartType;
    private Pie3DRenderer pieSegmentRenderer = new Pie3DRenderer();

    public void addModel(DefaultChartModel model) {
        models.add(model);
        changed();
    }

    public void removeModels() {
        models.clear();
        changed();
    }

    /** Only a PIE chart draws anything in this stand-in. */
    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
        changed();
    }

    public void setHighlightStyle(Highlight highlight, ChartStyle style) {
        highlightStyles.put(highlight, style);
        changed();
    }

    /** A pie draws no axes: nothing to change. */
    public void setXAxis(CategoryAxis xAxis) {
    }

    /** A pie draws no axes: nothing to change. */
    public void setYAxis(Axis yAxis) {
    }

    /** A pie has no grid: nothing to change. */
    public void setHorizontalGridLinesVisible(boolean visible) {
    }

    /** A pie has no grid: nothing to change. */
    public void setVerticalGridLinesVisible(boolean visible) {
    }

    public void setPieSegmentRenderer(Pie3DRenderer renderer) {
        pieSegmentRenderer = renderer;
        changed();
    }

    /** The points of all models, in order. */
    public List<ChartPoint> getPoints() {
        List<ChartPoint> points = new ArrayList<ChartPoint>();
        for (DefaultChartModel model : models) {
            points.addAll(model.getPoints());
        }
        return points;
    }

    /** The colour of the highlight's style, else one of a palette by the point's index. */
    public Color getPointColor(ChartPoint point, int index) {
        ChartStyle style = point.getHighlight() == null ? null : highlightStyles.get(point.getHighlight());
        return style != null && style.getColor() != null ? style.getColor() : PALETTE[index % PALETTE.length];
    }

    private void changed() {
        firePropertyChange(PROPERTY_CONTENT, null, models);
        repaint();
    }

    /** Slices clockwise from 12 o'clock, each in proportion to its value; values not above 0 get none. */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        List<ChartPoint> points = getPoints();
        double total = 0;
        for (ChartPoint p : points) {
            total += Math.max(p.getY(), 0);
        }
        if (chartType != ChartType.PIE || total <= 0 || pieSegmentRenderer == null) {
            return;
        }
        Insets in = getInsets();
        int side = Math.min(getWidth() - in.left - in.right, getHeight() - in.top - in.bottom) - 4;
        if (side <= 0) {
            return;
        }
        Rectangle bounds = new Rectangle(in.left + (getWidth() - in.left - in.right - side) / 2,
                in.top + (getHeight() - in.top - in.bottom - side) / 2, side, side);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double start = 90;
        for (int i = 0; i < points.size(); i++) {
            ChartPoint p = points.get(i);
            if (p.getY() <= 0) {
                continue;
            }
            double fraction = p.getY() / total;
            pieSegmentRenderer.renderSegment(g2, bounds, p, getPointColor(p, i), start, -360 * fraction, fraction);
            start -= 360 * fraction;
        }
        g2.dispose();
    }
}
