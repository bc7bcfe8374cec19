// Stand-in for JIDE chart's DefaultChartModel (commercial, not served): a named list of points.
package com.jidesoft.chart.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultChartModel {
    private final String name;
    private final List<ChartPoint> points = new ArrayList<ChartPoint>();

    public DefaultChartModel() {
        this(null);
    }

    public DefaultChartModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addPoint(ChartPoint point) {
        points.add(point);
    }

    public List<ChartPoint> getPoints() {
        return Collections.unmodifiableList(points);
    }
}
