package telnerex.parquet;

import utilities.SystemOut;

/**
 * A callback object for getting the long name of the temporary table or the regular table.
 */
public class TableNameCallback {
	
	/**
	 * Both names are fixed at construction.
	 */
	public TableNameCallback(String tableLongName, String temporaryLongName) {
		this.tableLongName = tableLongName;
		this.temporaryLongName = temporaryLongName;
	}
	
	protected String tableLongName;
	protected String temporaryLongName;
	
	/**
	 * schema is not used here; temporaryTable alone chooses which name is returned.
	 */
	public String getLongName(AvroSchema schema, boolean temporaryTable) throws Exception {
		return temporaryTable ? temporaryLongName : tableLongName;
	}
	
	/**
	 * Only logs, so later calls still return the same names.
	 */
	public void forgetName() {
		SystemOut.println("Ignoring request to forget table name, and start with a new name");
	}

}
