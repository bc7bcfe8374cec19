// Stand-in for JIDE chart's ChartStyle (commercial, not served): the colour of points
// (pie slices, legend swatches).
package com.jidesoft.chart.style;

import java.awt.Color;

public class ChartStyle {
    private final Color color;

    public ChartStyle(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    /** Bars are not drawn by this stand-in (it draws pies only): nothing to change. */
    public void setBarsVisible(boolean barsVisible) {
    }

    /** Bars are not drawn by this stand-in (it draws pies only): nothing to change. */
    public void setBarWidth(int barWidth) {
    }
}
