// Stand-in for the DdlUtils class org.apache.ddlutils.model.Reference, written from its callers.
package org.apache.ddlutils.model;

/**
 * One column pair of a foreign key: the local (child) column and the foreign (parent) column it
 * refers to. The names are always set; the Column objects once the tables are known.
 */
public class Reference {
    private String localColumnName;
    private String foreignColumnName;
    private Column localColumn;
    private Column foreignColumn;
    private int sequenceValue;

    public Reference(String localColumnName, String foreignColumnName) {
        this.localColumnName = localColumnName;
        this.foreignColumnName = foreignColumnName;
    }

    public String getLocalColumnName() {
        return localColumn != null ? localColumn.getName() : localColumnName;
    }

    public String getForeignColumnName() {
        return foreignColumn != null ? foreignColumn.getName() : foreignColumnName;
    }

    public Column getLocalColumn() { return localColumn; }
    public void setLocalColumn(Column localColumn) { this.localColumn = localColumn; }

    public Column getForeignColumn() { return foreignColumn; }
    public void setForeignColumn(Column foreignColumn) { this.foreignColumn = foreignColumn; }

    /** @return the position of this pair in its foreign key, starting at 1 */
    public int getSequenceValue() { return sequenceValue; }
    public void setSequenceValue(int sequenceValue) { this.sequenceValue = sequenceValue; }

    @Override
    public String toString() {
        return getLocalColumnName() + " -> " + getForeignColumnName();
    }
}
