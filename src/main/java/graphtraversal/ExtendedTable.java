package graphtraversal;

import databasemodel.Column;
import databasemodel.Table;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table as a vertex of the archiving graph. Besides the table model it carries the flags read
 * from or computed for the graph, the row counts of the last run, the pseudo queries shown in
 * previews and a scratch object used by the traversal. Identity (equals, hashCode, compareTo) is
 * the full name, as in Table.
 */
public class ExtendedTable extends Table {

	/**
	 * Parent and child flags are -1 until set. cleanUpGraph sets them to 1; an XML config sets
	 * them to 0 or 1. A vertex with parent flag 1 and child flag -1 is a parent only.
	 */
	private int parentFlag = -1;
	private int childFlag = -1;
	private int drivingFlag = 0;
	private int deleteRowsFlag = 0;

	private Object attachedObject = null;

	private ArrayList<String> pseudoQueries = new ArrayList<String>();

	private int deletedRowCount = 0;
	private int archivedRowCount = 0;

	/**
	 * Collation per column name, filled lazily by the SQL Server implementation. A column may map
	 * to null or "" when it has none.
	 */
	private Map<String, String> columnCollations = new HashMap<String, String>();

	public ExtendedTable(String schema, String name) {
		super(schema, name);
	}

	public int getParentFlag() {
		return parentFlag;
	}

	public void setParentFlag(int parentFlag) {
		this.parentFlag = parentFlag;
	}

	public int getChildFlag() {
		return childFlag;
	}

	public void setChildFlag(int childFlag) {
		this.childFlag = childFlag;
	}

	/**
	 * A table is visited once the children pass of cleanUpGraph has reached it, which sets its
	 * child flag to 1.
	 */
	public boolean visited() {
		return childFlag == 1;
	}

	public void setDrivingFlag(int drivingFlag) {
		this.drivingFlag = drivingFlag;
	}

	public boolean isDriving() {
		return drivingFlag > 0;
	}

	public int getDeleteRowsFlag() {
		return deleteRowsFlag;
	}

	public void setDeleteRowsFlag(int deleteRowsFlag) {
		this.deleteRowsFlag = deleteRowsFlag;
	}

	public boolean isDeleteRows() {
		return deleteRowsFlag > 0;
	}

	public Object getAttachedObject() {
		return attachedObject;
	}

	public void setAttachedObject(Object attachedObject) {
		this.attachedObject = attachedObject;
	}

	/**
	 * Records one "WHERE ..." pseudo query by which rows of this table are reached. The same text
	 * is kept once.
	 */
	public void addPseudoQuery(String pseudoQuery) {
		if (!pseudoQueries.contains(pseudoQuery)) {
			pseudoQueries.add(pseudoQuery);
		}
	}

	/**
	 * The recorded pseudo queries joined with " OR ", in the order they were added; "" when there
	 * are none.
	 */
	public String getCompositePseudoQuery() {
		return String.join(" OR ", pseudoQueries);
	}

	public int getDeletedRowCount() {
		return deletedRowCount;
	}

	public void setDeletedRowCount(int deletedRowCount) {
		this.deletedRowCount = deletedRowCount;
	}

	public int getArchivedRowCount() {
		return archivedRowCount;
	}

	public void setArchivedRowCount(int archivedRowCount) {
		this.archivedRowCount = archivedRowCount;
	}

	public boolean isContainColumnCollation(String columnName) {
		return columnCollations.containsKey(columnName);
	}

	public String getColumnCollation(String columnName) {
		return columnCollations.get(columnName);
	}

	public void setColumnCollation(String columnName, String collation) {
		columnCollations.put(columnName, collation);
	}

	/**
	 * Replaces the columns and key columns with those the JDBC metadata reports for this table,
	 * using the database as catalog (null when unset). Columns keep their ordinal order and key
	 * columns their order in the primary key; each key column is the same object as its column.
	 */
	public void populateFromMetaData(DatabaseMetaData metaData) throws SQLException {
		clearColumns();
		Map<String, Column> byName = new HashMap<String, Column>();
		try (ResultSet rs = metaData.getColumns(getDatabase(), getSchema(), getName(), null)) {
			while (rs.next()) {
				Column col = new Column(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"));
				addColumn(col);
				byName.put(col.getColumnName(), col);
			}
		}
		TreeMap<Integer, String> keyNames = new TreeMap<Integer, String>();
		try (ResultSet rs = metaData.getPrimaryKeys(getDatabase(), getSchema(), getName())) {
			while (rs.next()) {
				keyNames.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
			}
		}
		for (String keyName : keyNames.values()) {
			Column col = byName.get(keyName);
			addKeyColumn(col != null ? col : new Column(keyName, null, -1));
		}
	}

	/**
	 * The full name, which labels the vertex in drawings, tooltips and logs.
	 */
	@Override
	public String toString() {
		return getFullName();
	}
}
