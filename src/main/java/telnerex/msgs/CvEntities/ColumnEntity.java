package telnerex.msgs.CvEntities;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * Reference to a folder column: its display name and the name of its table column. Id 0 means the
 * column is not stored yet.
 */
public class ColumnEntity extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private int columnId;
	private String columnName;
	private String sqlName;

	public int getColumnId() {
		return columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getSqlName() {
		return sqlName;
	}

	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}
}
