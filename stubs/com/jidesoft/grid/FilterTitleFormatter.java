// Stand-in for JIDE grid's filter title formatter (commercial, not served), the type NTable's filter
// model hands to AutoFilterBox.setFilterTitleFormatter: the header title of a filtered column.
package com.jidesoft.grid;

public interface FilterTitleFormatter {

    /** The title shown for the column while filterName filters it. */
    String formatColumnTitle(String columnTitle, String filterName);
}
