// Stand-in for JIDE chart's Pie3DRenderer (commercial, not served): draws pie slices flat (no 3D),
// with an outline and a label when asked.
package com.jidesoft.chart.render;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;

import com.jidesoft.chart.model.ChartPoint;

public class Pie3DRenderer {
    private boolean alwaysShowOutlines = true;
    private PieLabelRenderer pieLabelRenderer = (point, fraction) -> point.getX().getName();

    /** The pie is drawn flat: no thickness to set. */
    public void setThicknessRatio(float ratio) {
    }

    public void setAlwaysShowOutlines(boolean alwaysShowOutlines) {
        this.alwaysShowOutlines = alwaysShowOutlines;
    }

    /** Null draws no text on the slices; by default a slice shows its category name. */
    public void setPieLabelRenderer(PieLabelRenderer pieLabelRenderer) {
        this.pieLabelRenderer = pieLabelRenderer;
    }

    /**
     * Draws one slice of the pie in bounds, from start degrees (counter-clockwise from 3 o'clock)
     * over extent degrees.
     */
    public void renderSegment(Graphics2D g, Rectangle bounds, ChartPoint point, Color color, double start,
            double extent, double fraction) {
        Arc2D arc = new Arc2D.Double(bounds, start, extent, Arc2D.PIE);
        g.setColor(color);
        g.fill(arc);
        if (alwaysShowOutlines) {
            g.setColor(color.darker());
            g.draw(arc);
        }
        String label = pieLabelRenderer == null ? null : pieLabelRenderer.getLabel(point, fraction);
        if (label != null) {
            double middle = Math.toRadians(start + extent / 2);
            FontMetrics fm = g.getFontMetrics();
            int x = (int) (bounds.getCenterX() + Math.cos(middle) * bounds.width / 3) - fm.stringWidth(label) / 2;
            int y = (int) (bounds.getCenterY() - Math.sin(middle) * bounds.height / 3) + fm.getAscent() / 2;
            g.setColor(Color.BLACK);
            g.drawString(label, x, y);
        }
    }
}
