// Stand-in for the DdlUtils class org.apache.ddlutils.model.ForeignKey, written from its callers.
package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A foreign key from a local (child) table to a foreign (parent) table, with its column pairs in
 * key order. The foreign table is known by schema and name, and by object once it is found in the
 * model; the local table is known by schema and name when they have been set.
 */
public class ForeignKey {
    private String name;
    private List<Reference> references = new ArrayList<Reference>();
    private Table foreignTable;
    private String foreignSchemaName;
    private String foreignTableName;
    private String localSchemaName;
    private String localTableName;

    public ForeignKey(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void addReference(Reference reference) { references.add(reference); }
    public int getReferenceCount() { return references.size(); }
    public Reference getReference(int idx) { return references.get(idx); }
    public Reference[] getReferences() { return references.toArray(new Reference[references.size()]); }

    public Table getForeignTable() { return foreignTable; }

    /**
     * Sets the foreign table and takes its schema and name; null leaves the names as they were.
     */
    public void setForeignTable(Table table) {
        foreignTable = table;
        if (table != null) {
            foreignSchemaName = table.getSchema();
            foreignTableName = table.getShortName();
        }
    }

    public void setForeignTableNames(String schema, String table) {
        foreignSchemaName = schema;
        foreignTableName = table;
    }

    /**
     * Sets the foreign table by name. In XML mode the name is the long (schema-qualified) one.
     */
    public void setForeignTableName(String name) {
        if (Database.isXmlMode()) {
            String[] names = Table.splitName(name);
            foreignSchemaName = names[0];
            foreignTableName = names[1];
        } else {
            foreignTableName = name;
        }
    }

    public String getForeignSchemaName() {
        return foreignTable != null ? foreignTable.getSchema() : foreignSchemaName;
    }

    /**
     * @return the foreign table's name; in XML mode its long (schema-qualified) name
     */
    public String getForeignTableName() {
        return Database.isXmlMode() ? getLongForeignTableName() : getShortForeignTableName();
    }

    private String getShortForeignTableName() {
        return foreignTable != null ? foreignTable.getShortName() : foreignTableName;
    }

    public String getLongForeignTableName() {
        return Table.longName(getForeignSchemaName(), getShortForeignTableName());
    }

    public void setLocalTableNames(String schema, String table) {
        localSchemaName = schema;
        localTableName = table;
    }

    public String getLocalSchemaName() { return localSchemaName; }
    public String getLocalTableName() { return localTableName; }

    public String getLongLocalTableName() {
        return Table.longName(localSchemaName, localTableName);
    }

    /**
     * Keys are equal when their name, tables and column pairs are.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ForeignKey)) return false;
        ForeignKey other = (ForeignKey) obj;
        if (!Objects.equals(name, other.name)
                || !Objects.equals(getLongLocalTableName(), other.getLongLocalTableName())
                || !Objects.equals(getLongForeignTableName(), other.getLongForeignTableName())
                || references.size() != other.references.size()) {
            return false;
        }
        for (int i = 0; i < references.size(); i++) {
            Reference r1 = references.get(i);
            Reference r2 = other.references.get(i);
            if (!Objects.equals(r1.getLocalColumnName(), r2.getLocalColumnName())
                    || !Objects.equals(r1.getForeignColumnName(), r2.getForeignColumnName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, getLongForeignTableName());
    }

    @Override
    public String toString() {
        return name + " " + getLongLocalTableName() + " -> " + getLongForeignTableName() + " " + references;
    }
}
