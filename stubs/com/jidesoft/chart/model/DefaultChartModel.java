// Stand-in for JIDE chart's DefaultChartModel (commercial, not served): a named list of points.
package com.jidesoft.chart.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultChartModel {
    private final List<ChartPoint> points = new ArrayList<ChartPoint>();

    public DefaultChartModel() {
        this(null);
    }

    /** @param name the series name; this stand-in shows none */
    public DefaultChartModel(String name) {
    }

    public void addPoint(ChartPoint point) {
        points.add(point);
    }

    public List<ChartPoint> getPoints() {
        return Collections.unmodifiableList(points);
    }
}
