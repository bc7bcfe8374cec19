// Stand-in for JIDE chart's ChartCategory (commercial, not served): a category of jide-oss's
// CategoryRange, the x value of a chart point.
package com.jidesoft.chart.model;

import com.jidesoft.range.Category;

public class ChartCategory<T> extends Category<T> {

    public ChartCategory(T value) {
        super(value);
    }
}
