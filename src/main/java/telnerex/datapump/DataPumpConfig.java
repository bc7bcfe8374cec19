/*
 * Runs export and import jobs through a DataPump helper, either on a source database or, when a
 * destination host is configured, through a database link to an RDS database. Progress is kept in
 * marker files in the working folder so a stopped run can resume. The constructor derives the
 * marker paths and calls restoreRestartInfo. The export and import entry points then check
 * isJobFinished and isRestart to choose among post-processing only, restarting a stopped job, or
 * starting a new one. parse must run before the getters that read dbDumpConfig and its derived
 * fields.
 */
package telnerex.datapump;

import archive.ArchiverBase;
import archive.Config;
import archive.Controller;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import dao.DBModelInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import utilities.SystemOut;

/**
 * The rds* fields are refilled by each remoteLink call and read later by createDatabaseLink, so
 * remoteLink must run before any link is created; restartFlag and firstSequenceOfRun carry state
 * between the public entry points and the per-job steps.
 */
public class DataPumpConfig {

	protected Config config;
	protected Controller controller;
	protected DbDumpConfig dbDumpConfig;

	/**
	 * The marker paths are built by plain string concatenation, so a working folder of "/w/" gives
	 * "/w/RestartInfo.txt" and a value without its trailing separator would name files beside the
	 * folder instead of inside it.
	 */
	public DataPumpConfig(Controller controller) throws Exception {
		this.controller = controller;
		this.config = controller.getConfig();
		restartFile = config.getWorkingFolder() + RESTART_FILE_NAME;
		jobFinishedFile = config.getWorkingFolder() + JOB_FINISHED_FILE_NAME;
		jobSequencingFile = config.getWorkingFolder() + JOB_SEQUENCING_FILE_NAME;
		// Because restoreRestartInfo creates the restart file, a process that dies before
		// removeRestartInfo leaves the file behind, and the next construction sees it and sets
		// restartFlag to true.
		restoreRestartInfo(); // Determines restartFlag and sets restart file
	}

	/**
	 * RDS-side directory object where dump files are uploaded for import, where remote exports
	 * write, and from which log files are read and removed.
	 */
	public static final String RDS_DATA_PUMP_DIR = "DATA_PUMP_DIR";

	/**
	 * Returns the import log lines read from the RDS directory. With ignoreErrors set, a read
	 * failure is logged and an empty list is returned, and the error path in impdpWithRestarts
	 * checks for that. The uploaded dump files, the log and the link are removed only when
	 * lastDumpJob is true, because every job of a sequence imports from the same uploaded files.
	 */
	private List<String> cloudPostImpdp(Connection connection, Connection rdsConnection, String logFileName,
			String directoryObjectName, String remoteLink, DataPump dp, boolean ignoreErrors, boolean lastDumpJob)
			throws Exception {
		List<String> lines;
		SystemOut.println("Reading the log file " + logFileName + " back from the cloud");
		try {
			lines = dp.readRDSFile(rdsConnection, RDS_DATA_PUMP_DIR, logFileName);
		} catch (Throwable e) {
			SystemOut.printStackTrace(e, false);
			if (!ignoreErrors)
				throw e;
			lines = new ArrayList<>();
		}

		if (lastDumpJob) {
			SystemOut.println("Cleaning up for cloud import");
			for (String dumpFileBasename : config.getDumpFileBasenames())
				dp.removeRDSFile(rdsConnection, RDS_DATA_PUMP_DIR, dumpFileBasename, true);
			dp.removeRDSFile(rdsConnection, RDS_DATA_PUMP_DIR, logFileName, true);
			dp.dropDatabaseLink(connection, remoteLink, true);
		}

		return lines;
	}

	/**
	 * Runs after an export made on the RDS side. It lists the RDS directory and splits the files
	 * that match a prefix into .DMP dump files and other files. In normal mode it requires a
	 * non-empty log and at least one dump file, writes the log into the local dump folder and
	 * pulls each dump file over the link. In cleanup mode, listing and reading errors are logged
	 * and swallowed. Both modes finish by removing the listed dump files and the log from RDS.
	 */
	private void cloudPostExpdpLocalMode(Connection connection, Connection rdsConnection, String logFileName,
			String remoteLinkName, DataPump dp, Set<String> prefixes, String localDirectoryObjectName,
			boolean cleanupOnly) throws Exception {
		List<String> otherBasenames = new ArrayList<>();
		List<String> dumpFiles = new ArrayList<>();
		{
			String opType = cleanupOnly ? " for cleanup" : "";
			SystemOut.println("Listing files in RDS Dump Directory" + opType);
			try {
				List<String> allBasenames = dp.listRDSFiles(rdsConnection, RDS_DATA_PUMP_DIR);
				// For job CVEX42 the prefixes are "CVEX42_" and "CVEX42.". CVEX42_01.DMP becomes a
				// dump file, CVEX42.log goes to the other list, and CVEX420_01.DMP is ignored
				// because it matches neither prefix.
				for (String basename : allBasenames) {
					boolean prefixFlag = false;
					for (String prefix : prefixes)
						if (basename.startsWith(prefix)) {
							prefixFlag = true;
							break;
						}
					if (!prefixFlag) {
						SystemOut.println("Ignoring dump dir file: " + basename);
						continue;
					}
					// The suffix test is case-sensitive, so only upper-case ".DMP" names are
					// pulled and removed.
					if (basename.endsWith(".DMP")) {
						SystemOut.println("Adding dump dir file " + basename + " to the list of dump files");
						dumpFiles.add(basename);
						continue;
					}
					SystemOut.println("Adding dump dir file " + basename + " to the list of other (non-dump) files");
					otherBasenames.add(basename);
				}
			} catch (Throwable t) {
				// When a listing fails in cleanup mode, dumpFiles stays empty, so the final
				// removal step only removes the log file.
				if (cleanupOnly) {
					SystemOut.println("Ignoring " + t);
					SystemOut.printStackTrace(t, false, false);
					// Throw nothing
				} else {
					SystemOut.println("Exception encountered while listing files on RDS: " + t);
					SystemOut.printStackTrace(t, false, false);
					throw t;
				}
			}
		}

		List<String> lines;

		if (cleanupOnly) {
			try {
				SystemOut.println("Reading the log file " + logFileName + " back from the cloud during cleanup");

				lines = dp.readRDSFile(rdsConnection, RDS_DATA_PUMP_DIR, logFileName);
				SystemOut.println("Read " + lines.size() + " log file lines");
				for (String line : lines)
					SystemOut.println(line);
			} catch (Throwable t) {
				SystemOut.println("Ignoring " + t);
				SystemOut.printStackTrace(t, false, false);
			}

		} else {
			SystemOut.println("Reading the log file " + logFileName + " back from the cloud");

			lines = dp.readRDSFile(rdsConnection, RDS_DATA_PUMP_DIR, logFileName);

			SystemOut.println("Read " + lines.size() + " log file lines");
			// An empty log counts as a failed export, and nothing has been copied yet at this
			// point.
			if (lines.isEmpty()) {
				throw new Exception("The cloud log file " + logFileName + " is empty");
			}

			// Write log file to disk
			processCloudLogFile(getDumpDir(), logFileName, lines, false);

			if (dumpFiles.isEmpty())
				throw new Exception("There are no dump files");

			// Each file is pulled from RDS_DATA_PUMP_DIR into the local directory object over
			// remoteLinkName, and keeps its RDS basename.
			for (String dumpFile : dumpFiles) {
				SystemOut.println("Getting dump file " + dumpFile);
				dp.getFile(connection, RDS_DATA_PUMP_DIR, dumpFile, getDumpDir(), localDirectoryObjectName, dumpFile,
						remoteLinkName);
				controller.pollParent();
			}
		}

		// Clean up after ourselves
		SystemOut.println("Cleaning up dump files and log file from RDS");
		// This step is reached in normal mode only when every pull succeeded. Otherwise the
		// exception propagates, and expdpWithRestarts calls this method again in cleanup mode,
		// which removes the files.
		for (String basename : dumpFiles)
			dp.removeRDSFile(rdsConnection, RDS_DATA_PUMP_DIR, basename, true);
		dp.removeRDSFile(rdsConnection, RDS_DATA_PUMP_DIR, logFileName, true);
	}

	// Destination (RDS) database
	protected DBModelInterface rdsDB = null;

	/**
	 * Destination connection settings, reloaded from config by each remoteLink call.
	 */
	protected String rdsHost;
	protected String rdsPort;
	protected String rdsSid;
	protected String rdsUser;
	protected String rdsPassword;

	/**
	 * The destination implementor is created and registered with the controller on the first call
	 * only. Each call then asks it for a connection, and callers close that connection where they
	 * hold it.
	 */
	protected Connection getRDSConnection() throws Exception {
		if (rdsDB == null) {
			rdsDB = config.getArchiveDestinationDatabaseImplementor(controller);
			controller.setArchiveDestinationDataSource(rdsDB);
		}
		return rdsDB.getConnection();
	}

	/**
	 * Every export name begins with expdpPrefix and every import name with impdpPrefix.
	 * getName(42, false, false) gives "CVEX42". cleanup and prune select files by the export
	 * prefix.
	 */
	protected static final String expdpPrefix = "CVEX";
	protected static final String impdpPrefix = "CVIM";

	/**
	 * One import job. Schemas with no tables imports whole schemas. One schema with tables imports
	 * just those tables. Both lists empty imports everything.
	 */
	protected class OneJob {
		public List<String> schemas = new ArrayList<>();
		public List<String> tables = new ArrayList<>();
	}

	/**
	 * Turns the restore paths into import jobs. Backslashes become slashes and a leading slash is
	 * dropped. One component names a schema, two name a schema and a table, and a third component
	 * throws. The result holds one job for all whole schemas (if any), then one job per schema
	 * that has tables, sorted by the TreeSet and TreeMap. For example, "/HR", "SCOTT/EMP" and
	 * "\SCOTT\DEPT" give [HR] and [SCOTT: DEPT, EMP]. A trailing slash is dropped by split, so
	 * "HR/" is the schema HR.
	 */
	protected List<OneJob> computeSchemasAndTables() throws Exception {
		List<OneJob> ret = new ArrayList<>();
		Set<String> srcPaths = config.getRestores();

		Set<String> schemas = new TreeSet<>();
		Map<String, Set<String>> tables = new TreeMap<>(); // The keys are schemas

		// Normalize source paths
		for (String srcPath : srcPaths) {
			SystemOut.println("Processing source path '" + srcPath + "'");
			String path = srcPath.replace("\\", "/");
			// A full-import path anywhere in the set wins. Whatever was gathered from earlier
			// paths is discarded and a single empty job is returned.
			if (path.equals("/**") || path.equals("/")) {
				SystemOut.println("Everything will be imported");
				OneJob job = new OneJob();
				ret.clear();
				ret.add(job);
				return ret;
			}
			if (path.isEmpty())
				throw new Exception("An empty source path was encountered");
			String suffix = path.charAt(0) == '/' ? path.substring(1) : path;
			String[] basenames = suffix.split("/");
			switch (basenames.length) {
			case 1:
				SystemOut.println("Adding schema '" + basenames[0] + "'");
				schemas.add(basenames[0]);
				break;
			case 2:
				Set<String> tablesForSchema = tables.get(basenames[0]);
				if (tablesForSchema == null) {
					SystemOut.println("Adding table '" + basenames[1] + "' in schema '" + basenames[0] + "'");
					tablesForSchema = new TreeSet<>();
					tablesForSchema.add(basenames[1]);
					tables.put(basenames[0], tablesForSchema);
				} else {
					SystemOut.println("Adding table '" + basenames[1] + "' to schema '" + basenames[0] + "'");
					tablesForSchema.add(basenames[1]);
				}
				break;
			default:
				throw new Exception("Path '" + path + "' is invalid");
			}
		}

		// Every path that gets here either adds a schema or table or throws, so this fires only
		// for an empty restore set.
		if (schemas.isEmpty() && tables.isEmpty())
			throw new Exception("There is nothing to import");

		// Building the job list
		OneJob schemasJob = new OneJob();
		for (String schema : schemas)
			schemasJob.schemas.add(schema);
		if (!schemasJob.schemas.isEmpty()) {
			SystemOut.println("There are " + schemasJob.schemas.size() + " schemas to import");
			ret.add(schemasJob);
		}
		for (Map.Entry<String, Set<String>> entry : tables.entrySet()) {
			SystemOut.println("There are " + entry.getValue().size() + " tables to import in schema " + entry.getKey());
			OneJob job = new OneJob();
			job.schemas.add(entry.getKey());
			for (String table : entry.getValue())
				job.tables.add(table);
			ret.add(job);
		}
		SystemOut.println("There are a total of " + ret.size() + " import jobs to run");
		return ret;
	}


	/**
	 * Runs the jobs from the one after the last recorded in the sequencing file through the last
	 * job. For example, with 3 jobs and a file holding 1, jobs 2 and 3 run and firstSequenceOfRun
	 * is 2. Job 2 uses the restartFlag from construction, and job 3 calls restoreRestartInfo
	 * again. An exception from a job ends the loop before its sequence is recorded, so the next
	 * run resumes at that job.
	 */
	public void impdpWithRestarts(DBModelInterface srcDB, long dumpJobId, String dumpFolder) throws Exception {
		List<OneJob> jobs = computeSchemasAndTables();
		int sequenceFinishedThrough = getJobSequenceNumber();
		firstSequenceOfRun = sequenceFinishedThrough + 1;

		if (sequenceFinishedThrough == 0)
			SystemOut.println("Starting with the first of " + jobs.size() + " dump jobs");
		else
			SystemOut.println(
					"Dump job " + sequenceFinishedThrough + " of " + jobs.size() + " dump jobs has already completed");

		for (int sequence = sequenceFinishedThrough + 1; sequence <= jobs.size(); sequence++) {
			// Only the first job of this run can be a restart. The previous job's postImpdp
			// removed the restart file, so this call recreates it and sets restartFlag to false.
			if (sequence > sequenceFinishedThrough + 1)
				restoreRestartInfo(); // The previous job removed its restart info, so this job starts fresh
			impdpWithRestarts(srcDB, dumpJobId, dumpFolder, jobs.get(sequence - 1), sequence, jobs.size());
			// The finished flag is cleared before the sequence is recorded. If the run stops
			// between these two steps, the next run repeats this job rather than taking the flag
			// as belonging to the next job.
			removeJobFinishedFile(); // This job is done so clear the IMPDP finished flag
			createJobSequencingFile(sequence); // Records the completion of this job
			// The next job will set this when it is finished (whether by exception or
			// normally)
		}
	}

	/**
	 * Runs one import job. The names come from the current job id and the sequence: with current
	 * job 7, dump job 5 and sequence 2 they are job CVIM7_2, log CVIM7_2.log, directory CVIM7DIR
	 * and dump pattern CVEX5_%U.DMP. A set finished flag leads straight to post-processing. A
	 * restart resumes the job on the source or on RDS. Otherwise a new job starts. The source
	 * connection is closed in the finally block on every path.
	 */
	protected void impdpWithRestarts(DBModelInterface srcDB, long dumpJobId, String dumpFolder, OneJob job,
			int sequence, int numJobs) throws Exception {
		// Also loads the rds* fields that createDatabaseLink uses below.
		String remoteLink = remoteLink();
		setupDatabase(srcDB);

		List<String> logFileLines = null; // For remote link operations

		DataPump dp = new DataPump(controller);
		long curJobId = config.getCurrentJobId();

		String jobName = getName(curJobId, true, false) + "_" + sequence;
		String directoryObjectName = getName(curJobId, true, true);
		String logFileName = getLogFileName(jobName);

		String expdpJobName = getName(dumpJobId, false, false);
		String dumpFileName = getDumpFileName(expdpJobName);

		Connection connection = srcDB.getConnection();
		try { // The connection is closed in the finally block at the end of this method

		// The finished file is created by stopJobForRestart when a job that could not be stopped
		// had already finished. This path runs only the remaining post-processing.
		if (isJobFinished()) {
			SystemOut.println("IMPDP job is already finished");
			if (remoteLink != null) { // Re-establish link to DB in the cloud
				SystemOut.println("Re-connecting to RDS");
				Connection rdsConnection = getRDSConnection();

				logFileLines = cloudPostImpdp(connection, rdsConnection, logFileName, directoryObjectName, remoteLink,
						dp, false, sequence == numJobs);
			}

			// Import finished, so skip to post-processing
			postImpdp(dp, connection, directoryObjectName, logFileName, dumpFolder, logFileLines, sequence == numJobs);
			return;
		}

		// Now that we have pre-processed, we can execute the impdp command
		try {
			// A remote restart reads the RDS log here, so postImpdp writes it to the local dump
			// folder instead of reading a local file.
			if (isRestart()) {
				if (remoteLink == null) {
					SystemOut.println("Restarting job " + jobName);
					try (Connection extraConnection = srcDB.getDataSource().getConnection()) {
						dp.restartJob(connection, jobName, null, DataPump.NUM_SECONDS_WAIT_FOR_RESTART, true, extraConnection);
					}
				} else {
					SystemOut.println("Establishing RDS connection for restart");
					Connection rdsConnection = getRDSConnection();

					SystemOut.println("Restarting job " + jobName);
					try (Connection extraConnection = rdsDB.getDataSource().getConnection()) {
						dp.restartJob(rdsConnection, jobName, null, DataPump.NUM_SECONDS_WAIT_FOR_RESTART, true, extraConnection);
					}

					logFileLines = cloudPostImpdp(connection, rdsConnection, logFileName, directoryObjectName,
							remoteLink, dp, false, sequence == numJobs);
				}
			} else {
				// The directory, the database link and the copied dump files are created by the
				// first job of this run, since a failed job of an earlier run removes them. They are
				// shared by later jobs and removed only by the last one.
				if (sequence == firstSequenceOfRun) {
					SystemOut.println("Creating Oracle directory " + directoryObjectName);
					dp.createDirectory(connection, dumpFolder, directoryObjectName);
				}
				// With overwriteTables set, the impdp call is told to overwrite existing tables.
				// With any parallelism other than 1, it runs that many workers.
				boolean overwriteTables = config.isOverwriteTables();
				int parallelism = config.getParallelism();
				if (overwriteTables)
					SystemOut.println("Impdp job will overwrite tables");
				if (parallelism != 1)
					System.out.println("Impdp job will have parallelism " + parallelism);
				if (remoteLink != null) {
					// Copy dump files to the cloud
					try (Connection rdsConnection = getRDSConnection()) {
					// Only the first job of the run drops and recreates the link and uploads every
					// configured dump file, which later jobs then reuse.
					if (sequence == firstSequenceOfRun) {
						dp.dropDatabaseLink(connection, remoteLink, true); // Clean out any previous link
						dp.createDatabaseLink(connection, remoteLink, rdsUser, rdsPassword, rdsHost,
								Integer.parseInt(rdsPort), rdsSid);

						for (String dumpFileBasename : config.getDumpFileBasenames()) {
							SystemOut.println("Copying " + dumpFileBasename + " to the cloud");
							try {
								dp.putFile(connection, directoryObjectName, dumpFileBasename, RDS_DATA_PUMP_DIR,
										dumpFileBasename, remoteLink);
							} catch (SQLException ex) {
								// An error whose text contains ORA-27038 is taken, as the message
								// says, to mean the file is already on RDS, so a rerun reuses the
								// earlier upload. Any other SQL error is rethrown.
								if (ex.toString().contains("ORA-27038")) {
									SystemOut.println("File already exists. Using it.");
								} else {
									SystemOut.printStackTrace(ex, false);
									throw ex;
								}
							}

							SystemOut.println("Done copying");
						}
					}

					SystemOut.println("Starting job " + jobName + " in the cloud");

					try (Connection extraConnection = rdsDB.getDataSource().getConnection()) {
						// The RDS import reads from RDS_DATA_PUMP_DIR, where the dump files were
						// uploaded, and not from the local directory object.
						dp.impdp(rdsConnection, job.schemas, job.tables, dumpFileName, logFileName, RDS_DATA_PUMP_DIR,
								jobName, parallelism, true, overwriteTables, null, extraConnection,
								config.prepareRemapTablespaces());
					}

					logFileLines = cloudPostImpdp(connection, rdsConnection, logFileName, directoryObjectName,
							remoteLink, dp, false, sequence == numJobs);
					}

				} else {
					SystemOut.println("Starting job " + jobName);
					// Use an out-of-band connection to poll via view
					try (Connection extraConnection = srcDB.getDataSource().getConnection()) {
						// The local import reads dumpFileName through the directory object that
						// the first job created over dumpFolder.
						dp.impdp(connection, job.schemas, job.tables, dumpFileName, logFileName, directoryObjectName,
								jobName, parallelism, true, overwriteTables, null, extraConnection,
								config.prepareRemapTablespaces());
					}
				}
			}
		} catch (InterruptedException iex) { // Stop job for restart
			// The restart file is kept, so the next run restarts this job instead of starting it
			// anew. The job is stopped on RDS when a link is in use and the RDS implementor
			// exists, otherwise on the source.
			SystemOut.println("IMPDP has been interrupted.  Stopping job for restart.");
			// Restart info is kept for the restart
			stopJobForRestart(dp, remoteLink != null && rdsDB != null ? rdsDB : srcDB, jobName);
			throw iex;
		} catch (Throwable t) {
			// For a remote job, the log is read with ignoreErrors and lastDumpJob both true, so
			// the shared uploads and the link are removed whatever the sequence. The log is then
			// printed and saved if any lines came back. cleanupAfterError removes the restart
			// file, so the next run starts this job fresh.
			SystemOut.println("IMPDP or associated operation failed with: " + t);
			SystemOut.printStackTrace(t, false);

			// Remote link operations
			if (remoteLink != null) {
				Connection rdsConnection = null;
				try {
					rdsConnection = getRDSConnection();
				} catch (Throwable t1) {
					SystemOut.println("Ignoring exception getting RDS connection");
					SystemOut.printStackTrace(t1, false);
				}
				if (rdsConnection != null) {
					logFileLines = cloudPostImpdp(connection, rdsConnection, logFileName, directoryObjectName,
							remoteLink, dp, true, true);
					if (!logFileLines.isEmpty()) {
						try {
							processCloudLogFile(dumpFolder, logFileName, logFileLines, true);
						} catch (Throwable t2) {
							SystemOut.println("Ignoring exception while processing cloud log file");
							SystemOut.printStackTrace(t2, false);
						}
					}
				}
			}

			cleanupAfterError(remoteLink != null && rdsDB != null ? rdsDB : srcDB, dp, connection, directoryObjectName,
					jobName, remoteLink); // This also clears
																								// restart info
			throw t;
		}

		// Reached after a new or restarted job returns normally. The finished-flag path returned
		// earlier.
		postImpdp(dp, connection, directoryObjectName, logFileName, dumpFolder, logFileLines, sequence == numJobs);
		} finally {
			connection.close();
		}
	}

	/**
	 * Writes each line followed by the platform line separator, in Config.UTF8_CHARSET, to
	 * dumpFolder/logFileName, replacing any earlier file. When printFlag is set, it first echoes
	 * the lines to the log.
	 */
	protected void processCloudLogFile(String dumpFolder, String logFileName, List<String> logFileLines,
			boolean printFlag) throws Exception {
		if (printFlag) {
			SystemOut.println("Printing cloud log file " + logFileName);
			for (String line : logFileLines)
				SystemOut.println(line);
			SystemOut.println("Done printing cloud log file " + logFileName);
		}

		// Write log lines to log file

		File f = new File(dumpFolder, logFileName);
		String logFilePath = f.getCanonicalPath();
		SystemOut.println("Writing log lines to " + logFilePath);
		if (f.exists()) {
			SystemOut.println("File will be overwritten");
			f.delete();
		}
		f.createNewFile();
		try (BufferedWriter bw = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(logFilePath), Config.UTF8_CHARSET))) {
			for (String line : logFileLines) {
				bw.write(line);
				bw.newLine();
			}
		}
	}

	/**
	 * Removes the restart file first, so a failure later in post-processing does not make the next
	 * run restart this job. The directory is dropped only for the last job because earlier jobs
	 * share it. A null logFileLines marks a local import, whose log the database wrote into
	 * dumpFolder and which is printed from disk.
	 */
	protected void postImpdp(DataPump dp, Connection connection, String directoryObjectName, String logFileName,
			String dumpFolder, List<String> logFileLines, boolean lastDumpJob) throws Exception {
		removeRestartInfo();

		if (lastDumpJob) {
			SystemOut.println("Dropping Oracle directory " + directoryObjectName);
			dp.dropDirectory(connection, directoryObjectName);
		}

		if (logFileLines == null) {
			File f = new File(dumpFolder, logFileName);
			String logFilePath = f.getCanonicalPath();
			printFileToLog(logFilePath);
		} else
			processCloudLogFile(dumpFolder, logFileName, logFileLines, true);
	}

	/**
	 * Echoes the file line by line, read as UTF-8. A missing file makes FileInputStream throw
	 * before anything is printed.
	 */
	public static void printFileToLog(String filePath) throws Exception {
		SystemOut.println("Printing log file " + filePath);
		InputStream is = new FileInputStream(filePath);
		BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		try {
			for (String line; (line = br.readLine()) != null;)
				SystemOut.println(line);
		} finally {
			br.close();
		}
		SystemOut.println("Done printing log file " + filePath);
	}

	/**
	 * Stops the job on a new connection from the data source. If the stop fails with ORA-31626,
	 * which the code reports as job not found, it waits three seconds and asks dp whether the last
	 * execute finished. If it did, the finished file is created so the next run only
	 * post-processes. If not, the error is rethrown, as is any other SQL error.
	 */
	protected void stopJobForRestart(DataPump dp, DBModelInterface db, String jobName) throws Exception {
		try {
			// Create new connection to stop job to avoid any uncommitted state on current
			// connection
			try (Connection newConn = db.getDataSource().getConnection()) {
				// Clearing the flag first means a failed stop can only leave the flag set through
				// the not-found branch below.
				removeJobFinishedFile(); // Make sure the next step doesn't pick up the IMPDP-was-finished flag
				dp.stopJob(newConn, jobName, null, true, false);
			}
		} catch (SQLException ex) {
			SystemOut.printStackTrace(ex, false);
			if (!ex.toString().contains("ORA-31626:")) {
				SystemOut.println("Rethrowing: " + ex);
				throw ex;
			}

			SystemOut.println("Job was not found when stop attempted. Checking whether SQL finished.");
			Thread.sleep(3000); // Give'er time

			if (!dp.didLastExecuteFinish()) {
				SystemOut.println("Last execute did not finish. Rethrowing: " + ex);
				throw ex;
			}

			// Create the "last job finished" file because we're not going to restart
			SystemOut.println("Marking job as finished");
			createJobFinishedFile();
		}
	}

	public void cleanup(DBModelInterface srcDB, String dumpFolder, int nDaysToRetain) throws Exception {
		// For example, 0 or a negative value becomes 1, and 5 stays 5.
		int nDaysSafe = nDaysToRetain < 1 ? 1 : nDaysToRetain; // Make sure we never accidentally delete the current
																// active dump
		SystemOut.println(
				"Retaining dmp and log files from logical dump subclient for " + nDaysSafe + " day" + "(s)");
		SystemOut.println("Folder to search: " + dumpFolder);
		// The same pass runs for .DMP and then .log files that start with the export prefix in
		// dumpFolder.
		ArchiverBase.archiveCleanup(controller, nDaysSafe, ".DMP", dumpFolder, -1, expdpPrefix);
		ArchiverBase.archiveCleanup(controller, nDaysSafe, ".log", dumpFolder, -1, expdpPrefix);
	}

	/**
	 * Deletes one export's files at zero retention. For job 42 the dump prefix "CVEX42_" and the
	 * log prefix "CVEX42." keep files of job 420 from matching.
	 */
	public void prune(DBModelInterface srcDB, String dumpFolder, long jobIdToPrune) throws Exception {
		SystemOut.println("Folder to search: " + dumpFolder);
		SystemOut.println("Job to search: " + jobIdToPrune);
		ArchiverBase.archiveCleanup(controller, 0, ".DMP", dumpFolder, -1, expdpPrefix + jobIdToPrune + '_');
		ArchiverBase.archiveCleanup(controller, 0, ".log", dumpFolder, -1, expdpPrefix + jobIdToPrune + '.');
	}

	/**
	 * When a remote link is in use, no database switch is made. Otherwise a non-empty configured
	 * database that differs from the TNS name, compared without case, is set on srcDB so its
	 * connections switch to it. A null or empty database changes nothing.
	 */
	protected void setupDatabase(DBModelInterface srcDB) throws Exception {
		String dbName = getDatabase();
		String remoteLink = remoteLink();
		if (remoteLink != null)
			SystemOut.println("Data Pump job will use remote_link " + remoteLink);
		else if (dbName != null && !dbName.isEmpty()) {
			String tnsName = config.getTnsName();
			if (tnsName != null && tnsName.equalsIgnoreCase(dbName))
				SystemOut.println("TNS name and PDB (database) name are the same: " + dbName);
			else {
				SystemOut.println("Connections will switch PDB to " + dbName);
				srcDB.setDatabase(dbName);
			}
		}
	}

	/**
	 * Returns null when no destination host is set. A host with any of port, name, user or
	 * password missing throws. The link name uses the current job id, so job 42 gives "CV_DL_42".
	 * The port must parse as an int when the link is created.
	 */
	protected String remoteLink() throws Exception {
		rdsHost = config.getDestHost();
		rdsPort = config.getDestPort();
		rdsSid = config.getDestDbName();
		rdsUser = config.getDestUser();
		rdsPassword = config.getDestPassword();

		if (rdsHost == null)
			return null;

		if (rdsPort == null || rdsSid == null || rdsUser == null || rdsPassword == null)
			throw new Exception("RDS host, port, sid, user, and password must all be set");

		long jobId = config.getCurrentJobId();
		return "CV_DL_" + jobId;
	}

	/**
	 * Runs or resumes the export for jobId, named CVEX<jobId>, with dumps CVEX<jobId>_%U.DMP, log
	 * CVEX<jobId>.log and directory CVEX<jobId>DIR. Local mode needs both the config flag and a
	 * remote link. In that mode the export runs on RDS into RDS_DATA_PUMP_DIR and the files are
	 * pulled back. Otherwise it runs on the source with remoteLink passed to expdp. Both
	 * connections are closed in the finally block.
	 */
	public void expdpWithRestarts(DBModelInterface srcDB, long jobId) throws Exception {
		String remoteLink;
		boolean rdsLocalMode = false;

		Connection connection = null;
		Connection rdsConnection = null;

		try {
			DataPump dp;
			String jobName;
			String dumpFileName;
			String logFileName;
			Set<String> prefixes;
			String directoryObjectName;

			try {
				remoteLink = remoteLink();

				rdsLocalMode = config.isRdsLocalMode() && remoteLink != null;

				if (rdsLocalMode)
					rdsConnection = getRDSConnection();

				setupDatabase(srcDB);

				dp = new DataPump(controller);

				connection = srcDB.getConnection();

				jobName = getName(jobId, false, false);
				dumpFileName = getDumpFileName(jobName);
				logFileName = getLogFileName(jobName);
				prefixes = getPrefixes(jobName);
				directoryObjectName = getName(jobId, false, true);
			} catch (Exception ex) {
				// A failure here happens before any job is started by this run, so removing the
				// restart file keeps the next run from trying to restart a job that may not exist.
				SystemOut.println("Exception thrown in expdp initializations: " + ex);
				SystemOut.printStackTrace(ex, false);
				try {
					removeRestartInfo(); // Make sure a shot in the dark doesn't cause a restart later
					if (connection != null)
						connection.close();
				} catch (Throwable t) {
					SystemOut.println("Ignore exception during restart removal or connection close: " + t);
					SystemOut.printStackTrace(t, false);
				}
				throw ex;
			}

			if (isJobFinished()) {
				SystemOut.println("EXPDP job is already finished");
				if (rdsLocalMode)
					cloudPostExpdpLocalMode(connection, rdsConnection, logFileName, remoteLink, dp, prefixes,
							directoryObjectName, false);
				postExpdp(dp, connection, directoryObjectName, logFileName, prefixes);
				return;
			}

			try {
				// A local-mode restart resumes the job on RDS and then pulls the files back. A
				// normal restart only resumes the job on the source, whose files are already in
				// the local dump folder.
				if (isRestart()) {
					if (rdsLocalMode) {
						SystemOut.println("Restarting RDS local mode job " + jobName);
						try (Connection extraConnection = rdsDB.getDataSource().getConnection()) {
							dp.restartJob(rdsConnection, jobName, null, DataPump.NUM_SECONDS_WAIT_FOR_RESTART, true, extraConnection);
						}
						cloudPostExpdpLocalMode(connection, rdsConnection, logFileName, remoteLink, dp, prefixes,
								directoryObjectName, false);
					} else {
						SystemOut.println("Restarting job " + jobName);
						try (Connection extraConnection = srcDB.getDataSource().getConnection()) {
							dp.restartJob(connection, jobName, null, DataPump.NUM_SECONDS_WAIT_FOR_RESTART, true, extraConnection);
						}
					}
				} else {
					// The directory over getDumpDir is dropped again by postExpdp or
					// cleanupAfterError.
					SystemOut.println("Creating Oracle directory " + directoryObjectName);
					dp.createDirectory(connection, getDumpDir(), directoryObjectName);

					if (remoteLink != null) {
						// Any link left by an earlier run is dropped first, so the new link uses
						// the credentials just loaded by remoteLink.
						dp.dropDatabaseLink(connection, remoteLink, true); // Clean out any previous link
						dp.createDatabaseLink(connection, remoteLink, rdsUser, rdsPassword, rdsHost,
								Integer.parseInt(rdsPort), rdsSid);
					}

					if (rdsLocalMode) {
						SystemOut.println("Starting RDS local mode job " + jobName);
						try (Connection extraConnection = rdsDB.getDataSource().getConnection()) {
							dp.expdp(rdsConnection, getSchemas(), dumpFileName, "", logFileName, RDS_DATA_PUMP_DIR,
									jobName, getParallelism(), true, null, extraConnection);
						}
						cloudPostExpdpLocalMode(connection, rdsConnection, logFileName, remoteLink, dp, prefixes,
								directoryObjectName, false);
					} else {
						SystemOut.println("Starting job " + jobName);
						try (Connection extraConnection = srcDB.getDataSource().getConnection()) {
							dp.expdp(connection, getSchemas(), dumpFileName, "", logFileName, directoryObjectName,
									jobName, getParallelism(), true, remoteLink, extraConnection);
						}
					}

					if (remoteLink != null)
						dp.dropDatabaseLink(connection, remoteLink, true); // Clean up
				}
			} catch (InterruptedException iex) { // Stop job for restart
				if (rdsLocalMode) {
					SystemOut.println("EXPDP has been interrupted. Stopping RDS local mode job for restart.");
					stopJobForRestart(dp, rdsDB, jobName);
				} else {
					SystemOut.println("EXPDP has been interrupted. Stopping job for restart.");
					stopJobForRestart(dp, srcDB, jobName);
				}
				throw iex;
			} catch (Throwable t) {
				// In local mode, the cleanup-mode pass removes whatever the job left on RDS, and
				// any error from it is ignored. cleanupAfterError then stops the job on the
				// database where it ran and rethrows.
				SystemOut.println("EXPDP or associated operation failed with: " + t);
				SystemOut.printStackTrace(t, false);
				if (rdsLocalMode) { // Clean up files left on RDS
					try {
						cloudPostExpdpLocalMode(connection, rdsConnection, logFileName, remoteLink, dp, prefixes,
								directoryObjectName, true);
					} catch (Throwable t2) {
						SystemOut.println("Ignoring " + t2);
						SystemOut.printStackTrace(t2, false, false);
					}
				}
				cleanupAfterError(rdsLocalMode ? rdsDB : srcDB, dp, connection, directoryObjectName, jobName,
						remoteLink); // This also clears restart info
				throw t;
			}

			// Also reached after a restart, whose files are in the local dump folder.
			postExpdp(dp, connection, directoryObjectName, logFileName, prefixes);
		} finally {
			if (connection != null)
				connection.close();
			if (rdsConnection != null)
				rdsConnection.close();
		}
	}

	/**
	 * Removes the restart file and drops the directory, then parses the export log. When a link is
	 * configured, the RDS connection is used for tablespace information. It requires at least one
	 * exported table and sends a map from table path to row count. Finally it hands every
	 * dump-folder file matching a prefix to collectToParent.
	 */
	protected void postExpdp(DataPump dp, Connection connection, String directoryObjectName, String logFileName,
			Set<String> prefixes) throws Exception {
		removeRestartInfo();

		SystemOut.println("Dropping Oracle directory " + directoryObjectName);
		dp.dropDirectory(connection, directoryObjectName);

		SystemOut.println("Parsing expdp log file");
		Connection parseLogConnection = connection;
		Connection rdsConnection = null;
		// This call also reloads the rds* fields, and a non-null result selects the RDS connection
		// for parsing.
		if (remoteLink() != null) {
			SystemOut.println("Establishing RDS connection to obtain tablespace information");
			rdsConnection = getRDSConnection();
			parseLogConnection = rdsConnection;
		}
		try {
			dp.parseExpdpLog(getDumpDir(), logFileName, parseLogConnection);
		} finally {
			// Only the RDS connection opened here is closed; the source connection belongs to the
			// caller.
			if (rdsConnection != null)
				rdsConnection.close();
		}

		if (dp.getTableLongNames().size() == 0) {
			throw new Exception("No tables were exported");
		}

		SystemOut.println("Sending table information for " + dp.getTableLongNames().size() + " tables");

		ArrayList<Long> rowsCounts = dp.getRowsCounts();
		int idx = 0;
		Map<String, Long> tableRowsMap = new TreeMap<>();
		for (String tableLongName : dp.getTableLongNames()) {
			// Row counts are read by position, so they must be in the same order as
			// getTableLongNames.
			long rowsCount = rowsCounts.get(idx++);
			SystemOut.println("Table " + tableLongName + " with " + rowsCount + " rows dumped");

			// Replace . with / except when inside double quotes
			String pseudoPath = tableLongName;
			// Splitting on the quoted separator turns "HR"."EMP" into HR/EMP, and "A.B"."C" into
			// A.B/C with the inner dot kept. A name with no quoted separator, such as HR.EMP,
			// stays unchanged.
			String[] fields = tableLongName.split("\"\\.\"");
			if (fields.length >= 2) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < fields.length; i++) {
					String field = fields[i].replaceAll("\"", "");
					if (i > 0) {
						sb.append("/");
					}
					sb.append(field);
				}
				pseudoPath = sb.toString();
			}

			tableRowsMap.put(pseudoPath, rowsCount);
		}

		controller.sendBrowseInfoToParent(tableRowsMap);

		// getDumpDir must name an existing directory here, because File.listFiles returns null
		// otherwise.
		File dumpDir = new File(getDumpDir());
		for (File file : dumpDir.listFiles()) {
			boolean prefixFlag = false;
			String basename = file.getName();
			for (String prefix : prefixes)
				if (basename.startsWith(prefix)) {
					prefixFlag = true;
					break;
				}
			if (!prefixFlag) {
				SystemOut.println("Ignoring dump dir file: " + file.getCanonicalPath());
				continue;
			}
			String path = file.getCanonicalPath();
			SystemOut.println("Path to backup: " + path);
			controller.collectToParent(path, false);
		}
	}

	/**
	 * Each step has its own guard so one failure does not skip the rest. The restart file is
	 * removed first, so the next run starts fresh even if a later step fails. The job is killed on
	 * a connection from db, closed by try-with-resources.
	 */
	protected void cleanupAfterError(DBModelInterface db, DataPump dp, Connection connection,
			String directoryObjectName, String jobName, String remoteLinkName) {
		try {
			removeRestartInfo();
		} catch (Throwable t) {
			SystemOut.println("Ignore exception during restart removal: " + t);
			SystemOut.printStackTrace(t, false);
		}
		try {
			SystemOut.println("Dropping Oracle directory " + directoryObjectName);
			dp.dropDirectory(connection, directoryObjectName);
		} catch (Throwable t) {
			SystemOut.println("Ignore exception during Oracle directory removal: " + t);
			SystemOut.printStackTrace(t, false);
		}
		if (remoteLinkName != null && !remoteLinkName.isEmpty()) {
			SystemOut.println("Dropping DB link " + remoteLinkName);
			try {
				// An SQL error while dropping the link is dropped silently and does not stop the
				// job kill below.
				dp.dropDatabaseLink(connection, remoteLinkName, true);
			} catch (SQLException ex) {
			}
		}
		try {
			SystemOut.println("Killing job " + jobName);
			try (Connection extraConnection = db.getConnection()) {
				dp.stopJob(extraConnection, jobName, null, false, false);
			}
		} catch (Throwable t) {
			SystemOut.println("Ignore exception while killing job: " + t);
			SystemOut.printStackTrace(t, false);
		}
	}

	/**
	 * For example, getName(42, true, true) gives "CVIM42DIR" and getName(42, false, false) gives
	 * "CVEX42".
	 */
	public String getName(long jobId, boolean importFlag, boolean directoryFlag) {
		StringBuilder sb = new StringBuilder();
		sb.append(importFlag ? impdpPrefix : expdpPrefix);
		sb.append(Long.toString(jobId));
		if (directoryFlag)
			sb.append("DIR");
		return sb.toString();
	}

	public String getDumpFileName(String name) {
		// The %U is left for Data Pump to expand for each dump file, so "CVEX42" gives
		// "CVEX42_%U.DMP".
		return (name + "_%U.DMP");
	}

	public String getLogFileName(String name) {
		return (name + ".log");
	}

	/**
	 * Parses only export names. For a dump file, it cuts at the last '_' and takes the digits
	 * after the last 'X': "CVEX42_01.DMP" gives 42. For a log, it takes the text after the last
	 * 'X' minus ".log": "CVEX42.log" gives 42. Import names such as "CVIM7_2.log" have no 'X' and
	 * throw. A non-numeric remainder throws NumberFormatException.
	 */
	public static long extractJobId(String basename) throws Exception {
		long jobId = -1;
		if (basename.endsWith(".DMP")) {
			int idx = basename.lastIndexOf('_');
			if (idx <= 0)
				throw new Exception("Bad dump basename " + basename);
			String s1 = basename.substring(0, idx);
			idx = s1.lastIndexOf('X');
			if (idx <= 0)
				throw new Exception("Invalid dump basename " + basename);
			String s2 = s1.substring(idx + 1);
			jobId = Long.parseLong(s2);
		} else {
			if (!basename.endsWith(".log"))
				throw new Exception("Invalid basename " + basename);
			int idx = basename.lastIndexOf('X');
			if (idx <= 0)
				throw new Exception("Bad log basename " + basename);
			String s1 = basename.substring(idx + 1);
			String s2 = s1.substring(0, s1.length() - 4);
			jobId = Long.parseLong(s2);
		}
		return jobId;
	}

	/**
	 * Both separators are included so a job's files match without matching another job whose id
	 * starts with the same digits: "CVEX42" gives "CVEX42_" and "CVEX42.", and neither matches
	 * "CVEX420_01.DMP".
	 */
	public Set<String> getPrefixes(String name) {
		TreeSet<String> ts = new TreeSet<>();
		ts.add(name + "_");
		ts.add(name + ".");
		return ts;
	}

	public boolean isRestart() {
		return restartFlag;
	}

	/**
	 * Built on the first parse call and reused by later calls.
	 */
	private XStream xs = null;

	public void parse(String xml) throws Exception {
		if (xs == null) {
			xs = new XStream(new Xpp3Driver(new XmlFriendlyNameCoder("_-", "_")));
			// Every type is denied first, then nulls, primitives, collection types, String and the
			// three config classes are allowed, so XML naming any other class fails in fromXML.
			xs.addPermission(NoTypePermission.NONE);
			xs.addPermission(NullPermission.NULL);
			xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xs.allowTypeHierarchy(Collection.class);
			xs.allowTypes(new Class[] { String.class, DbDumpConfig.class, DbDumpSchema.class,
					DataPumpSqlConnect.class });
			xs.alias("App_DbDumpConfig", DbDumpConfig.class);
			xs.alias("schema", DbDumpSchema.class);
			xs.alias("sqlConnect", DataPumpSqlConnect.class);
			// Schema elements sit directly under the root element without a wrapping collection
			// element.
			xs.addImplicitCollection(DbDumpConfig.class, "schema");
			xs.useAttributeFor(DbDumpConfig.class, "database");
			xs.useAttributeFor(DbDumpConfig.class, "dumpDir");
			xs.useAttributeFor(DbDumpConfig.class, "fullMode");
			xs.useAttributeFor(DbDumpConfig.class, "overrideInstanceUser");
			xs.useAttributeFor(DbDumpConfig.class, "parallelism");
			xs.useAttributeFor(DataPumpSqlConnect.class, "domainName");
			xs.useAttributeFor(DataPumpSqlConnect.class, "userName");
			xs.useAttributeFor(DbDumpConfig.class, "sqlConnect");
			xs.useAttributeFor(DbDumpSchema.class, "val");
		}
		Object obj = null;
		try {
			obj = xs.fromXML(xml);
		} catch (Exception e) {
			SystemOut.println("DP parse failed with: " + e);
			SystemOut.printStackTrace(e, false);
			throw e;
		}
		// Only a DbDumpConfig root is accepted; any other allowed root type throws here.
		if (!(obj instanceof DbDumpConfig)) {
			SystemOut.println("Expected DbDumpConfig, but got " + obj.getClass().getName());
			throw new Exception("Unexpected DP config object " + obj.getClass().getName());
		}
		dbDumpConfig = (DbDumpConfig) obj;
		database = dbDumpConfig.getDatabase();
		dumpDir = dbDumpConfig.getDumpDir();
		// The values arrive as strings. Parallelism must parse as an int, and each flag is false
		// only for exactly "0", so "1" or "yes" both give true.
		parallelism = Integer.parseInt(dbDumpConfig.getParallelism());
		overrideInstanceUser = !dbDumpConfig.getOverrideInstanceUser().equals("0");
		fullMode = !dbDumpConfig.getFullMode().equals("0");
		sqlConnect = dbDumpConfig.getDataPumpSqlConnect();

		// getSchemas returns an empty list in full mode, so in practice this rejects only a
		// non-full config with no schemas.
		if (fullMode != getSchemas().isEmpty()) {
			String msg = "Dump-subclient config fullMode and schemas list are inconsistent";
			SystemOut.println(msg);
			print();
			throw new Exception(msg);
		}
	}

	/**
	 * createNewFile creates the file only when it does not exist and reports which case happened,
	 * so after this call the file exists and restartFlag tells whether it was already there.
	 */
	public void restoreRestartInfo() throws Exception {
		File rf = new File(restartFile);
		if (rf.createNewFile()) {
			SystemOut.println("Restart info file " + restartFile + " has been newly created");
			restartFlag = false;
		} else {
			SystemOut.println("This is a restart as " + restartFile + " exists");
			restartFlag = true;
		}
	}

	/**
	 * The flag is the presence of the file, not its content.
	 */
	protected boolean isJobFinished() throws Exception {
		File rf = new File(jobFinishedFile);
		return (rf.exists());
	}

	/**
	 * Creates an empty file; an existing one is left as it is.
	 */
	protected void createJobFinishedFile() throws Exception {
		File rf = new File(jobFinishedFile);
		rf.createNewFile();
	}

	protected void removeJobFinishedFile() throws Exception {
		File rf = new File(jobFinishedFile);
		rf.delete();
	}

	/**
	 * Reads the first integer, so content "2 \n" gives 2. A file whose content does not start with
	 * an integer throws.
	 */
	protected int getJobSequenceNumber() throws Exception { // 0 if the file does not exist
		File rf = new File(jobSequencingFile);
		if (!rf.exists())
			return 0;
		try (Scanner scanner = new Scanner(rf)) {
			if (!scanner.hasNextInt())
				throw new Exception("Invalid job sequencing file");
			return scanner.nextInt();
		}
	}

	/**
	 * Replaces the file with the completed sequence, for example "3 \n" after the third job.
	 */
	protected void createJobSequencingFile(int sequence) throws Exception {
		removeJobSequencingFile();
		try (FileWriter fw = new FileWriter(jobSequencingFile)) {
			fw.write(sequence + " \n");
		}
	}

	protected void removeJobSequencingFile() throws Exception {
		File rf = new File(jobSequencingFile);
		rf.delete();
	}

	/**
	 * Returns whether the file existed; the result of the delete is not checked.
	 */
	public boolean removeRestartInfo() throws SecurityException, IOException {
		File rf = new File(restartFile);
		if (rf.exists()) {
			rf.delete();
			return true;
		}
		return false;
	}

	/**
	 * Set only by restoreRestartInfo.
	 */
	protected boolean restartFlag = false;
	/**
	 * Set by the public impdpWithRestarts to the first job this run executes, which creates the
	 * shared directory, link and uploads.
	 */
	protected int firstSequenceOfRun = 1;
	protected String restartFile;
	protected String jobFinishedFile;
	protected String jobSequencingFile;
	protected static final String RESTART_FILE_NAME = "RestartInfo.txt";
	protected static final String JOB_FINISHED_FILE_NAME = "JobFinished.txt";
	protected static final String JOB_SEQUENCING_FILE_NAME = "JobSequencing.txt";
	/**
	 * These fields are filled by parse and read through the getters below.
	 */
	protected String database;
	protected String dumpDir;
	protected boolean overrideInstanceUser = false;
	protected boolean fullMode = false;
	protected int parallelism = 1;
	protected DataPumpSqlConnect sqlConnect;

	public DataPumpSqlConnect getSqlConnect() {
		return sqlConnect;
	}

	public String getDatabase() {
		return database;
	}

	public String getDumpDir() {
		return dumpDir;
	}

	public boolean isOverrideInstanceUser() {
		return overrideInstanceUser;
	}

	public boolean isFullMode() {
		return fullMode;
	}

	public int getParallelism() {
		return parallelism;
	}

	/**
	 * Requires parse to have run, since it reads dbDumpConfig. In full mode it returns an empty
	 * list even when schemas are listed in the XML.
	 */
	public List<String> getSchemas() {
		List<DbDumpSchema> schemas = dbDumpConfig.getSchemas();
		ArrayList<String> strings = new ArrayList<>();

		if (fullMode) {
			return strings;
		}

		for (DbDumpSchema ds : schemas) {
			strings.add(ds.getVal());
		}

		return strings;
	}

	/**
	 * The sample has fullMode "0" and eleven schema elements, so it passes the consistency check
	 * in parse before print echoes the values.
	 */
	public void test() throws Exception {
		String xml = "<App_DbDumpConfig database=\"YLPDB\" dumpDir=\"C:\\tmp1\" fullMode=\"0\" overrideInstanceUser=\"1\" parallelism=\"5\">\r\n"
				+ "<schema val=\"APEX_040200\"/>\r\n" + "<schema val=\"DVF\"/>\r\n<schema val=\"DVSYS\"/>\r\n"
				+ "<schema val=\"GSMADMIN_INTERNAL\"/>\r\n<schema val=\"GSMCATUSER\"/>\r\n" + "<schema val=\"GSMUSER\"/>\r\n"
				+ "<schema val=\"LBACSYS\"/>\r\n" + "<schema val=\"OJVMSYS\"/>\r\n" + "<schema val=\"SYSBACKUP\"/>\r\n"
				+ "<schema val=\"SYSDG\"/>\r\n" + "<schema val=\"SYSKM\"/>\r\n"
				+ "<sqlConnect domainName=\"defg\" userName=\"abc\"/>\r\n" + "</App_DbDumpConfig>";
		parse(xml);
		print();
	}

	/**
	 * Used by parse to echo a rejected config, so it only reads fields and never throws for a
	 * missing SQL connect.
	 */
	public void print() {
		SystemOut.println("DB '" + database + "', dumpDir " + dumpDir + ", parallelism " + parallelism
				+ ", overrideInstanceUser " + overrideInstanceUser + ", fullMode " + fullMode);
		for (String schema : getSchemas()) {
			SystemOut.println("Schema " + schema);
		}
		DataPumpSqlConnect sql = getSqlConnect();
		if (sql == null)
			SystemOut.println("No SQL connect");
		else
			SystemOut.println("SQL connect domain '" + sql.getDomainName() + "', user '" + sql.getUserName() + "'");
	}
}
