package telnerex.datapump;

import archive.Controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.text.StrTokenizer;

import utilities.SystemOut;

// Supports Oracle Data Pump functionality, including Datapump import (impdp) and Datapump export (expdp). Also provides
// other helper routines based on the Datapump APIs, such as creating and dropping database links and directories.
public class DataPump implements Runnable {
	protected Controller controller;
	
	public static final int NUM_SECONDS_WAIT_FOR_RESTART = 360;
	
	public DataPump(Controller controller_) {
		controller=controller_;
		initParsing();
	}
	
	// Creates the Data Pump directory used to access the file system
	public void createDirectory(Connection connection, String directoryPath, String directoryObjectName) throws Exception {
		String sql=getResourceFileContents("CreateDirectory.sql");
		
		// Strip trailing forward or backward slash
		int len=directoryPath.length();
		if ((len>1) && (directoryPath.endsWith("/") || directoryPath.endsWith("\\")))
			directoryPath=directoryPath.substring(0, len-1);
		
		PreparedStatement pStmt=connection.prepareStatement(sql);
		pStmt.setString(1, directoryPath);
		pStmt.setString(2, directoryObjectName);
		
		execute(pStmt, false, true, false, null);
	}

	// Drops the Data Pump directory
	public void dropDirectory(Connection connection, String directoryObjectName) throws Exception {
		String sql=getResourceFileContents("DropDirectory.sql");
		
		PreparedStatement pStmt=connection.prepareStatement(sql);
		pStmt.setString(1, directoryObjectName);
		
		execute(pStmt, false, true, false, null);
	}

	// Tests DataPump, including export of schemas to dump files, stopping and restarting the export job
	public static void test(DataPump dp, List<String> schemas, DataSource sourceDataSource) throws Exception {
		String logFileName="MYDUMP.log";
		String dumpDir="c:/dumpdir";
		String exportJobName="My export job";
		String dirName="MYDUMPDIR";
		
		// Get a database connection
		try (Connection conn=sourceDataSource.getConnection()) {
			// Run the export
			dp.createDirectory(conn, dumpDir, dirName);
			dp.expdp(conn, schemas, "MYDUMP%U.dmp", "1T", logFileName, dirName, exportJobName, 2, false, null, null);
			
			// The job is running in the background. After some time..
			Thread.sleep(10000);
			
			// Stop the job, using a new connection
			try (Connection conn2=sourceDataSource.getConnection()) {
				dp.stopJob(conn2, exportJobName, null, true, false);	// tell job to prepare for restart
			}
			
			// Later, restart the job with a new connection
			try (Connection conn3=sourceDataSource.getConnection()) {
				dp.restartJob(conn3, exportJobName, null, NUM_SECONDS_WAIT_FOR_RESTART, true, null);
			}
			
			// Cache log file entries
			dp.parseExpdpLog(dumpDir, logFileName, conn);

			dp.dropDirectory(conn, dirName);
		}
	}
	
	// Signals the Data Pump job to stop, optionally preparing it for a later restart
	public void stopJob(Connection connection, String jobName, String userName, boolean forRestart, boolean pollParent) throws Exception {
		String sql=getResourceFileContents("StopJob.sql");
		
		PreparedStatement pStmt=connection.prepareStatement(sql);
		pStmt.setString(1, jobName);
		if (userName!=null && !userName.isEmpty()) {
			// Keep only the leading part of the user name, up to the first space
			String userString=userName.toUpperCase();
			String [] sarr=userString.split(" ");
			pStmt.setString(2, sarr[0]);
		}
		else pStmt.setString(2, "");
		pStmt.setString(3, forRestart ? "restart" : "");
		
		execute(pStmt, pollParent, true, false, null);
	}

	protected String jobName = null;					// job whose progress is tracked
	protected Connection extraConnection = null;		// extra connection to use for getting progress information

	// Signals the Data Pump job to restart
	public void restartJob(Connection connection, String jobName, String userName, int numSecondsToRetry, boolean waitForJob, Connection extraConnection) throws Exception {
		String sql=getResourceFileContents("RestartJob.sql");
		
		// Try the restart at one second intervals for specified number of times
		int retryCount=0;
		for (SQLException saveException;;) {
			saveException=null;
			PreparedStatement pStmt=connection.prepareStatement(sql);
			pStmt.setString(1, jobName);
			if (userName!=null && !userName.isEmpty()) {
				// Keep only the leading part of the user name, up to the first space
				String userString=userName.toUpperCase();
				String [] sarr=userString.split(" ");
				pStmt.setString(2, sarr[0]);
			}
			else pStmt.setString(2, "");
			pStmt.setString(3, waitForJob ? "wait" : "");
			try {
				this.extraConnection=extraConnection;
				this.jobName=jobName;
				execute(pStmt, true, true, true, this);
			} catch (SQLException ex) {
				saveException=ex;
				// If waiting too long or some other exception is thrown, then fail
				if (retryCount>=numSecondsToRetry || !ex.toString().contains("ORA-31626:")) {
					SystemOut.println("Failing with exception after "+retryCount+" tries: "+ex);
					SystemOut.printStackTrace(ex, false);
					throw ex;
				}

				// Poll in case there is a message asking for the current task to be cancelled
				if (controller!=null) {
					try { controller.pollParent(); }
					catch(InterruptedException iex) {
						SystemOut.println("restart attempt has been interrupted at retry "+retryCount);
						throw iex;
					}
				}
				
				SystemOut.println("Sleep 1 sec and retry #"+(retryCount+1)+" after exception "+ex);
				
				// Only ORA-31626 (cannot attach to job) is retried
				Thread.sleep(1000);

				retryCount++;
				if (retryCount<=numSecondsToRetry)
					continue;
			}
			break;
		}
	}
	
	// Pumps "out" (export) a data set to a dump file
	public void expdp(Connection connection, List<String> schemas, String dumpFileName, String fileSize, String logFileName, String dumpDirectoryVariable, String jobName, int parallelism, boolean waitForJob, String remoteLink, Connection extraConnection) throws Exception {
		String sql=getResourceFileContents("Export.sql");
		
		PreparedStatement pStmt=connection.prepareStatement(sql);
		pStmt.setString(1, prepareItems(schemas, "schema"));
		pStmt.setString(2, dumpFileName);
		pStmt.setString(3, fileSize==null?"":fileSize);
		pStmt.setString(4, logFileName);
		pStmt.setString(5, dumpDirectoryVariable);
		pStmt.setString(6, jobName);
		pStmt.setInt(7, parallelism);
		pStmt.setString(8, waitForJob ? "wait" : "");
		pStmt.setString(9, (remoteLink==null) ? "" : remoteLink);
		
		this.jobName=jobName;
		this.extraConnection=extraConnection;
		
		execute(pStmt, true, true, true, this);
	}
	
	// Surrounds the string with single quotes. For example, myString becomes 'myString'.
	public static String quote(String input) {
        StringBuilder sb = new StringBuilder();
        sb.append("'");
        sb.append(input);
        sb.append("'");
        return sb.toString();
	}
	
	protected ArrayList<String> tableLongNames;					// table long names of all tables exported from db by the current export operation
	protected ArrayList<Long> rowsCounts;							// number of rows count for each table exported from db by the current export operation

	public ArrayList<String> getTableLongNames() { return tableLongNames; }
	public ArrayList<Long> getRowsCounts() { return rowsCounts; }
	
	// Initializes cached data in preparation for parsing the log file of an expdp operation
	protected void initParsing() {
		// Arrays are maintained in parallel, like columns of a table
		tableLongNames=new ArrayList<String>();	// long table names of all exported tables
		rowsCounts=new ArrayList<Long>();		// corresponding number of exported rows
	}
	
	public final String TABLESPACE_SEPARATOR = "'.'.'";
	
	// Parses the log file of an expdp operation that just completed
	public void parseExpdpLog(String directoryPath, String logFileName, Connection connection) throws Exception {
		initParsing();
		
		File logFile=new File(directoryPath, logFileName);
		FileReader fileReader=new FileReader(logFile);
		BufferedReader bufferedReader=new BufferedReader(fileReader);
		
		int fatalErrorsFound=0;				// the number of fatal errors found (string matches)
		String lastFatalError=null;
		try {
		
		// Read lines
		String line;
		while ((line=bufferedReader.readLine())!=null) {
			// Display the line
			SystemOut.println(line);

			// Tokenize by spaces, with embedded spaces within double quotes not separating
			StrTokenizer st=new StrTokenizer(line, ' ', '"');
			String [] tokens=st.getTokenArray();
			
			// Want table long names and number of rows per table that was exported.
			// Example:  ". . ""SALES_REPLICATION"".""TEST"" 2.164 GB 1 rows"
			//  There is one entry for each table.
			// Another entry might look like:  ". . ""SALES_REPLICATION"".""AGREEMENT_VALIDITYENT_INDEX"" 0 KB     0 rows". Entries for indexes always have 0 rows.
			// File names may be ignored.
			if (tokens.length>=8 && tokens[0].equals(".") && tokens[1].equals(".")) {
				// The 1st double quote (char=34) precedes the table long name and the last double quote follows it
				int firstDblQuote=line.indexOf(34);
				int lastDblQuote=line.lastIndexOf(34);
				if (firstDblQuote==lastDblQuote || firstDblQuote<0 || lastDblQuote<0) {
					lastFatalError="Last name not found in log line: "+line; 
					SystemOut.println("INTERNAL ERROR: last name was not found in this log line");
					fatalErrorsFound++;
					continue;
				}
				
				// The table long name is included in quotes, like "schemaName"."tableName".
				String longName=line.substring(firstDblQuote, lastDblQuote+1);

				// Get the tablespace
				String tablespace=getTablespace(connection, longName);
				
				// A concatenation of table name and tablespace is stored into an array of strings, in the format
				//   tableName'.'.'tableSpace.
				// The next line demonstrates this kind of string for a table named ORCHARDS with no quotes and a tablespace named TSPACE
				//		ORCHARDS'.'.'TSPACE
				StringBuilder sb=new StringBuilder();
				sb.append(longName);
				sb.append(TABLESPACE_SEPARATOR);
				sb.append(tablespace);
				
				tableLongNames.add(sb.toString());
				
				// Get the rows count (next to last element in token array)
				String nextToLastField=tokens[tokens.length-2];
				Long numRows=Long.parseLong(nextToLastField);
				rowsCounts.add(numRows);
			}
			
			// Check for fatal errors.
			//    Example possible fatal errors: ORA-31693:, ORA-19502:, ORA-27072:
			// The entire line in which the error is found is saved as the last fatal error
			if (line.contains("ORA-31693:") || line.contains("ORA-19502:") || line.contains("ORA-27072:")) {
				SystemOut.println("FATAL ERROR found in: "+line);
				lastFatalError=line;
				fatalErrorsFound++;
			}
		}
		
		} finally {
			fileReader.close();
		}

		// Exit with an exception if fatal error(s) encountered
		if (lastFatalError==null)	// allow a warning or even a few errors
			;
		else {
			SystemOut.println(""+fatalErrorsFound+" fatal errors were found");
			throw new Exception(lastFatalError);
		}
	}
	
	public final String NO_TABLESPACE = "*NONE*";
	
	// Returns the tablespace for a table with the specified long name. Examples of long names are
	//   "SALES_REPLICATION"."TEST" and "myUser"."myTable2"
	public String getTablespace(Connection connection, String longName) throws Exception {
		// The supplied long name could be an invalid value, for example if multi-byte quote characters
		//   are used in the long name instead of plain double quotes.
		String [] names=longName.split("\".\"");
		if (names.length<2) {
			SystemOut.println("Invalid table long name "+longName);
			return NO_TABLESPACE;
		}
		else if (names.length!=2)
			SystemOut.println("Long name with extra fields "+longName);
		String name1=names[0];
		String name2=names[1];
		if (!name1.startsWith("\"")) {
			SystemOut.println("Table long name missing leading double quote "+longName);
			return NO_TABLESPACE;
		}
		String schema=name1.substring(1);
		String name=name2.endsWith("\"") ? name2.substring(0, name2.length()-1) : name2;
		
	    String sql="select tablespace_name from dba_tables where owner=? and table_name=?";
	    SystemOut.println("Running "+sql);
	    String tablespace=null;
	    try (PreparedStatement ps=connection.prepareStatement(sql)) {
	    	ps.setString(1, schema);
	    	ps.setString(2, name);
	    	ResultSet rs=ps.executeQuery();
	    	if (rs.next())
	    		tablespace=rs.getString(1);
	    }

	    if (tablespace==null)
			return NO_TABLESPACE;
	    else
	    	return tablespace;
	}
	
	// Returns the input items as a comma-separated list of single-quoted, upper-cased values
	protected String prepareItems(List<String> items, String itemName) {
        StringBuilder sb = new StringBuilder();
        int count=0;
        for (String item: items) {
        	if (count>0)
            	sb.append(",");
        	sb.append("'");
        	SystemOut.println("Data Pump job processes "+itemName+" "+item);
            sb.append(item);
            sb.append("'");
            count++;
        }
        return sb.toString().toUpperCase();
	}

	// Pumps "in" (import) a data set either from a local dump file set or a remote db using a supplied database link
	public void impdp(Connection connection, List<String> schemas, List<String> tables, String dumpFileName, String logFileName, String oracleDirectoryObjectName, String jobName, int parallelism, boolean waitForJob, boolean overwriteTables, String remoteLink, Connection extraConnection, Map<String, String> remapTablespaces) throws Exception {
		String sql=getResourceFileContents("Import.sql");
		
		if (!remapTablespaces.isEmpty()) {
			// Insert one DBMS_DATAPUMP.METADATA_REMAP call per tablespace at the tag in Import.sql
			String [] sqlSplit=sql.split("java_add_code_here");
			if (sqlSplit.length!=2) throw new Exception("Import.sql contains no tag for splitting");
			StringBuffer sb=new StringBuffer();
			String s1="DBMS_DATAPUMP.METADATA_REMAP(handle,'REMAP_TABLESPACE','";
			String s2="');\n";
			sb.append(sqlSplit[0]);
			sb.append("\n");
			for (Map.Entry<String, String> entry : remapTablespaces.entrySet()) {
				String tablespaceFrom=entry.getKey();
				String tablespaceTo=entry.getValue();
				SystemOut.println("Remap from tablespace '"+tablespaceFrom+"' to '"+tablespaceTo+"'");
				sb.append(s1);
				sb.append(literalText(tablespaceFrom));
				sb.append("','");
				sb.append(literalText(tablespaceTo));
				sb.append(s2);
			}
			sb.append(sqlSplit[1]);
			sql=sb.toString();
		}
		PreparedStatement pStmt=connection.prepareStatement(sql);
		pStmt.setString(1, prepareItems(schemas, "schema"));
		pStmt.setString(2, prepareItems(tables, "table"));
		pStmt.setString(3, dumpFileName);
		pStmt.setString(4, logFileName);
		pStmt.setString(5, oracleDirectoryObjectName);
		pStmt.setString(6, jobName);
		pStmt.setInt(7, parallelism);
		pStmt.setString(8, waitForJob ? "wait" : "");
		pStmt.setString(9, overwriteTables ? "overwrite" : "");
		pStmt.setString(10, (remoteLink==null) ? "" : remoteLink);
		
		this.jobName=jobName;
		this.extraConnection=extraConnection;
		
		execute(pStmt, true, true, true, this);
	}
	
	// Returns the text with embedded single quotes doubled, for use inside a single-quoted SQL string literal
	private static String literalText(String text) {
		return (text==null) ? "" : text.replace("'", "''");
	}
	
	// Returns a list of text lines from an RDS file. An example is the import log file generated by impdp.
	public List<String> readRDSFile(Connection connection, String directory, String basename) throws Exception {
		// Lines of the file
		ArrayList<String> ret=new ArrayList<String>();
		
	    String sql="select * from table(RDSADMIN.RDS_FILE_UTIL.READ_TEXT_FILE(?,?))";
	    
	    SystemOut.println("Running "+sql);
	    int numNullLines=0;
	    try (PreparedStatement stmt=connection.prepareStatement(sql)) {
	    	stmt.setString(1, directory);
	    	stmt.setString(2, basename);
	    	ResultSet rs=stmt.executeQuery();
	    	while (rs.next()) {
	    		String line=rs.getString(1);
	    		if (line==null) {
	    			numNullLines++;		// save the number of consecutive null lines
	    			continue;
	    		}
	    		if (numNullLines>0) {	// if non-null line follows one or more consecutive null lines, add a line for all of these null lines 
	    			ret.add(nullLinesString(numNullLines));
	    			numNullLines=0;
	    		}
	    		
	    		ret.add(line);
	    	}
	    	
	    	// Are there trailing consecutive null lines?
	    	if (numNullLines>0)
	    		ret.add(nullLinesString(numNullLines));
	    }
	    return ret;
	}

	// Returns a list of files in an RDS directory
	public List<String> listRDSFiles(Connection connection, String directory) throws Exception {
		// This is the Java equivalent of a RDS directory listing
		ArrayList<String> ret=new ArrayList<String>();
		
	    String sql="select * from TABLE(rdsadmin.rds_file_util.listdir(p_directory => ?))";
	    SystemOut.println("Running "+sql);
	    int numNullLines=0;
	    try (PreparedStatement stmt=connection.prepareStatement(sql)) {
	    	stmt.setString(1, directory);
	    	ResultSet rs=stmt.executeQuery();
	    	while (rs.next()) {
	    		String line=rs.getString(1);
	    		if (line==null) {
	    			numNullLines++;		// save the number of consecutive null lines
	    			continue;
	    		}
	    		if (numNullLines>0) {	// if non-null line follows one or more consecutive null lines, add a line for all of these null lines 
	    			ret.add(nullLinesString(numNullLines));
	    			numNullLines=0;
	    		}

	    		ret.add(line);
	    	}
	    	
	    	// Are there trailing consecutive null lines?
	    	if (numNullLines>0)
	    		ret.add(nullLinesString(numNullLines));
	    }
	    return ret;
	}
	
	// Returns a string describing null lines in the file contents. Used by readRDSFile() and listRDSFiles()
	private String nullLinesString(int numNullLines) {
		StringBuilder sb=new StringBuilder();
		sb.append("*** ");
		sb.append(numNullLines);
		sb.append(" null line(s) encountered ***");
		return sb.toString();
	}

	// Return the text contents of a package resource file
	protected String getResourceFileContents(String fileName) throws IOException  {
		try (InputStream in = this.getClass().getResourceAsStream(fileName)) {
			return IOUtils.toString(in, "UTF-8");
		}
	}
	
	protected Exception caughtException = null;
	protected boolean executeFinished = false;
	
	// Returns true if the last executeAndClose() call (or one of its wrappers) finished.
	//   Warning: Do not call when one call may still be running.
	public boolean didLastExecuteFinish() { return executeFinished; }
	
	// Execute a data pump statement until there are no more result sets, then close it
	// Supply the trackFinished flag as true to set the executeFinished flag
	protected void executeAndClose(PreparedStatement pStmt, boolean trackFinished) throws SQLException {
		if (trackFinished)
			executeFinished=false;
		try {
		    pStmt.execute();

		    // Step through any further result sets
		    while (pStmt.getMoreResults()) {
		        pStmt.getResultSet();
		    }
		} finally {
		    // Close the statement even if an exception was thrown above
		    pStmt.close();
		}
		if (trackFinished)
			executeFinished=true;
	}
	
	// Execute a data pump statement, polling the parent while it runs if requested and connected
	// Supply the trackFinished flag as true to set the executeFinished flag
	protected void execute(PreparedStatement pStmt, boolean pollParent, boolean closeFlag, boolean trackFinished, Runnable periodicRun) throws Exception {
		if (controller==null || !controller.connectedToParent() || !pollParent) {
			if (closeFlag)
				executeAndClose(pStmt, trackFinished);
			else
				pStmt.execute();
			return;
		}

		// Run the execute in its own thread so polling can be done in the current thread
		caughtException=null;
		Thread t=new Thread() {
			public void run() {
				try {
					if (closeFlag)
						executeAndClose(pStmt, trackFinished);
					else
						pStmt.execute();
				} catch (SQLException e) {
					SystemOut.println("Caught exception while executing Data Pump related statement: "+e);
					caughtException=e;
				}
			}
		};
		t.start();
		
		final int NUM_MILLISECONDS_BETWEEN_POLLS=30000;
		for (;;) {
			t.join(NUM_MILLISECONDS_BETWEEN_POLLS);	// the statement could take a long time to run, so allow polling to check for cancellation
			if (!t.isAlive()) break;				// no longer waiting because thread completed
			
			// Run optional code, e.g. to report progress
			if (periodicRun!=null)
				periodicRun.run();
			// Poll to allow for cancellation
			controller.pollParent();
		}
		
		if (caughtException!=null)
			throw caughtException;
	}

	// Puts a file into RDS.
	// Use a link name to put a file to the destination database instance.
	public void putFile(Connection connection, String sourceDirectory, String sourceFileName, String destDirectory, String destFileName, String remoteLink) throws Exception {
		String sql=getResourceFileContents("PutFile.sql");
		
		PreparedStatement pStmt=connection.prepareStatement(sql);
		pStmt.setString(1, sourceDirectory);
		pStmt.setString(2, sourceFileName);
		pStmt.setString(3, destDirectory);
		pStmt.setString(4, destFileName);
		pStmt.setString(5, remoteLink);
		
		execute(pStmt, false, true, false, null);
	}

	// Gets a file from RDS.
	// The local destination directory (destDirectoryPath) needs to be specified as a directory path
	//   (e.g., C:\dir1\dir2), whereas the other directory parameters are directory objects.
	// If the destination file already exists on the local machine, it is first deleted.
	public void getFile(Connection connection, String sourceDirectoryObject, String sourceFileName, String destDirectoryPath, String destDirectoryObject, String destFileName, String remoteLink) throws Exception {
		String sql=getResourceFileContents("GetFile.sql");

		PreparedStatement pStmt=connection.prepareStatement(sql);
		File f=new File(destDirectoryPath, destFileName);
		if (f.exists()) {
			SystemOut.println("Removing "+f.getCanonicalPath()+" which already exists");
			f.delete();
		}
		
		pStmt.setString(1, sourceDirectoryObject);
		pStmt.setString(2, sourceFileName);
		pStmt.setString(3, destDirectoryObject);
		pStmt.setString(4, destFileName);
		pStmt.setString(5, remoteLink);
		
		execute(pStmt, false, true, false, null);
	}

	// Drops a database link
	public void dropDatabaseLink(Connection connection, String linkName, boolean ignoreErrors) throws SQLException {
		String sql="DROP DATABASE LINK "+linkName;
		try (PreparedStatement stmt=connection.prepareStatement(sql)) {
			SystemOut.println("Running "+sql);
			if (ignoreErrors) {
				try { stmt.execute(); } catch (SQLException ex) {}
			}
			else
				stmt.execute();
		}
	}

	// Removes a file from RDS
	public void removeRDSFile(Connection connection, String directoryName, String fileBasename, boolean ignoreErrors) throws Exception {
		String sql=getResourceFileContents("RemoveRDSFile.sql");
		
		try (PreparedStatement pStmt=connection.prepareStatement(sql)) {
			pStmt.setString(1, directoryName);
			pStmt.setString(2, fileBasename);
			SystemOut.println("Removing "+fileBasename+" from RDS directory "+directoryName);
			if (ignoreErrors) {
				try { pStmt.execute(); }
				catch (SQLException ex) {
					SystemOut.printStackTrace(ex, false);
				}
			}
			else
				pStmt.execute();
		}
	}

	// Creates a database link to the DB at the given host, port and SID
	public void createDatabaseLink(Connection connection, String linkName, String user, String password, String hostname, int port, String sid) throws Exception {
		if (user.isEmpty()) throw new Exception("User is empty");
		if (user.contains(" ")) throw new Exception("Invalid user: "+user);
		if (password.isEmpty()) throw new Exception("Password is empty");
		
		// The statement is built twice: once with the password, and once with the password hidden for logging
		StringBuilder sb = new StringBuilder();
		StringBuilder sbHidden = new StringBuilder();
		sb.append("CREATE DATABASE LINK ");
		sb.append(linkName);
		sb.append(" CONNECT TO ");
		sb.append(user);
		sb.append(" IDENTIFIED BY \"");
		sb.append(password);
		sb.append("\" USING '(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=");
		sb.append(hostname);
		sb.append(")(PORT=");
		sb.append(port);
		sb.append("))(CONNECT_DATA=(SID=");
		sb.append(sid);
		sb.append(")))'");
		sbHidden.append("CREATE DATABASE LINK ");
		sbHidden.append(linkName);
		sbHidden.append(" CONNECT TO ");
		sbHidden.append(user);
		sbHidden.append(" IDENTIFIED BY \"");
		sbHidden.append("**PasswordHidden**");
		sbHidden.append("\" USING '(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=");
		sbHidden.append(hostname);
		sbHidden.append(")(PORT=");
		sbHidden.append(port);
		sbHidden.append("))(CONNECT_DATA=(SID=");
		sbHidden.append(sid);
		sbHidden.append(")))'");
		SystemOut.println("Running statement for DB link:");
		SystemOut.println(sbHidden.toString());
		String sql=sb.toString();
		
		try (PreparedStatement pStmt=connection.prepareStatement(sql)) {
			pStmt.execute();
		}
	}
	
	// Called periodically from execute() while a job runs, to report the job's progress
	@Override
	public void run() {
		if (jobName!=null && extraConnection!=null) {
		    // Check for the current progress of the job defined by jobName, using v$session_longops
			String sql="select sofar, totalwork from V$SESSION_LONGOPS where opname=?";
			try {
				// Use the extra connection because the main one is busy executing the job
				try (PreparedStatement ps=extraConnection.prepareStatement(sql)) {
					ps.setString(1, jobName);
					ResultSet rs=ps.executeQuery();
					if (rs.next()) {
						int sofar=rs.getInt(1);
						int totalwork=rs.getInt(2);
						int percent=(totalwork==0) ? 100 : (int) (100.0 * sofar / totalwork + 0.5);
						SystemOut.println("Job progress: "+sofar+" MB out of "+totalwork+" MB, "+percent+" percent");
						controller.dataPumpProgressToParent(sofar, totalwork);
					}
				}
			} catch (Exception e) {
				SystemOut.println("Ignoring exception from "+sql);
				SystemOut.printStackTrace(e, false);
			}
		}
	}
}
