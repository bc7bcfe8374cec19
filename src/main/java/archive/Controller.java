package archive;

import FetchSchema.FetchPreviewData;
import FetchSchema.FetchSchemaList;

import telnerex.datamasking.DMTable;
import telnerex.datamasking.DataMaskingConfig;
import telnerex.datapump.DataPumpConfig;
import telnerex.gui.SelectDBFrame;
import telnerex.gui.SelectPathsFrame;
import telnerex.parquet.AvroField;
import telnerex.parquet.AvroSchema;
import telnerex.parquet.DynamicTableNameCallback;
import telnerex.parquet.ParquetFile;
import telnerex.parquet.TableNameCallback;

import dao.DBModelInterface;

import databasemodel.Table;

import edu.uci.ics.jung.algorithms.layout.ISOMLayout;
import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.decorators.ToStringLabeller;

import graphtraversal.CollectSequence;
import graphtraversal.EdgeLabeller;
import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;
import graphtraversal.VertexLabeller;
import graphtraversal.XMLHandler;

import impl.OracleDBImpl;

import io.protostuff.LinkedBuffer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.sql.DataSource;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.avro.generic.GenericRecord;
import org.apache.commons.collections15.Transformer;
import org.apache.commons.collections15.functors.ConstantTransformer;
import org.apache.ddlutils.DatabaseAdditionalInfo;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import utilities.GraphConstants;
import utilities.SimpleSelectParser;
import utilities.SystemOut;
import utilities.Timer;

public class Controller
{
	/**
	 * Size in bytes handed to LinkedBuffer.allocate by buf().
	 */
	static final int BUF_SIZE = 256;

	/**
	 * Each call allocates a new protostuff LinkedBuffer of BUF_SIZE (256) bytes, so callers never
	 * share one buffer.
	 */
	protected static LinkedBuffer buf() {
		return LinkedBuffer.allocate(BUF_SIZE);
	}

	/**
	 * Directory holding the jar, or the class folder, this class was loaded from, set once in
	 * main; loadLibrary resolves native library files against it, and it stays null if main fails
	 * to turn the code source location into a URI or main is not the entry point.
	 */
	private static String jarDir;
	public static String getJarDir() { return jarDir; }
	public static void setJarDir(String jarDir) { Controller.jarDir = jarDir; }

	/**
	 * Process entry point: prepares SystemOut, records jarDir, runs the GUI or the command-line
	 * path, closes tracked connections, then reports the final status to the parent and exits with
	 * code 0.
	 */
	public static void main(String[] args) {
		Controller controller = null;
		try {
			SystemOut.initializeGmtTimezone();
			SystemOut.setAppendMode(true);
			controller = new Controller();

			// When run from a jar, the code source location is the jar file itself, so its parent
			// directory becomes jarDir; a URI syntax error is only logged and jarDir stays null.
			CodeSource codeSource = Controller.class.getProtectionDomain().getCodeSource();
			try {
				File jarFile = new File(codeSource.getLocation().toURI().getPath());
				String jarDir = jarFile.getParentFile().getPath();
				setJarDir(jarDir);
			}
			catch (URISyntaxException e1) {
				SystemOut.println("Ignoring exception while attempting to determine jar location: " + e1);
				SystemOut.printStackTrace(e1, false);
			}

			SystemOut.setController(controller);

			// No arguments starts the Swing GUI; any argument goes to run, which may then read
			// further arguments from a parent process.
			if (args.length == 0) {
				controller.gui();
			}
			else {
				controller.run(args);
			}
		} catch (Throwable x) {
			// Anything escaping run or gui is logged with a stack trace, except an
			// InterruptedException, which is reported as an interrupted job.
			if (x instanceof InterruptedException) {
				SystemOut.println("Job has been interrupted");
			}
			else {
				SystemOut.printStackTrace(x, true);
			}
		} finally {
			// The finally block closes the connections WrappedDataSource tracks, whether the mode
			// succeeded or failed, before the status is sent.
			WrappedDataSource.closeAllOpenConnections(false);
		}

		// The status word comes from SystemOut's flags and is sent before exit(0); an error whose
		// text contains "Broken pipe" means the parent has already closed its socket, so it is
		// only logged.
		if (controller != null) {
			try {
				controller.statusToParent();
				controller.exit(0);
			}
			catch (Exception e) {
				if (e.toString().contains("Broken pipe")) {
					SystemOut.println("Parent has exited");
				}
				else {
					SystemOut.printStackTrace(e, true);
				}
			}
		}
	}

	private final Logger LOGGER = Logger.getLogger(Controller.class.getName());
	private DBModelInterface srcDB = null;
	private DBModelInterface destDB = null;
	private ArrayList<ArrayList<ExtendedTable>>	cycleList = null;
	/**
	 * Shared with the archiver and, through setTimer, the source model; each phase is bracketed by
	 * start(name) and a later stop().
	 */
	public Timer					timer = new Timer();
	public DBModelInterface getSrcDB() { return srcDB; }

	public DBModelInterface getDestDB() { return destDB; }

	/**
	 * Logs each collect sequence in list order with its index, collect table name, source table
	 * and seqNo, recording the order in which archiving or pruning will process them.
	 */
	protected void logCollectSeqList()
	{
		ArrayList<CollectSequence> collectSeqList = graphOper.getCollectSeq();

		SystemOut.println("There are " + collectSeqList.size() + " items in collect seq list");
		for (int i=0; i<collectSeqList.size(); i++) {
			CollectSequence colSeq = collectSeqList.get(i);
			ExtendedTable srcTable = colSeq.getSrcTable();
			SystemOut.println("Collect i=" + i + " named " + colSeq.getClctTblName() + " for src table " + srcTable.getFullName() + " with seqNo " + colSeq.getSeqNo());
		}
	}

	/**
	 * Marks the subclient as archiving in progress and hands the archiver the graph, both DB
	 * models, the archive name manager and the timer. trialOnly is true for predict's trial run
	 * and RUN_CLEANUP, and false for RUN_ARCHIVE.
	 */
	void RunArchive(GraphProcessor graphOper, Archiver archiver, boolean trialOnly) throws Exception
	{
		logCollectSeqList();

		markArchivingInProgress();

		archiver.setController(this);
		archiver.archive(graphOper, srcDB, destDB, archiveManager, timer, trialOnly);

		// With staging, the collect tables of this job are dropped once the archiver returns; this
		// call passes false,true, while cleanup and pruning pass true,false.
		if (!config.isNoStaging())
			srcDB.dropCollectTables(false, true);
	}

	/**
	 * Per-user preferences node for this package; it holds one key per subclient,
	 * APP_<subClientId>, whose value is the millisecond time archiving was marked in progress.
	 */
	private Preferences prefs = Preferences.userNodeForPackage(getClass());

	protected String appIdPrefName() {
		return "APP_" + config.getSubClientId();
	}

	/**
	 * Overwrites any earlier marker with the current time, which restarts the seven-day expiry
	 * that isArchivingInProgress checks.
	 */
	public void markArchivingInProgress()
	{
		String name = appIdPrefName();
		long curtime = System.currentTimeMillis();
		SystemOut.println("Marking archiving in progress as of " + curtime);
		prefs.put(name, ""+curtime);
	}

	/**
	 * Deletes the subclient's marker; RunPrune calls it after committing, and RUN_PRUNE calls it
	 * directly for simplified modes.
	 */
	public void cancelArchivingInProgress()
	{
		SystemOut.println("Canceling archiving in progress");
		String name = appIdPrefName();
		prefs.remove(name);
	}

	/**
	 * A marker counts for seven days. Its age in whole days is the millisecond delta divided by
	 * 86,400,000, truncated: a marker 6 days 23 hours old gives ndays 6 and returns true. At 7
	 * days or more the marker is deleted and false is returned, so archive cleanup is no longer
	 * blocked by it.
	 */
	public boolean isArchivingInProgress()
	{
		String name = appIdPrefName();
		//
		// The preference holds the time archiving was marked in progress, or 0 if it is not marked
		//
		Long lval = Long.valueOf(prefs.get(name, "0"));

		if (lval == 0L)
			return false;

		long curtime = System.currentTimeMillis();

		long delta = curtime - lval;
		long ndays = delta / (24L*3600L*1000L);

		if (ndays >= 7) {
			SystemOut.println("Archiving in progress has expired after 7 days, marked " + lval);
			cancelArchivingInProgress();
			return false;
		}
		SystemOut.println("Archiving is in progress, marked " + lval + "(ndays " + ndays + ")");
		return true;
	}

	/**
	 * Removes archives of jobs older than the retention period and old corrupted archives, then
	 * rebuilds the view of each affected source table. It does nothing while the subclient is
	 * marked in progress, requires nDaysToRetain of zero or more, and hands non-CTAS jobs to
	 * ArchiverBase. Failures for a single job or view are logged and the loop continues.
	 */
	protected void RunArchiveCleanup() throws Exception
	{
		if (isArchivingInProgress()) {
			SystemOut.println("Archive cleanup is not being done because archiving is in progress for this subclient");
			return;
		}

		if (config.getnDaysToRetain() < 0) {
			throw new Exception("nDaysToRetain is required to run an archive cleanup");
		}

		if (!config.isCTASJob()) {
			ArchiverBase.RunArchiveCleanup(this, config);
			return;
		}

		// The destination needs its data source, an initialize call with no schema, and its
		// commcell id before the archive map table can be queried.
		destDB = config.getArchiveDestinationDatabaseImplementor(this);
		setArchiveDestinationDataSource(destDB);
		destDB.initialize(null, null);

		processCommCellGuid(destDB, true);

		// Cutoff time in milliseconds: for nDaysToRetain 30 it is now minus 30 × 86,400,000 =
		// 2,592,000,000 ms. The map rows returned for that cutoff give the job ids to remove and
		// the source tables whose views must be rebuilt.
		long curTime = System.currentTimeMillis();
		long msecPerDay = 24L*60L*60L*1000L;
		long maxTime = curTime - msecPerDay * (long) config.getnDaysToRetain();

		String mapTableFullName = config.getArchiveTableMapFullName();
		List<ArchiveMapRow> rows = destDB.lookupArchiveMapRowsByTime(mapTableFullName, maxTime);

		// TreeSets drop a job id or table name that appears in several rows, and iterate in sorted
		// order.
		Set<Long> jobIds = new TreeSet<Long>();
		Set<String> sourceTables = new TreeSet<String>();

		for (ArchiveMapRow row : rows) {
			jobIds.add(new Long(row.getJobId()));
			sourceTables.add(row.getSourceTableFullName());
		}

		List<ArchiveMapRow> corruptedRows = destDB.lookupArchiveMapRowsByStatus(mapTableFullName, "CORRUPTED");

		long currentTime = System.currentTimeMillis();
		// A CORRUPTED row is cleaned only once its completion time is positive and older than
		// corruptionCleanupDays; for 3 days the threshold is now minus 259,200,000 ms. A zero or
		// recent completion time leaves the row for a later run.
		long timeThreshold = currentTime - config.getCorruptionCleanupDays() * msecPerDay;

		for (ArchiveMapRow row : corruptedRows) {
			SystemOut.println("Corrupted archive table row found for job " + row.getJobId() + " source table " + row.getSourceTableFullName());
			if (row.getCompletionTime() > 0 && row.getCompletionTime() < timeThreshold) {
				SystemOut.println("Corrupted job will be cleaned up");
				jobIds.add(new Long(row.getJobId()));
			}
			else {
				SystemOut.println("Corrupted job is ignored for now");
			}
		}

		// A job's archive and its map rows are removed together; an exception is logged and the
		// loop moves on, so that job's rows are found again on the next run.
		for (Long jobId : jobIds) {
			try {
				SystemOut.println("Job id to cleanup: " + jobId);
				destDB.cleanupArchive(jobId);

				SystemOut.println("Removing archive map rows for job: " + jobId);
				destDB.cleanupArchiveMapRows(mapTableFullName, jobId.longValue());
			}
			catch (Exception ex) {
				SystemOut.println("Ignoring cleanup failure for job " + jobId);
				SystemOut.println("Exception was: " + ex.toString());
			}
		}

		// The current schema version limits which map rows are read back for each source table
		// when its view is rebuilt.
		int sv = destDB.lookupCurrentSchemaVersion();
		setSchemaVersion(sv);

		// For each affected table, the remaining row with the highest job id owns the view, which
		// is dropped and recreated over its archive table and the older remaining rows. Example:
		// remaining jobs 5, 9 and 12 give maxRow 12 with oldRows 5 and 9.
		for (String sourceTable : sourceTables) {
			List<ArchiveMapRow> remainingRows = destDB.lookupArchiveMapRows(mapTableFullName, sourceTable, -1L, sv);
			long maxJobId = -1L;
			ArchiveMapRow maxRow = null;

			for (ArchiveMapRow row : remainingRows) {
				if (row.getJobId() > maxJobId) {
					maxJobId = row.getJobId();
					maxRow = row;
				}
			}

			// No remaining rows means every archive of that table was removed, so there is no view
			// to rebuild.
			if (maxRow == null)
				continue;

			ArrayList<ArchiveMapRow> oldRows = new ArrayList<ArchiveMapRow>();

			for (ArchiveMapRow row : remainingRows) {
				if (row != maxRow)
					oldRows.add(row);
			}

			// A failed drop, such as for a view that does not exist, is ignored so that creating
			// the view is still attempted.
			try {
				destDB.dropView(maxRow.getDestViewName());
			}
			catch (Exception ex) {
				SystemOut.println("Ignoring dropView error for " + maxRow.getDestViewName() + ", exception: " + ex.toString());
			}

			try {
				destDB.createDestView(maxRow.getSourceTableFullName(), maxRow.getDestViewName(), maxRow.getArchiveTableName(), oldRows);
			}
			catch (Exception ex) {
				SystemOut.println("Ignoring createDestView error for " + maxRow.getDestViewName() + ", exception: " + ex.toString());
			}
		}
	}

	/**
	 * Removes dump files older than nDaysToRetain from the dump folder through DataPumpConfig;
	 * both the folder and a non-negative retention are checked before anything is touched.
	 */
	void RunDumpCleanup() throws Exception
	{
		String dumpFolder = config.getDumpFolder();

		if (dumpFolder == null) {
			throw new Exception("dump cleanup requires a dump folder command line argument");
		}

		if (config.getnDaysToRetain() < 0) {
			throw new Exception("nDaysToRetain is required to run dump cleanup");
		}

		DataPumpConfig dpc = new DataPumpConfig(this);
		dpc.cleanup(srcDB, dumpFolder,  config.getnDaysToRetain());
	}

	/**
	 * Removes the dump files of one job from the dump folder; the job id must be positive.
	 */
	void RunDumpPrune() throws Exception
	{
		String dumpFolder = config.getDumpFolder();

		if (dumpFolder == null) {
			throw new Exception("dump prune requires a dump folder command line argument");
		}

		long jobIdToPrune = config.getJobIdToPrune();

		if (jobIdToPrune <= 0) {
			throw new Exception("job id to prune is required to run dump prune");
		}

		DataPumpConfig dpc = new DataPumpConfig(this);
		dpc.prune(srcDB, dumpFolder,  jobIdToPrune);
	}

	/**
	 * An XML folder takes priority over the Parquet settings; with neither one, the arguments are
	 * rejected.
	 */
	void RunRestore() throws Exception
	{
		if (config.getXmlFolder() != null) {
			RunXMLRestore();
		}
		else if (config.getParquetFrom() != null || !config.getParquetRestore().isEmpty()) {
			RunParquetRestore();
		}
		else {
			throw new Exception("Invalid restore arguments");
		}
	}

	/**
	 * Recreates the source model and its data source, then runs the data pump import for dumpJobId
	 * from dumpFolder, with restarts.
	 */
	void RunOracleImport() throws Exception
	{
		long dumpJobId = config.getDumpJobId();

		String dumpFolder = config.getDumpFolder();

		DataPumpConfig dpc = new DataPumpConfig(this);
		srcDB = config.getSourceDatabaseImplementor(this);
		setSourceDataSource(srcDB);
		dpc.impdpWithRestarts(srcDB, dumpJobId, dumpFolder);
	}

	/**
	 * Restores each .xml file in xmlFolder into a table named after the file, for example S.T.xml
	 * into S.T, using the source connection. xmlFrom limits the restore to one file, matched
	 * without regard to case, and xmlTo, which applies only together with xmlFrom, renames the
	 * target. A folder that cannot be listed is an error.
	 */
	void RunXMLRestore() throws Exception
	{
		String xmlFolder = config.getXmlFolder();
		if (xmlFolder == null) {
			throw new Exception("Restore attempted without xmlFolder");
		}

		// The archiver from the config must be an XMLArchiver, because restoreOracleXML is called
		// on that class.
		archiver = config.createArchiver();
		archiver.setController(this);
		if (archiver.getClass() != XMLArchiver.class) {
			throw new Exception("Restore attempted with non-XML config");
		}

		String xmlFrom = config.getXmlFrom();
		String xmlTo = config.getXmlTo();

		XMLArchiver xmlArchiver = (XMLArchiver) archiver;
		Connection conn = srcDB.getConnection();

		File dir = new File(xmlFolder);
		File[] directoryListing = dir.listFiles();

		if (directoryListing != null) {
			for (File child : directoryListing) {
				String path = child.getAbsolutePath();

				if (path.endsWith(".xml")) {
					// Drops the four characters of ".xml" to get the table name.
					String tableLongName = child.getName().substring(0, child.getName().length() - 4);

					if (xmlFrom != null) {
						if (!tableLongName.equalsIgnoreCase(xmlFrom))
							continue;

						if (xmlTo != null)
							tableLongName = xmlTo;
					}
					SystemOut.println("Restoring from " + path + " to " + tableLongName);
					xmlArchiver.restoreOracleXML(conn, tableLongName, path);
				}
			}
		}
		else {
			throw new Exception("XML folder " + xmlFolder + " is actually not a directory");
		}
	}

	/**
	 * Chooses one of three sources. Explicit restore paths are grouped into table folders. A
	 * from-list is resolved under the parquet folder and restored into one target through
	 * parquetTo and parquetTmp. Otherwise the whole parquet folder is scanned. The first and third
	 * routes restore each table folder separately with a DynamicTableNameCallback; the second
	 * restores all listed files with a single TableNameCallback.
	 */
	void RunParquetRestore() throws Exception
	{
		List<String> parquetFromList = config.getParquetFrom();
		List<String> parquetRestoreList = config.getParquetRestore();

		//
		// If a restore user is specified, use that for all created tables
		//
		String userName = config.getRestoreUser() == null ? config.getUserName() : config.getRestoreUser();

		if (!parquetRestoreList.isEmpty()) {
			//
			// Use the explicitly given paths to restore
			//
			TreeMap<String, List<String>> tablePathMap = new TreeMap<String, List<String>>();

			// Each explicit path goes to accumulateParquetFiles, which fills the TreeMap keyed by
			// table folder, so the tables are restored in folder-name order.
			for (String path : parquetRestoreList) {
				ParquetArchiver.accumulateParquetFiles(path, tablePathMap);
			}

			for (Map.Entry<String, List<String>> entry : tablePathMap.entrySet()) {
				SystemOut.println("Table folder: " + entry.getKey());

				for (String parquet : entry.getValue()) {
					SystemOut.println("Parquet file: " + parquet);
				}

				// A new callback is built for each table folder rather than shared, using the
				// restore user when one is given and the login user otherwise.
				DynamicTableNameCallback dtnc = new DynamicTableNameCallback(this, config.getCurrentJobId(), userName);
				RestoreParquetFileList(entry.getValue(), dtnc);
			}

			return;
		}

		String parquetBase = config.getParquetFolder();

		if (parquetBase == null && parquetRestoreList.isEmpty()) {
			throw new Exception("Parquet restore requires a parquet folder, or at least one parquet restore path");
		}

		String parquetTo = config.getParquetTo();
		String parquetTmp = config.getParquetTmp();

		// The from/to route needs a non-empty from-list and parquetTo, and also parquetTmp, which
		// supplies the temporary table names.
		if (parquetFromList != null && parquetTo != null && (!parquetFromList.isEmpty())) {
			if (parquetTmp == null)
				throw new Exception("Parquet restore requires parquetTmp");

			ArrayList<String> parquetFileList = new ArrayList<String>();

			for (String fromFile : parquetFromList) {
				// Each from entry is resolved against parquetBase and the subclient id; a plain
				// file is added as is, and anything else is searched with findParquetFiles.
				String fromPath = ParquetArchiver.transformParquetRestorePath(parquetBase, config.getSubClientId(), fromFile);
				File f = new File(fromPath);

				if (!f.exists())
					SystemOut.println("Ignoring " + fromFile + " which does not exist");

				if (f.isFile()) {
					parquetFileList.add(fromPath);
					continue;
				}

				List<String> result = ParquetArchiver.findParquetFiles(f);

				for (String s : result)
					parquetFileList.add(s);
			}

			TableNameCallback tnc = new TableNameCallback(parquetTo, parquetTmp);
			RestoreParquetFileList(parquetFileList, tnc);
			return;
		}
		//
		// Scan the parquet folder and restore every table found
		//
		Map<String, List<String>> parquetRestoreMap = ParquetArchiver.findParquetFilesToRestore(parquetBase);

		for (Map.Entry<String, List<String>> entry : parquetRestoreMap.entrySet()) {
			SystemOut.println("Table folder: " + entry.getKey());

			for (String parquet : entry.getValue()) {
				SystemOut.println("Parquet file: " + parquet);
			}

			DynamicTableNameCallback dtnc = new DynamicTableNameCallback(this, config.getCurrentJobId(), userName);
			RestoreParquetFileList(entry.getValue(), dtnc);
		}
	}

	public boolean isParquetFileRestored(String parquetFile)
	{
		Set<String> skips = config.getSkips();
		Set<String> restores = config.getRestores();

		if (restores.contains("/**")) {
			SystemOut.println("Restoring " + parquetFile + " (everything)");
			return true;
		}

		File f1 = new File(parquetFile);
		File f2 = f1.getParentFile();

		if (f2 == null) {
			SystemOut.println("There is no first level parent (job id) of " + parquetFile + ", so it is restored");
			return true;
		}

		File f3 = f2.getParentFile();

		if (f3 == null) {
			SystemOut.println("There is no second level parent (year month) of " + parquetFile + ", so it is restored");
			return true;
		}

		File f4 = f3.getParentFile();

		if (f4 == null) {
			SystemOut.println("There is no third level parent (long name) of " + parquetFile + ", so it is restored");
			return true;
		}

		String longName = f4.getName().toUpperCase();

		if (restores.isEmpty()) {
			if (skips.contains(longName)) {
				SystemOut.println("Skipping " + parquetFile);
				return false;
			}

			SystemOut.println("Restoring " + parquetFile + " (not skipped)");
			return true;
		}

		if (restores.contains(longName)) {
			SystemOut.println("Restoring " + parquetFile);
			return true;
		}

		SystemOut.println("Skipping " + parquetFile + " (not restored)");
		return false;
	}

	/**
	 * Restores sorted files one after another into one table. The first restored file loads
	 * straight into the destination; each later file loads into a temporary table, which is merged
	 * in, skipping rows whose primary key already exists, and then dropped. fileNumber counts only
	 * files that pass isParquetFileRestored.
	 */
	public void RestoreParquetFileList(List<String> parquetFileList, TableNameCallback tnc) throws Exception
	{
		String parquetTo, parquetTmp;

		// Sorting places duplicate paths next to each other, so comparing with the previous
		// restored path skips repeats.
		Collections.sort(parquetFileList);

		int fileNumber = 1;
		AvroSchema schema = null;
		ArrayList<AvroField> pkFields = null;
		String prevCreate = null;
		String prevParquetFile = "";

		for (String parquetFrom : parquetFileList) {
			if (parquetFrom.equals(prevParquetFile)) {
				continue;
			}

			if (!isParquetFileRestored(parquetFrom))
				continue;

			ParquetFile pf = new ParquetFile(this);
			Connection conn = srcDB.getConnection();
			// Files after the first load into a temporary table so their rows can be merged rather
			// than inserted directly.
			boolean restoreToTmp = fileNumber > 1;

			boolean exceptionThrown = false;
			try {
				SystemOut.println("Opening parquet file: " + parquetFrom);
				pf.openFile(parquetFrom);

				// The primary key fields are collected once, from the schema of the previously
				// restored file, when the second file is reached; they stay fixed for the rest of
				// the list.
				if (fileNumber > 1 && pkFields == null) {
					pkFields = new ArrayList<AvroField>();

					for (AvroField field : schema.getFields()) {
						if (field.isPrimaryKey())
							pkFields.add(field);
					}
				}

				pf.setController(this);
				pf.startRestore(conn, tnc, restoreToTmp, 0, true, false);
				GenericRecord rec = null;

				// readFile returns null after the last record, and that null is also passed to
				// restoreRecord once before the loop ends.
				do {
					rec = pf.readFile();
					pf.restoreRecord(rec);
				}
				while (rec != null);

				schema = pf.getAvroSchema();
			}
			catch (Throwable t) {
				// exceptionThrown tells endRestore that the load failed; the original error is
				// rethrown, while errors from endRestore and close are only logged so they do not
				// replace it.
				exceptionThrown = true;
				throw t;
			}
			finally {
				try {
					pf.endRestore(exceptionThrown);
				}
				catch (Throwable t) {
					SystemOut.println("Ignoring error during endRestore for " + parquetFrom);
					SystemOut.printStackTrace(t, false);
				}

				try {
					pf.close();
				}
				catch (Throwable t) {
					SystemOut.println("Ignoring error during close for " + parquetFrom);
					SystemOut.printStackTrace(t, false);
				}
			}

			// The cached CREATE TABLE text without the table name fingerprints the schema; a
			// difference from the previous file's text is treated as a schema change and reported
			// to the parent as a warning.
			String currentCreateSansName = schema == null ? null : schema.getCachedCreateTableStatement(true);
			boolean schemaChanged = false;

			if (currentCreateSansName != null && prevCreate != null && !currentCreateSansName.equals(prevCreate)) {
				SystemOut.println("The schema is different between parquet file " + prevParquetFile + " and " + parquetFrom);
				SystemOut.println("Former create (without CREATE TABLE name):\n" + prevCreate);
				SystemOut.println("Latter create (without CREATE TABLE name):\n" + currentCreateSansName);

				schemaChanged = true;

				String longNameAtArchivingTime = schema.getNamespace() + "." + schema.getName();
				String fcn = "Schema change detected for table";
				String msg = "originally named " + longNameAtArchivingTime;
				warningToParent(fcn, msg);
			}

			// The callback is asked for the destination name before and after forgetName. Only a
			// schema change may change that name; when it changes, the new destination is created
			// from the current schema before the merge.
			if (restoreToTmp) {
				String prevParquetTo = tnc.getLongName(schema, false);

				if (schemaChanged) {
					tnc.forgetName();
				}

				parquetTo = tnc.getLongName(schema, false);

				if (!prevParquetTo.equals(parquetTo)) {
					SystemOut.println("Switching from destination table " + prevParquetTo + " to " + parquetTo);

					if (!schemaChanged) {
						throw new Exception("Internal error: unexpected destination table name change");
					}

					String createStmt = schema.createTableStatement(parquetTo);
					SystemOut.println("Create table statement:\n" + createStmt);

					Statement stmt = conn.createStatement();
					stmt.execute(createStmt);
					stmt.close();
				}

				//
				// Merge the temporary table into the destination, skipping rows whose primary key already exists
				//
				parquetTmp = tnc.getLongName(schema, true);
				// With destination D, temporary table X and key ID, the statement becomes INSERT
				// INTO D SELECT * FROM X CV_TMP WHERE NOT EXISTS(SELECT 1 FROM D CV_DEST WHERE
				// CV_DEST.ID=CV_TMP.ID). Further keys are joined with AND, and with no keys every
				// row is copied.
				String sql = "INSERT INTO " + parquetTo + " SELECT * FROM " + parquetTmp;

				if (!pkFields.isEmpty())
					sql += " CV_TMP WHERE NOT EXISTS(SELECT 1 FROM " + parquetTo + " CV_DEST WHERE";

				int fieldNumber = 1;

				for (AvroField pkField : pkFields) {
					if (fieldNumber++ > 1)
						sql += " AND ";

					sql += " CV_DEST." + pkField.getEffectiveName() + "=CV_TMP." + pkField.getEffectiveName();
				}

				if (!pkFields.isEmpty())
					sql += ")";

				SystemOut.println("Insert statement to merge rows: " + sql);

				Statement stmt = conn.createStatement();
				int rows = stmt.executeUpdate(sql);
				SystemOut.println("" + rows + " rows were merged");

				sql = "DROP TABLE " + parquetTmp;
				SystemOut.println("Drop table statement for temporary table: " + sql);

				stmt.executeUpdate(sql);

				stmt.close();
			}

			// Only restored files reach this point, so prevCreate and prevParquetFile always
			// describe the last file actually restored.
			fileNumber++;
			prevCreate = currentCreateSansName;
			prevParquetFile = parquetFrom;
		}
	}

	/**
	 * Set by the cleanup thread just before forceQuit; run then keeps the main thread waiting
	 * instead of returning to main.
	 */
	private boolean forcedInterruption = false;
	public boolean isForcedInterruption() { return forcedInterruption; }
	public void setForcedInterruption(boolean forcedInterruption) { this.forcedInterruption = forcedInterruption; }

	/**
	 * Shared state filled by run or predict as the chosen mode needs it: config first, then the
	 * graph processor, collect manager, archive name manager and archiver; modes that do not use a
	 * field leave it null.
	 */
	private Config config;
	private GraphProcessor graphOper;
	private CollectManagerBase collectManager;
	private ArchiveNameManagerBase archiveManager;
	private Archiver archiver;

	public Config getConfig() { return config; }
	public void setConfig(Config conf) { this.config = conf; }

	/**
	 * Job id used by predict; while it is negative, predict generates one from the clock.
	 */
	private long predictorJobId = -1;
	public long getPredictorJobId() { return predictorJobId; }
	public void setPredictorJobId(long predictorJobId) { this.predictorJobId = predictorJobId; }

	/**
	 * GUID that predict puts into the config, where processCommCellGuid uses it to find or
	 * allocate a commcell id.
	 */
	private String predictorGuid = "DBArchivePredictor";
	private Thread cleanupThreadObj;

	public String getPredictorGuid() { return predictorGuid; }
	public void setPredictorGuid(String predictorGuid) { this.predictorGuid = predictorGuid; }

	public void setCycleLimit(int cycleLimit) { config.setCycleLimit(cycleLimit); }

	public void setCleanupOnPredictionFailure(boolean cleanupOnPredictionFailure) {
		config.setCleanupOnPredictionFailure(cleanupOnPredictionFailure);
	}

	/**
	 * Seconds since the Unix epoch minus 1,000,000,000. Example: 1,700,000,000,000 ms gives
	 * 1,700,000,000 s and job id 700,000,000. Two calls within the same second return the same id.
	 */
	public static long autoGenerateJobId()
	{
		long millis = System.currentTimeMillis();
		long seconds = millis / 1000;
		long jobId = seconds - 1000000000L;
		return jobId;
	}

	/**
	 * Runs a prediction or a trial archive without a command line. It fills a fresh Config from
	 * the arguments, opens the source, builds the graph from the arConfig string, then either
	 * predicts row counts or archives with trialOnly set. Any exception is held until the optional
	 * cleanup has run, then rethrown.
	 */
	public List<ExtendedTable> predict(String dbType, String arConfig, String host, String dbName, String port,
									   String user, String password, String drivingLongName,
									   String queryWhereClause, boolean predictFlag, boolean cleanupFlag, int cycleLimit) throws Exception
	{
		Exception ex1 = null;

		try {
			initialHacks();

			config = new Config();
			if (predictorJobId < 0)
				predictorJobId = autoGenerateJobId();
			config.setPrediction(true);
			config.setCommCellGuid(predictorGuid);
			config.setCurrentJobId(predictorJobId);

			config.setDbType(dbType);
			config.setArConfigString(arConfig);
			config.setHostName(host);
			config.setDbName(dbName);
			config.setSourcePort(port);
			config.setUserName(user);
			config.setPassword(password);

			// names[0] becomes the schema and names[1] the driving table.
			String[] names = Table.splitLongName(drivingLongName);
			config.setSchema(names[0]);
			config.setDrivingTableName(names[1]);
			config.setWhereClause(queryWhereClause);

			setCycleLimit(cycleLimit);
			setCleanupOnPredictionFailure(cleanupFlag);

			srcDB = config.getSourceDatabaseImplementor(this);
			setSourceDataSource(srcDB);
			ExtendedTable drivingTable = new ExtendedTable(config.getSchema(), config.getDrivingTableName());
			drivingTable.setDrivingFlag(1);

			graphOper = new GraphProcessor(this);
			graphOper.setDrivingTable(drivingTable);

			srcDB.initialize(config.getSchema(), graphOper);
			srcDB.storeTableList();
			collectManager = config.createCollectManager(graphOper, srcDB);

			DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph = null;
			// With no config file set in this fresh Config, the graph is read from the arConfig
			// string set above.
			cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);
			if (predictFlag) {
				RunPrediction(drivingTable, graphOper, cleanGraph);
			}
			else {
				//
				// Trial archive run
				//
				preCreateCollectTables(cleanGraph);
				archiver = config.createArchiver();
	
				// The trial run needs the source commcell id and this job's collect map before the
				// archiver runs.
				processCommCellGuid(srcDB, false);
				srcDB.readCollectMapForArchiveJob(config.getCurrentJobId(), true);
	
				RunArchive(graphOper, archiver, true);
			}
		}
		catch (Exception ex) {
			SystemOut.printStackTrace(ex, false);
			ex1 = ex;
		}

		if (cleanupFlag)
			cleanup(true);

		if (ex1 != null)
			throw ex1;

		//
		// Only in prediction mode do we return tables, because they contain the predicted counts
		//
		return predictFlag ? tables : null;
	}

	//
	// Do the initial hacks needed to satisfy various underlying packages like JAXP
	//
	private void initialHacks() throws ParserConfigurationException, SAXException
	{
		// Names the Xalan XSLTC transformer and the Xerces document builder as the JAXP factory
		// implementations for the whole JVM, so later factory lookups use them.
		Properties props = System.getProperties();
		props.put("javax.xml.transform.TransformerFactory", "org.apache.xalan.xsltc.trax.TransformerFactoryImpl");
		props.put("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		System.setProperties(props); 
	}

	/**
	 * Sets the JAXP SAX parser factory property to Xerces; readModelsFromDatabase calls it before
	 * DdlUtils reads the schema.
	 */
	public void selectXercesParser() throws ParserConfigurationException, SAXException
	{
		System.setProperty("javax.xml.parsers.SAXParserFactory", "org.apache.xerces.jaxp.SAXParserFactoryImpl");
	}

	/**
	 * Returns true only when each collect table in the source collect map has a restart-map row
	 * whose status is not CREATED, as after an earlier attempt of this job marked them POPULATED.
	 * A collect missing from the restart map, or still CREATED, means the collect tables must be
	 * built. An empty collect map returns true.
	 */
	protected boolean skipCreatingCollectTables()
	{
		for (String collectTable : srcDB.getCollectMap().values()) {

			CollectMapRow row = restartMap.get(collectTable);
			if (row == null) {
				SystemOut.println("Collect " + collectTable + " is not in the restart map");
				return false;
			}
			else if (row.getStatus().equals("CREATED")) {
				SystemOut.println("Collect " + collectTable + " is in the restart map as " + "CREATED");
				return false;
			}
		}

		SystemOut.println("Skipping generation of collect tables as they are already populated");
		return true;
	}

	/**
	 * Sets each restart-map row to POPULATED, in memory and in the collect map table, once the
	 * collect tables are filled; skipCreatingCollectTables reads these statuses on a restart.
	 */
	protected void markCollectsAsPopulated() throws Exception
	{
		String mapTableFullName = config.getCollectTableMapFullName();

		for (CollectMapRow row : restartMap.values()) {
			row.setStatus("POPULATED");
			SystemOut.println("Changing " + row.getCollectTableName() + " status to " + "POPULATED");
			srcDB.modifyCollectRow(mapTableFullName, row);
		}
	}

	/**
	 * Ends the process from the cleanup thread when the main thread has not reacted to QUIT or
	 * CLEANUP in time. In order, it marks the archiver's destination CORRUPTED, closes tracked
	 * statements and connections, asks the wrapped data sources to kill their sessions on source
	 * and destination, then exits with code 100. A deferred cleanup is not performed on this path.
	 */
	private void forceQuit()
	{
		if (cleanupDeferred) {
			SystemOut.println("During a forced exit, cleanup directive is ignored");
		}
		else {
			SystemOut.println("Exit is forced");
		}

		if (archiver != null)
		{
			try
			{
				archiver.changeDestinationStatus("CORRUPTED");
			}
			catch (Exception e)
			{
				SystemOut.println("Change destination status threw: " + e.toString());
			}
		}

		SystemOut.println("Closing all open statements and connections");
		WrappedDataSource.closeAllOpenConnections(true);

		if (srcDB == null) {
			SystemOut.println("There is no source DB");
		}
		else {
			DataSource ds = srcDB.getDataSource();
			if (ds instanceof WrappedDataSource) {
				SystemOut.println("Attempting to kill sessions on source DB");
				WrappedDataSource w = (WrappedDataSource) ds;
				w.killSessions(null);
			}
			else {
				SystemOut.println("There is no source DB DS wrapper");
			}
		}

		if (destDB == null) {
			SystemOut.println("There is no dest DB");
		}
		else {
			DataSource ds = destDB.getDataSource();
			if (ds instanceof WrappedDataSource) {
				SystemOut.println("Attempting to kill sessions on destination DB");
				WrappedDataSource w = (WrappedDataSource) ds;
				w.killSessions(null);
			}
			else {
				SystemOut.println("There is no dest DB DS wrapper");
			}
		}

		SystemOut.println("Exit 100");
		exit(100);
	}

	/**
	 * Both exits in this class, the normal 0 from main and the forced 100, go through here.
	 */
	public void exit(int code)
	{
		System.exit(code);
	}

	/**
	 * Time at which the cleanup thread saw QUIT or CLEANUP, or -1 before that. Once it is
	 * positive, the main thread stops at its next pollParent and the cleanup thread starts timing
	 * the quit wait.
	 */
	private long interruptionTime = -1;

	/**
	 * Runs while a parent is connected. Every parentCheckSeconds it takes the semaphore and polls
	 * the parent, unless a request is already pending, in which case it only checks the wait.
	 * quitWaitMsec is quitWaitSeconds less half a second: 30 s gives 29,500 ms, after which it
	 * forces the exit. An interrupt, which run sends when the mode ends, or a failed poll stops
	 * the thread.
	 */
	private void cleanupThread()
	{
		int parentCheckMsec = config.getParentCheckSeconds() * 1000;
		int quitWaitMsec = config.getQuitWaitSeconds() * 1000 - 500;

		while(true) {
			try {
				Thread.sleep(parentCheckMsec);
			} catch (InterruptedException e) {
				SystemOut.println("Cleanup thread interrupted");
				return;
			}

			try {
				cleanupSema.acquire();

				// While a request is pending the thread stops polling, leaving the socket to the
				// main thread's pollParent, which acts on the request.
				if (interruptionTime > 0) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - interruptionTime > quitWaitMsec) {
						setForcedInterruption(true);
						forceQuit();
						return;
					}
					continue;
				}

				try {
					// cleanupThread true makes pollParent skip the semaphore, which this loop
					// already holds, and defer a CLEANUP to the main thread.
					pollParent(false, true);
				}
				catch (Exception e) {
					SystemOut.println("Poll parent in cleanup thread threw: " + e.toString());
					return;
				}
			}
			catch (InterruptedException e) {
				SystemOut.println("Cleanup thread interrupted, probably in semaphore acquire");
				return;
			}
			finally {
				cleanupSema.release();
			}
		}
	}

	/**
	 * Schema version at the archive destination; it starts at 1, is read from the destination
	 * before archiving or cleanup, and handleSchemaChange raises it by one.
	 */
	private int schemaVersion = 1;

	public int getSchemaVersion() { return schemaVersion; }
	public void setSchemaVersion(int schemaVersion) { this.schemaVersion = schemaVersion; }

	/**
	 * Reads a DdlUtils model for each schema through a platform created from the source data
	 * source, then merges the later models into the first one. A "." schema reads all schemas. A
	 * given connection is used for the reads, and an empty schema list returns null.
	 */
	public Database readModelsFromDatabase(List<String> schemas, String dbName, Connection connection,
										   boolean includeIndices) throws Exception
	{
		if (sourceDataSource == null)
			throw new Exception("The source data source has not been set");

		selectXercesParser();

		Platform platform = PlatformFactory.createNewPlatformInstance(sourceDataSource);

		Database db = null;

		for (String schema : schemas) {
			SystemOut.println("Obtaining model for database " + dbName + " and schema " + schema);

			//
			// In DDLutils a null schema means all schemas
			//
			String schemaArg = isAllSchemas(schema) ? null : schema;

			Database db1 = connection == null ?
					platform.readModelFromDatabase(dbName, dbName, schemaArg, null, includeIndices) :
					platform.readModelFromDatabase(connection, dbName, dbName, schemaArg, null, includeIndices);

			SystemOut.println("There are " + db1.getTableCount() + " tables for schema " + schema);

			if (db == null)
				db = db1;
			else
				db.mergeWith(db1);
		}

		return db;
	}

	/**
	 * Only the exact string "." stands for all schemas.
	 */
	protected boolean isAllSchemas(String schema)
	{
		return schema.equals(".");
	}

	protected boolean isAllSchemas(List<String> schemas)
	{
		for (String schema : schemas) {
			if (isAllSchemas(schema))
				return true;
		}

		return false;
	}

	/**
	 * Builds a new model with the same name and version that holds only the tables whose schema is
	 * not in systemSchemas.
	 */
	public Database filterSchemas(Database db, List<String> systemSchemas)
	{
		Database dbret = new Database();

		dbret.setName(db.getName());
		dbret.setVersion(db.getVersion());

		Set<String> schemasSet = new TreeSet<String>(systemSchemas);

		org.apache.ddlutils.model.Table[] tables = db.getTables();
		int numTables = 0;

		for (org.apache.ddlutils.model.Table t : tables) {
			String schema = t.getSchema();

			if (!schemasSet.contains(schema)) {
				dbret.addTable(t);
				numTables++;
			}
		}

		SystemOut.println("There are " + numTables + " tables after filtering out " + systemSchemas.size() + " system schemas");

		return dbret;
	}

	/**
	 * Writes the source schema as XML to dmSchemaFile. The model is read for the configured
	 * schema, with indices if includeIndices is set, and system schemas are removed only when the
	 * schema is ".". DatabaseAdditionalInfo then processes the model and produces the XML, which
	 * is written in UTF-8. Without a database name the TNS name is used.
	 */
	public void dmSchemaFile() throws Exception
	{
		ArrayList<String> schemas = new ArrayList<String>();

		String dbName = config.getDbName();
		if (dbName == null)		//dbType == ORACLE
			dbName = config.getTnsName();

		schemas.add(config.getSchema());
		Database db = readModelsFromDatabase(schemas, dbName, null, config.isBooleanArg("includeIndices"));

		List<String> systemSchemas = srcDB.getSystemSchemasToExclude();
		Database dbFiltered = db;

		if (isAllSchemas(schemas)) {
			dbFiltered = filterSchemas(db, systemSchemas);
		}

		DatabaseAdditionalInfo dbadd = new DatabaseAdditionalInfo(this);
		dbadd.processDatabase(dbFiltered);

		String xml = DatabaseAdditionalInfo.createXML(dbFiltered, true);
		// The writer is flushed inside the try so its buffered characters reach the stream before
		// finally closes the stream.
		OutputStream os = new FileOutputStream(config.getDmSchemaFile());
		try {
		OutputStreamWriter writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);

        writer.write(xml);
        writer.flush();
        
		}
		finally {
		os.close();
		}
	}

	/**
	 * Logs each table of a DdlUtils model with its columns and foreign keys, including each key's
	 * local and foreign column pair.
	 */
	private void printDb(Database ddldb)
	{
		SystemOut.println("DdlUtils DB: " + ddldb.getName());

		for (org.apache.ddlutils.model.Table tbl : ddldb.getTables()) {
			SystemOut.println("Table: " + tbl.getLongName());

			for (Column col : tbl.getColumns()) {
				SystemOut.println("Column: " + col.getName() + ", type: " + col.getType() + ", size: " + col.getSize());
			}

			for (ForeignKey fk : tbl.getForeignKeys()) {
				SystemOut.println("FK: " + fk.getName() + ", local: " + fk.getLongLocalTableName() + ", foreign: " + fk.getLongForeignTableName());

				for (Reference ref : fk.getReferences()) {
					SystemOut.println("Ref: foreign: " + ref.getForeignColumnName() + ", loc: " + ref.getLocalColumnName());
				}
			}
		}
	}

	/**
	 * Fair one-permit semaphore: the main thread takes it inside pollParent and the cleanup thread
	 * takes it around its own poll or quit check, so the two threads do not poll the parent at the
	 * same time.
	 */
	private Semaphore cleanupSema = new Semaphore(1, true);
	/**
	 * The driving table as named by the config and built in run; drivingTableInGraph holds the
	 * graph's own vertex for it.
	 */
	private ExtendedTable drivingTable = null;
	public ExtendedTable getDrivingTable() { return drivingTable; }

	/**
	 * Archives from the XML config graph. The order matters: build the graph, load the restart
	 * map, and create the collect map and queries. For CTAS jobs the destination is then set up
	 * and the XML schema is compared with the live one. Finally the collect tables are created and
	 * populated, unless a restart finds them already populated.
	 */
	private void RunArchiveMode() throws Exception
	{
		cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);
		Map<String, ArrayList<Node>> unrecognizedChildren = graphReader.getUnrecognizedChildren();

		initializeRestartMap();

		preCreateCollectTables(cleanGraph);

		if (config.isCTASJob()) {
			destDB = config.getArchiveDestinationDatabaseImplementor(this);
			setArchiveDestinationDataSource(destDB);
			destDB.initialize(config.getDestSchema(), graphOper);

			processCommCellGuid(destDB, true);

			archiveManager = config.createArchiveNameManager(graphOper, destDB, formCollectMap);
			int schemaVersion = destDB.lookupCurrentSchemaVersion();
			setSchemaVersion(schemaVersion);

			// The live-schema comparison is skipped with several driving tables, with
			// noSchemaCheck, or when the graph has a virtual foreign key.
			if (isMultipleDrivingTables()) {
				SystemOut.println("Disabling check for changed schema due to multiple driving tables");
			}
			else if (!config.isNoSchemaCheck()) {
				if (graphOper.isVfk()) {
					SystemOut.println("Disabling check for changed schema due to at least one virtual foreign key");
				}
				else {
					SystemOut.println("Loading schema from the live DB to check if it has changed.  Current schema version is " + schemaVersion + ".");
					// constructGraphFromDB overwrites drivingTableInGraph and tablesMap with the
					// live database graph, so the XML's driving vertex is saved and put back;
					// tablesMap keeps the live tables unless a schema change rebuilds it from the
					// new XML.
					ExtendedTable saveDrivingTableInGraph = drivingTableInGraph;

					otherGraph = constructGraphFromDB(graphOper, drivingTable, false);

					drivingTableInGraph = saveDrivingTableInGraph;	// Restore to the driving table in the XML and not in the newly exported DB

					boolean sameSchema = compareGraphs(cleanGraph, otherGraph);

					if (!sameSchema) {
						//
						// A schema change is an error if the collect tables of this job are already populated
						//
						if (skipCreatingCollectTables()) {
							throw new Exception("Schema changed during archiving job");
						}
	
						//
						// If the schema has changed, regenerate the XML and collect map and archive name manager
						// based on the new schema
						//
						List<Node> clonedNodes = unrecognizedChildren.get(drivingTable.getFullName());
						// clonedNodes are the driving table's XML children that the reader did not
						// recognize; they are written back into the regenerated config.
						handleSchemaChange(clonedNodes);
						preCreateCollectTables(cleanGraph);
						archiveManager = config.createArchiveNameManager(graphOper, destDB, formCollectMap);
					}
				}
			}
		}

		// On a restart with populated collects, only this job's collect map is read back;
		// otherwise the collects are built by traversal and marked POPULATED, so a later restart
		// can skip them.
		if (skipCreatingCollectTables()) {
			srcDB.readCollectMapForArchiveJob(config.getCurrentJobId(), true);
		}
		else {
			createCollectTables(drivingTable, graphOper, cleanGraph, true, false, false, false, null, false);
			markCollectsAsPopulated();
		}

		archiver = config.createArchiver();

		RunArchive(graphOper, archiver, false);
	}

	/**
	 * Lists the base tables of a schema through JDBC metadata with the name pattern "%" and type
	 * TABLE, returning each as schema.name: HR gives HR.A and HR.B. The result set is closed in
	 * finally.
	 */
	public ArrayList<String> findAllTables(String schema) throws Exception
	{
		Connection conn = srcDB.getConnection();
		DatabaseMetaData metaData = conn.getMetaData();
		String[] tableTypes = { "TABLE" };
		ResultSet allTables = metaData.getTables(null, schema, "%", tableTypes); 
		ArrayList<String> ret = new ArrayList<String>();

		try {
		while (allTables.next()) {
			String tableN = allTables.getString("TABLE_NAME");
			ret.add(schema + "." + tableN);
		}
		}
		finally {
			allTables.close();
		}

		return ret;
	}

	/**
	 * Turns driving tables into parallel lists of archive names and SELECT statements stored in
	 * the config. Tables come from the config list, each with no query, or otherwise from the XML
	 * config, which must give exactly one query per table. An entry without a dot is a schema and
	 * expands to its tables with no query: HR becomes HR.A and HR.B, each selected in full.
	 */
	private void PrepareForSimplifiedArchiving() throws Exception
	{
		ArrayList<String> drivingTables = config.getDrivingTables();
		ArrayList<String> expandedTables = new ArrayList<String>();
		ArrayList<String> expandedQueries = new ArrayList<String>();

		if (drivingTables == null || drivingTables.size() == 0) {
			cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);
	
			drivingTables = graphReader.getDrivingTables();
			ArrayList<String> queries = graphReader.getQueries();
	
			if (drivingTables == null || drivingTables.size() < 1)
				throw new Exception("There are no driving tables");
			if (drivingTables.size() != queries.size())
				throw new Exception("There must be one query for each driving table");

			for (int num=0; num<drivingTables.size(); num++) {
				String drivingTable = drivingTables.get(num);
				String query = queries.get(num);

				if (drivingTable.contains(".")) {
					expandedTables.add(drivingTable);
					expandedQueries.add(query);
				}
				else {
					ArrayList<String> fullNames = findAllTables(drivingTable);

					for (String fullName : fullNames) {
						expandedTables.add(fullName);
						expandedQueries.add("");
					}
				}
			}
		}
		else {
			for (int num=0; num<drivingTables.size(); num++) {
				String drivingTable = drivingTables.get(num);

				if (drivingTable.contains(".")) {
					expandedTables.add(drivingTable);
					expandedQueries.add("");
				}
				else {
					ArrayList<String> fullNames = findAllTables(drivingTable);

					for (String fullName : fullNames) {
						expandedTables.add(fullName);
						expandedQueries.add("");
					}
				}
			}
		}

		ArrayList<String> archiveFullNames = new ArrayList<String>();
		ArrayList<String> selects = new ArrayList<String>();

		for (int num=0; num<expandedTables.size(); num++) {
			String drivingTable = expandedTables.get(num);
			String query = expandedQueries.get(num);

			// Every table is added to archiveFullNames, so the names stay aligned with the selects. The select is
			// built from the query's form. For example, table S.T with query "a>1" gives SELECT *
			// FROM S.T WHERE a>1, and "WHERE a>1" is appended as is.
			archiveFullNames.add(drivingTable);
			if (query != null && !query.isEmpty()) {
				String upperQuery = query.toUpperCase();

				if (upperQuery.startsWith("SELECT ")) {
					selects.add(query);	
				}
				else if (upperQuery.equals("WHERE ")) {
					selects.add("SELECT * FROM " + drivingTable);
				}
				else if (upperQuery.startsWith("WHERE ")) {
					selects.add("SELECT * FROM " + drivingTable + " " + query);
				}
				else {
					selects.add("SELECT * FROM " + drivingTable + " WHERE " + query);
				}
			}
			else {
				selects.add("SELECT * FROM " + drivingTable);
			}
		}

		config.setArchiveFullNames(archiveFullNames);
		config.setSqlSelects(selects);
	}

	/**
	 * Reads the export config file, parses it into a DataPumpConfig, logs it, and runs the export
	 * for the current job with restarts.
	 */
	private void RunOracleExport() throws Exception
	{
		SystemOut.println("Processing export config in " + config.getArConfigFile());

		String xml = DataMaskingConfig.readFile(config.getArConfigFile());

		DataPumpConfig dpconfig = new DataPumpConfig(this);
		dpconfig.parse(xml);

		dpconfig.print();

		dpconfig.expdpWithRestarts(srcDB, config.getCurrentJobId());
	}

	/**
	 * Archives or masks the rows of each configured SQL select in order, one archiver call per
	 * select. With data masking, constraints are altered and primary keys added first, unless
	 * schema files from an earlier attempt exist; the constraints are altered back at the end.
	 * Progress and row counts go to the parent for each table, followed by the archived counts for
	 * browsing.
	 */
	private void RunSimplifiedArchiving() throws Exception
	{
		markArchivingInProgress();

		DataMaskingConfig dmc = config.getDataMaskingConfig();
		boolean oracleFlag = config.isOracle();

		if (dmc != null) {
			dmc.initialize(this);

			// Existing schema files mean an earlier attempt already changed constraints and keys,
			// so those steps are skipped.
			boolean restartFlag = dmc.dbSchemaFilesExist();

			dmc.processForeignKeys(this);
			List<DMTable> addedTables = dmc.getAddedTables();

			for (DMTable table : addedTables) {
				config.addDataMaskingTable(table);
			}

			if (restartFlag) {
				SystemOut.println("Skipping alterConstraints and addPrimaryKeys after a restart");
			}
			else {
				dmc.alterConstraints(srcDB, false, this);
				dmc.addPrimaryKeys(srcDB, this);
			}
		}

		int count = 0;
		ArrayList<SimpleSelectParser> parsers = new ArrayList<SimpleSelectParser>();
		ArrayList<String> archiveFullNames = config.getArchiveFullNames();
		ArrayList<String> localFullNames = new ArrayList<String>();
		ArrayList<String> sqlSelects = config.getSqlSelects();
		ArrayList<DMTable> dataMaskingTables = config.getDataMaskingTablesList();

		for (String sql : sqlSelects) {
			SimpleSelectParser ssp = new SimpleSelectParser();
			ssp.parse(sql);

			String singleTable = ssp.getSingleTable();

			// Update-in-place needs a single-table SELECT * and drops any archive names.
			if (config.isUpdate()) {
				if (singleTable == null) {
					throw new Exception("SQL select for update-in-place must select from a single table: " + sql);
				}

				if (!archiveFullNames.isEmpty()) {
					SystemOut.println("Ignoring archive full names for update-in-place");
					archiveFullNames.clear();
				}

				if (!ssp.getColumns().equals("*")) {
					throw new Exception("SQL select for update-in-place must select * for columns: " + sql);
				}
			}

			parsers.add(ssp);

			// A select of one table with no archive names uses that table as its name. Otherwise
			// the name at the same position in archiveFullNames is used, and fewer names than
			// selects is rejected.
			if (singleTable != null && archiveFullNames.isEmpty()) {
				String[] names = Table.splitLongName(singleTable);			// For checking only
				localFullNames.add(singleTable);
			}
			else {
				//
				// Advanced Archiving
				//
				if (archiveFullNames.size() < sqlSelects.size())
					throw new Exception("Number of sqlSelects and number of archiveFullNames must match (" + archiveFullNames.size()+ " != " + sqlSelects.size()+ ")");

				String fullName = archiveFullNames.get(count);
				String[] names = Table.splitLongName(fullName);			// For checking only
				localFullNames.add(fullName);
			}

			count++;
		}

		count = 0;
		// One metadata object from the source connection fills in the column details of each
		// table.
		DatabaseMetaData metaData = srcDB.getConnection().getMetaData();

		archiver = config.createArchiver();
		archiver.setController(this);
	
		for (SimpleSelectParser ssp : parsers) {
			String fullName = localFullNames.get(count);

			ExtendedTable table = null;
			// A select over several tables leaves table null, so no metadata is loaded and the
			// archive name stays fullName.
			if (ssp.getSingleTable() != null) {
				String[] names = Table.splitLongName(ssp.getSingleTable());
				String schema = config.transformName(names[0], srcDB);
				String shortName = config.transformName(names[1], srcDB);
				table = new ExtendedTable(schema, shortName);
			}

			String sqlSelect = sqlSelects.get(count);

			boolean useRowID = false;
			String modifiedFullName = fullName;
			DMTable dmTable = null;

			if (config.isUpdate()) {
				String[] names = Table.splitLongName(fullName);
				boolean backslashUser = false;

				if (names[0].contains("\\")) {		// User name contains a backslash
					modifiedFullName = "\"" + names[0] + "\"." + names[1];
					backslashUser = true;
				}

				useRowID = oracleFlag;

				if (useRowID) {
					String sql = "select ROWID, a.* from " + modifiedFullName + " a";
					SystemOut.println("Substituting SQL with ROWID: " + sql);
					ssp = new SimpleSelectParser();
					ssp.parse(sql);
					sqlSelect = sql;
				}
				else if (backslashUser) {
					String sql = "select * from " + modifiedFullName;
					SystemOut.println("Table has backslash in user name.  Substituting SQL: " + sql);
					ssp = new SimpleSelectParser();
					ssp.parse(sql);
					sqlSelect = sql;
				}

				dmTable = dataMaskingTables.get(count);
				String dbName = dmTable.getDatabase(config, false);
				srcDB.setDatabase(dbName);
				table.setDatabase(dmTable.getDatabase());
			}

			String archivedName = fullName;
			if (table != null) {
				table.populateFromMetaData(metaData);
				archivedName = table.getFullName();
			}

			archivingStartedToParent(archivedName);

			// A result of -1 means the table's archiving was already completed, which is reported
			// instead of a count.
			long numRows = archiver.simplifiedArchive(table, sqlSelect, localFullNames.get(count), modifiedFullName, srcDB, destDB, useRowID, dmTable);

			if (numRows == -1) {
				archivingAlreadyDoneToParent(archivedName);
			}
			else {
				archivingDoneToParent(archivedName, numRows);
			}

			count++;
		}

		//
		// Send collect map counts to parent for Browse
		//
		sendBrowseInfoToParent(archiver.getRowsArchivedMap());

		// The constraints altered before archiving are altered again, with true instead of false,
		// after all tables are done.
		if (dmc != null) {
			dmc.alterConstraints(srcDB, true, this);
		}
	}

	/**
	 * Sends one CSV line per table in the COLLECT_MAP layout used by createCollectTables, with
	 * collect name "none" and delete count 0, e.g. S.T,none,0,42; nothing is sent for an empty
	 * map.
	 */
	public void sendBrowseInfoToParent(Map<String, Long> archivedRowsMap) throws Exception
	{
		StringBuilder csv = new StringBuilder();
		String collectName = "none";
		String deleteCount = "0";

		for (Map.Entry<String, Long> entry : archivedRowsMap.entrySet()) {
			String srcTableFullName = entry.getKey();
			Long archivedCount = entry.getValue();

			csv.append(srcTableFullName + "," + collectName + "," + deleteCount + "," + archivedCount + "\n");
		}

		if (csv.length() > 0) {
			opToParent("COLLECT_MAP", csv.toString());
		}
	}
	
	/**
	 * cleanGraph is the graph the current mode works on. otherGraph holds a second graph for
	 * comparison, from the live database in RunArchiveMode or from the other config file in
	 * AR_COMPARE, and replaces cleanGraph on a schema change.
	 */
	private DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph = null;
	private DirectedSparseMultigraph<ExtendedTable, TableRelation> otherGraph = null;

					
	/**
	 * Runs one mode from arguments. It parses them, optionally replaces them with arguments from a
	 * parent process socket and starts the cleanup thread, sets up the source and graph processor
	 * for the modes that need them, then runs each block whose mode matches. Failures are logged;
	 * archiving, or a prediction set to clean up on failure, then drops its collect tables. After
	 * a forced interruption the main thread waits up to 30 minutes.
	 */
	public void run(String args[])
	{
		try
		{
			initialHacks();

			config = new Config();
			config.parseArgs(args);
			
			// The host and port from the command line are kept before reset(false); the parent
			// then sends the full argument list over the socket.
			if (config.isConnectToParent()) {
				String hostString = config.getLocalhost();
				String portString = config.getPort();
				
				config.reset(false);

				config.connectToParent(hostString, portString);
				String [] argsOnSocket = config.getArgsFromSocket();
				SystemOut.println("Parsing " + argsOnSocket.length + " args from socket");
				//
				// Some of args (e.g. -host) may have already been set on command line, but that's ok
				//
				config.parseArgs(argsOnSocket);
				
				Runnable cleanup = new Runnable() { 
				    public void run() { 
						cleanupThread(); 
				   } 
				}; 

				// The cleanup thread is started only when a parent is connected, and it is
				// interrupted once the mode is done.
				cleanupThreadObj = new Thread(cleanup);
				cleanupThreadObj.start();
			}
			
			SystemOut.checkJRE();

			config.preValidate();

			Config.OpMode om = config.getOpMode();

			// DM_SCHEMA needs only a source data source. The next branch prepares the source, and
			// for graph modes also the graph processor, for every mode except cleanup, AR_COMPARE
			// and fetch modes.
			if (om == Config.OpMode.DM_SCHEMA) {
				if (sourceDataSource == null) {
					srcDB = config.getSourceDatabaseImplementor(this);
					setSourceDataSource(srcDB);
				}

				dmSchemaFile();
			}
			else if (!config.isCleanupMode() && om != Config.OpMode.AR_COMPARE && !config.isFetchMode()) {
				// begin preparing to archive

				srcDB = config.getSourceDatabaseImplementor(this);
				setSourceDataSource(srcDB);

				// Simplified and logical dump modes build no table graph, so the source is
				// initialized without a schema or a graph processor.
				if (config.isSimplifiedArchivingMode() || config.isLogicalDumpSubclient()) {
					srcDB.initialize(null, null);
				}
				else {
					drivingTable = new ExtendedTable(config.getSchema(), config.getDrivingTableName());
					drivingTable.setDrivingFlag(1);

					graphOper = new GraphProcessor(this);
					graphOper.setDrivingTable(drivingTable);

					srcDB.initialize(config.getSchema(), graphOper);

					// Restore and import skip loading the table list and the collect manager;
					// config-export modes and simplified jobs skip only the collect manager.
					if (!config.isRestoreOrImport()) {
						srcDB.storeTableList();
						if (om != Config.OpMode.AR_CONFIG && om != Config.OpMode.AR_COLUMNS && !config.isSimplified()) {
							// Separate collect and map table names when there is no staging
							if (config.isNoStaging()) {
								GraphConstants.COLLECTTBL = "CvCollectTLRestore";
								Config.updateCollectTableMap("CvCollectTLRestoreTableMap");
								Config.updateCommcellMap("CvCommCellTLRestoreMap");
								Config.updateArchiveTableMap("CvArchiveTLRestoreTableMap");
							}

							collectManager = config.createCollectManager(graphOper, srcDB);
						}
					}
				}
			}

			// Each fetch mode sets up its own source and hands it to FetchSchemaList, which writes
			// the schemas, users or PDBs.
			if (om == Config.OpMode.FETCH_SCHEMA_LIST) {
				srcDB = config.getSourceDatabaseImplementor(this);
				setSourceDataSource(srcDB);
				FetchSchemaList.getSchemaList(config, srcDB);
			}

			if (om == Config.OpMode.FETCH_USER_LIST) {
				srcDB = config.getSourceDatabaseImplementor(this);
				setSourceDataSource(srcDB);
				FetchSchemaList.getSchemaOnlyList(config, srcDB);
			}

			if (om == Config.OpMode.FETCH_PDB_LIST) {
				srcDB = config.getSourceDatabaseImplementor(this);
				setSourceDataSource(srcDB);
				FetchSchemaList.getPdbList(config, srcDB);
			}

			if (om == Config.OpMode.AR_CONFIG || om == Config.OpMode.AR_COLUMNS) {
				if (config.isBulkcopy())
					SystemOut.setAppendMode(true);

				// A "." driving table means the whole schema, which is exported as in AR_COLUMNS mode
				boolean arColumnsMode = om == Config.OpMode.AR_COLUMNS || drivingTable.getName().equals(".");
				boolean schemaWideMode = (drivingTable.getName().isEmpty() || drivingTable.getName().equals(".")) && arColumnsMode;

				if (arColumnsMode) {
					// Export the tables and their columns only
					om = Config.OpMode.DM_SCHEMA;
					config.setOpMode(om);

					if (sourceDataSource == null) {
						srcDB = config.getSourceDatabaseImplementor(this);
						setSourceDataSource(srcDB);
					}

					dmSchemaFile();
				}
				else {

					// Without parents or children only the driving table is exported, not all foreign keys
					boolean drivingTableOnly = arColumnsMode || (!config.isAddParents() && !config.isAddChildren());

					cleanGraph = constructGraphFromDB(graphOper, drivingTable, drivingTableOnly);

					// When no where clause is set, it is forced to 1=0, which matches no rows,
					// while the script preview is built; the saved value, possibly null, is put
					// back before the XML is written.
					String saveWhereClause = config.getWhereClause();
					if (saveWhereClause == null)
						config.setWhereClause("1=0");

					if (!schemaWideMode)
						RunScriptPreview(drivingTable, graphOper, cleanGraph);

					config.setWhereClause(saveWhereClause);

					XMLHandler graphWriter = new XMLHandler(cleanGraph, this);
					writeGraph(graphWriter, config.isDeleteRows(), drivingTable, config.getArConfigFile(), null, arColumnsMode);
				}
			}

			if (om == Config.OpMode.RUN_ARCHIVE || om == Config.OpMode.DATA_MASKING) {		// Data Masking goes through the standard advanced archiving logic
				if (config.isBulkcopy()) {
					SystemOut.cvDebug("GraphConstants.COLLECTTBL: %s", GraphConstants.COLLECTTBL);
					SystemOut.setAppendMode(true);
				}

				// Simplified-archiving mode calls PrepareForSimplifiedArchiving only when driving
				// tables are listed, and otherwise uses the selects already in the config; the
				// simplified flag always prepares them, from the XML when no list is given.
				if (config.isSimplifiedArchivingMode()) {
					if (!config.getDrivingTables().isEmpty())
						PrepareForSimplifiedArchiving();
					RunSimplifiedArchiving();
				}
				else if (config.isSimplified()) {
					PrepareForSimplifiedArchiving();
					RunSimplifiedArchiving();
				}
				else {
					RunArchiveMode();
				}
			}

			if (om == Config.OpMode.RUN_DUMP) {
				srcDB = config.getSourceDatabaseImplementor(this);
				setSourceDataSource(srcDB);
				RunOracleExport();
			}

			// RUN_CLEANUP loads the same state as archiving, runs the archiver with trialOnly
			// true, then drops collect tables and restart info through cleanup(true).
			if (om == Config.OpMode.RUN_CLEANUP) {
				cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);
				initializeRestartMap();

				preCreateCollectTables(cleanGraph);

				if (config.isCTASJob()) {
					destDB = config.getArchiveDestinationDatabaseImplementor(this);
					setArchiveDestinationDataSource(destDB);
					destDB.initialize(config.getDestSchema(), graphOper);

					archiveManager = config.createArchiveNameManager(graphOper, destDB, formCollectMap);
				}

				archiver = config.createArchiver();

				processCommCellGuid(srcDB, false);
				srcDB.readCollectMapForArchiveJob(config.getCurrentJobId(), true);

				RunArchive(graphOper, archiver, true);
				cleanup(true);
			}

			if (om == Config.OpMode.RUN_PRUNE) {
				if (config.isSimplified() || config.isSimplifiedArchivingMode()) {
					cancelArchivingInProgress();
					checkForArchiveCleanup();
				}
				else {
					// Non-simplified pruning makes the job being pruned the current job, so the
					// collect and restart maps are read for it, and puts the original id back
					// afterwards. If the destination cannot be set up, pruning still runs without
					// an archiver.
					long currentJobId = config.getCurrentJobId();
					SystemOut.println("current jobId " + config.getCurrentJobId() + ", jobId toPrune " + config.getJobIdToPrune());
					config.setCurrentJobId(config.getJobIdToPrune());
	
					cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);
					preCreateCollectTables(cleanGraph);
	
					srcDB.readCollectMapForArchiveJob(config.getJobIdToPrune(), true);

					boolean instantiateArchiver = true;

					try {
						if (config.isCTASJob()) {
							destDB = config.getArchiveDestinationDatabaseImplementor(this);
							setArchiveDestinationDataSource(destDB);
							destDB.initialize(config.getDestSchema(), graphOper);

							processCommCellGuid(destDB, true);
			
							archiveManager = config.createArchiveNameManager(graphOper, destDB, formCollectMap);
						}
					}
					catch (Exception ex) {
						SystemOut.println("Archiver will not be instantiated after catching: " + ex.toString());
						SystemOut.printStackTrace(ex, false);
						instantiateArchiver = false;
					}

					if (instantiateArchiver) {
						archiver = config.createArchiver();
						archiver.setController(this);
					}
	
					RunPrune(graphOper);

					// Collect tables are kept when dontDropCollectTables is set or a prune script
					// path is configured.
					if (config.isDontDropCollectTables() || config.getPruneScriptPath() != null) {
						SystemOut.println("Not dropping collect tables after source pruning");
					}
					else {
						srcDB.dropCollectTables(true, false);
					}

					config.setCurrentJobId(currentJobId);
				}
			}

			if (om == Config.OpMode.DUMP_PRUNE) {
				RunDumpPrune();
			}

			if (om == Config.OpMode.RUN_RESTORE) {
				RunRestore();
			}

			if (om == Config.OpMode.RUN_IMPORT) {
				RunOracleImport();
			}

			if (om == Config.OpMode.ARCHIVE_CLEANUP) {
				RunArchiveCleanup();
			}

			if (om == Config.OpMode.DUMP_CLEANUP) {
				RunDumpCleanup();
			}

			if (om == Config.OpMode.AR_COMPARE) {
				//
				// These calls are just to check the 2 XML structures are isomorphic
				//
				cleanGraph = constructGraphFromArConfig(graphOper, drivingTable, false);
				otherGraph = constructGraphFromArConfig(graphOper, drivingTable, true);
				compareGraphs(cleanGraph, otherGraph);
			}

			if (om == Config.OpMode.FETCH_PREVIEW_DATA) {
				cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);
				RunPreviewData(drivingTable, graphOper, srcDB);
			}

			// Script preview starts from the driving vertex inside the graph read from XML, not
			// from the config's table object.
			if (om == Config.OpMode.FETCH_SCRIPT_PREVIEW) {
				cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);
				RunScriptPreview(drivingTableInGraph, graphOper, cleanGraph);
			}

			if (om == Config.OpMode.FETCH_PREDICTION) {
				cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);
				RunPrediction(drivingTable, graphOper, cleanGraph);
			}

			// The cleanup thread is interrupted before the final poll, so only the main thread is
			// polling when FINALPOLL is sent.
			if (cleanupThreadObj != null)
				cleanupThreadObj.interrupt();

			//
			// Final poll of the parent process
			//
			pollParent(true, false);
		}
		catch (UnsupportedClassVersionError ucve) {
			// Reached when a class needs a newer Java runtime; the message is also sent to the
			// parent as an error when possible.
			String jreMsg = "The JRE is not supported.  Please use an Oracle JRE, version 1.8 or later.";
			SystemOut.println(jreMsg);

			try {
				errorToParent("", jreMsg);
			}
			catch (Exception e) {
				SystemOut.println("Ignoring exception during errorToParent: " + e);
			}

			SystemOut.printStackTrace(ucve, true);

			// Only RUN_ARCHIVE, or a prediction set to clean up on failure, drops collect tables
			// after a failure; this path also removes restart info (true), while the general
			// failure below keeps it (false).
			if (config.getOpMode() == Config.OpMode.RUN_ARCHIVE ||
				(config.isPrediction() && config.isCleanupOnPredictionFailure()))
				cleanup(true);
		}
		catch (Throwable x) {
			if (x instanceof InterruptedException) {
				SystemOut.println("Job has been interrupted");
			}
			else {
				SystemOut.printStackTrace(x, true);

				if (config.getOpMode() == Config.OpMode.RUN_ARCHIVE ||
					(config.isPrediction() && config.isCleanupOnPredictionFailure()))
					cleanup(false);
			}
		}

		// After forceQuit has started the exit from the cleanup thread, the main thread sleeps in
		// one-minute steps for up to 30 minutes instead of returning to main, which would send a
		// status and call exit(0).
		if (isForcedInterruption())
		{
			for (int i=0; i<30; i++) {

				SystemOut.println("Main thread waiting during forced interruption (" + i + ")");

				try {
					Thread.sleep(60000);
				}
				catch (InterruptedException e) {
					SystemOut.println("Ignoring interrupted exception");
				}
			}
		}
	}

	/**
	 * Prediction mode is the only one that reports true.
	 */
	public boolean isCreateIndexImmediately() {
		return config.isPrediction();
	}

	/**
	 * Moves the GUI from database selection on to path selection.
	 */
	public void nextAfterDb(String xml)
	{
		guiSelectPaths();
	}

	/**
	 * Shows the database selection frame, centred; its next action calls proceed on that frame.
	 */
	private void gui() 
	{
		SelectDBFrame f = new SelectDBFrame();
		Runnable n = new Runnable() { public void run() { f.proceed(); } };
		dbFrame = f;
		dbFrame.initialize(this, null, null, null, n);
		dbFrame.setLocationRelativeTo(null);
		dbFrame.setVisible(true);
	}

	private SelectDBFrame dbFrame;

	protected SelectPathsFrame selectPathsFrame = null;
	private static String iconPackage;

	/**
	 * Disposes the database frame and shows the path frame, creating and initializing it only on
	 * the first visit and reusing it later. Back disposes it and returns to gui; next disposes it
	 * and starts the restore.
	 */
	protected void guiSelectPaths()
	{
		dbFrame.dispose();

		boolean alreadyInitialized = selectPathsFrame != null;
		SelectPathsFrame f = selectPathsFrame == null ? new SelectPathsFrame() : selectPathsFrame;
		selectPathsFrame = f;
		Runnable p = new Runnable() { public void run() { f.dispose(); gui(); } };
		Runnable n = new Runnable() { public void run() { f.dispose(); guiExecuteRestore(); } };

		if (!alreadyInitialized)
			f.initialize(this, null, p, null, n);
		f.setLocationRelativeTo(null);
		f.setVisible(true);
	}

	/**
	 * Turns the GUI choices into a RUN_RESTORE argument list and calls run on this thread.
	 * Example: host h, port 5432 and paths p1 and p2 give -mode RUN_RESTORE -jobId 1000 -dbType,
	 * then -parquetRestore p1 -parquetRestore p2, then host, database, port, user and password;
	 * PostgreSQL also adds -restoreUser public.
	 */
	protected void guiExecuteRestore()
	{
		if (dbFrame == null) {
			SystemOut.println("No DB has been selected");
			return;
		}

		if (selectPathsFrame == null || selectPathsFrame.getPathsToRestore().isEmpty()) {
			SystemOut.println("There are no paths to restore");
			return;
		}

		String host = dbFrame.getHost();
		String dbms = dbFrame.getDbms();
		String database = dbFrame.getDatabase();
		String user = dbFrame.getUser();
		String pswd = dbFrame.getPassword();
		int port = dbFrame.getPort();

		// The GUI's "SQL Server" choice is passed on as MSSQL, the type name setSourceDataSource
		// checks for.
		if (dbms.equals("SQL Server")) { dbms = "MSSQL"; }		// Map the GUI name to the DB type

		SystemOut.println("DBMS=" + dbms + ", host=" + host + ", user=" + user + ", port=" + port);

		List<String> paths = selectPathsFrame.getPathsToRestore();
		ArrayList<String> args = new ArrayList<String>();
		args.add("-mode");
		args.add("RUN_RESTORE");
		args.add("-jobId");
		args.add("1000");
		args.add("-dbType");
		args.add(dbms);

		for (String path : paths) {
			SystemOut.println("Path: " + path);
			args.add("-parquetRestore");
			args.add(path);
		}

		args.add("-host");
		args.add(host);
		args.add("-database");
		args.add(database);
		args.add("-sourcePort");
		args.add(Integer.toString(port));
		args.add("-user");
		args.add(user);
		args.add("-password");
		args.add(pswd);

		// Additional defaults for Postgres
		if (dbms.toUpperCase().equals("POSTGRESQL")) {
			args.add("-restoreUser");
			args.add("public");
		}

		String[] sarr = new String[args.size()];
		int i = 0;

		for (String arg : args)
			sarr[i++] = arg;

		SystemOut.println("Kicking off restore");

		run(sarr);
	}

	public static String getIconPackage() { return iconPackage; }

	static {
		// Creating an instance here runs the instance field initializers, including the
		// preferences lookup, when the class loads; only its package is used, to register with
		// SystemOut.
		Controller c = new Controller();
		SystemOut.registerPackage(c.getClass().getPackage());

		iconPackage = "/telnerex/gui/resources/";
	}

	private ArrayList<ImageIcon> icons = new ArrayList<ImageIcon>();
	/**
	 * Section headers of the prediction text; RunPrediction starts its buffer with ARCHIVE_STEPS.
	 */
	public static final String ARCHIVE_STEPS = "Archive Steps:\n";
	public static final String DELETE_STEPS = "\nDelete Steps:\n";

	/**
	 * Loads three icons from the icon package on the first call and caches them; callers get them
	 * at indexes 0 to 2 in the order loaded.
	 */
	public ArrayList<ImageIcon> getIcons()
	{
		if (icons.isEmpty()) {
			String name0 = getIconPackage() + "square_infinity.png";
			String name1 = getIconPackage() + "telnerex_logo64.png";
			String name2 = getIconPackage() + "smaller_red_x.png";

			URL logoImage = Controller.class.getResource(name0);
			ImageIcon icon = new ImageIcon(logoImage);
			icons.add(icon);

			logoImage = Controller.class.getResource(name1);
			icon = new ImageIcon(logoImage);
			icons.add(icon);

			logoImage = Controller.class.getResource(name2);
			icon = new ImageIcon(logoImage);
			icons.add(icon);
		}

		return icons;
	}

	/**
	 * Drops the source collect tables and runs the archiver's cleanup, also removing restart info
	 * when asked; any exception is only logged, so callers continue.
	 */
	private void cleanup(boolean removeRestartInfo)
	{
		try
		{
			SystemOut.println("Cleanup entered");
			if (srcDB != null)
				srcDB.dropCollectTables(true, false);
			if (archiver != null) {
				archiver.cleanup();

				if (removeRestartInfo)
					archiver.removeRestartInfo();
			}
		}
		catch (Exception ex)
		{
			SystemOut.printStackTrace(ex, false);
		}
	}

	/**
	 * Compares the vertex lists first and then the edge lists; either difference is logged and
	 * returns false.
	 */
	private boolean compareGraphs(DirectedSparseMultigraph<ExtendedTable, TableRelation> graph1, DirectedSparseMultigraph<ExtendedTable, TableRelation> graph2) throws Exception
	{
		Collection<ExtendedTable> tables1 = graph1.getVertices();
		Collection<ExtendedTable> tables2 = graph2.getVertices();

		boolean same = Table.compareLists(tables1, tables2);
		if (!same) {
			SystemOut.println("The two graphs differ in the nodes, i.e., the list of tables");
			return false;
		}

		Collection<TableRelation> fks1 = graph1.getEdges();
		Collection<TableRelation> fks2 = graph2.getEdges();

		same = TableRelation.compareLists(fks1, fks2);
		if (!same) {
			SystemOut.println("The two graphs differ in the edges, i.e., the foreign keys");
			return false;
		}

		SystemOut.println("The two graphs show equivalent schemas");
		return true;
	}

	/**
	 * Renames only when the source exists and the target does not; a false result from renameTo
	 * becomes an exception.
	 */
	public static void renameFile(String fromName, String toName) throws Exception
	{
		File file1 = new File(fromName);
		File file2 = new File(toName);

		if (!file1.exists())
			throw new IOException("Rename failed, as file " + fromName + " does not exist");

		if (file2.exists())
			throw new IOException("Rename failed, as file " + toName + " already exists");

		boolean success = file1.renameTo(file2);

		if (!success) {
			throw new Exception("An error occurred while renaming " + fromName + " to " + toName);
		}
	}

	/**
	 * Compares two text files line by line with readLine, so line-ending styles do not count. An
	 * unequal line, an extra line in either file, or any read error makes them different.
	 */
	public static boolean filesMatch(String file1, String file2)
	{
		BufferedReader bfr1 = null;
		BufferedReader bfr2 = null;

		try {
			bfr1 = new BufferedReader(new FileReader(file1));
			bfr2 = new BufferedReader(new FileReader(file2));

			String s1, s2;

			while ((s1 = bfr1.readLine()) != null) {
				s2 = bfr2.readLine();

				if (s2 == null) {
					SystemOut.println("Files " + file1 + " and " + file2 + " differ, at line:\n" + s1);
					return false;
				}

				if (!s1.equals(s2)) {
					SystemOut.println("Files " + file1 + " and " + file2 + " differ, at line:\n" + s1 + "\nand line:\n" + s2);
					return false;
				}
			}

			if (bfr2.readLine() != null) {
				SystemOut.println("Files " + file1 + " and " + file2 + " differ, with extra line found in the latter");
				return false;
			}

			SystemOut.println("Files " + file1 + " and " + file2 + " are the same");
			return true;
		}
		catch (Exception e) {
			SystemOut.println("Files " + file1 + " and " + file2 + " are treated as different, due to exception: " + e.toString());
			return false;
		}
		finally {
			if (bfr1 != null) {
				try {
					bfr1.close();
				} catch (IOException e) {
					SystemOut.printStackTrace(e, true);
				}
			}
			if (bfr2 != null) {
				try {
					bfr2.close();
				} catch (IOException e) {
					SystemOut.printStackTrace(e, true);
				}
			}
		}
	}

	private void handleSchemaChange(List<Node> clonedNodes) throws Exception
	{
		//
		// A schema change has been detected
		// The old config (filename: fromName) is kept under a new name with a "_v#" suffix
		// Then a new config (filename: fromName) is written for the new schema version (newer graph)
		//
		String fromName = config.getArConfigFile();

		int ver = getSchemaVersion();
		int nextVer = ver + 1;
		SystemOut.println("Due to a schema change, schema version will increment from " + ver + " to " + nextVer);

		warningToParent("handleSchemaChange", "A schema change has been detected");

		// Example: version 2 and arConfig.xml give arConfig_v2.xml, while a name without .xml,
		// such as cfg, gives cfg_v2. If the versioned file exists with identical content, the
		// current file is deleted instead of renamed; different content stops the job.
		String toName;
		if (fromName.toLowerCase().endsWith(".xml")) {
			String s = fromName.substring(0, fromName.length()-4);
			toName = s + "_v" + ver + ".xml";
		}
		else {
			toName = fromName + "_v" + ver;
		}

		File f = new File(toName);

		if (f.exists()) {
			if (!filesMatch(fromName, toName)) {
				throw new Exception("File " + toName + " already exists, so cannot rename " + fromName);
			}

			SystemOut.println("Removing " + fromName + " prior to regenerating it with the new schema");
			File f2 = new File(fromName);
			f2.delete();
		}
		else {
			SystemOut.println("Renaming " + fromName + " to " + toName);
			renameFile(fromName, toName);
		}

		setSchemaVersion(nextVer);

		//
		// Move the new graph into the cleanGraph variable
		//
		cleanGraph = otherGraph;

		// The live graph is written under the original file name, keeping the delete flag of the
		// old driving vertex, then read back so graphReader, tablesMap and drivingTableInGraph
		// match what was written.
		XMLHandler graphWriter = new XMLHandler(cleanGraph, this);
		writeGraph(graphWriter, drivingTableInGraph.getDeleteRowsFlag() > 0, drivingTable, fromName, clonedNodes, false);
		cleanGraph = constructGraphFromArConfig(graphOper, drivingTable);

		//
		// Send notification to parent that schema version has incremented
		//
		opToParent("SCHEMA_CHANGE", Integer.toString(nextVer));
	}

	public void archivingStartedToParent(String table) throws Exception
	{
		// Progress messages go out as PROGRESS ops; data masking jobs use masking wording.
		String op = config.isDataMasking() ? "Data Masking " : "Archiving ";
		progressToParent(op + table + " started at " + SystemOut.getDateTime());
	}

	public void archivingDoneToParent(String table) throws Exception
	{
		progressToParent("Archiving completed for " + table + " at " + SystemOut.getDateTime());
	}

	public void archivingAlreadyDoneToParent(String table) throws Exception
	{
		progressToParent("Archiving was already completed for " + table);
	}

	public void archivingDoneToParent(String table, long rows) throws Exception
	{
		String op = config.isDataMasking() ? "Data Masking" : "Archiving";
		String suffix = config.isDataMasking() ? "masked" : "archived";
		progressToParent(op + " completed for " + table + " at " + SystemOut.getDateTime() + ", total " + rows + " rows " + suffix);
	}

	/**
	 * The last row is startingRow + batchSize − 1: a start of 101 with 50 rows reports rows 101
	 * through 150.
	 */
	public void archivingBatchDoneToParent(String table, long startingRow, int batchSize) throws Exception
	{
		progressToParent("Archiving for " + table + " of rows " + startingRow + " through " + (startingRow+batchSize-1) + " completed at " + SystemOut.getDateTime());
	}

	public void pruningStartedToParent(String table) throws Exception
	{
		progressToParent("Pruning " + table + " started at " + SystemOut.getDateTime());
	}

	public void pruningToParent(int rows) throws Exception
	{
		progressToParent("Deleted " + rows + " rows");
	}

	public void pruningDoneToParent(String table, long rows) throws Exception
	{
		progressToParent("Pruning completed for " + table + " at " + SystemOut.getDateTime() + ", total " + rows + " rows deleted");
	}

	//
	// Assume the collect sequences are set up properly for pruning the source (i.e. pruneLevels has been set)
	//
	private void RunPrune(GraphProcessor graphOper) throws Exception
	{
		// Deletes archived rows from the source for each collect sequence, recording progress in
		// the collect map table so a restart resumes where it stopped, and commits once at the
		// end. A savepoint is created first, and the parent is polled before each sequence, so
		// QUIT or CLEANUP can stop the run between sequences.
		initializeRestartMap();

		timer.start("Deletion");

		srcDB.createSavePoint("testSave");
		SystemOut.println("Created SAVEPOINT");

		logCollectSeqList();

		ArrayList<CollectSequence> collectSeqList = graphOper.getCollectSeq();
		SystemOut.println("Delete operations begin");

		// With checkForUpdateBeforePruning set, the source upgrades its collect tables before any
		// deletion.
		if (config.isCheckForUpdateBeforePruning()) {
			srcDB.upgradeCollectTablesIfNeeded();
		}

		// With driving tables A, B and C in XML order, newList is built as C, B, A, and the loops
		// below walk it from the end, so pruning runs A, B, C. A driving table without a sequence
		// is left out.
		if (isMultipleDrivingTables()) {
			XMLHandler xml = getGraphReader();

			if (xml == null)
				throw new Exception("There is no graph reader");

			ArrayList<String> drivingList = xml.getDrivingTables();
			Map<String, CollectSequence> seqMap = new TreeMap<String, CollectSequence>();

			for (CollectSequence seq : collectSeqList)
				seqMap.put(seq.getSrcTable().getFullName(), seq);

			ArrayList<CollectSequence> newList = new ArrayList<CollectSequence>();

			for (int sub=drivingList.size()-1; sub>=0; sub--) {
				String name = drivingList.get(sub);
				CollectSequence seq = seqMap.get(name);

				if (seq == null) {
					SystemOut.println("Driving table " + name + " not found in collect sequence full names, " +
										"possibly because no rows were archived");
				}
				else {
					newList.add(seq);
				}
			}

			collectSeqList = newList;

			graphOper.setCollectSeq(newList);

			SystemOut.println("The reordered collect seq list, in reverse, is as follows (" + newList.size() + " items)");

			for (int sub=newList.size()-1; sub>=0; sub--) {
				CollectSequence seq = newList.get(sub);

				SystemOut.println("Reordered collect seq " + seq.getSrcTable().getFullName() + " collect " + seq.getClctTblName());
			}
		}
		else if (config.isShrinkTableAfterPrune()) {
			//
			// Mark the first collect sequence of each source table as its lowest seqNo
			//
			Set<String> sourceTables = new TreeSet<String>();

			// Flags are cleared first, then set on the first entry of each table in list order:
			// entries T(3), U(2), T(1) mark T(3) and U(2).
			for (int i=0; i<collectSeqList.size(); i++) {
				CollectSequence colSeq = collectSeqList.get(i);
				colSeq.setLowestSeqNo(false);
			}

			for (int i=0; i<collectSeqList.size(); i++) {
				CollectSequence colSeq = collectSeqList.get(i);
				String sourceTable = colSeq.getSrcTable().getFullName();

				if (!sourceTables.contains(sourceTable)) {
					sourceTables.add(sourceTable);
					colSeq.setLowestSeqNo(true);
				}
			}
		}

		// Without a destination no archive map is sent. Otherwise the list is walked from end to
		// start, and each table with exactly one archive map row for the current job becomes a
		// source,archive line of one ARCHIVE_MAP message.
		if (destDB == null) {
			SystemOut.println("There is no dest DB");
		}
		else {
			//
			// Send the source table to archive table mapping to the parent
			//
			StringBuffer sb = new StringBuffer();

			for (int i=collectSeqList.size()-1; i >= 0; i--)
			{
				CollectSequence colSeq = collectSeqList.get(i);
		
				ExtendedTable srcTable = colSeq.getSrcTable();
				String fullName = srcTable.getFullName();
	
				List<ArchiveMapRow> archiveRows = null;
				archiveRows = destDB.lookupArchiveMapRows(config.getArchiveTableMapFullName(), fullName, config.getCurrentJobId(), -1);
	
				if (archiveRows.size() != 1) {
					SystemOut.println("" + archiveRows.size() + " archive map row(s) found for " + fullName);
				}
				else {
					ArchiveMapRow amapRow = archiveRows.get(0);
					String arTable = amapRow.getArchiveTableName();
						
					SystemOut.println("Table " + fullName + " was archived to " + arTable);
	
					sb.append(fullName + "," + arTable + "\n");
				}
			}
	
			if (sb.length() > 0) {
				opToParent("ARCHIVE_MAP", sb.toString());
				pollParent();
			}
		}

		//
		// seqNo may have gaps; those will have -1 for collect name
		//
		for (int i=collectSeqList.size()-1; i >= 0; i--) {
			CollectSequence colSeq = collectSeqList.get(i);
			int seqNo = colSeq.getSeqNo();

			if (seqNo == -1)
				continue;

			// Poll parent even if the seq is already pruned
			pollParent();

			// Each collect with a real seqNo must have a restart row; its status records the last
			// seqNo pruned and, while that seqNo is in progress, the last row deleted.
			CollectMapRow row = restartMap.get(colSeq.getClctTblName());

			if (row == null)
				throw new Exception("Collect " + colSeq.getClctTblName() + " is missing from restart map at pruning time");

			int pruningCompleteSeqNo = row.seqFromPrunedStatus();
			// Example: a status of seq 3 through row 500 makes seqNo 3 resume after row 500, skips
			// seqNo 4 as already pruned, and prunes seqNo 2 from the start; a status of seq 3 with
			// row 0 also skips seqNo 3.
			long rowThrough = seqNo == pruningCompleteSeqNo ? row.getRowThrough() : 0;

			//
			// If pruningCompleteSeqNo is already >= seqNo and there is no rowThrough then there is no work to do for this seqNo
			//
			if (pruningCompleteSeqNo >= 0 && pruningCompleteSeqNo <= seqNo && rowThrough == 0L) {
				SystemOut.println("Collect " + row.getCollectTableName() + " is already pruned to seqNo " + pruningCompleteSeqNo + ", skipping seqNo " + seqNo);
				continue;
			}

			String rowThroughString = rowThrough == 0L ? "" : " after row " + rowThrough;
			SystemOut.println("Pruning src " + colSeq.getSrcTable().getFullName() + " collect " + colSeq.getClctTblName() + rowThroughString);
			pruningStartedToParent(colSeq.getSrcTable().getFullName());

			//
			// Record the pruned status of the collect table row by row so that pruning can be restarted
			//
			ArchivedThroughCallback callback = new ArchivedThroughCallback(rowThrough) {
				// The status row is updated in the collect map table for each row number
				// deleteRows reports, so a restart can resume after it.
				public void callback(long rowNumber) throws Exception {
					row.setStatus(CollectMapRow.prunedStatus(seqNo, rowNumber));
					SystemOut.println("Collect " + row.getCollectTableName() + " new status " + row.getStatus());
					srcDB.modifyCollectRow(config.getCollectTableMapFullName(), row);
				}
			};

			// deleteRows starts after rowThrough, with 0 meaning from the start.
			srcDB.deleteRows(colSeq.getClctTblName(), colSeq.getSrcTable(), colSeq.getSeqNo(), rowThrough, callback);

			// Shrinking runs once per source table, on the entry marked lowest, and only when
			// shrinkTableAfterPrune is set.
			if (config.isShrinkTableAfterPrune() && colSeq.isLowestSeqNo()) {		
				srcDB.shrinkTable(colSeq.getSrcTable().getFullName());
			}

			// Row 0 in the status marks the seqNo as fully pruned.
			row.setStatus(CollectMapRow.prunedStatus(seqNo, 0));
			SystemOut.println("Collect " + row.getCollectTableName() + " new status " + row.getStatus());
			srcDB.modifyCollectRow(config.getCollectTableMapFullName(), row);

			finishedToParent();
		}

		pollParent();
	
		// All deletions are committed together only after every sequence; postPruning, clearing
		// the in-progress marker and the archive cleanup check follow.
		SystemOut.println("Committing deletions");
		srcDB.commit();
		srcDB.postPruning();

		timer.stop();
		cancelArchivingInProgress();
		checkForArchiveCleanup();
	}

	/**
	 * A retention under 14 days triggers an archive cleanup right away, and a negative value also
	 * goes there, where RunArchiveCleanup rejects it; 14 days or more is left to a separate run.
	 */
	private void checkForArchiveCleanup() throws Exception
	{
		int ndays = config.getnDaysToRetain();

		if (ndays < 14) {
			SystemOut.println("Running an immediate archive cleanup (" + ndays + " days");
			RunArchiveCleanup(); 
		}
		else {
			SystemOut.println("Skipping immediate archive cleanup (" + ndays + " days" + ")");
		}
	}

	/**
	 * Builds the script text by traversing the graph with the where clause, logs it, and writes it
	 * as UTF-8 to outFile when one is set.
	 */
	private void RunScriptPreview(ExtendedTable drivingTable, GraphProcessor graphOper, DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph) throws Exception
	{
		String s = graphOper.traverseForScriptPreview(drivingTable, config.getWhereClause(), cleanGraph, srcDB);
		
		SystemOut.println("\nScript preview string:\n" + s);

		if (config.getOutFile() != null) {
			SystemOut.println("Writing script preview output to file " + config.getOutFile());

			FileOutputStream fos = new FileOutputStream(config.getOutFile());
			try {
			byte bytes[] = s.getBytes(Config.UTF8_CHARSET);
			fos.write(bytes);
			}
			finally {
			fos.close();
			}
		}
	}

	/**
	 * Fetches one page of the driving table's rows, from previewStartRow with previewPageSize rows
	 * and a buffer limit, into outFile; lookupTableInGraph supplies the columns first. Errors are
	 * logged, not thrown.
	 */
	private void RunPreviewData(ExtendedTable drivingTable, GraphProcessor graphOper, DBModelInterface srcDB)
	{
		try {
			ExtendedTable tableWithColumns = lookupTableInGraph(drivingTable.getFullName());

			FetchPreviewData.getData(srcDB, tableWithColumns, config.getDbType(), srcDB.getConnection(), config.getSchema(), config.getDrivingTableName(), config.getWhereClause(),
									 config.getPreviewStartRow(), config.getPreviewPageSize(), config.getPreviewMaxBuffSize(), config.getOutFile());
			SystemOut.println("Output file " + config.getOutFile() + " written");
		}
		catch (SQLException e) {
			SystemOut.printStackTrace(e, true);
		}
		catch (Exception e) {
			SystemOut.printStackTrace(e, true);
		}
	}

	/**
	 * Traverses the graph, filling the collect tables and adding archive steps to the buffer after
	 * ARCHIVE_STEPS, then appends the delete steps. The text is logged and optionally written to
	 * outFile, then collect tables and restart info are dropped. preCreate true builds the collect
	 * map first.
	 */
	private void RunPrediction(ExtendedTable drivingTable, GraphProcessor graphOper, DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph) throws Exception
	{
		StringBuffer sb = new StringBuffer();

		sb.append(ARCHIVE_STEPS);

		createCollectTables(drivingTable, graphOper, cleanGraph, true, false, false, false, sb, true);

		graphOper.deleteSteps(sb, srcDB, false);
		String s = sb.toString();
		SystemOut.println("\nPreview with prediction string:\n" + s);

		if (config.getOutFile() != null) {
			SystemOut.println("Writing preview with prediction output to file " + config.getOutFile());

			FileOutputStream fos = new FileOutputStream(config.getOutFile());
			try {
			byte bytes[] = s.getBytes(Config.UTF8_CHARSET);
			fos.write(bytes);
			}
			finally {
			fos.close();
			}
		}

		cleanup(true);
	}

	/**
	 * The graph's own vertex for the driving table, set by each graph construction; it is null
	 * before any graph is built.
	 */
	protected ExtendedTable drivingTableInGraph = null;
	public ExtendedTable getDrivingTableInGraph() { return drivingTableInGraph; }

	/**
	 * Finds a table by full name in tablesMap, which the last graph construction filled, and asks
	 * the source to load its columns when it has none. It throws when the map is null, the name is
	 * missing (after listing the map's keys), or the columns are still empty.
	 */
	public ExtendedTable lookupTableInGraph(String fullName) throws Exception
	{
		if (tablesMap == null)
			throw new Exception("No table map for looking up " + fullName);

		ExtendedTable table = tablesMap.get(fullName);

		if (table == null) {
			SystemOut.println("Lookup table " + fullName + " failed in tables map");
			for (String s : tablesMap.keySet()) {
				SystemOut.println("Tables map contains " + s);
			}
			throw new Exception("Table " + fullName + " not found in the tables map");
		}

		if (table.getColumns().size() == 0) {
			SystemOut.debugln("Table " + fullName + " has no columns");
			ArrayList<ExtendedTable> list = new ArrayList<ExtendedTable>();
			list.add(table);
			srcDB.setColumns(list);

			if (table.getColumns().size() == 0)
				throw new Exception("Table " + fullName + " has no columns, after refreshing info from DB");
		}

		return table;
	}

	// Without primary keys, fall back to the replacement keys from the source DB
	public Collection<databasemodel.Column> lookupPrimaryKeys(String fullName) throws Exception
	{
		ExtendedTable table = lookupTableInGraph(fullName);

		ArrayList<databasemodel.Column> pks = table.getKeyColumns();

		// Empty key columns fall back to the source's replacement keys; when there are none
		// either, the lookup fails.
		if (pks.size() == 0) {
			ArrayList<databasemodel.Column> replacementPks = srcDB.replacePrimaryKeys(table);

			if (replacementPks == null || replacementPks.size() == 0)
				throw new Exception("Table " + fullName + " has no primary keys");

			return replacementPks;
		}

		return pks;
	}

	/**
	 * Builds a graph from the live source. Normally all foreign keys of the schema are read and
	 * setKnownTables picks the tables. With drivingTableOnly no keys are read, and an empty or "."
	 * driving name loads every table of the schema with columns. If the driving table is not a
	 * vertex, it is added (except for that schema expansion), becomes drivingTableInGraph, and
	 * tablesMap holds it or the schema's tables. Otherwise the graph is cleaned around the driving
	 * table and tablesMap holds the cleaned vertices.
	 */
	private DirectedSparseMultigraph<ExtendedTable, TableRelation> constructGraphFromDB(GraphProcessor graphOper, ExtendedTable drivingTable, boolean drivingTableOnly) throws Exception
	{
		String srcSchemaName = config.getSchema();

		ArrayList<TableRelation> retList;

		if (drivingTableOnly) {
			retList = new ArrayList<TableRelation>();
		}
		else {
			SystemOut.println("Before readAllForeignKeys");
			retList = srcDB.readAllForeignKeys(srcSchemaName);
			SystemOut.println("Completed readAllForeignKeys");
		}

		boolean schemaExpansion = false;
		String drivingTableName = drivingTable.getName();
		boolean drivingTableIsSchema = drivingTableName.isEmpty() || drivingTableName.equals(".");
		ArrayList<ExtendedTable> tableDatabase;
	
		if (drivingTableOnly && drivingTableIsSchema) {
			tableDatabase = new ArrayList<ExtendedTable>();
			ArrayList<String> fullNames = findAllTables(drivingTable.getSchema());

			for (String fullName : fullNames) {
				String[] names = Table.splitLongName(fullName);

				ExtendedTable et = new ExtendedTable(names[0], names[1]);
				tableDatabase.add(et);
			}

			srcDB.setColumns(tableDatabase);
			schemaExpansion = true;
		}
		else {
			tableDatabase = srcDB.setKnownTables(retList, drivingTable);
		}

		timer.start("Graph construction");
		DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph = GraphProcessor.constructGraph(tableDatabase, retList);
		timer.stop();

		drivingTableInGraph = GraphProcessor.getVertexReference(drivingTable, dbGraph);

		if (drivingTableInGraph == null) {
			SystemOut.println("Driving table " + drivingTable.getFullName() + " has no foreign keys");
			if (!schemaExpansion)
				dbGraph.addVertex(drivingTable);

			drivingTableInGraph = drivingTable;

			tablesMap.clear();
			if (schemaExpansion) {
				for (ExtendedTable table : tableDatabase)
					tablesMap.put(table.getFullName(), table);
			}
			else {
				tablesMap.put(drivingTable.getFullName(), drivingTable);
			}

			return dbGraph;
		}

		timer.start("Cleaning graph");
		DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanedGraph = graphOper.cleanUpGraph(drivingTable, dbGraph);

		tablesMap.clear();
		for (ExtendedTable table : cleanedGraph.getVertices())
			tablesMap.put(table.getFullName(), table);

		return cleanedGraph;
	}

	private final String oracleWalletPrefix = "jdbc:oracle:thin:/@";
	/**
	 * Thin driver prefix used to build destination URLs; setSourceDataSource declares a local with
	 * the same name.
	 */
	private final String oraclePrefix = "jdbc:oracle:thin:@";

	/**
	 * Wrapped data source of the source database, replaced on each setSourceDataSource call;
	 * readModelsFromDatabase and the DM_SCHEMA checks treat null as not yet set up.
	 */
	private WrappedDataSource sourceDataSource;

	/**
	 * Loads a native library from jarDir with System.load. A missing file is only logged; a load
	 * failure is logged and rethrown, and setSourceDataSource catches and logs it.
	 */
	public void loadLibrary(String dllName) throws Exception
	{
		String jarDir = getJarDir();
		File dllFile = new File(jarDir, dllName);
		String dllPath = dllFile.getAbsolutePath();

		if (dllFile.exists()) {
			try {
				SystemOut.println("Loading DLL " + dllPath);
				System.load(dllPath);
			}
			catch (Throwable e) {
				SystemOut.println("Failed to load " + dllPath + ": " + e);
				throw e;
			}
		}
		else {
			SystemOut.println(dllPath + " does not exist");
		}
	}

	/**
	 * Builds a new WrappedDataSource for the source from the config and attaches it to db.
	 * Integrated security on either side first tries to load the native authentication library
	 * from jarDir. Oracle, MSSQL (also chosen whenever bulkcopy is set) and PostgreSQL are
	 * handled; other types throw.
	 */
	private void setSourceDataSource(DBModelInterface db) throws Exception
	{
		sourceDataSource = new WrappedDataSource("source", this);
		if (config.isIntegratedSecurity() || config.isDestIntegratedSecurity()) {
			String DLL_NAME = "sqljdbc_auth.dll";

			try {
				loadLibrary(DLL_NAME);
			}
			catch (Throwable e) {
				SystemOut.println("loadLibrary " + DLL_NAME + " failed with: " + e);
			}
		}

		if (config.getDbType().equalsIgnoreCase("ORACLE")) {
			sourceDataSource.setDriverClassName("oracle.jdbc.OracleDriver");

			String dbName = config.getDbName();
			String tnsName = config.getTnsName();
			String tnsAdmin = config.getTnsAdmin();

			String oraclePrefix = "jdbc:oracle:thin:@";
			String oraclePrefixOSAuthentication = "jdbc:oracle:thin:@";

			//
			// If time zones from different regions are a problem, do not enable this flag:
			//
			System.setProperty("oracle.jdbc.timezoneAsRegion", "false");

			if (tnsAdmin != null) {
				System.setProperty("oracle.net.tns_admin", tnsAdmin);
				SystemOut.println( "tns_admin set to " + tnsAdmin );
			}

			String url;
			// OS authentication sets no user or password, and uses host:port:dbName whatever the
			// database name is, or the TNS name when one is given.
			if (config.isSourceOSAuthentication()) {
				if (tnsName == null) {
					url = "jdbc:oracle:thin:@" + config.getHostName() + ":" + config.getSourcePort() + ":" + config.getDbName();
				}
				else {
					url = "jdbc:oracle:thin:@" + tnsName;
				}
			}
			else if (tnsName == null) {
				// Without a TNS name, the SID form is used only when the database name is orcl, in
				// any case: host h, port 1521 and orcl give jdbc:oracle:thin:@h:1521:orcl, while
				// pdb1 gives jdbc:oracle:thin:@//h:1521/pdb1. A TNS name t gives
				// jdbc:oracle:thin:@t.
				String urlAddOn = dbName.equalsIgnoreCase("orcl") ? "" : "//";
				String postPort = dbName.equalsIgnoreCase("orcl") ? ":" : "/";
				url = oraclePrefix + urlAddOn + config.getHostName() + ":" + config.getSourcePort() + postPort + config.getDbName();
			}
			else {
				url = "jdbc:oracle:thin:@" + tnsName;
			}

			SystemOut.println("Source Oracle URL: " + url);
			sourceDataSource.setUrl(url);
			sourceDataSource.setOracle(true);

			// A user named sys, in any case, connects as sys as sysdba.
			String actualUser = config.getUserName();
			if (actualUser.equalsIgnoreCase("sys"))
				actualUser = "sys as sysdba";

			if (config.isSourceOSAuthentication()) {
				SystemOut.println("Using OS authentication on the source, user: " + System.getProperty("user.name"));
			}
			else if (actualUser.isEmpty() || config.isSourceWalletAuthentication()) {

				// An empty user or wallet authentication needs a TNS name; getWalletLocation is
				// called with tnsAdmin and the URL becomes jdbc:oracle:thin:/@t with no user or
				// password.
				if (tnsName == null)
					throw new Exception("A source TNS name is required when using Oracle wallet");

				OracleDBImpl.getWalletLocation(tnsAdmin);
				url = "jdbc:oracle:thin:/@" + tnsName;
				SystemOut.println("Wallet Oracle URL: " + url);
				sourceDataSource.setUrl(url);

				// A test connection is opened and closed at once. If it fails with an error text
				// containing ORA-28009, the username becomes sys as sysdba; any other failure is
				// only logged.
				try (Connection testConnection = sourceDataSource.getConnection()) {}
				catch (Exception ex) {
					String s = ex.toString();
					SystemOut.println("Caught " + s);

					if (s.contains("ORA-28009")) {
						String retryUser = "sys as sysdba";
						SystemOut.println("Adjusting user to " + retryUser);
						sourceDataSource.setUsername(retryUser);
					}
				}
			}
			else {
				sourceDataSource.setUsername(actualUser);
				sourceDataSource.setPassword(config.getPassword());
			}

			db.setDataSource(sourceDataSource);

			// Allows connecting at the root level and later switching to the PDB
			String pdb = config.lookupArgValue("pdb");

			if (pdb != null) {
				db.setDatabase(pdb);
			}
		}
		else if (config.isBulkcopy() || config.getDbType().equalsIgnoreCase("MSSQL")) {
			sourceDataSource.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

			String url;

			if (config.getSourceInstance() != null) {
				url = "jdbc:sqlserver://" + config.getSourceInstance();
			}
			else {
				url = "jdbc:sqlserver://" + config.getHostName();
			}

			if (config.getSourceDefaultSQLInstancePort() != null)
			{
				url += ":" + config.getSourceDefaultSQLInstancePort();
			}

			url += msSqlDatabaseNameClause();

			if (config.isIntegratedSecurity()) {
				url += ";integratedSecurity=true";
			}

			SystemOut.println("Source MSSQL URL: " + url);
			sourceDataSource.setUrl(url);
			sourceDataSource.setUsername(config.getUserName());
			sourceDataSource.setPassword(config.getPassword());

			db.setDataSource(sourceDataSource);
			db.setIntegratedSecurity(config.isIntegratedSecurity());
		}
		else if (config.getDbType().equalsIgnoreCase("POSTGRESQL")) {
			sourceDataSource.setDriverClassName("org.postgresql.Driver");

			String prefix = "jdbc:postgresql://";
			String url = prefix + config.getHostName() + ":" + config.getSourcePort() + "/" + config.getDbName();
			String actualUser = config.getUserName();

			sourceDataSource.setUsername(actualUser);
			sourceDataSource.setPassword(config.getPassword());

			SystemOut.println("Source PostgreSQL URL: " + url);
			sourceDataSource.setUrl(url);

			db.setDataSource(sourceDataSource);
		}
		else if (config.getDbType().equalsIgnoreCase("DB2")) {
			throw new Exception("TODO: DbType " + config.getDbType());	
		}
		else {
			throw new Exception("Invalid DbType " + config.getDbType());
		}
	}

	/**
	 * A null database name adds nothing, so the connection uses the server's default database.
	 */
	private String msSqlDatabaseNameClause()
	{
		String dbName = config.getDbName();
		if (dbName == null) {
			SystemOut.println("Connecting to MS-SQL without specifying a database");
			return "";
		}

		return ";DatabaseName=" + dbName;
	}

	/**
	 * Builds the destination data source from the dest settings, using the source's dbType, so
	 * only Oracle and MSSQL destinations are accepted. For Oracle with neither a TNS name nor a
	 * database name it returns without attaching a data source, except that a CTAS job throws.
	 */
	public void setArchiveDestinationDataSource(DBModelInterface ret) throws Exception
	{
		WrappedDataSource ds = new WrappedDataSource("destination", this);

		if (config.getDbType().equalsIgnoreCase("ORACLE")) {
			String dbName = config.getDestDbName();
			String tnsName = config.getDestTnsName();
			String tnsAdmin = config.getTnsAdmin();
			String actualUser = config.getDestUser();

			ds.setDriverClassName("oracle.jdbc.OracleDriver");
			ds.setOracle(true);

			if (tnsAdmin != null) {
				System.setProperty("oracle.net.tns_admin", tnsAdmin);
				SystemOut.println( "tns_admin set to " + tnsAdmin );
			}

			String url;
			if (tnsName == null) {
				if (dbName == null) {
					if (config.isCTASJob()) throw new Exception("For a CTAS archiving job, a dbName must be specified");
					return;
				}
				String urlAddOn = dbName.equalsIgnoreCase("orcl") ? "" : "//";
				String postPort = dbName.equalsIgnoreCase("orcl") ? ":" : "/";
				url = oraclePrefix + urlAddOn + config.getDestHost() + ":" + config.getDestPort() + postPort + dbName;
			}
			else {
				url = "jdbc:oracle:thin:@" + tnsName;
			}

			// An empty destination user switches to the wallet URL jdbc:oracle:thin:/@t, which
			// needs a TNS name; otherwise the user and password are set.
			if (actualUser.isEmpty()) {
				if (tnsName == null)
					throw new Exception("A destination TNS name is required when using Oracle wallet");

				OracleDBImpl.getWalletLocation(tnsAdmin);
				url = "jdbc:oracle:thin:/@" + tnsName;
			}
			else {
				ds.setUsername(actualUser);
				ds.setPassword(config.getDestPassword());
			}

			SystemOut.println("Dest Oracle URL: " + url);
			ds.setUrl(url);

			ret.setDataSource(ds);
		}
		else if (config.getDbType().equalsIgnoreCase("MSSQL")) {
			ds.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

			String url;
			if (config.getDestInstance() != null) {
				url = "jdbc:sqlserver://" + config.getDestInstance();
			}
			else {
				url = "jdbc:sqlserver://" + config.getDestHost();
			}

			if (config.getDestDefaultSQLInstancePort() != null)
			{
				url += ":" + config.getDestDefaultSQLInstancePort();
			}

			url += ";DatabaseName=" + config.getDestDbName();

			if (config.isDestIntegratedSecurity()) {
				url += ";integratedSecurity=true";
			}

			SystemOut.println("Dest MSSQL URL: " + url);
			ds.setUrl(url);
			ds.setUsername(config.getDestUser());
			ds.setPassword(config.getDestPassword());
			ret.setDataSource(ds);
			ret.setIntegratedSecurity(config.isDestIntegratedSecurity());
		}
		else if (config.getDbType().equalsIgnoreCase("DB2")) {
			throw new Exception("TODO: DbType " + config.getDbType());	
		}
		else {
			throw new Exception("Invalid DbType " + config.getDbType());
		}
	}

	/**
	 * Maps a full name to its ExtendedTable; each graph construction clears and refills it, so it
	 * always reflects the last graph built.
	 */
	private Map<String, ExtendedTable> tablesMap = new HashMap<String, ExtendedTable>();
	public Map<String, ExtendedTable> getTablesMap() {
		return tablesMap;
	}

	/**
	 * Reads the main config, not the other file.
	 */
	DirectedSparseMultigraph<ExtendedTable, TableRelation> constructGraphFromArConfig(GraphProcessor graphOper, ExtendedTable drivingTable) throws Exception
	{
		return constructGraphFromArConfig(graphOper, drivingTable, false);
	}

	/**
	 * Reader of the last config read; it also answers which driving tables and queries the XML
	 * lists.
	 */
	private XMLHandler graphReader = null;
	private Map<ExtendedTable, String> formCollectMap;

	public XMLHandler getGraphReader() { return graphReader; }
	/**
	 * False until a config has been read, and true only when that XML lists more than one driving
	 * table.
	 */
	public boolean isMultipleDrivingTables() {
		return graphReader != null && graphReader.getDrivingTables().size() > 1;
	}

	/**
	 * Reads the XML config into a graph: from the other config file when otherFlag is set,
	 * otherwise from the config file or, without one, from the arConfig string. tablesMap is
	 * cleared and refilled by the import. For the main config with a source model,
	 * drivingTableInGraph must be found unless the job is simplified, and the source is
	 * initialized again with the XML's driving schema and its table list.
	 */
	DirectedSparseMultigraph<ExtendedTable, TableRelation> constructGraphFromArConfig(GraphProcessor graphOper, ExtendedTable drivingTable, boolean otherFlag) throws Exception
	{
		DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph = null;
		String srcSchemaName = null;
		String fileName = otherFlag ? config.getArConfigOther() : config.getArConfigFile();
		InputSource input = null;

		//
		// Without a config file, read the config from the config string
		//
		if (fileName == null && !otherFlag)
			input = new InputSource(new StringReader(config.getArConfigString()));
		else
			input = new InputSource(new InputStreamReader(new MyInputStream(fileName), Config.UTF8_CHARSET));
		// The reader starts with a null graph; importfromXML builds the graph and fills tablesMap.
		graphReader = new XMLHandler(cleanGraph, this, input);
		srcSchemaName = graphReader.getDrivingSchemaName();

		if (graphOper != null)
			graphOper.setDrivingTable(drivingTable);

		timer.start("Constructing graph");
		tablesMap.clear();
		cleanGraph = graphReader.importfromXML(graphOper, tablesMap);

		if (!otherFlag && srcDB != null) {
			srcDB.setTimer(timer);

			SystemOut.println("======Config (first driving table only)=======");
			SystemOut.println("Driving table: " + graphOper.getDrivingTable().getFullName());
			SystemOut.println("======End Config=======");

			drivingTableInGraph = tablesMap.get(drivingTable.getFullName());

			if (drivingTableInGraph == null && !config.isSimplified()) {
				throw new Exception("Driving table " + drivingTable.getFullName() + " not found in the graph restored from XML");
			}

			srcDB.initialize(srcSchemaName, graphOper);
			srcDB.storeTableList();
			return cleanGraph;
		}

		timer.stop();
		return cleanGraph;
	}

	public Map<ExtendedTable, String> getCollectMap() { return formCollectMap; }

	/**
	 * Tables with counts from the last createCollectTables call; predict returns this list.
	 */
	private ArrayList<ExtendedTable> tables = new ArrayList<ExtendedTable>();
	/**
	 * Collect table name to its restart row for the current job, filled by initializeRestartMap.
	 */
	protected Map<String, CollectMapRow> restartMap;

	public List<ExtendedTable> getTables() { return tables; }

	/**
	 * Prepares the collect tables without creating them: it sets the source commcell id, gets a
	 * table-to-collect-name map from the collect manager, logs it, gives it to the source, and
	 * lets the graph processor set the queries. collectManager and graphOper must already exist.
	 */
	public void preCreateCollectTables(DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph) throws Exception
	{
		processCommCellGuid(srcDB, false);

		LOGGER.setLevel(Level.CONFIG);
		formCollectMap = createCollectMap(cleanGraph);
		printTabCollect(formCollectMap);
		srcDB.setCollectMap(formCollectMap);
		graphOper.setQueries(cleanGraph, srcDB);
	}

	public Logger getLOGGER() { return LOGGER; }
	public ArrayList<ArrayList<ExtendedTable>> getCycleList() { return cycleList; }
	public Timer getTimer() { return timer; }
	public GraphProcessor getGraphOper() { return graphOper; }
	public CollectManagerBase getCollectManager() { return collectManager; }
	public ArchiveNameManagerBase getArchiveManager() { return archiveManager; }
	public Archiver getArchiver() { return archiver; }
	public static String getArchiveSteps() { return ARCHIVE_STEPS; }
	public static String getDeleteSteps() { return DELETE_STEPS; }
	public Map<ExtendedTable, String> getFormCollectMap() { return formCollectMap; }
	public Map<String, CollectMapRow> getRestartMap() { return restartMap; }

	/**
	 * Rebuilds restartMap from the collect map rows recorded for the current job, keyed by collect
	 * table name, after the source has its commcell id; a later row with the same name replaces an
	 * earlier one.
	 */
	protected void initializeRestartMap() throws Exception
	{
		restartMap = new HashMap<String, CollectMapRow>();
		processCommCellGuid(srcDB, false);
		List<CollectMapRow> collects = srcDB.readCollectInfoForCurrentJob(config.getCollectTableMapFullName());
		SystemOut.println("There are " + collects.size() + " collects for job " + config.getCurrentJobId());

		for (CollectMapRow row : collects) {
			row.print();
			restartMap.put(row.getCollectTableName(), row);
		}
	}

	/**
	 * Builds and fills the collect tables for the graph, then reports their counts. Leftovers are
	 * cleared first: standalone runs drop collect tables, and RUN_ARCHIVE drops other jobs'
	 * collect tables, their map rows and each such job's archive driver, logging failures. Returns
	 * each collect name with its archived count.
	 */
	public Map<String, Integer> createCollectTables(ExtendedTable drivingTable, GraphProcessor graphOper,
			DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph, boolean debug, boolean archive1,
			boolean delete, boolean dofromDB, StringBuffer sb, boolean preCreate) throws Exception
	{
		if (preCreate) {
			preCreateCollectTables(cleanGraph);
		}

		timer.stop();
		// tables is emptied on every call, so it holds only this traversal's tables.
		tables.clear();
		Map<String, Integer> clctCounts = new HashMap<String, Integer>();

		if (config.isStandalone()) {
			srcDB.dropCollectTables(false, false);
		}
		else if (config.getOpMode() == Config.OpMode.RUN_ARCHIVE) {
			//
			// Drop the collect tables and archive drivers left over from other jobs of this subclient
			//
			String mapTableFullName = config.getCollectTableMapFullName();
			List<CollectMapRow> rows;
			rows = srcDB.readCollectInfoForCurrentSubclient(mapTableFullName);
			SystemOut.println("Collect cleanup logic has current job " + config.getCurrentJobId() + ", subclient " + config.getSubClientId());
			Set<Long> jobIds = new TreeSet<Long>();
			long sourceCommcellId = config.getSourceCommcellId();

			for (CollectMapRow row : rows) {
				if (row.getJobId() == config.getCurrentJobId()) {
					SystemOut.println("Not removing " + row.getCollectTableName() + " from job " + row.getJobId());
					continue;
				}

				SystemOut.println("Removing " + row.getCollectTableName() + " from job " + row.getJobId());

				try {
					jobIds.add(row.getJobId());
					srcDB.dropTable(row.getCollectTableName());
					srcDB.deleteCollectTableFromMap(row.getCollectTableName(), row.getJobId());
				}
				catch (Exception ex) {
					SystemOut.println("Ignoring " + ex);
					SystemOut.printStackTrace(ex, false);
				}
			}

			for (long jobId : jobIds) {
				try {
					String archiveDriverName = config.getArchiveDriver(sourceCommcellId, jobId);
					SystemOut.println("Removing " + archiveDriverName + " from job " + jobId);
					srcDB.dropTable(archiveDriverName);
				}
				catch (Exception ex) {
					SystemOut.println("Ignoring " + ex);
					SystemOut.printStackTrace(ex, false);
				}
			}
		}

		srcDB.createCollectTables();

		timer.start("Graph traversal");
		graphOper.traverseForArchiving(drivingTable, config.getWhereClause(), cleanGraph, srcDB, sb);
		StringBuffer csv = new StringBuffer();

		for (Map.Entry<ExtendedTable, String> entry : srcDB.getCollectMap().entrySet()) {
			ArrayList<Integer> counts = srcDB.getCollectRowCounts(entry.getValue());
			String srcTableFullName = entry.getKey().getFullName();
			String collectName = entry.getValue();
			// Index 0 is the archived count and index 1 the deleted count: counts [120, 80] for
			// S.T with collect C1 give the line S.T,C1,80,120.
			Integer deleteCount = counts.get(1);
			Integer archivedCount = counts.get(0);

			SystemOut.println("Collect Table " + collectName + ", Source table " + srcTableFullName);
			SystemOut.println("Delete Count   : " + deleteCount);
			SystemOut.println("Archive Count  : " + archivedCount);

			//
			// When archiving to parquet, skip non-driving tables without archived rows
			//
			if (archivedCount <= 0 && !entry.getKey().isDriving() && config.isParquetArchiving()) {
				continue;
			}

			csv.append(srcTableFullName + "," + collectName + "," + deleteCount + "," + archivedCount + "\n");

			ExtendedTable table = entry.getKey();
			table.setDeletedRowCount(counts.get(1));
			table.setArchivedRowCount(counts.get(0));
			tables.add(table);

			// The driving table passed in may be a different object from the map key, so its
			// counts are copied on a full-name match that ignores case.
			if (table.getFullName().equalsIgnoreCase(drivingTable.getFullName())) {
				drivingTable.setDeletedRowCount(counts.get(1));
				drivingTable.setArchivedRowCount(counts.get(0));
			}

			clctCounts.put(entry.getValue(), counts.get(0));
		}

		timer.stop();
		if (csv.length() > 0) {
			opToParent("COLLECT_MAP", csv.toString());
		}

		return clctCounts;
	}

	/**
	 * These three always return true, so writeGraph writes the driving table's children, its
	 * parents, and the parents of each child.
	 */
	private boolean addChildrenWritingGraph() {
		return true;
	}

	private boolean addParentsWritingGraph() {
		return true;
	}

	private boolean addParentsOfChildrenWritingGraph() {
		return true;
	}

	/**
	 * Writes the graph to outFile as config XML. If the driving table is not a vertex, as after a
	 * schema expansion, each vertex becomes its own root with its columns. Otherwise the driving
	 * table is the root with the where clause and delete flag. Its children are written
	 * recursively with the same delete flag, together with their parents, and its own parents with
	 * flag 0, followed by its columns.
	 */
	private void writeGraph(XMLHandler graphWriter, boolean delete, ExtendedTable drivingTable, String outFile, List<Node> clonedNodes, boolean arColumnsMode) throws Exception
	{
		ExtendedTable driver = GraphProcessor.getVertexReference(drivingTable, graphWriter.getGraph());
		String deleteVal = delete ? "1" : "0";

		SystemOut.println("writeGraph: whereclause=" + config.getWhereClause());

		boolean schemaExpansion = driver == null;

		if (schemaExpansion) {
			DirectedSparseMultigraph<ExtendedTable, TableRelation> graph = graphWriter.getGraph();
			for (ExtendedTable t : graph.getVertices()) {
				Element parentElem = graphWriter.addVertex(t.getFullName(), config.getWhereClause(), "1", "0", "0", null, null, true);
				addColumns(parentElem, t, graphWriter);
			}

			graphWriter.write(outFile);
			return;
		}

		Element parentElem = graphWriter.addVertex(driver.getFullName(), config.getWhereClause(), "1", deleteVal, "1", null, clonedNodes, arColumnsMode); // traverse to the root

		if (addChildrenWritingGraph()) {
			ArrayList<ExtendedTable> parentList = new ArrayList<ExtendedTable>();
			XMLChildrenTraverse(parentList, driver, parentElem, graphWriter, deleteVal);
		}

		if (addParentsWritingGraph()) {
			ArrayList<ExtendedTable> childrenList = new ArrayList<ExtendedTable>();
			XMLParentTraverse(childrenList, driver, parentElem, graphWriter, "0");
		}

		addColumns(parentElem, driver, graphWriter);
		graphWriter.write(outFile);
	}

	/**
	 * True when any component list contains the node; an empty list gives false.
	 */
	protected boolean isCyclic(ArrayList<ArrayList<ExtendedTable>> cycleList, ExtendedTable node)
	{
		for (ArrayList<ExtendedTable> scc : cycleList) {
			if (scc.contains(node))
				return true;
		}

		return false;
	}

	/**
	 * Writes each successor (child) of current under parentElem, then recurses into the child and
	 * into the child's parents. parentList collects tables already used as a current node and is
	 * never trimmed, so a neighbour in it, or the driving table, counts as a cycle. A cycle raises
	 * an error with errorOnCycle, is skipped with dropCycle, or else is written as a cycle node
	 * without recursion.
	 */
	private void XMLChildrenTraverse(ArrayList<ExtendedTable> parentList, ExtendedTable current, Element parentElem, XMLHandler graphWriter, String deleteVal) throws Exception
	{
		// Traverse through the children
		DirectedSparseMultigraph<ExtendedTable, TableRelation> graph = graphWriter.getGraph();
		ExtendedTable drivingTable = graphOper.getDrivingTable();

		for (ExtendedTable ni : graph.getSuccessors(current)) {
			ExtendedTable neighbor = GraphProcessor.getVertexReference(ni, graph);

			if (!parentList.contains(neighbor) && !neighbor.equals(drivingTable)) {	// not a cycle
				String s = "Relationship detected for child " + neighbor.getFullName() + " of " + current.getFullName();
				SystemOut.println(s);

				Element curNode = addNode(current, neighbor, graphWriter, deleteVal, parentElem, "0", false);

				if (curNode == null) // not added
					continue;

				parentList.add(current);
				XMLChildrenTraverse(parentList, neighbor, curNode, graphWriter, deleteVal);

				if (addParentsOfChildrenWritingGraph())
					XMLParentTraverse(parentList, neighbor, curNode, graphWriter, "0");
			}
			else {
				String s = "Cycle detected for child " + neighbor.getFullName() + " of " + current.getFullName();
				SystemOut.println(s);

				if (config.isErrorOnCycle()) {
					throw new Exception(s);
				}

				if (config.isDropCycle())
				{
					SystemOut.println("Cycle is dropped");
					continue;
				}

				addNode(current, neighbor, graphWriter, deleteVal, parentElem, "0", true);
			}
		}
	}

	/**
	 * Does the same walk over predecessors (parents), writing them with parent flag 1 and
	 * recursing only upward. When called from XMLChildrenTraverse it shares that list, so tables
	 * seen on the child walk count as cycles here too.
	 */
	private void XMLParentTraverse(ArrayList<ExtendedTable> parentList, ExtendedTable current, Element parentElem, XMLHandler graphWriter, String deleteVal) throws Exception
	{
		DirectedSparseMultigraph<ExtendedTable, TableRelation> graph = graphWriter.getGraph();
		ExtendedTable drivingTable = graphOper.getDrivingTable();

		for (ExtendedTable ni : graph.getPredecessors(current)) {
			ExtendedTable neighbor = GraphProcessor.getVertexReference(ni, graph);

			if (!parentList.contains(neighbor) && !neighbor.equals(drivingTable)) {	// not a cycle
				String s = "Relationship detected for parent " + neighbor.getFullName() + " of " + current.getFullName();
				SystemOut.println(s);

				Element curNode = addNode(current, neighbor, graphWriter, deleteVal, parentElem, "1", false);

				if (curNode == null) // not added
					continue;

				parentList.add(current);
				XMLParentTraverse(parentList, neighbor, curNode, graphWriter, deleteVal);
			}
			else {
				String s = "Cycle detected for parent " + neighbor.getFullName() + " of " + current.getFullName();
				SystemOut.println(s);

				if (config.isErrorOnCycle()) {
					throw new Exception(s);
				}

				if (config.isDropCycle())
				{
					SystemOut.println("Cycle is dropped");
					continue;
				}

				addNode(current, neighbor, graphWriter, deleteVal, parentElem, "1", true);
			}
		}
	}

	/**
	 * Adds neighbor under parNode with its pseudo-query, delete flag and parent flag, then its
	 * foreign key references. For a parent the edges run from neighbor to curItem; for a child
	 * they run from curItem to neighbor. A normal node always gets its columns and is returned.
	 */
	private Element addNode(ExtendedTable curItem, ExtendedTable neighbor, XMLHandler graphWriter, String deleteVal, Element parNode, String isParentInt, boolean cycleFlag)
	{
		SystemOut.println((cycleFlag ? "Cycle " :"Relationship node: ") + curItem.getFullName() + ", neighbor: " + neighbor.getFullName() + ", parent: " + isParentInt);
		
		DirectedSparseMultigraph<ExtendedTable, TableRelation> graph = graphWriter.getGraph();
		String query = neighbor.getCompositePseudoQuery();

		// Columns are added separately by addColumns
		Element child = graphWriter.addVertex(neighbor.getFullName(), query, "0", deleteVal, isParentInt, parNode, null, false); 

		ArrayList<TableRelation> pedgeList = null;

		if (XMLHandler.isTrue(isParentInt))
			pedgeList = new ArrayList<TableRelation>(graph.findEdgeSet(neighbor, curItem));
		else pedgeList = new ArrayList<TableRelation>(graph.findEdgeSet(curItem, neighbor));

		int	numRefAdded = addReferenceDetails(child, graphWriter, pedgeList, isParentInt);

		if (!cycleFlag) {
			addColumns(child, neighbor, graphWriter);
			return child;
		}

		// For a cycle without any added reference, the node is removed again and not returned
		if (numRefAdded == 0) {
			try {
				parNode.removeChild(child);
			}
			catch (Exception ex) {
				SystemOut.println("Ignoring exception " + ex.toString() + " while removing child " + child.toString() + " from parent " + parNode.toString());
			}

			return null;
		}

		addColumns(child, neighbor, graphWriter);
		return child;
	}

	/**
	 * Counts the relations that addFKConstraints accepted; addNode uses a zero count to drop a
	 * cycle node.
	 */
	private int addReferenceDetails(Element node, XMLHandler graphWriter, ArrayList<TableRelation> pedgeList, String isParentInt)
	{
		int ret = 0;
		boolean isParent = XMLHandler.isTrue(isParentInt);

		for (TableRelation tabRel : pedgeList) {
			if (graphWriter.addFKConstraints(node, tabRel, isParent))
				ret++;
		}

		return ret;
	}

	/**
	 * Writes the key columns first, marked true, then the columns from getColumns, marked false.
	 */
	private void addColumns(Element node, ExtendedTable neighbor, XMLHandler graphWriter)
	{
		for (databasemodel.Column col : neighbor.getKeyColumns()) {
			graphWriter.addColumn(node, col.getColumnName(), col.getColumnType(), col.getColumnSize(), true);
		}

		for (databasemodel.Column col : neighbor.getColumns()) {
			graphWriter.addColumn(node, col.getColumnName(), col.getColumnType(), col.getColumnSize(), false);
		}
	}

	/**
	 * Delegates to the collect manager, which must have been created before the collect tables are
	 * prepared.
	 */
	private Map<ExtendedTable, String> createCollectMap(DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph)
			throws Exception
	{
		return collectManager.createCollectMap(cleanGraph);
	}

	/**
	 * Opens a JUNG view of the graph in a frame 75% of the usable screen width and at full height,
	 * placed 12.5% from the left so it is centred. Closing the frame exits the JVM; Escape only
	 * hides and disposes it.
	 */
	protected <E> void drawGraph(DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph, DBModelInterface utl)
	{
		VisualizationViewer<ExtendedTable, TableRelation> finalvv = getVisualizationViewer(cleanGraph, utl);
		Dimension screenDimension = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds()
				.getSize();		
		Dimension reducedDimension = new Dimension((int) (screenDimension.width * 0.75), screenDimension.height);

		final JFrame finalframe = new JFrame("Traversal on " + graphOper.getDrivingTable().getFullName());
		finalframe.setPreferredSize(reducedDimension);
		finalframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		finalvv.addKeyListener(new KeyListener()
		{
			@Override
			public void keyTyped(KeyEvent event)
			{
			}

			@Override
			public void keyReleased(KeyEvent event)
			{
			}

			@Override
			public void keyPressed(KeyEvent event)
			{
				// Escape closes the frame
				if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
					finalframe.setVisible(false);
					finalframe.dispose();
				}
			}
		});
		finalframe.getContentPane().add(finalvv);
		finalframe.pack();
		finalframe.setLocation((int) (screenDimension.width * 0.25 / 2), 0);
		finalframe.setVisible(true);
	}

	/**
	 * Uses an ISOM layout over half the screen width, with the driving table pinned at a quarter
	 * of the screen width, y 0. Edges are red when their source vertex has child flag -1 and
	 * parent flag 1, and black otherwise. Edges with sequence numbers are drawn 3 px wide; the
	 * others are 1 px dashes of 10. The driving vertex is green and the rest red, and the mouse
	 * starts in picking mode.
	 */
	private VisualizationViewer<ExtendedTable, TableRelation> getVisualizationViewer(
			Graph<ExtendedTable, TableRelation> g, final DBModelInterface utl)
	{
		ISOMLayout<ExtendedTable, TableRelation> layout = new ISOMLayout<ExtendedTable, TableRelation>(g);
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Dimension screenDimension = env.getMaximumWindowBounds().getSize();
		Dimension reducedScreenDimension = new Dimension(screenDimension.width / 2, screenDimension.height);

		layout.setSize(reducedScreenDimension);

		final ExtendedTable drivingTable = graphOper.getDrivingTable();
		if (!layout.isLocked(drivingTable)) {
			layout.setLocation(drivingTable, screenDimension.width / 4.0, 0);
			layout.lock(drivingTable, true);
		}

		VisualizationViewer<ExtendedTable, TableRelation> vv = new VisualizationViewer<ExtendedTable, TableRelation>(
				layout);
		vv.setPreferredSize(screenDimension);
		vv.getRenderContext().setVertexLabelTransformer(new ToStringLabeller());
		vv.getRenderContext().setEdgeLabelTransformer(new ToStringLabeller());

		Transformer<TableRelation, Paint> edgePaint = new Transformer<TableRelation, Paint>()
		{
			public Paint transform(TableRelation tabRel)
			{
				ExtendedTable t = GraphProcessor.getVertexReference(g.getSource(tabRel), (DirectedSparseMultigraph) g);

				if (t.getChildFlag() == -1 && t.getParentFlag() == 1)
					return Color.RED;

				return Color.BLACK;
			}
		};

		vv.getRenderContext().setEdgeDrawPaintTransformer(edgePaint);
		Transformer<TableRelation, Stroke> edgeStroke = new Transformer<TableRelation, Stroke>()
		{
			private float[] dash = { 10.0f };

			public Stroke transform(TableRelation tr)
			{
				if (tr.getSeqNo().size() > 0)
					return new BasicStroke(3);

				return new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
			}
		};
		vv.getRenderContext().setEdgeStrokeTransformer(edgeStroke);
		Transformer<ExtendedTable, Paint> vertexColor = new Transformer<ExtendedTable, Paint>()
		{
			public Paint transform(ExtendedTable vName)
			{
				if (vName.equals(drivingTable))
					return Color.GREEN;

				return Color.RED;
			}
		};
		vv.getRenderContext().setEdgeFontTransformer((Transformer) new ConstantTransformer<Font>(new Font("Helvetica", Font.PLAIN, 16)));
		vv.getRenderContext().setVertexFontTransformer((Transformer) new ConstantTransformer<Font>(new Font("Helvetica", Font.PLAIN, 16)));
		vv.getRenderContext().setVertexFillPaintTransformer(vertexColor);
		vv.getRenderContext().setLabelOffset(0);
		VertexLabeller<ExtendedTable> vl = new VertexLabeller<ExtendedTable>(utl, graphOper);
		vv.setVertexToolTipTransformer(vl);
		vv.setEdgeToolTipTransformer(new EdgeLabeller(utl, graphOper));

		DefaultModalGraphMouse<Object, Object> gm = new DefaultModalGraphMouse<Object, Object>();
		gm.setMode(ModalGraphMouse.Mode.PICKING);
		vv.setGraphMouse(gm);

		return vv;
	}

	/**
	 * Logs the collect map as two left-aligned columns, each 30 characters wide.
	 */
	private void printTabCollect(Map<ExtendedTable, String> tabCollectMap)
	{
		String format;
		SystemOut.println("Collect map");
		format = "%-30s %-30s";
		SystemOut.println(String.format(format, "Table", "CvCollectID"));
		
		for (Map.Entry<ExtendedTable, String> entry : tabCollectMap.entrySet())
			SystemOut.println(String.format(format, entry.getKey(), entry.getValue()));
	}

	/**
	 * Non-final poll from the main thread.
	 */
	public void pollParent() throws Exception
	{
		pollParent(false, false);
	}

	/**
	 * Set when the cleanup thread receives CLEANUP, so the main thread runs the cleanup at its
	 * next poll and forceQuit skips it.
	 */
	private boolean cleanupDeferred = false;

	/**
	 * Null-safe form of the config check that pollParent makes.
	 */
	public boolean connectedToParent()
	{
		return config != null && config.connectedToParent();
	}

	/**
	 * Sends POLL, or FINALPOLL, to the parent and acts on each reply word; without a parent it
	 * does nothing. From the cleanup thread, CLEANUP and QUIT only record interruptionTime, and
	 * CLEANUP also sets cleanupDeferred. From the main thread, CLEANUP runs cleanup(true), and
	 * both throw InterruptedException unless this is the final poll. DONE removes the archiver's
	 * restart info.
	 */
	public void pollParent(boolean finalFlag, boolean cleanupThread) throws Exception
	{
		if (!config.connectedToParent())
			return;

		try {
			if (!cleanupThread)
				cleanupSema.acquire();

			// A request that the cleanup thread recorded earlier is handled here on the main
			// thread: any deferred cleanup runs, and a non-final poll throws InterruptedException
			// to stop the mode.
			if (interruptionTime > 0) {
				if (cleanupThread)
					throw new Exception("Internal error in pollParent during cleanup thread");

				String action = cleanupDeferred ? "CLEANUP" : "QUIT";
				SystemOut.println("Reacting to " + action + " request in main thread");

				if (cleanupDeferred)
					cleanup(true);

				if (!finalFlag) {
					throw new InterruptedException();
				}

				return;
			}

			ArrayList<String> strings = new ArrayList<String>();

			if (finalFlag)
				SystemOut.println("Sending FINALPOLL");

			strings.add(finalFlag ? "FINALPOLL" : "POLL");
			config.sendArgsToSocket(strings);

			// If the reply to a final poll fails with Premature EOF, the default QUIT stays in
			// place and only produces a log line, since a final poll never throws for QUIT.
			String responses[] = { "QUIT" };
			
			try {
				responses = config.getArgsFromSocket();
			}
			catch (Throwable t) {
				if (!finalFlag || !t.toString().contains("Premature EOF"))
					throw t;

				SystemOut.println("FINALPOLL response is assumed to be DONE");
			}

			String action = cleanupThread ? "deferred" : "received";

			for (String s : responses) {
				if (s.equals("CLEANUP")) {
					SystemOut.println("CLEANUP " + action);
	
					if (cleanupThread) {
						interruptionTime = System.currentTimeMillis();

						//
						// Defer cleanup to the main thread
						//
						cleanupDeferred = true;
					}
					else {
						cleanup(true);

						if (!finalFlag) {
							throw new InterruptedException();
						}
					}
				}
				else if (s.equals("QUIT")) {
					SystemOut.println("QUIT " + action);

					if (cleanupThread)
						interruptionTime = System.currentTimeMillis();
					else if (!finalFlag) {
						throw new InterruptedException();
					}
				}
				else if (s.equals("DONE")) {
					SystemOut.println("DONE received from parent process, no cleanup action taken");

					if (archiver != null) {
						archiver.removeRestartInfo();
					}
				}
			}
		}
		finally {
			if (!cleanupThread)
				cleanupSema.release();
		}
	}

	/**
	 * Progress lines go out as PROGRESS ops and are echoed to the local log.
	 */
	public void progressToParent(String msg) throws Exception
	{
		opToParent("PROGRESS", msg);
	}

	/**
	 * Sends progress as sofar/totalwork, e.g. 3/10, without echoing it locally.
	 */
	public void dataPumpProgressToParent(int sofar, int totalwork) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		sb.append(sofar);
		sb.append("/");
		sb.append(totalwork);
		opToParent("DATAPUMP", sb.toString(), true);
	}

	/**
	 * Op name for log lines sent to the parent; opToParent never echoes these to the local log.
	 */
	public static final String LOG = "LOG";

	public void logToParent(String msg) throws Exception
	{
		opToParent(LOG, msg);
	}

	/**
	 * Sends nothing; RunPrune calls it after each sequence.
	 */
	public void finishedToParent() throws Exception
	{
	}

	public void opToParent(String op, String msg) throws Exception
	{
		opToParent(op, msg, false);
	}

	/**
	 * Sends op and msg together as one list over the parent socket. LOG messages are never echoed
	 * locally, and silent suppresses the echo for other ops. Without a parent, only non-LOG
	 * messages are logged as not sent.
	 */
	public void opToParent(String op, String msg, boolean silent) throws Exception
	{
		if (config != null && config.connectedToParent()) {
			ArrayList<String> strings = new ArrayList<String>();

			strings.add(op);
			strings.add(msg);

			if (!op.equals(LOG) && !silent)
				SystemOut.println("Sending " + op + " message " + msg);
			config.sendArgsToSocket(strings);
		}
		else {
			if (!op.equals(LOG))
				SystemOut.println("Not sending " + op + " message " + msg);
		}
	}

	/**
	 * Three-part form used for ERROR, WARNING and DEBUG (op, function name, message); without a
	 * parent nothing is logged.
	 */
	public void opToParent(String op, String functionName, String msg) throws Exception
	{
		if (config != null && config.connectedToParent()) {
			ArrayList<String> strings = new ArrayList<String>();

			strings.add(op);
			strings.add(functionName);
			strings.add(msg);

			SystemOut.println("Sending " + op + " message");
			config.sendArgsToSocket(strings);
		}
	}

	/**
	 * Four-part form used by debugLvlToParent, with the level as a decimal string.
	 */
	public void opToParent(String op, String functionName, String arg, String msg) throws Exception
	{
		if (config != null && config.connectedToParent()) {
			ArrayList<String> strings = new ArrayList<String>();

			strings.add(op);
			strings.add(functionName);
			strings.add(arg);
			strings.add(msg);

			SystemOut.println("Sending " + op + " message");
			config.sendArgsToSocket(strings);
		}
	}

	public void errorToParent(String functionName, String msg) throws Exception
	{
		opToParent("ERROR", functionName, msg);
	}

	public void warningToParent(String functionName, String msg) throws Exception
	{
		opToParent("WARNING", functionName, msg);
	}

	public void debugToParent(String functionName, String msg) throws Exception
	{
		opToParent("DEBUG", functionName, msg);
	}

	public void debugLvlToParent(String functionName, int lvl, String msg) throws Exception
	{
		opToParent("DEBUGLVL", functionName, Integer.toString(lvl), msg);
	}

	public void statusToParent(String status) throws Exception
	{
		opToParent("STATUS", status);
	}

	public void collectToParent(String path, boolean directoryFlag) throws Exception
	{
		String msg = "COLLECT_ITEM";
		// TODO: only if directoryFlag

		opToParent(msg, path);
	}

	/**
	 * The error or exception flag takes priority over partial success; with no flags set, the
	 * status is SUCCESS.
	 */
	public void statusToParent() throws Exception
	{
		if (SystemOut.isErrorFlag() || SystemOut.isExceptionFlag())
			statusToParent("FAIL");
		else if (SystemOut.isPartialSuccessFlag())
			statusToParent("PARTIALSUCCESS");
		else
			statusToParent("SUCCESS");
	}

	//
	// Look up the commcell id of the commcell guid in the given database, allocating a new id if there is none
	//
	public void processCommCellGuid(DBModelInterface db, boolean dest) throws Exception
	{
		// The map table belongs to the destination schema for the destination and to the login
		// user for the source. Example: ids 1 and 2 holding other GUIDs give lval 2, so id 3 is
		// inserted; an empty map allocates 1; a match returns its id without inserting. The id is
		// stored on db and in the config.
		String user = dest ? config.getDestSchema() : config.getUserName();

		Map<Long, String> map = getCommCellMap(user, config.getCommCellMapName(), db);

		String guid = config.getCommCellGuid();
		long lval = -1;
		long matchId = -1;

		for (Map.Entry<Long, String> entry : map.entrySet()) {
			long id = entry.getKey();
			String s = entry.getValue();

			if (id > lval)
				lval = id;

			if (s.equals(guid)) {
				matchId = id;
				break;
			}
		}

		String description = dest ? "destination" : "source";

		if (matchId > 0) {
			SystemOut.println(description + " database already has id " + matchId + " for commcell guid " + guid);
			db.setCommCellId(matchId);

			if (dest)
				config.setDestCommcellId(db.getCommCellId());
			else config.setSourceCommcellId(db.getCommCellId());

			return;
		}

		if (lval <= 0) {
			SystemOut.println("Allocating first commcell id of 1 for " + description + " database and commcell guid " + guid);
			lval = 1;
		}
		else {
			lval++;
			SystemOut.println("Allocating commcell id " + lval + " for " + description + " database and commcell guid " + guid);
		}

		String mapTableFullName = user + "." + config.getCommCellMapName();
		db.insertCommCellId(mapTableFullName, guid, lval);

		db.setCommCellId(lval);

		if (dest)
			config.setDestCommcellId(db.getCommCellId());
		else config.setSourceCommcellId(db.getCommCellId());
	}

	/**
	 * Reads the commcell map as id to GUID by looking up ids 1, 2, 3 and so on until one has no
	 * GUID, so ids after a gap are not read. A missing table is created under tableOwner and an
	 * empty map returned; the lookups use the owner from getTempTableOwner.
	 */
	public Map<Long, String> getCommCellMap(String tableOwner, String tableName, DBModelInterface db) throws Exception
	{
		Map<Long, String> map = new HashMap<Long, String>();

		String actualOwner = db.getTempTableOwner(tableOwner, tableName);

		if (!db.CheckTableExistsInDatabase(db.getConnection(), actualOwner, tableName)) {
			db.createCommCellMapTable(tableOwner, tableName);
			return map;
		}

		// Read the guids one id at a time until there is none
		int i = 1;

		while (true) {
			String guid = db.lookupCommCellGuid(actualOwner, tableName, i);

			if (guid == null)
				break;

			map.put(new Long(i), guid);
			i++;
		}

		return map;
	}
}
