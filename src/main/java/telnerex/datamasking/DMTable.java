/*
 * Identifies a table to mask by an optional database, an optional schema and a name, carries its
 * masked columns, and records column names to ignore. Names can be built from dotted or
 * square-bracketed long names, and fix splits a combined name when no schema was given. Equality,
 * hashing and ordering compare database, schema and name with nulls first. The exception is a
 * table whose schema was left inside its name, which still matches the same table parsed into
 * parts. equals, hashCode and compareTo must stay in step with one another.
 */
package telnerex.datamasking;

import archive.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DMTable
    implements Comparable<DMTable> {
    private TreeSet<String> ignoredColumns = new TreeSet<String>();

    /**
     * Guards against a null set before each use by the ignored-column methods.
     */
    private void checkIgnoredColumnsSet() {
        if (ignoredColumns != null) {
            return;
        }

        ignoredColumns = new TreeSet<String>();
    }

    public boolean isIgnoredColumn(String column) {
        checkIgnoredColumnsSet();
        return ignoredColumns.contains(column);
    }

    public void recordIgnoredColumn(String column) {
        checkIgnoredColumnsSet();
        ignoredColumns.add(column);
    }

    private String database;
    private String schema;
    private String name;
    private List<DMColumn> columns;

    /**
     * Copies only the database, schema and name. The new table starts with no columns and an empty
     * ignored set.
     */
    public DMTable(DMTable other) {
        this.database = other.database;
        this.schema = other.schema;
        this.name = other.name;
    }

    public DMTable() {
    }

    /**
     * Example: [db].[dbo].[T] splits on ].[ into [db, dbo and T], and trimming the outer brackets
     * gives database db, schema dbo and name T. [dbo].[T] gives schema dbo and name T. Plain names
     * split on dots the same way, so sales.dbo.T has database sales. Any other number of parts
     * throws.
     */
    public DMTable(String longName)
        throws Exception {
        if (longName.startsWith("[") && longName.endsWith("]")) {
            // This is MsSQL long name format
            String[] names = longName.split("\\]\\.\\[");

            if ((names.length != 2) && (names.length != 3)) {
                throw new Exception("Table name " + longName
                                    + " has inconsistent use of square brackets");
            }

            if (names.length == 2) {
                this.schema = names[0].substring(1);
                this.name = names[1].substring(0, names[1].length() - 1);
            } else {
                this.database = names[0].substring(1);
                this.schema = names[1];
                this.name = names[2].substring(0, names[2].length() - 1);
            }
        } else {
            // Plain dot-separated long name
            String[] names = longName.split("\\.");

            if ((names.length != 2) && (names.length != 3)) {
                throw new Exception("Table name " + longName
                                    + " has inconsistent use of square brackets");
            }

            if (names.length == 2) {
                this.schema = names[0];
                this.name = names[1];
            } else {
                this.database = names[0];
                this.schema = names[1];
                this.name = names[2];
            }

        }
    }

    /**
     * Acts only when schema is null. The name must then hold exactly two parts, such as dbo.T or
     * [dbo].[T], which become the schema and the name. The database is never set here.
     */
    public void fix()
        throws Exception {
        if (schema == null) {
            // All we have is a name, long or so
            if (name.startsWith("[") && name.endsWith("]")) {
                // Looks like a MsSQL long name
                String[] names = name.split("\\]\\.\\[");

                if (names.length != 2) {
                    throw new Exception("Table name " + name
                                        + " has inconsistent use of square brackets");
                }

                schema = names[0].substring(1);
                name = names[1].substring(0, names[1].length() - 1);
            } else {
                String[] names = name.split("\\.");
                if (names.length != 2) {
                    throw new Exception("Table name " + name
                                        + " is not valid");
                }

                schema = names[0];
                name = names[1];
            }
        }
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * NOTE: config can be null 
     */
    public String getFullName(Config config,
                              boolean includeDb) {
        if (config == null) {
            StringBuffer sb = new StringBuffer();
            
            if ((database != null) && includeDb) {
                sb.append(database + ".");
            }
            
            if (schema != null) {
                sb.append(schema + ".");
            }
            
            sb.append(name);
            
            return sb.toString();
        }

        if (schema == null) {
            return name;
        } else {
            StringBuffer sb = new StringBuffer();
            
            if ((database != null) && includeDb) {
                sb.append(config.getSafeName(database) + ".");
            }
            
            sb.append(config.getSafeName(schema) + ".");
            sb.append(config.getSafeName(name));
            
            return sb.toString();
        }
    }

    /**
     * Falls back from the database name to the TNS name, and finally to the literal "default".
     */
    public static String getConfigDatabase(Config config) {
        String dbName = getUnsafeDatabase(config);

        if (dbName == null) {
            dbName = "default";
        }

        return dbName;
    }

    public static String getUnsafeDatabase(Config config) {
        String dbName = config.getDbName();

        if (dbName == null) {
            dbName = config.getTnsName();
        }

        return dbName;
    }

    public String getDatabase(Config config,
                              boolean safeFlag) {
        String dbName = getDatabase();

        if (dbName != null) {
            return dbName;
        }

        // With safeFlag false, a table without its own database yields null. With safeFlag true it
        // takes the config's database.
        return safeFlag ? getConfigDatabase(config) : null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DMColumn> getColumns() {
        if (columns == null) {
            columns = new ArrayList<DMColumn>();
        }
        return columns;
    }

    public void setColumns(List<DMColumn> columnNames) {
        this.columns = columnNames;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof DMTable) {
            DMTable o = (DMTable) other;
            // When the special case applies, it alone decides the result. Otherwise all three
            // parts must match, and two nulls count as equal.
            BoolIntTupleReturn bitr = extraCompareCheck(o);
            
            if (bitr.useMe) {
                return (bitr.compareVal == 0);
            }

            return (compare(database, o.database) == 0)
                && (compare(schema, o.schema) == 0)
                && (compare(name, o.name) == 0);
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        // Without a database the hash is that of the joined schema.name text. A table whose name
        // still holds schema.name therefore hashes the same as its parsed form, which matches
        // equals.
        if (database == null) {
            String fullName = (schema == null) ? name : schema + "." + name;
            return (fullName == null) ? 0 : fullName.hashCode();
        }

        int h = database.hashCode();
        h = 31 * h + ((schema == null) ? 0 : schema.hashCode());
        h = 31 * h + ((name == null) ? 0 : name.hashCode());
        return h;
    }

    public int compareTo(DMTable o) {
        // Orders by database, then schema, then name, with null before any value.
        BoolIntTupleReturn bitr = extraCompareCheck(o);
        
        if (bitr.useMe) {
            return bitr.compareVal;
        }
        
        int databaseCmp = compare(database, o.database);
        
        if (databaseCmp != 0) {
            return databaseCmp;
        }

        int schemaCmp = compare(schema, o.schema);
        
        if (schemaCmp != 0) {
            return schemaCmp;
        }

        return compare(name, o.name);
    }

    /**
     * Check if database is null on both, schema is null on exactly one
     * and exactly one has a period in its name.
     * This would indicate a check mismatch from a bad name parsing.
     */
    protected BoolIntTupleReturn extraCompareCheck(DMTable o) {
        BoolIntTupleReturn ret = new BoolIntTupleReturn();
        
        // Example: schema dbo with name T, against no schema with name dbo.T. Both full names are
        // dbo.T, so compareVal is 0 and the tables count as equal. The name must be non-null on
        // both sides for this check.
        if ((database == null) && (o.database == null)) {
            
            if (((schema == null) ^ (o.schema == null)) &&
                (name.contains(".") ^ o.name.contains("."))) {
                String fullName1 = (schema == null) ? name : schema + "." + name;
                String fullName2 = (o.schema == null) ? o.name : o.schema + "." + o.name;
                ret.compareVal = fullName1.compareTo(fullName2);
                ret.useMe = true;
            }

        }
        
        return ret;
    }

    /**
     * Null sorts before any string and two nulls are equal. Otherwise the natural String order
     * applies, which is case-sensitive.
     */
    public static int compare(String s1,
                              String s2) {
        if (s1 == null) {
            if (s2 == null) {
                return 0;
            }

            return -1;
        }

        if (s2 == null) {
            return 1;
        }

        return s1.compareTo(s2);
    }

    @Override
    public String toString() {
        // Uses the raw parts, including the database, without any config escaping.
        return getFullName(null, true);
    }
}
