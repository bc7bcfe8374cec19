// Stand-in for JIDE chart's CategoryAxis (commercial, not served): an axis over categories.
package com.jidesoft.chart.axis;

import com.jidesoft.range.CategoryRange;

public class CategoryAxis extends Axis {

    public CategoryAxis(CategoryRange<?> range) {
        super(range);
    }
}
