// Stand-in for the DdlUtils class org.apache.ddlutils.model.Database, written from its callers.
package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A database model: its tables, each with columns, foreign keys and indices.
 */
public class Database {
    /**
     * While on, Table.getName/setName and ForeignKey.getForeignTableName/setForeignTableName use
     * long (schema-qualified) names, so that a model of several schemas can be written to and read
     * from XML, where a table has only a name.
     */
    private static boolean xmlMode = false;

    public static void setXmlMode(boolean mode) { xmlMode = mode; }
    static boolean isXmlMode() { return xmlMode; }

    private String name;
    private String version;
    private List<Table> tables = new ArrayList<Table>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public void addTable(Table table) { tables.add(table); }
    public int getTableCount() { return tables.size(); }
    public Table getTable(int idx) { return tables.get(idx); }
    public Table[] getTables() { return tables.toArray(new Table[tables.size()]); }

    /**
     * Adds the tables of another model, then links foreign keys that refer to tables now present.
     *
     * @throws ModelException if a table of the other model is already in this one
     */
    public void mergeWith(Database other) {
        Map<String, Table> byName = tablesByLongName();
        for (Table t : other.tables) {
            if (byName.containsKey(t.getLongName())) {
                throw new ModelException("Table " + t.getLongName() + " is already in database " + name);
            }
            tables.add(t);
        }
        resolveForeignKeys();
    }

    private Map<String, Table> tablesByLongName() {
        Map<String, Table> byName = new HashMap<String, Table>();
        for (Table t : tables) {
            byName.put(t.getLongName(), t);
        }
        return byName;
    }

    /**
     * Links each foreign key without a foreign table object to the table of that schema and name,
     * and each reference to its local and foreign columns. Keys to tables outside the model keep
     * only the names.
     */
    public void resolveForeignKeys() {
        Map<String, Table> byName = tablesByLongName();
        for (Table t : tables) {
            for (int i = 0; i < t.getForeignKeyCount(); i++) {
                ForeignKey fk = t.getForeignKey(i);
                if (fk.getForeignTable() == null) {
                    fk.setForeignTable(byName.get(fk.getLongForeignTableName()));
                }
                Table foreignTable = fk.getForeignTable();
                for (int j = 0; j < fk.getReferenceCount(); j++) {
                    Reference ref = fk.getReference(j);
                    if (ref.getLocalColumn() == null) {
                        ref.setLocalColumn(t.findColumn(ref.getLocalColumnName(), true));
                    }
                    if (ref.getForeignColumn() == null && foreignTable != null) {
                        ref.setForeignColumn(foreignTable.findColumn(ref.getForeignColumnName(), true));
                    }
                }
            }
        }
    }
}
