// Stand-in for the DdlUtils class org.apache.ddlutils.model.Column, written from its callers.
package org.apache.ddlutils.model;

/**
 * One column of a table: name, JDBC type name, size and scale, and the key, nullability,
 * auto-increment and default settings.
 */
public class Column {
    private String name;
    private String type;
    private String size;
    private int scale;
    private boolean primaryKey;
    private boolean required;
    private boolean autoIncrement;
    private String defaultValue;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * @return the JDBC type name, e.g. VARCHAR or INTEGER (the database's own type name where JDBC
     * has none)
     */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    /**
     * @return the size as a number, 0 when there is none; only the part before a comma counts
     */
    public int getSizeAsInt() {
        if (size == null || size.isEmpty()) return 0;
        int comma = size.indexOf(',');
        return Integer.parseInt((comma < 0 ? size : size.substring(0, comma)).trim());
    }

    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }

    public boolean isPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(boolean primaryKey) { this.primaryKey = primaryKey; }

    /** @return true if the column is NOT NULL */
    public boolean isRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }

    public boolean isAutoIncrement() { return autoIncrement; }
    public void setAutoIncrement(boolean autoIncrement) { this.autoIncrement = autoIncrement; }

    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

    @Override
    public String toString() {
        return name + " " + type + (size == null ? "" : "(" + size + (scale != 0 ? "," + scale : "") + ")")
                + (required ? " NOT NULL" : "") + (autoIncrement ? " AUTOINCREMENT" : "");
    }
}
