// Stand-in for JIDE chart's pie label renderer (commercial, not served): the text drawn on a slice.
package com.jidesoft.chart.render;

import com.jidesoft.chart.model.ChartPoint;

public interface PieLabelRenderer {

    /**
     * @param fraction the slice's share of the pie, 0 to 1
     */
    String getLabel(ChartPoint point, double fraction);
}
