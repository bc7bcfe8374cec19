// Stand-in for JIDE grid's Expandable (commercial, not served), written from its caller
// telnerex.cte.tree.TreeTableRow: a row of a tree table that knows its parent row.
package com.jidesoft.grid;

public interface Expandable {

    /** The parent row, or null for a top-level row. */
    Expandable getParent();
}
