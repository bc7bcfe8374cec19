// Stand-in for JIDE chart's Legend (commercial, not served): one row per point of a chart - a
// swatch of its colour and its category name - kept up to date with the chart.
package com.jidesoft.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jidesoft.chart.model.ChartPoint;

public class Legend extends JPanel {
    private final Chart chart;

    /**
     * @param columns how many entries go side by side
     */
    public Legend(Chart chart, int columns) {
        super(new GridLayout(0, Math.max(columns, 1)));
        this.chart = chart;
        chart.addPropertyChangeListener(Chart.PROPERTY_CONTENT, e -> rebuild());
        rebuild();
    }

    private void rebuild() {
        removeAll();
        List<ChartPoint> points = chart.getPoints();
        for (int i = 0; i < points.size(); i++) {
            JLabel entry = new JLabel(points.get(i).getX().getName(), new Swatch(chart.getPointColor(points.get(i), i)),
                    JLabel.LEFT);
            entry.setOpaque(false);
            add(entry);
        }
        revalidate();
        repaint();
    }

    private static class Swatch implements Icon {
        private final Color color;

        Swatch(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }
    }
}
