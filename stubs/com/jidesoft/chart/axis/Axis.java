// Stand-in for JIDE chart's Axis (commercial, not served): an axis over a jide-oss range; the pies
// this stand-in draws show no axes.
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;

public class Axis {
    public Axis(Range<?> range) {
    }
}
