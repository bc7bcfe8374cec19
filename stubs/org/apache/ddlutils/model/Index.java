// Stand-in for the DdlUtils class org.apache.ddlutils.model.Index, written from its callers.
package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named index of a table with its columns in index order.
 */
public class Index {
    private String name;
    private boolean unique;
    private List<IndexColumn> columns = new ArrayList<IndexColumn>();

    public Index(String name, boolean unique) {
        this.name = name;
        this.unique = unique;
    }

    public String getName() { return name; }
    public boolean isUnique() { return unique; }

    public int getColumnCount() { return columns.size(); }
    public IndexColumn getColumn(int idx) { return columns.get(idx); }
    public void addColumn(IndexColumn column) { columns.add(column); }

    /**
     * @return true if the given column of the table is one of this index's columns
     */
    public boolean hasColumn(Column column) {
        for (IndexColumn c : columns) {
            if (c.getName() != null && c.getName().equals(column.getName())) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return (unique ? "unique index " : "index ") + name;
    }
}
