// Stand-in for JIDE chart's Axis (commercial, not served): an axis over a jide-oss range.
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;

public class Axis {
    private final Range<?> range;

    public Axis(Range<?> range) {
        this.range = range;
    }

    public Range<?> getRange() {
        return range;
    }
}
