// Stand-in for JIDE grid's DefaultExpandableRow (commercial, not served), written from its subclass
// telnerex.cte.tree.TreeTableRow: a tree-table row holding its parent; a row becomes the parent of
// the rows added to it.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultExpandableRow implements Expandable {

    private Expandable parent;
    private final List<Expandable> children = new ArrayList<Expandable>();

    public Expandable getParent() {
        return parent;
    }

    /** Adds child below this row and makes this row its parent. */
    public void addChild(DefaultExpandableRow child) {
        child.parent = this;
        children.add(child);
    }

    /** The value the row shows in the column. */
    public abstract Object getValueAt(int column);
}
