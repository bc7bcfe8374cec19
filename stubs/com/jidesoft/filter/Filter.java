// Stand-in for JIDE's Filter (com.jidesoft.filter, commercial, not served), written from its callers
// (CVTableModel, the auto-filter header): decides whether a value is filtered out.
package com.jidesoft.filter;

public interface Filter<T> {

    /** True when value is filtered out (not shown). */
    boolean isValueFiltered(T value);
}
