/*
 * Holds one folder column definition and, when the column belongs to a folder entry, that row's
 * value as text. The copy constructor lets Folder give each entry its own columns, so row values
 * set on one entry leave the source column unchanged. getColumn creates an empty entity on its
 * first call and never returns null.
 */
package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.CvEntities.ColumnEntity;

/**
 * A folder column definition (type as a telnerex.cte.cm.ColumnType code) and, in a folder entry,
 * the row's value as text.
 */
public class Column extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	protected ColumnEntity column;
	protected String description;
	protected int columnType;
	protected String defaultValue;
	protected boolean required;
	protected boolean readOnly;
	protected boolean system;
	protected int columnIndex;
	protected String rowValue;

	public Column() {
	}

	/**
	 * The ColumnEntity is shared by reference, so renaming it through either column shows in both.
	 * All the other fields, rowValue included, are copied and stay independent.
	 */
	public Column(Column column) {
		this.column = column.column;
		this.description = column.description;
		this.columnType = column.columnType;
		this.defaultValue = column.defaultValue;
		this.required = column.required;
		this.readOnly = column.readOnly;
		this.system = column.system;
		this.columnIndex = column.columnIndex;
		this.rowValue = column.rowValue;
	}

	/**
	 * Creating the entity on first access lets callers set its names without a null check.
	 */
	public ColumnEntity getColumn() {
		if (column == null)
			column = new ColumnEntity();
		return column;
	}

	public int getColumnType() {
		return columnType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean getRequired() {
		return required;
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean getSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getRowValue() {
		return rowValue;
	}

	public void setRowValue(String rowValue) {
		this.rowValue = rowValue;
	}
}
