// Stand-in for JIDE chart's ChartPoint (commercial, not served): a category with a value, in a
// highlight group.
package com.jidesoft.chart.model;

public class ChartPoint {
    private final ChartCategory<?> category;
    private final double value;
    private Highlight highlight;

    public ChartPoint(ChartCategory<?> category, double value) {
        this.category = category;
        this.value = value;
    }

    public ChartCategory<?> getX() {
        return category;
    }

    public double getY() {
        return value;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public void setHighlight(Highlight highlight) {
        this.highlight = highlight;
    }
}
