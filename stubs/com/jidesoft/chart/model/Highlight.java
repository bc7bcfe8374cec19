// Stand-in for JIDE chart's Highlight (commercial, not served): a named group of points that a
// chart styles alike.
package com.jidesoft.chart.model;

public class Highlight {
    private final String name;

    public Highlight(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Highlight && name.equals(((Highlight) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
