/*
 * Models a table by schema, name and optional database, with a derived full name that drives
 * ordering, equality and hashing. Columns and key columns are held separately; getKeyColumns
 * resolves each key column against the columns by name and caches the result until a column or key
 * column is added or clearColumns runs. deepCompareTo and deepEquals extend the name comparison
 * with both column lists. The static compareLists uses them to report through SystemOut how two
 * collections of ExtendedTable differ. splitLongName and splitLongNameWithDB parse two- and
 * three-part names, bracketed or dotted.
 */
package databasemodel;

import graphtraversal.ExtendedTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import utilities.SystemOut;

/**
 * This class models a table with its name, schema, database and columns
 */
public class Table implements Comparable {

    private String database;
    private String schema;
    private String name;

    public String getDatabase() {
		return database;
	}

	/**
	 * Recomputes fullName from the current schema and name, so setting a database turns "s.n" into
	 * "d.s.n".
	 */
	public void setDatabase(String database) {
		this.database = database;
		setFullName(database, schema, name);
	}

	/**
	 * columns keeps insertion order and duplicates, columnsMap below keeps the last column per
	 * name, keyColumns holds key columns as added, and columnsSubset stays null until it is set.
	 */
	private ArrayList<Column> columns = new ArrayList<Column>();
    private ArrayList<Column> keyColumns = new ArrayList<Column>();
    private ArrayList<Column> columnsSubset = null;
    
    /**
     * Also drops the cached key list, so the next getKeyColumns rebuilds it from the emptied
     * lists.
     */
    public void clearColumns(){
    	columns.clear();
    	keyColumns.clear();
    	columnsMap.clear();
    	pkColumns = null;
    	columnsSubset = null;
    }
 
    /**
     * Splits "schema.name" into two parts; a name wrapped in brackets is split on "].[" instead so
     * dots inside a part survive, e.g. "[a.b].[c]" gives "a.b" and "c". Any other part count
     * throws, e.g. "d.s.n" or "n".
     */
    public static String[] splitLongName(String longName) throws Exception{
        if(longName.startsWith("[") && longName.endsWith("]")){
            String [] names = longName.split("\\]\\.\\[");
            if(names.length != 2){
                throw new Exception("Long name "+longName+" is not properly formed");
            }
            String[] retNames = new String[2];
            retNames[0] = names[0].substring(1);
            retNames[1] = names[1].substring(0,names[1].length()-1);
            return retNames;
        }
        else{
            String [] names = longName.split("\\.");
            if(names.length != 2){
                throw new Exception("Long name "+longName+" is not properly formed");
            }
            return names;
        }
    }
    
    /**
     * Works like splitLongName for three parts; in the bracketed form only the leading bracket of
     * the first part and the trailing bracket of the last are removed, e.g. "[d].[s].[n]" gives
     * "d", "s", "n".
     */
    public static String[] splitLongNameWithDB(String longName) throws Exception{
        if(longName.startsWith("[") && longName.endsWith("]")){
            String [] names = longName.split("\\]\\.\\[");
            if(names.length != 3){
                throw new Exception("Long name "+longName+" is not properly formed");
            }
            String[] retNames = new String[3];
            retNames[0] = names[0].substring(1);
            retNames[1] = names[1];
            retNames[2] = names[2].substring(0,names[2].length()-1);
            
            return retNames;
        }
        else{
            String [] names = longName.split("\\.");
            if(names.length != 3){
                throw new Exception("Long name "+longName+" is not properly formed");
            }
            return names;
        }
    }
    
    /**
	 * @return the columnsSubset
	 */
	public ArrayList<Column> getColumnsSubset() {
		return columnsSubset;
	}

	/**
	 * @param columnsSubset the columnsSubset to set
	 */
	public void setColumnsSubset(ArrayList<Column> columnsSubset) {
		this.columnsSubset = columnsSubset;
	}
    

    /**
     * Constructs a Table
     *
     * @param tableOwner The schema of the table
     * @param name The name of the table
     */
    public Table(String tableOwner, String name) {
        // The database stays null here, so the full name starts as "schema.name".
        this.setSchema(tableOwner);
        this.setName(name);
        this.setFullName(null, tableOwner, name);
    }

    /**
     * Gets the schema of the table
     *
     * @return The schema of the table
     */
    final public String getSchema() {
        return schema;
    }

    /**
     * Sets the schema of the table
     *
     * @param schema String representing parent table schema
     */
    final public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Gets the name of the table
     *
     * @return The name of the table
     */
    final public String getName() {
        return name;
    }

    /**
     * Sets the name of the table
     *
     * @param name String representing parent table name
     */
    final public void setName(String name) {
        this.name = name;
    }
    protected String fullName;

    /**
     * Gets the full name of the table ([database.]schema.name)
     *
     * @return The full name of the table
     */
    final public String getFullName() {
        return fullName;
    }

    /**
     * Sets the full name of the table ([database.]schema.name), bracketing
     * every part when any of them contains a dot
     */
    private final void setFullName(String database, String schema, String name) {
        // With a null schema or name, fullName is left as it was, which is null for a new table.
        // Only the constructor and setDatabase call this, so setSchema and setName alone do not
        // change fullName.
        if (schema == null || name == null) {
        } else {
        	boolean nameContainsDot = false;
        	// A dot in any part brackets every part, e.g. schema "dbo" and name "x.y" give
        	// "[dbo].[x.y]", the bracketed form that splitLongName parses.
        	if (schema.contains(".") || name.contains(".")){
        		nameContainsDot = true;
        	}
        	
        	if (database != null){
        		if (database.contains(".")){
        			nameContainsDot = true;
        		}
        		if (nameContainsDot){
        			fullName = "[" + database + "].[" + schema + "].[" + name +"]";
        		}
        		else {
                    fullName = database + "." + schema + "." + name;
        		}
        	} 
        	else {
        		if (nameContainsDot){
        			fullName = "[" + schema + "].[" + name + "]";
        		} 
        		else {
                    fullName = schema + "." + name;
        		}
        	}
        }
    }
    
    /**
     * Uses only fullName, which matches equals, since equals compares full names through
     * compareTo.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fullName == null) ? 0 : fullName.hashCode());
        return result;
    }

    /**
     * Gets the list of columns for this table
     *
     * @return The list of columns
     */
    public ArrayList<Column> getColumns() {
        return columns;
    }
    /**
     * Keyed by column name in a TreeMap; getKeyColumns looks key columns up here to pick up their
     * type and size.
     */
    private Map<String,Column> columnsMap = new TreeMap<String,Column>();

    /**
     * Adds a column to the table
     *
     * @param column The column to be added
     */
    public void addColumn(Column column) {
    	// A new column can change how key columns resolve, so the cached key list is dropped.
    	pkColumns = null;
        columns.add(column);
        columnsMap.put(column.getColumnName(), column);
    }

    private ArrayList<Column> pkColumns = null;

    static {
        Table t = new Table("a", "b");
        SystemOut.registerPackage(t.getClass().getPackage());
    }

    /**
     * Returns the cached list when present; callers receive that same list object, so changes they
     * make to it persist until the cache is dropped.
     */
    public ArrayList<Column> getKeyColumns() {
        if (pkColumns != null) {
            return pkColumns;
        }
        pkColumns = new ArrayList<Column>();
        // With more key columns than columns, an empty list is cached and returned, and it stays
        // empty until a column or key column is added or clearColumns runs.
        if (columns.size() < keyColumns.size()) {
            SystemOut.println("Table " + getFullName() + " has " + keyColumns.size() + " key columns, but only " + columns.size() + " columns, which is inconsistent.  Emptying key columns.");
            return pkColumns;
        }
        for (Column column : keyColumns) {
            // Prefers the same-named column from columnsMap so the key carries that column's type
            // and size; a key column with no match is kept as given.
            Column colWithType = columnsMap.get(column.getColumnName());
            if (colWithType == null) {
                pkColumns.add(column);
            } else {
                pkColumns.add(colWithType);
            }
        }
        return pkColumns;
    }

    /**
     * Adds a key column to the table
     *
     * @param keyColumn The column to be added
     */
    public void addKeyColumn(Column keyColumn) {
    	pkColumns = null;
        keyColumns.add(keyColumn);
    }

    /**
     * Compares only full names, so two tables with the same name but different columns compare as
     * 0.
     */
    public int compareTo(Object o) {
        Table other = (Table) o; // ClassCastException possible
        return getFullName().compareTo(other.getFullName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a Table and an instance of a subclass are never equal
        // even when their full names match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Table other = (Table) obj; // ClassCastException possible
        return compareTo(other) == 0;
    }

    /**
     * The full name decides first; after that both column lists and both key lists are compared as
     * sorted lists, and a column difference takes precedence over a key difference.
     */
    public int deepCompareTo(Object o) {
        Table other = (Table) o; // ClassCastException possible
        int nameCmp = getFullName().compareTo(other.getFullName());
        if (nameCmp != 0) {
            return nameCmp;
        }
        int columnsCmp = Column.compareLists(getColumns(), other.getColumns()),
                keyCmp = Column.compareLists(getKeyColumns(), other.getKeyColumns());
        if (columnsCmp == 0 && keyCmp == 0) {
            return 0;
        } else {
            return columnsCmp != 0 ? columnsCmp : keyCmp;
        }
    }

    public boolean deepEquals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Table other = (Table) obj; // ClassCastException possible
        return deepCompareTo(other) == 0;
    }

    /**
     * Prints sorted copies of both tables' columns and key columns so the two listings line up;
     * the tables themselves are not reordered.
     */
    private static void showTables(ExtendedTable t1, ExtendedTable t2) {
        ArrayList<Column> c1 = new ArrayList<Column>(t1.getColumns());
        ArrayList<Column> c2 = new ArrayList<Column>(t2.getColumns());
        Collections.sort(c1);
        Collections.sort(c2);
        SystemOut.println("Table " + t1.getFullName() + " in first graph has " + c1.size() + " columns:");
        for (Column c : c1) {
            SystemOut.println(c.toString());
        }
        SystemOut.println("Table " + t2.getFullName() + " in second graph has " + c2.size() + " columns:");
        for (Column c : c2) {
            SystemOut.println(c.toString());
        }
        ArrayList<Column> c3 = new ArrayList<Column>(t1.getKeyColumns());
        ArrayList<Column> c4 = new ArrayList<Column>(t2.getKeyColumns());
        Collections.sort(c3);
        Collections.sort(c4);
        SystemOut.println("Table " + t1.getFullName() + " in first graph has " + c3.size() + " key columns:");
        for (Column c : c3) {
            SystemOut.println(c.toString());
        }
        SystemOut.println("Table " + t2.getFullName() + " in second graph has " + c4.size() + " key columns:");
        for (Column c : c4) {
            SystemOut.println(c.toString());
        }
    }

    private static void showTables(ArrayList<ExtendedTable> t1, ArrayList<ExtendedTable> t2) {
        SystemOut.println("First graph has the following " + t1.size() + " table(s): ");
        for (ExtendedTable table : t1) {
            SystemOut.println(table.getFullName());
        }
        SystemOut.println("Second graph has the following " + t2.size() + " table(s): ");
        for (ExtendedTable table : t2) {
            SystemOut.println(table.getFullName());
        }
    }

    /**
     * Sorts copies of both collections and returns false at the first mismatch, after printing
     * details. A mismatch is a different count, a pair with different full names, or a pair with
     * different columns or key columns. Positions are reported counting from one, e.g. "Table 2 of
     * 5".
     */
    public static boolean compareLists(Collection<ExtendedTable> list1, Collection<ExtendedTable> list2) {
        ArrayList<ExtendedTable> al1 = new ArrayList<ExtendedTable>(list1);
        ArrayList<ExtendedTable> al2 = new ArrayList<ExtendedTable>(list2);
        Collections.sort(al1);
        Collections.sort(al2);
        // The count is checked only after sorting, so the table listing printed on a mismatch is
        // already in order.
        if (list1.size() != list2.size()) {
            SystemOut.println("Tables lists differ in the number of tables, " + list1.size() + " and " + list2.size());
            showTables(al1, al2);
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            ExtendedTable t1 = al1.get(i),
                    t2 = al2.get(i);
            if (!t1.equals(t2)) {
                SystemOut.println("Table " + (i + 1) + " of " + list1.size() + " have different full names");
                showTables(al1, al2);
                return false;
            }
            if (!t1.deepEquals(t2)) {
                SystemOut.println("Table " + (i + 1) + " of " + list1.size() + ", both named " + t1.getFullName() + ", have different schemas");
                showTables(t1, t2);
                return false;
            }
        }
        return true;
    }
}
