package databasemodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

import utilities.SystemOut;

/**
 * A foreign key is identified by its toString form alone. equals, hashCode and compareTo all use
 * it, so refList and the Table references take no part in identity or ordering.
 */
public class ForeignKey implements Comparable {

    @Override
    public String toString() {
        // Joins name, PK schema, PK table, FK schema and FK table with dots, e.g.
        // "FK1.dbo.Parent.dbo.Child". A null part appears as "null".
        StringBuffer t = new StringBuffer();
        t.append(getName());
        t.append(".");
        t.append(getPkTableSchema());
        t.append(".");
        t.append(getPkTableName());
        t.append(".");
        t.append(getFkTableSchema());
        t.append(".");
        t.append(getFkTableName());
        return t.toString();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Constructs a ForeignKey object
     *
     * @param fkName The name of the foreign key
     * @param fkTableSchemaArg The schema of the foreign key table
     * @param fkTableNameArg The name of the foreign key table
     * @param pkTableSchemaArg The schema of the primary key table
     * @param pkTableNameArg The name of the primary key table
     */
    public ForeignKey(String fkName, String fkTableSchemaArg, String fkTableNameArg, String pkTableSchemaArg, String pkTableNameArg) {
        this.name = fkName;
        fkTableSchema = fkTableSchemaArg;
        fkTableName = fkTableNameArg;
        pkTableSchema = pkTableSchemaArg;
        pkTableName = pkTableNameArg;
        // Starts empty, so getRefList returns a list until setRefList replaces it.
        refList = new ArrayList<Entry<String, String>>();
    }

    /**
     * @param foreignKeyTable the foreignKeyTable to set
     */
    final public void setForeignKeyTable(Table foreignKeyTable) {
        this.foreignKeyTable = foreignKeyTable;
    }

    /**
     * @param primaryKeyTable the primaryKeyTable to set
     */
    final public void setPrimaryKeyTable(Table primaryKeyTable) {
        this.primaryKeyTable = primaryKeyTable;
    }
    private String name;

    /**
     * Gets the name of the foreign key
     *
     * @return String representing relation name
     */
    final public String getName() {
        return name;
    }

    /**
     * Sets the name of the foreign key
     *
     * @param name String representing the foreign key name
     */
    final public void setName(String name) {
        this.name = name;
    }
    private String pkTableSchema;
    private String fkTableSchema;
    private String pkTableName;
    private String fkTableName;
    private List<Entry<String, String>> refList;
    private Table primaryKeyTable;
    private Table foreignKeyTable;

    /**
     * Gets the schema of the foreign key table
     *
     * @return The schema of the foreign key table
     */
    final public String getFkTableSchema() {
        return fkTableSchema;
    }

    /**
     * Gets the name of the foreign key table
     *
     * @return The name of the foreign key table
     */
    final public String getFkTableName() {
        return fkTableName;
    }

    /**
     * Gets the schema of the primary key table
     *
     * @return The schema of the primary key table
     */
    final public String getPkTableSchema() {
        return pkTableSchema;
    }

    /**
     * Gets the name of the primary key table
     *
     * @return The name of the primary key table
     */
    final public String getPkTableName() {
        return pkTableName;
    }

    final public List<Entry<String, String>> getRefList() {
        return refList;
    }
    
    final public void setRefList(List<Entry<String, String>> refList){
        // Stores the given list itself, so later changes by the caller show through.
        this.refList = refList;
    }

    public int compareTo(Object o) {
        ForeignKey other = (ForeignKey) o;
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ForeignKey && obj != null) {
            ForeignKey other = (ForeignKey) obj;
            return toString().equals(other.toString());
        } else {
            return false;
        }
    }

    /**
     * Compares two reference lists regardless of order. Each list is folded into a TreeMap keyed
     * by the from side. A repeated identical pair is skipped, and a key mapped to two targets
     * throws. Example: [(a,x),(b,y)] against [(b,y),(a,x),(a,x)] gives 0, while [(a,x),(a,z)]
     * throws.
     */
    public static int compareRefLists(List<Entry<String, String>> refList1, List<Entry<String, String>> refList2) throws Exception {
        TreeMap<String, String> map1 = new TreeMap<String, String>();
        TreeMap<String, String> map2 = new TreeMap<String, String>();
        // A null key throws NullPointerException from TreeMap's natural ordering.
        for (Entry<String, String> e : refList1) {
            String val = map1.get(e.getKey());
            if (val != null) {
                if (val.equals(e.getValue())) {
                    continue;
                }
                throw new Exception("In the first ref list, " + e.getKey() + " refers to both "
                        + e.getValue() + " and " + val);
            }
            map1.put(e.getKey(), e.getValue());
        }
        for (Entry<String, String> e : refList2) {
            String val = map2.get(e.getKey());
            if (val != null) {
                if (val.equals(e.getValue())) {
                    continue;
                }
                throw new Exception("In the second ref list, " + e.getKey() + " refers to both "
                        + e.getValue() + " and " + val);
            }
            map2.put(e.getKey(), e.getValue());
        }
        // Different sizes are logged with both lists, and the larger map compares greater.
        if (map1.size() != map2.size()) {
            SystemOut.println("Reference lists differ in size (" + map1.size() + " != " + map2.size() + ")");
            SystemOut.println("First list:");
            for (Entry<String, String> e : map1.entrySet()) {
                SystemOut.println("From " + e.getKey() + " to " + e.getValue());
            }
            SystemOut.println("Second list:");
            for (Entry<String, String> e : map2.entrySet()) {
                SystemOut.println("From " + e.getKey() + " to " + e.getValue());
            }
            return (map1.size() > map2.size()) ? 1 : -1;
        }
        // Sizes are equal here, so ent2 has an entry for every ent1 entry. TreeMap iterates keys
        // in ascending order, so pairs line up by sorted key; the first differing key, then value,
        // decides.
        for (Iterator ent1 = map1.entrySet().iterator(), ent2 = map2.entrySet().iterator(); ent1.hasNext();) {
            Entry e1 = (Entry) ent1.next();
            Entry e2 = (Entry) ent2.next();
            String f1 = (String) e1.getKey();
            String t1 = (String) e1.getValue();
            String f2 = (String) e2.getKey();
            String t2 = (String) e2.getValue();
            if (!f1.equals(f2)) {
                SystemOut.println("References " + f1 + " to " + t1 + " and "
                        + f2 + " to " + t2 + " differ in from portion");
                return f1.compareTo(f2);
            }
            if (!t1.equals(t2)) {
                SystemOut.println("References " + f1 + " to " + t1 + " and "
                        + f2 + " to " + t2 + " differ in to portion");
                return t1.compareTo(t2);
            }
        }
        return 0;
    }
}
