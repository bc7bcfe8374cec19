// Stand-in for JIDE chart's ChartType (commercial, not served): the kinds of chart the callers draw.
package com.jidesoft.chart;

public enum ChartType {
    PIE
}
