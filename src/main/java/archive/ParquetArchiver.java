package archive;

import telnerex.datamasking.DMTable;
import telnerex.datamasking.ResultSetUpdateInPlace;
import telnerex.parquet.ArchivedDataFile;
import telnerex.parquet.AvroField;
import telnerex.parquet.AvroFile;
import telnerex.parquet.AvroSchema;
import telnerex.parquet.ParquetFile;
import telnerex.parquet.ResultSetHandler;

import dao.DBModelInterface;

import databasemodel.Table;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import utilities.SystemOut;

/**
 * Writes each source table to Avro or Parquet files laid out as
 * base/TABLE_LONG_NAME/year_month/job id/n plus the archive extension, and keeps per-run counts
 * and folders in the maps below.
 */
public class ParquetArchiver extends ArchiverBase {

	/**
	 * Clears only the per-run maps; the restart count files listed in filesToClean are left as
	 * they are.
	 */
	protected void reset() {
		SystemOut.println("Parquet archiver reset");
		fileNumberMap.clear();
		rowsArchivedMap.clear();
		jobIdFolders.clear();
	}

	@Override
	public void preArchive(GraphProcessor graphOper, DBModelInterface srcDB, DBModelInterface destDB, ArchiveNameManagerBase archiveManager, boolean trialOnly) throws Exception {
	}

	@Override
	public void postArchive(GraphProcessor graphOper, DBModelInterface srcDB, DBModelInterface destDB, ArchiveNameManagerBase archiveManager, boolean trialOnly) throws Exception {
	}

	/**
	 * In trial mode nothing is queried or written. Rows are read in ranges of batchSize row
	 * numbers until the range start passes maxID.
	 */
	@Override
	public void archiveRows(String collectName, ArchiveNameManagerBase archiveManager, DBModelInterface srcDB, DBModelInterface destDB, ArchivedThroughCallback callback, boolean trialOnly) throws Exception {
		ExtendedTable sourceTable = srcDB.mapCollectToSourceTable(collectName);
		if(!trialOnly) {
			String fullPath =prepareForArchiving(config.getParquetFolder(), config.getSubClientId(), sourceTable.getFullName(), -1);
			String kind = (config.isAvro() ? "avro" : "parquet");
			
			SystemOut.println(kind + " file to create: " + fullPath);
			Connection srcConn = srcDB.getConnection();

			Statement stmt = srcConn.createStatement();
			
			long totRowsArchived = 0L;

			long lastArchivedRow = callback.getStartingArchivedThrough();  // Note that archived_through means last row *included* in the archive, so the next batch starts at the next one.
			int batchSize = config.getArchiveBatchSize();
			// Archived-through is inclusive, so 0 or less means nothing is archived yet. With 5000
			// archived, the next batch starts at 5001.
			long startingRow = (lastArchivedRow <= 0 ? 1 : lastArchivedRow+1);
			String sql = srcDB.getArchiveSelectStatement(collectName, sourceTable, archiveManager, null, startingRow, batchSize);

			// This first result set is also read for metadata to build the schema, and the first
			// loop pass consumes it instead of running the query again.
			ResultSet rs = null;
			long maxID;
			ArchivedDataFile adf;
			try {
			rs = stmt.executeQuery(sql);
			maxID = srcDB.computeMaxID(collectName);
			AvroSchema  schema = new AvroSchema(controller, sourceTable, AvroSchema.computeDBMS(srcConn), rs.getMetaData(), srcDB.getConnection(), true);
			String json = schema.toJSON();
			if(!config.isDataMasking()) {  // The JSON is only shown here if not data masking
				JSONObject jsobj = new JSONObject(json);
				SystemOut.println("\nJSON:\n" + jsobj.toString(2));
				SystemOut.println("\n");
			}
			
			
			if(config.isAvro()) {
				AvroFile avroFile = new AvroFile(controller);
				avroFile.createFile(fullPath, schema, true);
				adf = avroFile;
			}
			else {
				ParquetFile pf = new ParquetFile(controller);
				pf.createFile(fullPath, schema, true);
				adf = pf;
			}
			}
			catch(Exception ex) {
				if(rs != null) {
					rs.close();
				}
				stmt.close();
				throw ex;
			}
					

			SystemOut.println("SQL to create " + kind + " for " + sourceTable.getFullName() + ":\n" + sql);

			try {
				// The bound is the row number, not rows returned, so empty ranges still advance.
				// If startingRow is already past maxID, an empty file is still created and closed.
				while(startingRow <= maxID) {
					
					if(rs == null) {
						rs = stmt.executeQuery(sql);
					}
					
					String fullName = sourceTable.getFullName();
					long rowsWritten = adf.processResultSet(fullName, fullName, srcConn, rs, 0, null);
					// Zero or negative counts are not added to the total.
					if(rowsWritten > 0) {
						totRowsArchived += rowsWritten;
					}
					// Setting rs to null makes the next pass run the new SQL and keeps finally
					// from closing it twice.
					rs.close();
					rs = null;

					startingRow += batchSize;
					// This is the last row number of the range just written: start 1 with size
					// 1000 reports 1000 and the next range starts at 1001.
					callback.callback(startingRow-1);  // This is the last one archived
					sql = srcDB.getArchiveSelectStatement(collectName, sourceTable, archiveManager, null, startingRow, batchSize);
					SystemOut.println("SQL to add to parquet for " + sourceTable.getFullName() + ":\n" + sql);
				}
			}
			finally {
				if(rs != null) {
					rs.close();
				}
				// The writer is closed before the cleanup below scans the job folder.
				adf.close();
				stmt.close();
				
				// Since this is all-at-once, go through the folder and remove anything there that is not a parquet file
				cleanUpArchiving(fullPath);
				
				SystemOut.println("A total of " + totRowsArchived + " rows have been archived to parquet for " + sourceTable.getFullName());
			}
		}
	}
	
	/**
	 * Every path handed out by rowsFilePath, possibly more than once, so removeRestartInfo can
	 * delete them.
	 */
	protected ArrayList<String> filesToClean = new ArrayList<String>();

	public static final String IN_PROGRESS_SUFFIX = ".in_progress";

	// We are using some files to save progress about how many rows archived for a table, so that we can find this out after a restart
	protected String rowsFilePath(String fullName) {
		// The count file goes beside the log file when one is set, otherwise in the archive base
		// folder.
		String dir = config.getParquetFolder();
		if(config.getLogFile() != null) {
			File f = new File(config.getLogFile());
			dir = f.getAbsoluteFile().getParentFile().getAbsolutePath();  // In case the log files are elsewhere
		}
		
		// Note - in simplified mode, this may be a short name not a full long name, but should be unique
		String s = dir + "/" +  fullName + ".txt";
		
		filesToClean.add(s);
		
		return s;
	}
	
	@Override
	public void removeRestartInfo() {
		for(String s : filesToClean) {
			File f = new File(s);
			f.delete();
		}
	}

	/**
	 * Replaces the count file with a single line holding the row count.
	 */
	protected void saveRowsArchived(String fullName, long numRows) throws IOException {
		String path = rowsFilePath(fullName);

		File f = new File(path);
		if(f.exists()) {
			f.delete();
		}
		f.createNewFile();
		FileWriter fw = new FileWriter(f);
		try {
			fw.write("" + numRows + "\n");
		}
		finally {
			fw.close();
		}
	}
	
	/**
	 * Reads only the first line. A missing file throws FileNotFoundException, and an empty file
	 * gives a null line, which Long.valueOf rejects with NumberFormatException.
	 */
	protected long restoreRowsArchived(String fullName) throws IOException {
		FileInputStream fis = new FileInputStream(rowsFilePath(fullName));
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		try {
			String inLine = in.readLine();
			return Long.valueOf(inLine);
		}
		finally {
			in.close();
		}
	}

	/**
	 * The count is persisted before it is registered, so a restart can recover it through
	 * restoreRowsArchived.
	 */
	protected void addRowsArchivedDerived(String fullName, long numRows) throws IOException {
		saveRowsArchived(fullName, numRows);
		super.addRowsArchived(fullName, numRows);
	}
	
	
	/*
	 * todo: in Avro file, write both record (the parse) and the last primary_key (or whatever the restore chain is, even if no primary key in the db)
	 * Search them and find the one with max record# and max restore chain val - that can be the restart info.
	 * In update-in-place case, consult the last avro file for restart info..
	 * 
	 * In the Avro file you can store a record number and primary key that can be used for restart.
	 * This is basically the CDC field case - it can be from a primary key or just a record count.
	 * In update-in-place, it is likely a primary key, and you would update in the db to note the applied primary key..
	 */

	@Override
	public long simplifiedArchive(ExtendedTable srcTable, String sqlSelect, String fullName, String modifiedFullName,
									DBModelInterface srcDB, DBModelInterface destDB, boolean useRowID, DMTable dmTable) throws Exception {
		
		long rowsWritten = -1L;
		
		String[] split = Table.splitLongName(fullName);
		String schemaName = config.transformName(split[0], srcDB);
		String shortName =  config.transformName(split[1], srcDB);
		
		String saveSchema=null, saveName=null;
		ExtendedTable table;
		int fileNumber = -1;
		
		String fullPathWhenDone = null;
		String fullPath = null;
		// Outside update-in-place mode, each call for a table gets the next file number in this
		// run. If that numbered file already exists, the table is treated as done and its saved
		// count is reused.
		if(!config.isUpdate()) {
			fileNumber = computeFileNumber(fullName, srcDB);
			fullPathWhenDone = prepareForArchiving(config.getParquetFolder(), config.getSubClientId(), fullName, fileNumber);
			if(fullPathWhenDone == null) {
				SystemOut.println("" + fullName + " is already archived");
				long numRows = restoreRowsArchived(fullName);
				super.addRowsArchived(fullName, numRows);

				return -1L;  // For simplified archiving, if rows have already been archived, this return has no meaning.
			}
			
			// Rows go to the .in_progress path and are renamed only on success, so an existing
			// final file always means a completed write.
			fullPath = fullPathWhenDone + IN_PROGRESS_SUFFIX;
	
			SystemOut.println("Parquet file to create when complete: " + fullPathWhenDone);
			SystemOut.println("Creating temporary file while in progress: " + fullPath);
		}

		if(srcTable == null) {  // Less likely scenario - table may be null (not found) in simplified archiving mode
			
			// Brackets are stripped only when both ends have them.
			if(schemaName.startsWith("[") && schemaName.endsWith("]")) {
				schemaName = schemaName.substring(1, schemaName.length()-1);
			}
			if(shortName.startsWith("[") && shortName.endsWith("]")) {
				shortName = shortName.substring(1, shortName.length()-1);
			}
			table = new ExtendedTable(schemaName, shortName);
			
			fullName = table.getFullName();  // The passed-in full name might have had no real schema name  ..._  table instead of [schema]_  table
		}
		else {
			table = srcTable;
			// The passed table's schema and name are overridden for writing and restored in
			// finally, or in the setup catch, even on failure.
			saveSchema = table.getSchema();
			saveName = table.getName();
			table.setSchema(schemaName);  // should be no-op
			table.setName(shortName);  // could modify case of short name while writing the parquet file
		}
		
		Connection srcConn;
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetHandler rshandler;
		String desc;
		boolean updateInPlace;
		try {
		srcConn = srcDB.getConnection();

		stmt = srcConn.createStatement();

		int batchSize = config.getArchiveBatchSize();
		
		SystemOut.println("SQL select: " + sqlSelect);

		rs = stmt.executeQuery(sqlSelect);
		
		AvroSchema  schema = new AvroSchema(controller, table, AvroSchema.computeDBMS(srcConn), rs.getMetaData(), srcConn, true);
		// The first column becomes the only key. Every other column is forced to be a non-key.
		if(useRowID) {
			boolean firstOne = true;
			for(AvroField field : schema.getFields()) {
				if(firstOne) {
					field.setPrimaryKeyOverride(true);
					firstOne = false;
				}
				else {
					field.setNonPrimaryKeyOverride(true);
				}
			}
		}
		String json = schema.toJSON();
		if(config.isDataMasking()) {
			// Masking needs a key, either the row id or a real primary key. Without one it throws
			// before any file is created.
			if(!useRowID && (schema.countPrimaryKeys() <= 0)) {
				String msg = "Table " + table.getFullName() + " has no primary keys";
				SystemOut.println(msg);
				// Show the JSON creation regardless, to understand what is going on better
				JSONObject jsobj = new JSONObject(json);
				SystemOut.println("\nJSON:\n" + jsobj.toString(2));
				SystemOut.println("\n");
				throw new Exception(msg);
			}
		}
		else {
			JSONObject jsobj = new JSONObject(json);
			SystemOut.println("\nJSON:\n" + jsobj.toString(2));
			SystemOut.println("\n");
		}
		
		updateInPlace = config.isUpdate();
		boolean avroFlag = config.isAvro();
		rshandler = (updateInPlace ? new ResultSetUpdateInPlace(controller, srcDB) : 
										(avroFlag ? new AvroFile(controller) : new ParquetFile(controller)));
		desc = (updateInPlace ? "update in place" : "create parquet");

		rshandler.setInterruptionInfo(controller, batchSize);

		// Update in place only needs the schema. Otherwise the .in_progress file is created here.
		if(updateInPlace) {
			rshandler.setAvroSchema(schema);
		}
		else {
			((ArchivedDataFile)rshandler).createFile(fullPath, schema, true);
		}
		}
		catch(Exception ex) {
			if(rs != null) {
				rs.close();
			}
			if(stmt != null) {
				stmt.close();
			}
			if(srcTable != null) {
				srcTable.setSchema(saveSchema);
				srcTable.setName(saveName);
			}
			throw ex;
		}
				
		SystemOut.println("SQL to " + desc + " for " + fullName + ":\n" + sqlSelect);
		boolean exceptionCaught = false;
		try {
			// The select is run again so processing starts from a fresh result set.
			rs = stmt.executeQuery(sqlSelect);
			rowsWritten = rshandler.processResultSet(fullName, fullName, srcConn, rs, 0, dmTable);
			
			// todo: add support for restarts in case of interruption
			if(!updateInPlace) {
				// Only file mode saves a row count for restarts.
				addRowsArchivedDerived(fullName, rowsWritten);
			}
			
		} catch(Exception ex) {
			SystemOut.printStackTrace(ex, false);
			SystemOut.println("Parquet archiver re-throwing: " + ex.toString());
			exceptionCaught = true;
			throw ex;
		}
		finally {
			if(rs != null) {
				rs.close();
			}
			rshandler.close();

			stmt.close();

			// An interrupted or failed run keeps its .in_progress file and is never renamed.
			// Interruption is checked before failure.
			if(rshandler.isInterrupted()) {
				SystemOut.println("Archiving for " + table.getFullName() + " has been interrupted");
			}
			else if(exceptionCaught) {
				SystemOut.println("Archiving for " + table.getFullName() + " has failed");
			}
			else if(!config.isUpdate()) {
				SystemOut.println("\nCompleted writing " + rowsWritten + " rows for " + table.getFullName());
				SystemOut.println("Renaming to final file name: " + fullPathWhenDone);
				
				File f1 = new File(fullPathWhenDone);
				// An existing final file is never overwritten. The exception thrown here comes
				// from inside finally.
				if(f1.exists()) {
					throw new Exception("File " + fullPathWhenDone + " already exists");
				}
				File f2 = new File(fullPath);
				if(!f2.renameTo(f1)) {
					throw new Exception("Could not rename " + fullPath + " to " + fullPathWhenDone);
				}
				
				// Removes every non-archive file in the job folder, including leftover
				// .in_progress files.
				cleanUpArchiving(fullPath);
			}
			
			if(srcTable != null) {
				srcTable.setSchema(saveSchema);
				srcTable.setName(saveName);
			}
		}
		
		return rowsWritten;
	}

	/**
	 * Keyed by the source-transformed table name. The value is the last file number handed out in
	 * this run.
	 */
	protected Map<String, Integer> fileNumberMap = new TreeMap<String,Integer>();
	
	/**
	 * The first call for a name returns 1, then 2, 3 and so on.
	 */
	protected int computeFileNumber(String fullName, DBModelInterface srcDB) {
		String transformedName = srcDB.transformName(fullName);
		Integer ival = fileNumberMap.get(transformedName);
		if(ival == null) {
			fileNumberMap.put(transformedName, 1);
			return 1;
		}
		int ret = ival + 1;
		fileNumberMap.put(transformedName, ret);
		
		return ret;
	}
	
	/**
	 * Deletes the folder only when no file is found anywhere under it. Returns false if files
	 * exist or the search fails, and true otherwise, including when the folder is missing or its
	 * deletion fails.
	 */
	public static boolean removeRecursivelyIfEmpty(File dir) {
		if(dir.exists()) {
			try {
				List<String> allFiles = findAllFiles(dir.getAbsoluteFile());
				if(!allFiles.isEmpty()) {
					SystemOut.println("Not removing " + dir.getAbsolutePath() + " containing " + allFiles.size() + " files");
					return false;
				}
			}
			catch(Exception e) {
				SystemOut.println("Ignoring exception during findAllFiles in " + dir.getAbsolutePath() + ": " + e.toString());
				return false;
			}
			
			try {
				recursivelyDeleteDirectory(dir.getAbsolutePath());
			}
			catch(IOException e) {
				SystemOut.println("Ignoring exception while removing folder " + dir.getAbsolutePath() + ": " + e.toString());
			}
		}
		
		return true;
	}

	@Override
	public void cleanup() {
		SystemOut.println("Parquet cleanup entered");
		try {
			// Exceptions are logged, not thrown, so the file number map below is always cleared.
			RunArchiveCleanup(controller, config);
		}
		catch(Exception e) {
			SystemOut.println("Ignoring exception during Parquet archiver cleanup: " + e.toString());
			SystemOut.printStackTrace(e, false);
		}
		
		// In the simplified archiving case, the number of files for each table is measured so that names of files do not collide in the table folder
		// Note that we don't support running the same simplified archiving job twice from scratch, although if a table is already backed up we skip it
		fileNumberMap.clear();
	}


	public static String jobIdToString(long jobId) {
		// Pads to 18 digits, so 42 becomes "000000000000000042", and folder names sort in numeric
		// order for non-negative ids.
		return String.format("%018d", jobId);
	}

	public static String subclientIdToString_DO_NOT_USE(int subclientId) {
		return String.format("%08d", subclientId);
	}

	/**
	 * Either slash separates tokens, and tokens after the fourth are ignored. A third token that
	 * is not a number throws NumberFormatException. With a file name, the result is relative:
	 * padded job id plus "/" plus the file name, without the base.
	 */
	public static String transformParquetRestorePath(String base, int subclientId, String path) throws Exception {
		// The path may be of the form:
		//    tableLongName       We look through all year_month and job id folders
		//    tableLongName\year_month   (or with slashes instead).   We look throug all job id child folders
		//    tableLongName\year_month\job id   (or with slashes instead)
		//    tableLongName\year_month\job_id\file_name.parquet   (or with slashes instead)

		StringTokenizer st = new StringTokenizer(path, "\\/", false);
		int tokenNumber = 1;
		String tableLongName = null;
		String yearMonth = null;
		String fileName = null;
		Long jobId = null;
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			switch(tokenNumber++) {
			case 1:
				tableLongName = token;
				break;
			case 2:
				yearMonth = token;
				break;
			case 3:
				jobId = Long.parseLong(token);
				break;
			case 4:
				fileName = token;
				break;
			}
		}
		if(tableLongName == null) {
			throw new Exception("Path '" + path + "' does not include a table long name");
		}
		
		String tableLongNameOnDisk = transformLongNameForFile(tableLongName);
		String jobIdString = (jobId == null ? null : jobIdToString(jobId));

		String tableSubPath = base + "/" + tableLongNameOnDisk;
		// A full job folder path needs both the year_month and the job id.
		String jobIdSubPath = ((jobId == null) || (yearMonth == null) ? null : (tableSubPath + "/" + yearMonth + "/" + jobIdString));

		// Find the last path for that job id, if year_month is wildcarded
		if((yearMonth != null) && yearMonth.equals("*")) {
			if(jobIdString == null) {
				// In this case, we cannot wildcard the job id and year month both
				yearMonth = null;
			}
			else {
				DirSearch ds = new DirSearch();
				ds.setLevelLimit(2);  // Job id should be a subfolder of the table long name folder and of the year_month folder
				ds.setResultLimit(1);  // We are only expecting one result anyway
				String s = base + "/" + tableLongNameOnDisk;
				ds.searchDirectory(new File(s), jobIdString);
				List<String> result = ds.getResult();
				if(result.isEmpty()) {
					throw new Exception("Job id " + jobId + " not found for base " + base + " and subclient id " + subclientId);
				}
				jobIdSubPath = result.get(0);
			}
		}
		
		if(fileName != null) {
			return jobIdString + "/" + fileName;
		}
		
		if(jobIdSubPath != null) {
			return jobIdSubPath;
		}
		
		if(yearMonth != null) {
			return tableSubPath + "/" + yearMonth;
		}
		
		return tableSubPath;
	}
	
	

	private static final SimpleDateFormat sdfYearMonth = new SimpleDateFormat("yyyy_MM");

	public static String getYearMonthString() {
		// Uses the current local date, in the form year_month.
		return sdfYearMonth.format(Calendar.getInstance().getTime());
	}

	/**
	 * Reuses the year_month folder that already holds this job id, so a job crossing a month
	 * boundary stays in one folder. Otherwise the current month is used.
	 */
	public static String getYearMonthString(String scIdDir, String jobIdString) {
		// Use any existing folder for this job id
		
		DirSearch ds = new DirSearch();
		ds.setResultLimit(1);
		ds.setLevelLimit(3);  // Above the table long name are the table long name, year month, and the job /id - but in the call, there is one  directory passed in already.
		ds.searchDirectory(new File(scIdDir), jobIdString);
		
		List<String> result = ds.getResult();
		if(result.isEmpty()) {
			return getYearMonthString();
		}
		else {
			String path = result.get(0);
			String parentName = nextToLastBasename(path);
			if(parentName == null) {  // This can possbily be handled by throwing an exception
				return getYearMonthString();
			}
			
			return parentName;
		}
	}

	/**
	 * For "a/b/c" this returns "b". Returns null when the path has no parent.
	 */
	public static String nextToLastBasename(String path) {
		File f = new File(path);
		String parent = f.getParent();
		if(parent == null) {
			return null;
		}
		f = new File(parent);
		return f.getName();
	}
	
	protected ArrayList<String> jobIdFolders = new ArrayList<String>();

	/**
	 * Creates the job folder and returns the first numbered file that does not exist yet: with 1
	 * and 2 present, it returns 3. In simplified mode only the given number is tried, and null
	 * means that file already exists.
	 */
	public String prepareForArchiving(String archiveBase, int subclientId, String tableFullName, int simpleArchivingModeFileNumber) throws Exception {
		long jobId = config.getCurrentJobId();
		String jobIdString = jobIdToString(jobId);
		String scIdDir = archiveBase;
		String yearMonthString = getYearMonthString(scIdDir, jobIdString); // Ideally, keep the same year_month folder for all the work for this job id, in case the job spans the end of a month
		
		String dir1 = archiveBase + "/" + transformLongNameForFile(tableFullName);
		String dir2 = dir1 + "/" + yearMonthString;		
		String dir = dir2 + "/" + jobIdString;
		
		controller.collectToParent(dir1, true);
		controller.collectToParent(dir2, true);
		controller.collectToParent(dir, true);
		jobIdFolders.add(dir);  // For global cleanup of files that are not parquet

		File f1 = new File(dir);
		if(!f1.exists()) {
			f1.mkdirs();
		}
		
		int start = (simpleArchivingModeFileNumber > 0 ? simpleArchivingModeFileNumber : 1);
		for(int i=start;;++i) {
			String parquetPath = dir + "/" + i + config.computeArchiveFileExtension();
			
			controller.collectToParent(parquetPath, false);

			File f2 = new File(parquetPath);
			if(!f2.exists()) {
				return parquetPath;
			}
			
			if(simpleArchivingModeFileNumber > 0) {
				SystemOut.println("Simplified archiving skips " + tableFullName + " as " + f2.getAbsolutePath() + " exists");
				return null;
			}
		}
	}
	
	public static String transformLongNameForFile(String longName) {
		return longName.toUpperCase();
	}
	
	/**
	 * Only paths containing "/" after the first character are handled. Files in that folder
	 * without the archive extension are deleted.
	 */
	public void cleanUpArchiving(String fullPath) {
		int idx = fullPath.lastIndexOf("/");
		if(idx > 0) {
			String folder = fullPath.substring(0, idx);

			File f = new File(folder);
			for(File f1 : f.listFiles()) {
				String path = f1.getAbsolutePath();
				if(!path.endsWith(config.computeArchiveFileExtension())) {
					SystemOut.println("Removing " + path);
					f1.delete();
				}
			}
		}		
	}


	public static void recursivelyDeleteDirectory(String fullPath) throws IOException {
		SystemOut.println("Recursively removing: " + fullPath);
		FileUtils.deleteDirectory(new File(fullPath));
	}

	public static List<String> findParquetFiles(File folder) throws Exception {
		ParquetFileSearch pfs = new ParquetFileSearch();
		pfs.searchDirectory(folder);
		
		return pfs.getResult();
	}
	
	public static void accumulateParquetFiles(String path, TreeMap<String, List<String>> tablePathMap) throws Exception {
		// One leading backslash is dropped before the path is used.
		if(path.startsWith("\\")) {
			path = path.substring(1);
		}
		File f = new File(path);
		
		ArrayList<String> parquetFilePaths = new ArrayList<String>();
		
		if(f.isDirectory()) {
			List<String> files = findParquetFiles(f);
			for(String file : files) {
				parquetFilePaths.add(file);
			}
		}
		else {
			if(!f.exists()) {
				SystemOut.println("Ignoring path " + path + " which does not exist");
				return;
			}
			// The ".parquet" check ignores case.
			if(!path.toLowerCase().endsWith(".parquet")) {
				SystemOut.println("Ignoring non-parquet file " + path);  // Perhaps error out instead
				return;
			}
			parquetFilePaths.add(path);
		}
					
		for(String parquetPath : parquetFilePaths) {

			// We should expect the full path to be of the form 
			//   <parquet archive folder>/<table_long_name>/<year_month>/<job id>/<n>.parquet
			File fpath = new File(parquetPath);
			f = fpath.getParentFile();
			if(f == null) {
				throw new Exception("Parquet file " + parquetPath + " has no parent (job id)");
			}
			f = f.getParentFile();
			if(f == null) {
				throw new Exception("Parquet file " + parquetPath + " has no second level parent (year_month)");
			}
			f = f.getParentFile();
			if(f == null) {
				throw new Exception("Parquet file " + parquetPath + " has no third level parent (table long name");
			}
			
			String longName = transformLongNameForFile(f.getName());
			String[] sarr = Table.splitLongName(longName);
			if(sarr.length != 2) {
				throw new Exception("Illegal long name " + longName + " for parquet path " + parquetPath);
			}
		
			List<String> list = tablePathMap.get(longName);
			if(list == null) {
				list = new ArrayList<String>();
				// Stored paths are canonical, so different spellings of one file match.
				list.add(fpath.getCanonicalPath());
				tablePathMap.put(longName, list);
			}
			else {
				list.add(fpath.getCanonicalPath());
			}
		}

	}

	public static List<String> findAllFiles(File folder) throws Exception {
		AnyFileSearch pfs = new AnyFileSearch();
		pfs.searchDirectory(folder);
		
		return pfs.getResult();
	}

	public static List<String> findExtFiles(File folder, String ext) throws Exception {
		ExtFileSearch efs = new ExtFileSearch(ext);
		efs.searchDirectory(folder);
		
		return efs.getResult();
	}
	
	/**
	 * Table folders are found by name shape. Files from folders with the same name are merged
	 * under one key, and that name is not upper-cased here.
	 */
	public static Map<String,List<String>> findParquetFilesToRestore(String parquetBase) throws Exception {
		TreeMap<String,List<String>> ret = new TreeMap<String,List<String>>();
		
		SearchForTableFolders pfs = new SearchForTableFolders();
		pfs.searchDirectory(new File(parquetBase));
		List<String> tableFolders = pfs.getResult();

		for(String tableFolder : tableFolders) {
			File f = new File(tableFolder);
			String tableLongName = f.getName();
			List<String> parquetFiles = findParquetFiles(f);
			
			List<String> previousParquetFiles = ret.get(tableLongName);
			if(previousParquetFiles == null) {
				ret.put(tableLongName, parquetFiles);
			}
			else {
				for(String parquetFile : parquetFiles) {
					previousParquetFiles.add(parquetFile);
				}
			}
		}
		
		return ret;
	}
}
