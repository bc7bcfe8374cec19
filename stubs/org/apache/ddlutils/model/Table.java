// Stand-in for the DdlUtils class org.apache.ddlutils.model.Table, written from its callers.
package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a schema with its columns, foreign keys and indices. The long name is the
 * schema-qualified one ("schema.table", or "[schema].[table]" when a part contains a period).
 * In XML mode (see Database.setXmlMode) getName and setName use the long name.
 */
public class Table {
    private String schema;
    private String name;
    private List<Column> columns = new ArrayList<Column>();
    private List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();
    private List<Index> indices = new ArrayList<Index>();

    /**
     * @return "schema.name", "[schema].[name]" when either part contains a period, or the name
     * alone when there is no schema
     */
    public static String longName(String schema, String name) {
        if (schema == null || name == null) return name;
        if (schema.contains(".") || name.contains(".")) return "[" + schema + "].[" + name + "]";
        return schema + "." + name;
    }

    /**
     * Splits a long name into schema and name: "[s].[t]" on "].[", else on the first period.
     * A name without a period gives a null schema.
     */
    static String[] splitName(String longName) {
        if (longName.startsWith("[") && longName.endsWith("]")) {
            int idx = longName.indexOf("].[");
            if (idx < 0) throw new ModelException("Table name " + longName + " has inconsistent use of square brackets");
            return new String[] { longName.substring(1, idx), longName.substring(idx + 3, longName.length() - 1) };
        }
        int idx = longName.indexOf('.');
        if (idx < 0) return new String[] { null, longName };
        return new String[] { longName.substring(0, idx), longName.substring(idx + 1) };
    }

    public String getSchema() { return schema; }
    public void setSchema(String schema) { this.schema = schema; }

    /**
     * @return the table's name; in XML mode its long name
     */
    public String getName() {
        return Database.isXmlMode() ? getLongName() : name;
    }

    /**
     * Sets the table's name; in XML mode the long name, which also sets the schema.
     */
    public void setName(String name) {
        if (Database.isXmlMode()) {
            String[] names = splitName(name);
            schema = names[0];
            this.name = names[1];
        } else {
            this.name = name;
        }
    }

    public String getShortName() { return name; }

    public String getLongName() { return longName(schema, name); }

    public void addColumn(Column column) { columns.add(column); }
    public int getColumnCount() { return columns.size(); }
    public Column getColumn(int idx) { return columns.get(idx); }
    public Column[] getColumns() { return columns.toArray(new Column[columns.size()]); }

    /** Finds a column by name, ignoring case; null if there is none. */
    public Column findColumn(String name) {
        return findColumn(name, false);
    }

    public Column findColumn(String name, boolean caseSensitive) {
        for (Column c : columns) {
            if (caseSensitive ? c.getName().equals(name) : c.getName().equalsIgnoreCase(name)) return c;
        }
        return null;
    }

    /** @return the primary key columns in column order */
    public Column[] getPrimaryKeyColumns() {
        List<Column> pk = new ArrayList<Column>();
        for (Column c : columns) {
            if (c.isPrimaryKey()) pk.add(c);
        }
        return pk.toArray(new Column[pk.size()]);
    }

    public boolean hasPrimaryKey() {
        return getPrimaryKeyColumns().length > 0;
    }

    public void addForeignKey(ForeignKey foreignKey) { foreignKeys.add(foreignKey); }
    public int getForeignKeyCount() { return foreignKeys.size(); }
    public ForeignKey getForeignKey(int idx) { return foreignKeys.get(idx); }
    public ForeignKey[] getForeignKeys() { return foreignKeys.toArray(new ForeignKey[foreignKeys.size()]); }

    public void addIndex(Index index) { indices.add(index); }
    public Index[] getIndices() { return indices.toArray(new Index[indices.size()]); }

    /** Finds an index by name, ignoring case; null if there is none. */
    public Index findIndex(String name) {
        for (Index idx : indices) {
            if (idx.getName().equalsIgnoreCase(name)) return idx;
        }
        return null;
    }

    @Override
    public String toString() {
        return getLongName();
    }
}
