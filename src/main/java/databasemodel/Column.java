/*
 * Holds one column's name, type and size and gives columns a total order: by name, then type, then
 * size. compareLists uses that order to compare two column lists regardless of the order they
 * arrive in. toString renders all three fields, and equals and hashCode use the same three fields.
 */
package databasemodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class models a column with just its name, its type and its size
 */
public class Column implements Comparable {

    /**
     * Constructs a column
     *
     * @param colName The name of the column
     * @param colType The type of the column
     * @param columnSize The size of the column
     */
    public Column(String colName, String colType, int columnSize) {
        setColumnName(colName);
        setColumnType(colType);
        setColumnSize(columnSize);
    }

    /**
     * Gets the name of the column
     *
     * @return The name of the column
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Gets the type of the column
     *
     * @return The type of the column
     */
    public String getColumnType() {
        return columnType;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }
    /**
     * Starts at -1, but the constructor always assigns the passed size.
     */
    private int columnSize = -1;

    public int getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "[" + columnName + ", " + columnType + ", " + columnSize + " bytes]";
    }
    private String columnName;
    private String columnType;

    /**
     * Orders by name, then type, then size; for example ("id","int",4) sorts before
     * ("id","int",8), and both sort before ("name","char",1) because "id" precedes "name".
     */
    public int compareTo(Object o) {
        Column other = (Column) o; // Possible ClassCastException
        int nameCmp = getColumnName().compareTo(other.getColumnName());
        if (nameCmp != 0) {
            return nameCmp;
        }
        if (getColumnType() != null && other.getColumnType() != null) {
            int typeCmp = getColumnType().compareTo(other.getColumnType());
            if (typeCmp != 0) {
                return typeCmp;
            }
        } else if (getColumnType() != other.getColumnType()) {
            return (getColumnType() == null) ? -1 : 1;
        }
        int sizeA = getColumnSize();
        int sizeB = other.getColumnSize();
        if (sizeA < sizeB) {
            return -1;
        } else if (sizeA > sizeB) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // Only another Column can be equal, and name, type and size must all match, the same
        // fields that compareTo and hashCode use.
        if (obj instanceof Column && obj != null) {
            Column other = (Column) obj;
            return other.getColumnName().equals(getColumnName())
                    && other.getColumnType().equals(getColumnType())
                    && other.getColumnSize() == getColumnSize();
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // A null name or type contributes 0, and the parts are combined with the multiplier 31, so
        // equal columns always produce equal hashes.
        int result = (columnName == null) ? 0 : columnName.hashCode();
        result = 31 * result + ((columnType == null) ? 0 : columnType.hashCode());
        result = 31 * result + columnSize;
        return result;
    }

    /**
     * Sorts copies so the callers' lists keep their order, then compares pairwise and returns the
     * first non-zero result; when one list is a prefix of the other the longer is greater, e.g.
     * [a,b] against [a] gives 1, and two empty lists give 0.
     */
    public static int compareLists(List<Column> keyColumns1, List<Column> keyColumns2) {
        ArrayList<Column> list1 = new ArrayList<Column>(keyColumns1);
        ArrayList<Column> list2 = new ArrayList<Column>(keyColumns2);
        Collections.sort(list1);
        Collections.sort(list2);
        Iterator<Column> iterator1 = list1.iterator(), iterator2 = list2.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Column c1 = iterator1.next();
            Column c2 = iterator2.next();
            int cmp = c1.compareTo(c2);
            if (cmp != 0) {
                return cmp;
            }
        }
        if (iterator1.hasNext()) {
            return 1;
        } else if (iterator2.hasNext()) {
            return -1;
        } else {
            return 0;
        }
    }
}
