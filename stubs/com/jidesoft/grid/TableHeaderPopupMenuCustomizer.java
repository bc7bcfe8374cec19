// Stand-in for JIDE grid's TableHeaderPopupMenuCustomizer (commercial, not served), written from
// its implementers: adds entries to the popup menu of a table header.
package com.jidesoft.grid;

import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

public interface TableHeaderPopupMenuCustomizer {

    /** Adds entries to popupMenu; clickingColumn is the view column under the mouse, or -1. */
    void customizePopupMenu(JTableHeader header, JPopupMenu popupMenu, int clickingColumn);
}
