package org.apache.ddlutils;

import archive.Config;
import archive.Controller;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.ddlutils.io.DatabaseIO;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.ModelException;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.platform.SqlBuilder;

import utilities.SystemOut;

/**
 * Indexes one Database by schema and table name, and by foreign key in both directions (parent to
 * children and child to parents). It also holds TableWrapper overlays that can stand in for the
 * schema's own foreign keys.
 */
public class DatabaseAdditionalInfo {
    protected boolean caseSensitiveFlag = false;

    public boolean isCaseSensitiveFlag() {
        return caseSensitiveFlag;
    }
    // Sets the case-sensitive flag and clears all processed schema information
    public void setCaseSensitiveFlag(boolean caseSensitiveFlag) {
        this.caseSensitiveFlag = caseSensitiveFlag;
        // The maps are keyed on case-transformed names, so keys built under the old flag would no
        // longer match lookups. Clearing them means processDatabase must run again. The wrapper
        // maps are left as they are.
        reset();
    }

    // schemaToTablesMap: key is schema name, value is a map keyed on table name.
    // childTablesMap / parentTablesMap: key is table, value is a map keyed on table object whose value is an ArrayList
    // of foreign key objects (in order) between that child and that parent.
    // Note that a single parent may have the same child twice (with different foreign keys)
    private Map<String, Map<String, Table>> schemaToTablesMap = new TreeMap<String, Map<String, Table>>();
    private Set<String> schemasOriginalCase = new TreeSet<String>();
    private Map<Table,Map<Table,ArrayList<ForeignKey>>> childTablesMap = new HashMap<Table,Map<Table,ArrayList<ForeignKey>>>();
    private Map<Table,Map<Table,ArrayList<ForeignKey>>> parentTablesMap = new HashMap<Table,Map<Table,ArrayList<ForeignKey>>>();
    private Controller controller;
    private Config config;
    private int sqlType;

    public DatabaseAdditionalInfo(Controller controller) {
        super();
        this.controller = controller;
        // config stays null when no controller is given.
        if (controller != null) config = controller.getConfig();
    }

    // Note that this throws a ModelException if there are two different tables with the same name in a schema
    // Note that we need to handle the same table being added twice
    // Note that table bames are case-sensitive or not depending on caseSensitive flag
    private void putTable(String schema, Table table) throws ModelException {
        String caseTransformedSchema = getCaseTransformedString(schema);
        String caseTransformedTable = getCaseTransformedString(table.getName());

        Map<String, Table> m = schemaToTablesMap.get(caseTransformedSchema);
        if (m == null) {
            m = new TreeMap<String, Table>();
            m.put(caseTransformedTable, table);
            schemaToTablesMap.put(caseTransformedSchema, m);
            // Only the spelling seen first is recorded. A later table in the same schema with a
            // differently cased schema name adds nothing here.
            schemasOriginalCase.add(schema);

        } else {
            Table otherTable = m.get(caseTransformedTable);
            // Compared by identity, so adding the same Table object again is a no-op. A different
            // object with an equal name throws below.
            if (otherTable == table) return; // Don't throw exception if table is added twice and it is the same table
            if (otherTable != null)
                throw new ModelException("Table name collision " + table.getName() + " in schema " + schema);

            m.put(caseTransformedTable, table);
            schemaToTablesMap.put(caseTransformedSchema, m);
        }

    }

    // Look up a schema, returning a table map
    // Table map is keyed on table name
    // Table name is case-sensitive or not depending on caseSensitive flag
    public Map<String,Table> lookupSchema(String schema) {
        String caseTransformedSchema = getCaseTransformedString(schema);
        return schemaToTablesMap.get(caseTransformedSchema);
    }

    public Table getSchemaTable(String schema, String tableName) {
        String caseTransformedSchema = getCaseTransformedString(schema);
        String caseTransformedTable = getCaseTransformedString(tableName);
        Map<String, Table> m = schemaToTablesMap.get(caseTransformedSchema);
        if (m == null) {
            return null;
        }
        return m.get(caseTransformedTable);
    }

    // Get schemas
    public Set<String> getSchemas() {
        // This is the live key set of case-transformed names, not the original spellings.
        return schemaToTablesMap.keySet();
    }
    // Upper-cases the input unless the case-sensitive flag is set
    public String getCaseTransformedString(String input) {
        // toUpperCase uses the default locale. A null input returns null when case-sensitive, and
        // throws NullPointerException otherwise.
        String caseTransformedString = caseSensitiveFlag ? input : input.toUpperCase();
        return caseTransformedString;
    }
    // Returns the table map of the given schema, keyed on table name
    public Map<String, Table> getSchemas(String schema) {
        String caseTransformedSchema = getCaseTransformedString(schema);
        return schemaToTablesMap.get(caseTransformedSchema);
    }
    // Get the schemas in their original name
    public Set<String> getSchemasOriginalCase() {
        return schemasOriginalCase;
    }

    public Table findTable(String longName) {
        // A missing period or a leading one (index 0) is rejected. Splitting is on the first
        // period, so "a.b.c" gives schema "a" and table "b.c".
        int foundPeriod = longName.indexOf('.');
        if (foundPeriod <= 0) {
            throw new ModelException("Table name " + longName + " contains no schema name");
        }

        String schema = longName.substring(0,foundPeriod);
        String tableNameProper = longName.substring(foundPeriod + 1);

        // Check if square brackets used - if so, assume SQL Server and look for the schema or object name between
        // square brackets. Where square brackets are used they are assumed to be used around every object name.
        if (longName.startsWith("[") && longName.endsWith("]")) {
            // Example: "[dbo].[Orders]" splits on "].[" into "[dbo" and "Orders]". The leading and
            // trailing bracket are then cut off, giving "dbo" and "Orders".
            String [] names = longName.split("\\]\\.\\[");
            if (names.length != 2) {
                throw new ModelException("Table name " + longName + " has inconsistent use of square brackets");
            } else {
                schema = names[0].substring(1);
                tableNameProper = names[1].substring(0,names[1].length() - 1);
            }
        } else {
            schema = longName.substring(0,foundPeriod);
            tableNameProper = longName.substring(foundPeriod + 1);
        }

        String caseTransformedSchema = getCaseTransformedString(schema);
        // Only the schema is stripped. In a mixed form like "[dbo].Orders", the schema "[dbo]"
        // becomes "dbo", but a bracketed table name keeps its brackets.
        Map<String,Table> tableMap = lookupSchema(stripSquareBrackets(caseTransformedSchema));
        if (tableMap == null) {
            throw new ModelException("Schema " + schema + " not found");
        }
        String caseTransformedTable = getCaseTransformedString(tableNameProper);
        Table table = tableMap.get(caseTransformedTable);
        if (table == null) {
            throw new ModelException("Table " + tableNameProper + " not found in schema " + schema);
        }
        return table;
    }

    private String stripSquareBrackets(String input) {
        int len = input.length();
        // Inputs of two characters or fewer, such as "[]", come back unchanged.
        if (len <= 2) {
            return input;
        }
        char firstChar = input.charAt(0);
        char lastChar = input.charAt(len - 1);
        if (firstChar == '[' && lastChar == ']') {
            return input.substring(1,len-1);
        } else {
            return input;
        }
    }

    Column findColumnInTable(Table table, String column) {
        return table.findColumn(column, caseSensitiveFlag);
    }

    public Column findColumnByName(String name) {
        // Accepts "table.column" or "schema.table.column". Example: for "s.t.c", foundPeriod1 is 1
        // and foundPeriod2 is 1 within "t.c". The offset is then 3, so the table is "s.t" and the
        // column is "c".
        int foundPeriod1 = name.indexOf('.');
        Table table = null;
        String columnName = null;
        String tableLongName = null;
        if (foundPeriod1 <= 0) {
            throw new ModelException("Column name " + name + " contains no table name");
        }
        String remainingString1 = name.substring(foundPeriod1 + 1);
        int foundPeriod2 = remainingString1.indexOf('.');
        if (foundPeriod2 == 0) {
            throw new ModelException("Column name " + name + " contains an empty table name");
        } else if (foundPeriod2 < 0) {
            // May omit schema name, but only if it is unambiguous
            String tableShortName = name.substring(0, foundPeriod1);
            int tableCount = countTablesInSchemas(tableShortName);
            if (tableCount == 0) {
                throw new ModelException("Table " + tableShortName + " not found in any schema");
            } else if (tableCount != 1) {
                throw new ModelException("Table " + tableShortName + " found in " + tableCount + " schemas, and is therefore ambiguous");
            } else {
                // Relies on countTablesInSchemas having just set the last-match fields. Nothing
                // may run between the two calls. The schema here is the case-transformed map key.
                String schema = getLastSchemaNameContainingTable();
                tableLongName = schema + "." + tableShortName;
                columnName = name.substring(foundPeriod1 + 1);
                table = getLastMatchingTableObject();
            }
        } else {
            int offset = foundPeriod1 + foundPeriod2 + 1; // foundPeriod2 is offset 2nd period from first period
            tableLongName = name.substring(0, offset);
            columnName = name.substring(offset + 1);
            table = findTable(tableLongName); // In order to get our last set of schema-matching table stuff
            // Sets the last-match fields so they describe this lookup as well, the same way the
            // two-part path leaves them.
            lastMatchingTableObject = table;
            lastSchemaNameContainingTable = table.getSchema();
        }
        Column column = findColumnInTable(table, columnName);
        if (column == null) {
            throw new ModelException("Column " + columnName + " not found in table " + tableLongName);
        }
        return column;
    }

    // First key is parent table, second key is child table
    private Map<Table,Map<Table,TableWrapper>> wrappersMapParentLookup = new HashMap<Table,Map<Table,TableWrapper>>();
    private Map<Table,Map<Table,TableWrapper>> wrappersMapChildLookup = new HashMap<Table,Map<Table,TableWrapper>>();
    // Returns null if not present
    public TableWrapper lookupWrapper(Table parent, Table child) {
        Map<Table,TableWrapper> m = wrappersMapParentLookup.get(parent);
        if (m == null) {
            return null;
        } else {
            return m.get(child);
        }
    }
    // Insert wrapper - overwrites wrapper if there is already one
    public void insertWrapper(Table parent, Table child, TableWrapper w) {
        // A wrapper is stored under its parent table, so it must wrap that parent.
        if (w.getTable() != parent) {
            throw new UnsupportedOperationException("Wrapper must wrap parent table " + parent.getLongName() + " but instead wraps " + (w.getTable() == null ? "null" : w.getTable().getLongName()));
        }

        // Every wrapper goes into both indexes, so a pair found in one always has a map in the
        // other. isAnyModified depends on this.
        Map<Table,TableWrapper> m1 = wrappersMapParentLookup.get(parent);
        if (m1 == null) {
            m1 = new HashMap<Table,TableWrapper>();
            m1.put(child, w);
            wrappersMapParentLookup.put(parent, m1);
        } else {
            m1.put(child, w);
        }
        Map<Table,TableWrapper> m2 = wrappersMapChildLookup.get(child);
        if (m2 == null) {
            m2 = new HashMap<Table,TableWrapper>();
            m2.put(parent, w);
            wrappersMapChildLookup.put(child, m2);
        } else {
            m2.put(parent, w);
        }
    }
    public void clearWrappers() {
        wrappersMapParentLookup.clear();
        wrappersMapChildLookup.clear();
    }

    // Returns the collection of values of parent lookup - each one of these collections of values has more values
    public Collection<Map<Table,TableWrapper>> getWrappers() {
        return wrappersMapParentLookup.values();
    }

    /**
     * The result is keyed on the child table. When one child has wrappers under several parents,
     * only one survives, and HashMap iteration order decides which.
     */
    public Map<Table, TableWrapper> getWrappersForSerialization() {
        Map<Table, TableWrapper> ret = new HashMap<Table, TableWrapper>();
        //
        // Only wrappers for which some wrapper of the same parent or child has modified foreign keys are
        // returned, keyed on the child table.
        //
        for (Map.Entry<Table, Map<Table, TableWrapper>> e1 : wrappersMapParentLookup.entrySet()) {
            Table parentTable = e1.getKey();
            Map<Table, TableWrapper> m1 = e1.getValue();
            for (Map.Entry<Table, TableWrapper> e2 : m1.entrySet()) {
                Table childTable = e2.getKey();
                TableWrapper w = e2.getValue();
                if (isAnyModified(parentTable, childTable)) {
                    SystemOut.println("Wrapper for parent " + parentTable.getLongName() + " child " + childTable.getLongName() + " will be serialized");
                    ret.put(childTable, w);
                } else {
                    SystemOut.println("Wrapper for parent " + parentTable.getLongName() + " child " + childTable.getLongName() + " will NOT be serialized");
                }
            }
        }
        return ret;
    }

    public boolean isForeignKeysModified(TableWrapper parentWrapper, Table childTable) {
        // Keys from getNumForeignKeys(true) count as a modification by themselves. Otherwise, the
        // wrapper's count from getNumForeignKeys(false) is compared with the original schema's
        // count for this child.
        if (parentWrapper.getNumForeignKeys(true) != 0) {
            return true;
        }
        Table parentTable = parentWrapper.getTable();
        // true asks for the unedited schema map, ignoring wrappers.
        Map<Table,ArrayList<ForeignKey>> m = getChildTablesMap(parentTable, true);
        if (m == null) {
            return false;
        }
        ArrayList<ForeignKey> fks = m.get(childTable);
        if (fks == null) {
            return false;
        }
        int schemaForeignKeyCountAfterEdits = parentWrapper.getNumForeignKeys(false);
        int schemaForeignKeyCountBeforeEdits = fks.size();
        return (schemaForeignKeyCountAfterEdits != schemaForeignKeyCountBeforeEdits);
    }

    // True if any wrapper of the parent table or of the child table has modified foreign keys
    private boolean isAnyModified(Table parentTable, Table childTable) {
        Map<Table, TableWrapper> m1 = wrappersMapParentLookup.get(parentTable);
        // m1 and m2 are not null-checked. This holds because callers only pass pairs registered
        // through insertWrapper.
        for (Map.Entry<Table, TableWrapper> e1 : m1.entrySet()) {
            TableWrapper w = e1.getValue();
            if (w.isForeignKeysModified()) {
                return true;
            }
        }
        Map<Table, TableWrapper> m2 = wrappersMapChildLookup.get(childTable);
        for (Map.Entry<Table, TableWrapper> e2 : m2.entrySet()) {
            TableWrapper w = e2.getValue();
            if (w.isForeignKeysModified()) {
                return true;
            }
        }
        return false;
    }

    // Get foreign keys of specified table which refer to the specified ancestor table
    public ArrayList<ForeignKey> getForeignKeysOfChild(Table table, Table ancestor, boolean showOriginalSchemaOnly) throws SQLException, InterruptedException {
        // With showOriginalSchemaOnly, the list returned is the one stored in parentTablesMap, so
        // changing it changes the index. Otherwise it is a fresh list built from the wrappers. The
        // parent is matched by identity.
        Map<Table,ArrayList<ForeignKey>> m = getParentTablesMap(table, showOriginalSchemaOnly);
        if (m == null) return new ArrayList<ForeignKey>();
        for (Map.Entry<Table,ArrayList<ForeignKey>> entry : m.entrySet()) {
            Table parent = entry.getKey();
            if (parent != ancestor) continue;
            return entry.getValue();
        }
        return new ArrayList<ForeignKey>();
    }
    // Get foreign keys of the specified child table ("ancestor") which refer to the specified table
    public ArrayList<ForeignKey> getForeignKeysOfParent(Table table, Table ancestor, boolean showOriginalSchemaOnly) throws SQLException, InterruptedException {
        // Same return rules as getForeignKeysOfChild. Here the map is parent to children, and the
        // child is matched by identity.
        Map<Table,ArrayList<ForeignKey>> m = getChildTablesMap(table, showOriginalSchemaOnly);
        if (m == null) return new ArrayList<ForeignKey>();
        for (Map.Entry<Table,ArrayList<ForeignKey>> entry : m.entrySet()) {
            Table parent = entry.getKey();
            if (parent != ancestor) continue;
            return entry.getValue();
        }
        return new ArrayList<ForeignKey>();
    }

    private String lastSchemaNameContainingTable = null;
    private Table lastMatchingTableObject = null;
    public String getLastSchemaNameContainingTable() {
        return lastSchemaNameContainingTable;
    }
    public Table getLastMatchingTableObject() {
        return lastMatchingTableObject;
    }
    // Returns count of tables with the specified name in all schemas
    // If count is larger than zero, also sets lastSchemaNameContainingTable and lastMatchingTableObject
    public int countTablesInSchemas(String tableName) {
        // When several schemas match, the last-match fields hold the last one in the TreeMap's key
        // order. They are meaningful alone only when the count is 1.
        String caseTransformedTable = getCaseTransformedString(tableName);

        int count = 0;
        lastSchemaNameContainingTable = null;
        lastMatchingTableObject = null;
        for (Map.Entry<String, Map<String,Table>> entry : schemaToTablesMap.entrySet()) {
            Map<String,Table> m = entry.getValue();
            Table t = m.get(caseTransformedTable);
            if (t != null) {
                count++;
                lastSchemaNameContainingTable = entry.getKey();
                lastMatchingTableObject = t;
            }
        }
        return count;
    }

    protected boolean additionalPrintsFlag = false;

    public boolean isAdditionalPrintsFlag() {
        return additionalPrintsFlag;
    }

    public void setAdditionalPrintsFlag(boolean additionalPrintsFlag) {
        this.additionalPrintsFlag = additionalPrintsFlag;
    }

    private boolean databaseProcessingFailed = false;
    private Database database;

    /**
     * @return true if and only if processDatabase resulted in a failure
     */
    public boolean isDatabaseProcessingFailed() {
        return databaseProcessingFailed;
    }

    public Database getDatabase() {
        return database;
    }
    // Processes the result of readDatabase, extracting table names which we need
    public void processDatabase(Database db) throws ModelException, IOException {
        // A null database marks the failure but leaves the previously indexed state in place.
        if (db == null) {
            databaseProcessingFailed = true;
            return;
        }
        databaseProcessingFailed = false;
        // If putTable throws, the ModelException propagates with the maps partly filled and the
        // failed flag still false.
        reset();
        database = db;
        for (int tableIdx = 0; tableIdx < db.getTableCount(); tableIdx++) {
            Table table = db.getTable(tableIdx);
            // Throws ModelException if two different tables have the same name in the same schema
            putTable(table.getSchema(), table);
            for (int fkeyIdx = 0; fkeyIdx < table.getForeignKeyCount(); fkeyIdx++) {
                ForeignKey foreignKey = table.getForeignKey(fkeyIdx);
                Table foreignTable = foreignKey.getForeignTable();
                if (additionalPrintsFlag) {
                    if (foreignKey.getReferences().length != 1) {
                        SystemOut.println("Foreign key from child " + table.getLongName() + " to parent " + foreignTable.getLongName() + " contains " + foreignKey.getReferences().length + " references");
                    }
                }

                // childTablesMap is keyed on parent, then child. parentTablesMap below is keyed on
                // child, then parent. Both lists keep foreign keys in table order.
                Map<Table,ArrayList<ForeignKey>> m1 = childTablesMap.get(foreignTable);
                if (m1 == null) {
                    ArrayList<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();
                    foreignKeys.add(foreignKey);
                    m1 = new HashMap<Table,ArrayList<ForeignKey>>();
                    m1.put(table, foreignKeys);
                    childTablesMap.put(foreignTable, m1);
                } else {
                    ArrayList<ForeignKey> foreignKeys = m1.get(table);
                    if (foreignKeys == null) {
                        foreignKeys = new ArrayList<ForeignKey>();
                        foreignKeys.add(foreignKey);
                        m1.put(table, foreignKeys);
                    } else {
                        // Duplicates, judged by ForeignKey.equals, are skipped. Distinct keys
                        // between the same pair are all kept.
                        if (! foreignKeys.contains(foreignKey)) foreignKeys.add(foreignKey);
                    }
                }

                Map<Table,ArrayList<ForeignKey>> m2 = parentTablesMap.get(table);
                if (m2 == null) {
                    ArrayList<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();
                    foreignKeys.add(foreignKey);
                    m2 = new HashMap<Table,ArrayList<ForeignKey>>();
                    m2.put(foreignTable, foreignKeys);
                    parentTablesMap.put(table, m2);
                } else {
                    ArrayList<ForeignKey> foreignKeys = m2.get(foreignTable);
                    if (foreignKeys == null) {
                        foreignKeys = new ArrayList<ForeignKey>();
                        foreignKeys.add(foreignKey);
                        m2.put(foreignTable, foreignKeys);
                    } else {
                        if (! foreignKeys.contains(foreignKey)) {
                            if (additionalPrintsFlag) {
                                SystemOut.println("Adding another foreign key from child " + table.getLongName() + " to parent " + foreignTable.getLongName());
                            }
                            foreignKeys.add(foreignKey);
                        }
                    }
                }
            }
        }

    }

    // Note that we take the original schema foreign keys and the wrappers, indexed by child and parent
    public Map<Table,ArrayList<ForeignKey>> getChildTablesMap(Table table, boolean showOriginalSchemaOnly) {
        // When the table has wrappers, the result is built from them alone and the schema's own
        // keys are not consulted.
        if (! showOriginalSchemaOnly) {
            Map<Table,TableWrapper> m1 = wrappersMapParentLookup.get(table);
            if (m1 != null) {
                Map<Table,ArrayList<ForeignKey>> m2 = new HashMap<Table,ArrayList<ForeignKey>>();
                int numAdded = 0;
                for (Map.Entry<Table,TableWrapper> e : m1.entrySet()) {
                    ArrayList<ForeignKeyWrapper> fkws = e.getValue().getForeignKeys();
                    if (fkws.size() == 0) {
                        // Do not put children with no foreign keys into our return structure
                        // This way, we can tell whether some real modifications to the default foreign keys of the schema have occurred or not
                        continue;
                    } else {
                        ArrayList<ForeignKey> fks = new ArrayList<ForeignKey>();
                        for (ForeignKeyWrapper fkw : fkws) {
                           fks.add(fkw.getForeignKey());
                           numAdded++;
                        }
                        m2.put(e.getKey(), fks);
                    }
                }
                // null when no wrapper holds any key, even if the schema has keys for this table.
                // This lets callers tell that no edits were made.
                return numAdded == 0 ? null : m2;
            }
        }
        return childTablesMap.get(table);
    }
    // Note that we take the original schema foreign keys and the wrappers, indexed by child and parent
    public Set<Table> getChildTables(Table table, boolean showOriginalSchemaOnly) {
        Map<Table,ArrayList<ForeignKey>> m = getChildTablesMap(table, showOriginalSchemaOnly);
        if (m == null) return null;
        // Returns a live key-set view, or null when nothing is found.
        return m.keySet();
    }
    // Note that we take the original schema foreign keys and the wrappers, indexed by child and parent
    public Map<Table,ArrayList<ForeignKey>> getParentTablesMap(Table table, boolean showOriginalSchemaOnly) {
        if (! showOriginalSchemaOnly) {
            Map<Table,TableWrapper> m1 = wrappersMapChildLookup.get(table);
            if (m1 != null) {
                Map<Table,ArrayList<ForeignKey>> m2 = new HashMap<Table,ArrayList<ForeignKey>>();
                int numAdded = 0;
                for (Map.Entry<Table,TableWrapper> e : m1.entrySet()) {
                    ArrayList<ForeignKeyWrapper> fkws = e.getValue().getForeignKeys();
                    if (fkws.size() == 0) {
                        // Do not put parents with no foreign keys into our return structure
                        // This way, we can tell whether some real modifications to the default foreign keys of the schema have occurred or not
                        continue;
                    } else {
                        ArrayList<ForeignKey> fks = new ArrayList<ForeignKey>();
                        for (ForeignKeyWrapper fkw : e.getValue().getForeignKeys()) {
                           fks.add(fkw.getForeignKey());
                           numAdded++;
                        }
                        m2.put(e.getKey(), fks);
                    }
                }
                // Same rule as the child map: null when no wrapper holds any key, with no fallback
                // to parentTablesMap.
                return numAdded == 0 ? null : m2;
            }
        }
        return parentTablesMap.get(table);
    }
    // Note that we take the original schema foreign keys and the wrappers, indexed by child and parent
    public Set<Table> getParentTables(Table table, boolean showOriginalSchemaOnly) {
        Map<Table,ArrayList<ForeignKey>> m = getParentTablesMap(table, showOriginalSchemaOnly);
        if (m == null) return null;
        return m.keySet();
    }

    public ArrayList<ForeignKey> getForeignKeys(Table child, Table parent, boolean showOriginalSchemaOnly) {
        // Unlike getForeignKeysOfChild, this always returns a new list, and returns it empty for
        // null arguments.
        ArrayList<ForeignKey> fkeys = new ArrayList<ForeignKey>();
        if (child == null || parent == null) {
            return fkeys;
        }
        Map<Table,ArrayList<ForeignKey>> m = getParentTablesMap(child, showOriginalSchemaOnly);
        if (m == null) return fkeys;
        for (Map.Entry<Table,ArrayList<ForeignKey>> entry : m.entrySet()) {
            Table p = entry.getKey();
            if (p != parent) continue;
            ArrayList<ForeignKey> foreignKeys = entry.getValue();
            for (ForeignKey fkey : foreignKeys) {
                fkeys.add(fkey);
            }
        }
        return fkeys;
    }

    // Returns true if caseSensitive option is turned on and the schema names match, or caseSensitive option is turned off and the schema names match ignoring case
    public boolean schemasAreEqual(String schema1, String schema2) {
        return caseSensitiveFlag ? schema1.equals(schema2) : schema1.equalsIgnoreCase(schema2);
    }

    /**
     * The wrapper maps, the database and the last-match fields are not cleared.
     */
    public void reset() {
        schemaToTablesMap.clear();
        childTablesMap.clear();
        parentTablesMap.clear();
        schemasOriginalCase.clear();
    }

    public static String createXML(Database db, boolean cvXmlMode) {
        if (db == null) throw new UnsupportedOperationException("Cannot create XML from a null Database schema object");
        DatabaseIO dbIO = new DatabaseIO();
        // XML mode is a static switch on Database, so it is on for every user of Database until it
        // is reset below.
        Database.setXmlMode(true);
        MyStringWriter writer = new MyStringWriter(cvXmlMode);
        try {
            dbIO.write(db, writer);
        } finally {
            Database.setXmlMode(false);
        }
        try {
            writer.close();
        } catch (IOException e) {
            SystemOut.println("Ignoring IOException from MyStringWriter");
            SystemOut.printStackTrace(e, false);
        }
        String dbXML = writer.toString();
        return dbXML;
    }
    public static Database parseXML(String xml) {
        Properties props = System.getProperties();
        // These are JVM-wide system properties. They choose the JAXP implementations for every
        // later factory lookup in the process, not just this read.
        props.put("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        props.put("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
        System.setProperties(props);
        DatabaseIO dbIO = new DatabaseIO();
        Database.setXmlMode(true);
        Database db;
        try {
            MyStringReader reader = new MyStringReader(xml);
            db = dbIO.read(reader);
        } finally {
            Database.setXmlMode(false);
        }
        return db;
    }
    private Table nameTransformerTable = null;
    private Column nameTransformerColumn = null;
    private Platform platform;
    private Platform sqlPlatform;
    private SqlBuilder builder;
    private SqlBuilder sqlBuilder;

    public String transformTable(String input, String aliasString) {
        // Cleared first, so getTable and getColumn reflect only this call. After an exception,
        // getTable returns null.
        nameTransformerTable = null;
        nameTransformerColumn = null;

        int foundPeriod1 = input.indexOf('.');
        if (foundPeriod1 == 0) {
            throw new ModelException("Invalid table name " + input);
        }
        // The schema may be omitted only when exactly one schema has a table of that name.
        if (foundPeriod1 < 0) {
            // May omit schema name, but only if it is unambiguous
            int tableCount = countTablesInSchemas(input);
            if (tableCount == 0) {
                throw new ModelException("Table " + input + " not found in any schema");
            } else if (tableCount != 1) {
                throw new ModelException("Table " + input + " found in " + tableCount + " schemas, and is therefore ambiguous");
            } else {
                nameTransformerTable = getLastMatchingTableObject();
            }
        } else {
            nameTransformerTable = findTable(input);
        }
        return nameTransformerTable.getLongName();
    }

    public Table getTable() { return nameTransformerTable; }
    public Column getColumn() { return nameTransformerColumn; }

}
