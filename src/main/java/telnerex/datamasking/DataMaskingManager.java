package telnerex.datamasking;

import archive.Config;

import dao.DBModelInterface;

import java.io.File;

import utilities.SystemOut;

/**
 * Restart bookkeeping of update-in-place masking for one table. The restart offset is the number
 * of rows, counted from the start of the table's result set, whose masked values have been
 * committed; 0 means the whole table has been masked. It is kept in a file per database and
 * table in the working folder, beside the other data masking files, so a later run with the same
 * working folder skips what is already done.
 */
public class DataMaskingManager {

	protected static final String RESTART_FILE_PREFIX = "DMRestart_";
	protected static final String RESTART_FILE_SUFFIX = ".txt";
	
	protected String restartFile;
	/**
	 * -1 while nothing has been recorded for the table.
	 */
	protected long restartOffset = -1;
	
	public DataMaskingManager(Config config, DBModelInterface srcDB, String tableName) throws Exception {
		String db = srcDB.getDatabase();
		if (db == null) {
			db = DMTable.getConfigDatabase(config);
		}
		// The working folder is prefixed as is, as for the DB schema files, e.g. folder +
		// "DMRestart_sales_public.emp.txt".
		restartFile = config.getWorkingFolder() + RESTART_FILE_PREFIX + db + "_" + tableName + RESTART_FILE_SUFFIX;
		if (new File(restartFile).exists()) {
			restartOffset = Long.parseLong(DataMaskingConfig.readFile(restartFile).trim());
			SystemOut.println("Restart offset for " + tableName + " is " + restartOffset + " from " + restartFile);
		}
	}
	
	public boolean isFullyMasked() {
		return restartOffset == 0;
	}
	
	/**
	 * True when every row up to this offset has already been masked and committed.
	 */
	public boolean isMasked(long offset) {
		return restartOffset > 0 && offset <= restartOffset;
	}
	
	/**
	 * Records the committed offset, or 0 once the table is fully masked. The file is rewritten at
	 * each call, so it holds the latest offset if the run stops midway.
	 */
	public void addRestartInfo(long offset) throws Exception {
		restartOffset = offset;
		DataMaskingConfig.writeFile(restartFile, Long.toString(offset));
	}
}
