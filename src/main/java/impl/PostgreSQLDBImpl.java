/*
 * Serves as the PostgreSQL side of the archiving job: it collects source rows into collect tables,
 * pushes them along foreign keys, prunes them in committed batches and drops and recreates
 * constraints for data masking. initialize must run first, because it creates queryRunner, which
 * nearly every later call uses. The graph is then built with storeTableList, readAllForeignKeys
 * and setKnownTables, the collect tables are filled by runDriverQuery and the pusher statements,
 * and archiveDriver marks the rows to keep. createSavePoint opens the connection that deleteRows
 * writes through, and rollBack closes it. The inherited collectMap (table to collect table),
 * tableList, allStmts and config tie the steps together.
 */
package impl;

import archive.ArchiveMapRow;
import archive.ArchiveNameManagerBase;
import archive.ArchivedThroughCallback;
import archive.Controller;

import dao.DBModelInterface;

import databasemodel.ForeignKey;
import databasemodel.Table;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.ddlutils.model.Index;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;

import utilities.CaseInsensitiveList;
import utilities.GraphConstants;
import utilities.SystemOut;

/**
 * PostgreSQL implementation, used as a source only (and as the target of restores, which go
 * through the source implementor). As on Oracle, collect tables identify source rows by their
 * physical address: ROWIDENTIFIER holds the ctid. A ctid is freed by an UPDATE and can be taken
 * by another row after VACUUM, so collect tables also keep the row version (xmin), and archiving
 * and pruning match both.
 */
public class PostgreSQLDBImpl extends DBImplBase {

	/**
	 * The controller passed here is the one deleteRows polls and sends pruning progress to.
	 */
	public PostgreSQLDBImpl(Controller controller) {
		super(controller);
	}

	@Override
	public void initialize(String schemaName, GraphProcessor graphOper) {
		// Both arguments may be null (simplified archiving, restore).
		this.schemaName = schemaName;
		this.graphOper = graphOper;
		// The connection is opened only to read the product name and is closed at the end of the
		// block; later queries go through the JdbcTemplate made here.
		try (Connection conn = dataSource.getConnection()) {
			databaseProductName = conn.getMetaData().getDatabaseProductName();
			queryRunner = new JdbcTemplate(dataSource);
			databaseName = queryRunner.queryForObject("SELECT current_database()", String.class);
			SystemOut.println("database name: " + databaseName);
		} catch (SQLException e) {
			SystemOut.printStackTrace(e, true);
			// A failure is rethrown unchecked, so no caller goes on with a null queryRunner.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void storeTableList() {
		// graphOper must be set and have a driving table. Only that table's schema is listed, and
		// its names are added to whatever tableList already holds.
		GetAllTables getAllTables = new GetAllTables(graphOper.getDrivingTable().getSchema());
		try {
			tableList.addAll((CaseInsensitiveList) JdbcUtils.extractDatabaseMetaData(dataSource, getAllTables));
		} catch (MetaDataAccessException e) {
			SystemOut.println(e.toString());
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final ArrayList<TableRelation> readAllForeignKeys(String schemaName) throws Exception {
		// Imported and exported keys of every table of the schema, following other schemas met
		// on the way.
		KeyReader keyReader = new KeyReader(schemaName, tableList);
		// This empty list is replaced by KeyReader's result, so on a metadata failure nothing is
		// returned and the exception is rethrown.
		ArrayList<TableRelation> retList = new ArrayList<TableRelation>();
		try {
			retList = (ArrayList<TableRelation>) JdbcUtils.extractDatabaseMetaData(dataSource, keyReader);
		} catch (MetaDataAccessException e) {
			SystemOut.printStackTrace(e, true);
			throw e;
		}
		return retList;
	}

	@Override
	public final ArrayList<ExtendedTable> setKnownTables(ArrayList<TableRelation> retList, ExtendedTable drivingTable) {
		boolean drivingTableFound = false;
		// The set drops duplicates by full name, which is ExtendedTable's equality, and keeps
		// first-seen order, parent before child for each key. For example, keys ORDERS->ITEMS and
		// ORDERS->NOTES in schema s give [s.ORDERS, s.ITEMS, s.NOTES].
		LinkedHashSet<ExtendedTable> tableDatabase = new LinkedHashSet<ExtendedTable>();
		SystemOut.println("setKnownTables starting for " + retList.size() + " foreign keys");
		for (ForeignKey fk : retList) {
			ExtendedTable table1 = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());
			ExtendedTable table2 = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
			// The driving table is matched ignoring case, and it is added itself only when no key
			// touches it, so a table with no relations still takes part.
			if (table1.getFullName().equalsIgnoreCase(drivingTable.getFullName()) || table2.getFullName().equalsIgnoreCase(drivingTable.getFullName())) {
				drivingTableFound = true;
			}
			tableDatabase.add(table1);
			tableDatabase.add(table2);
			for (Entry<String, String> kd : fk.getRefList()) {
				SystemOut.println("{" + kd.getKey() + "} = {" + kd.getValue() + "}");
			}
		}
		if (!drivingTableFound) {
			tableDatabase.add(drivingTable);
		}
		ArrayList<ExtendedTable> tabList = new ArrayList<ExtendedTable>(tableDatabase);
		SystemOut.println("setKnownTables will now process all columns for " + tabList.size() + " tables");
		// setColumns receives the new instances built from the keys, so the driving table object
		// passed in is in the list only when no key named it.
		setColumns(tabList);
		SystemOut.println("setKnownTables completed");
		return tabList;
	}

	@Override
	public String idColName() {
		// deleteRows and getArchiveSelectStatement write C.ID directly, so this name and those
		// statements must change together.
		return "ID";
	}

	private boolean isCollect(String tblName) {
		// The prefix test is case-sensitive. A name without the prefix, such as the archive
		// driver, gets a table with no ID and no ROWXMIN.
		return tblName.startsWith(GraphConstants.COLLECTTBL);
	}

	@Override
	public final void createCollectTable(String collectTblName, ExtendedTable sourceTable, boolean createIndex) throws Exception {
		// Collect tables get an ID numbered from 1, for archiving and pruning in ID ranges, and
		// the row version; the archive driver holds only row addresses and sequence numbers.
		boolean cvCollect = isCollect(collectTblName);
		// GENERATED ALWAYS makes PostgreSQL number rows 1, 2, 3 in insert order and rejects an ID
		// supplied by an insert. A collect table therefore reads "( ID bigint GENERATED ALWAYS AS
		// IDENTITY PRIMARY KEY, ROWIDENTIFIER tid, ROWXMIN xid, EXECUTIONSEQNUM int )".
		String idField = cvCollect ? idColName() + " bigint GENERATED ALWAYS AS IDENTITY PRIMARY KEY, " : "";
		String xminField = cvCollect ? ", ROWXMIN xid" : "";
		String sql = "CREATE TABLE " + collectTblName + " ( " + idField + "ROWIDENTIFIER tid" + xminField + ", EXECUTIONSEQNUM int )";
		SystemOut.println(sql);
		queryRunner.execute(sql);
		// The name is recorded only after CREATE succeeds, so a failed create leaves tableList
		// unchanged.
		tableList.add(collectTblName);
		if (createIndex) {
			createIndex(collectTblName, sourceTable);
		}
	}

	@Override
	public final void dropTable(String tblName) {
		// IF EXISTS lets an already missing table pass. The name is removed from tableList before
		// the DROP runs, so it is gone from the list even if the DROP fails.
		String sql = "DROP TABLE IF EXISTS " + tblName;
		tableList.remove(tblName);
		SystemOut.println(sql);
		queryRunner.execute(sql);
	}

	@Override
	public final ArrayList<Integer> getCollectRowCounts(String collectTable) {
		ArrayList<String> sql = new ArrayList<String>();
		ArrayList<Integer> count = new ArrayList<Integer>();
		// [all rows, rows not marked -1]
		sql.add("SELECT COUNT(1) FROM " + collectTable);
		// Rows marked -1 are rows to keep, so the second count is the number collected for
		// deletion.
		sql.add("SELECT COUNT(1) FROM " + collectTable + " WHERE EXECUTIONSEQNUM != -1");
		for (String sqlStr : sql) {
			count.add(queryRunner.queryForObject(sqlStr, Integer.class));
		}
		return count;
	}

	@Override
	public final int runDriverQuery(ExtendedTable drivingTable, String whereCondition) throws Exception {
		// The sequence number is one of two constants, written into the statement so that the
		// caller's condition is passed through untouched (it may hold ? operators).
		String seqNo = drivingTable.isDeleteRows() ? "0" : "-1";
		// The collect table must already be mapped to the driving table. The insert names ROWXMIN,
		// which only collect-prefixed tables have.
		String collect = collectMap.get(drivingTable);
		String sql = "INSERT INTO " + collect + " (ROWIDENTIFIER, ROWXMIN, EXECUTIONSEQNUM) SELECT ctid, xmin, " + seqNo
				+ " FROM " + drivingTable.getFullName() + " WHERE (" + whereCondition + ")";
		SystemOut.println("Driver Query: " + sql);
		// The update count is the number of driving rows collected and becomes the driver's row
		// count.
		int nRows = queryRunner.update(sql);
		timer.step();
		return nRows;
	}

	@Override
	public final String getPusherParentToChild(TableRelation fk) throws Exception {
		StringBuffer fromToWhereClause = new StringBuffer();
		// isDeleteRows checks the child table, not the parent, so the exclusion depends on whether
		// the child's own rows are to be deleted.
		boolean deleteRows = isDeleteRows(fk.getFkTableSchema(), fk.getFkTableName());
		// When the child deletes rows, parent rows marked -1 do not pull their children in.
		String exclusionClause = deleteRows ? " AND AF.EXECUTIONSEQNUM != -1" : "";
		ExtendedTable fromTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());
		ExtendedTable toTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());

		// The join condition between F and T comes from the relation's column pairs through
		// computeWhereClauseParentToChild.
		computeWhereClauseParentToChild(fromToWhereClause, fk, config);

		// The ? is the sequence number, bound by whoever runs the statement. pushInitialRows cuts
		// the NOT EXISTS clause up to its ") AND ".
		String toCollect = collectMap.get(toTable);
		StringBuffer sql = new StringBuffer();
		// Child rows T are taken when their ctid is not yet in the child's collect table and some
		// parent row F is in the parent's collect table and satisfies the join. With ORDERS
		// collected in CT1 and ITEMS in CT2, this gives INSERT INTO CT2 ... FROM s.ITEMS T WHERE
		// NOT EXISTS (... CT2 C ...) AND EXISTS (SELECT 1 FROM s.ORDERS F WHERE EXISTS (SELECT 1
		// FROM CT1 AF ...) AND (join)).
		sql.append("INSERT INTO " + toCollect + " (ROWIDENTIFIER, ROWXMIN, EXECUTIONSEQNUM)")
		.append(" SELECT T.ctid, T.xmin, ? FROM " + toTable.getFullName() + " T WHERE ")
		.append("NOT EXISTS (SELECT 1 FROM " + toCollect + " C WHERE C.ROWIDENTIFIER = T.ctid) AND ")
		.append("EXISTS (SELECT 1 FROM " + fromTable.getFullName() + " F WHERE EXISTS (")
		.append("SELECT 1 FROM " + collectMap.get(fromTable) + " AF WHERE AF.ROWIDENTIFIER = F.ctid" + exclusionClause + ")")
		.append(" AND (" + fromToWhereClause + "))");
		allStmts.add(sql.toString());
		// indexOf finds the first equal string, so a statement built twice is logged with the
		// index of its first copy.
		SystemOut.println(allStmts.indexOf(sql.toString()) + "." + sql.toString());
		return sql.toString();
	}

	/**
	 * This has the same shape as getPusherParentToChild with the direction reversed and no
	 * exclusion clause, so every collected child row, including those marked -1, pulls in the
	 * parent rows it references.
	 */
	@Override
	public final String getPusherChildToParent(TableRelation fk) throws Exception {
		StringBuffer fromToWhereClause = new StringBuffer();
		ExtendedTable fromTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
		ExtendedTable toTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());

		computeWhereClauseChildToParent(fromToWhereClause, fk, config);

		String toCollect = collectMap.get(toTable);
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO " + toCollect + " (ROWIDENTIFIER, ROWXMIN, EXECUTIONSEQNUM)")
		.append(" SELECT T.ctid, T.xmin, ? FROM " + toTable.getFullName() + " T WHERE ")
		.append("NOT EXISTS (SELECT 1 FROM " + toCollect + " C WHERE C.ROWIDENTIFIER = T.ctid) AND ")
		.append("EXISTS (SELECT 1 FROM " + fromTable.getFullName() + " F WHERE EXISTS (")
		.append("SELECT 1 FROM " + collectMap.get(fromTable) + " AF WHERE AF.ROWIDENTIFIER = F.ctid)")
		.append(" AND (" + fromToWhereClause + "))");
		allStmts.add(sql.toString());
		SystemOut.println(allStmts.indexOf(sql.toString()) + "." + sql.toString());
		return sql.toString();
	}

	@Override
	public final String getArchivePusher(TableRelation fk) throws Exception {
		StringBuffer fromToWhereClause = new StringBuffer();
		ExtendedTable fromTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
		ExtendedTable toTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());

		// Driving table rows (T) that are parents of collected child rows (F) go to the archive
		// driver, once each.
		computeWhereClauseChildToParent(fromToWhereClause, fk, config);

		// The archive driver is created without the collect prefix, so it has no ROWXMIN. Only the
		// ctid and the bound sequence number are written, and this statement is not added to
		// allStmts.
		String archiveDriver = config.getArchiveDriver();
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO " + archiveDriver + " (ROWIDENTIFIER, EXECUTIONSEQNUM)")
		.append(" SELECT T.ctid, ? FROM " + toTable.getFullName() + " T WHERE ")
		.append("EXISTS (SELECT 1 FROM " + fromTable.getFullName() + " F WHERE EXISTS (")
		.append("SELECT 1 FROM " + collectMap.get(fromTable) + " AFDriving WHERE AFDriving.ROWIDENTIFIER = F.ctid)")
		.append(" AND (" + fromToWhereClause + "))")
		.append(" AND NOT EXISTS (SELECT 1 FROM " + archiveDriver + " C WHERE C.ROWIDENTIFIER = T.ctid)");
		return sql.toString();
	}

	@Override
	public final void createIndex(String collectTable, ExtendedTable sourceTable) throws Exception {
		String indexName = INDEX_PREFIX + collectTable;
		// IF NOT EXISTS lets a restarted run recreate the same index without failing. An index on
		// ROWIDENTIFIER serves the ctid lookups in every pusher's EXISTS and NOT EXISTS.
		String sql = "CREATE INDEX IF NOT EXISTS " + indexName + " ON " + collectTable + " (ROWIDENTIFIER)";
		// The name is recorded before CREATE runs, so it is tracked even if creation fails.
		clidxTbl.add(indexName);
		SystemOut.println(sql);
		queryRunner.execute(sql);
	}

	@Override
	public void dropIndex(String indexName, String tableName) {
		// An index lives in the schema of its table.
		String schema = null;
		if (tableName.contains(".")) {
			try {
				schema = Table.splitLongName(tableName)[0];
			} catch (Exception e) {
				// The error is only logged, and the index is then dropped by its bare name. There
				// is no IF EXISTS, so a missing index makes the DROP throw.
				SystemOut.println("Ignoring exception splitting " + tableName + ": " + e);
			}
		}
		String sql = "DROP INDEX " + (schema == null ? indexName : schema + "." + indexName);
		SystemOut.println("Running SQL: " + sql);
		queryRunner.execute(sql);
	}

	@Override
	public final int archiveDriver(ExtendedTable drivingTable) throws Exception {
		// Driving rows whose ctid is in the archive driver are marked -1 in the driving collect
		// table, so pruning keeps them. The return value is the number of rows marked.
		String sql = "UPDATE " + collectMap.get(drivingTable) + " SET EXECUTIONSEQNUM = -1 WHERE ROWIDENTIFIER IN "
				+ "(SELECT ROWIDENTIFIER FROM " + config.getArchiveDriver() + ")";
		SystemOut.println("archiveDriver: " + sql);
		return queryRunner.update(sql);
	}

	@Override
	public int truncateTable(String tableName) {
		return queryRunner.update("TRUNCATE TABLE " + tableName);
	}

	/**
	 * Each call opens a new connection and stores it in sessionCon. It must come before
	 * deleteRows, which prepares its statement on that connection.
	 */
	@Override
	public final void createSavePoint(String saveState) {
		try {
			// deleteRows and rollBack work on this connection, with auto-commit off.
			sessionCon = dataSource.getConnection();
			sessionCon.setAutoCommit(false);
			savepoint = sessionCon.setSavepoint(saveState);
		} catch (Exception e) {
			SystemOut.printStackTrace(e, true);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Errors while rolling back are logged, not thrown. The connection is always closed in the
	 * finally block, so createSavePoint must run again before any later deleteRows.
	 */
	@Override
	public void rollBack() {
		try {
			sessionCon.setAutoCommit(false);
			sessionCon.rollback(savepoint);
			SystemOut.println("Rollback to " + savepoint.getSavepointName() + " complete!");
		} catch (Exception e) {
			SystemOut.printStackTrace(e, true);
		} finally {
			if (null != sessionCon) {
				try {
					sessionCon.close();
				} catch (SQLException e) {
					SystemOut.printStackTrace(e, true);
				}
			}
		}
	}

	@Override
	public final int deleteRows(String collectTable, ExtendedTable sourceTable, int seqNo, long rowThrough,
			ArchivedThroughCallback callback) throws Exception {
		// Collected rows are deleted in ID ranges of the batch size, each committed on its own;
		// rowThrough is the last ID already pruned, so a restart resumes after it.
		int batchSize = config.getDeleteBatchSize();
		// For example, with a batch size of 1000, rowThrough 0 and maxID 2500, the ranges are
		// 1-1000, 1001-2000 and 2001-3000. With rowThrough 2000 the run starts at 2001.
		long rowStart = rowThrough <= 0 ? 1 : rowThrough + 1;
		long rowEnd = rowStart + batchSize - 1;
		// The loop bound is the value computeMaxID returns for the collect table.
		long maxID = computeMaxID(collectTable);
		SystemOut.println("Collect " + collectTable + " for src " + sourceTable.getFullName() + " has " + maxID + " rows");
		// Only the row version that was collected is deleted.
		String sql = "DELETE FROM " + sourceTable.getFullName() + " T WHERE EXISTS (SELECT 1 FROM " + collectTable
				+ " C WHERE C.ID BETWEEN ? AND ? AND C.EXECUTIONSEQNUM = ? AND C.ROWIDENTIFIER = T.ctid AND C.ROWXMIN = T.xmin)";
		SystemOut.println("Delete query: " + sql);
		long totalRows = 0;
		try (PreparedStatement ps = sessionCon.prepareStatement(sql)) {
			while (rowStart <= maxID) {
				// The parent is polled before every batch, so it can act between commits.
				controller.pollParent();
				ps.setLong(1, rowStart);
				ps.setLong(2, rowEnd);
				// Only rows collected under this sequence number within the ID range are deleted.
				ps.setInt(3, seqNo);
				int srcRowsDeleted = ps.executeUpdate();
				totalRows += srcRowsDeleted;
				SystemOut.println("seqNo=" + seqNo + ", rowStart=" + rowStart + ", rowEnd=" + rowEnd + ", srcRowsDeleted=" + srcRowsDeleted);
				sessionCon.commit();
				controller.pruningToParent(srcRowsDeleted);
				// The callback reports only full batches that end within maxID. In the example
				// above it receives 1000 and 2000, but not 3000 for the last partial batch.
				if (rowEnd <= maxID && callback != null) {
					callback.callback(rowEnd);
				}
				rowStart += batchSize;
				rowEnd += batchSize;
			}
			controller.pruningDoneToParent(sourceTable.getFullName(), totalRows);
		} catch (Exception e) {
			SystemOut.printStackTrace(e, true);
			throw e;
		}
		// The deleted row totals go to the controller.
		return 0;
	}

	@Override
	public String getArchiveSelectStatement(String collectTable, ExtendedTable sourceTable, ArchiveNameManagerBase archiveManager,
			DBModelInterface srcDB, long startingRow, int batchSize) throws Exception {
		// The source table is found by looking up the collect table name among collectMap's
		// values.
		ExtendedTable tbl = getKeyByValue(collectMap, collectTable);
		// The ID range applies only when both values are positive; otherwise every collected
		// row is selected.
		String between = batchSize > 0 && startingRow > 0 ? "C.ID BETWEEN " + startingRow
				+ " AND " + (startingRow + batchSize - 1) + " AND " : "";
		return "SELECT * FROM " + tbl.getFullName() + " T WHERE EXISTS (SELECT 1 FROM " + collectTable + " C WHERE "
				+ between + "C.ROWIDENTIFIER = T.ctid AND C.ROWXMIN = T.xmin)";
	}

	/**
	 * The name is unquoted, so PostgreSQL stores it in lower case. createCollectMapTable creates
	 * it and insertCollectMapRow draws IDs from it, both in the current schema.
	 */
	static final String CollectIDSequenceGen = "CvCollectMapSequence";

	@Override
	public void createCollectMapTable(String collectMapTblOwner, String collectMapTblName) throws Exception {
		// getTempTableOwner ignores its arguments and returns the current schema, so the sequence
		// and the map table always land there.
		String owner = getTempTableOwner(collectMapTblOwner, collectMapTblName);
		String seqSql = "CREATE SEQUENCE IF NOT EXISTS " + owner + "." + CollectIDSequenceGen;
		SystemOut.println(seqSql);
		queryRunner.execute(seqSql);
		// IF NOT EXISTS on both statements lets every run call this. tableList receives the bare
		// table name.
		String sql = "CREATE TABLE IF NOT EXISTS " + owner + "." + collectMapTblName + " ( "
				+ "CollectTableID bigint PRIMARY KEY, CvJobId bigint, CvCommcellId bigint, subclientId bigint, "
				+ "SourceTableFullName varchar(128), CollectTableName varchar(100), CollectTableStatus varchar(100) )";
		SystemOut.println(sql);
		queryRunner.execute(sql);
		tableList.add(collectMapTblName);
	}

	@Override
	public String insertCollectMapRow(String mapTableFullName, String sourceTableName) throws Exception {
		long currentJobId = config.getCurrentJobId();
		long commcellId = getCommCellId();
		int subClientId = config.getSubClientId();

		String seqName = getTempTableOwner(config.getUserName(), CollectIDSequenceGen) + "." + CollectIDSequenceGen;
		// nextval gives each collect table a distinct ID, so ID 42 names the table COLLECTTBL
		// followed by 42. The sequence is read from the same schema createCollectMapTable made it
		// in.
		long collectID = queryRunner.queryForObject("SELECT nextval('" + seqName + "')", Long.class);
		String collectTableName = GraphConstants.COLLECTTBL + collectID;
		String status = "CREATED";

		String fullName = getTempTableFullName(mapTableFullName);
		String insSql = "INSERT INTO " + fullName
				+ " (CollectTableID,CvJobId,CvCommcellId,subclientId,SourceTableFullName,CollectTableName,CollectTableStatus)"
				+ " VALUES(?,?,?,?,?,?,?)";
		// The row starts with status CREATED. addToRestartMap keeps the ID and name so a restarted
		// job can find the table; the table itself is created separately.
		int row = queryRunner.update(insSql, collectID, currentJobId, commcellId, subClientId, sourceTableName, collectTableName, status);
		SystemOut.println("insertCollectMapRow: inserted " + row + " row for " + sourceTableName + " with id " + collectID);
		addToRestartMap(collectID, collectTableName, sourceTableName);
		return collectTableName;
	}

	@Override
	public void createCommCellMapTable(String commcellMapTblOwner, String commcellMapTblName) throws Exception {
		// This creates the table that holds commcell GUID to ID pairs, once per schema.
		String owner = getTempTableOwner(commcellMapTblOwner, commcellMapTblName);
		String sql = "CREATE TABLE IF NOT EXISTS " + owner + "." + commcellMapTblName + " ( CvCommcellGuid varchar(100), CvCommcellId bigint )";
		SystemOut.println(sql);
		queryRunner.execute(sql);
		tableList.add(commcellMapTblName);
	}

	@Override
	public void deleteCollectTableFromMap(String collectTblName, long jobId) throws Exception {
		String collectMapTableName = getTempTableFullName(config.getCollectTableMapFullName());
		long commcellId = getCommCellId();
		int subClientId = config.getSubClientId();
		// Only the row with this job, commcell, subclient and collect table name is removed.
		// Finding no row is logged but is not an error.
		String delSql = "DELETE FROM " + collectMapTableName
				+ " WHERE CvJobId=? AND CvCommcellId=? AND subclientId=? AND CollectTableName=?";
		int rows = queryRunner.update(delSql, jobId, commcellId, subClientId, collectTblName);
		SystemOut.println("Rows=" + rows + ";Delete collect table mapping SQL for:" + collectTblName + ":" + delSql);
		SystemOut.println("JobID:CSId:scId:collTName" + jobId + ":" + commcellId + ":" + subClientId + ":" + collectTblName);
	}

	/** Schema that unqualified names resolve to; looked up once. */
	private String currentSchema = null;

	/**
	 * The tool's own tables go to the current schema: the login user's schema if one exists,
	 * otherwise the next schema of the search path (usually public). Unqualified collect tables
	 * land there too.
	 */
	@Override
	public String getTempTableOwner(String schema, String name) {
		// The lookup runs on the first call only; later calls return the cached schema whatever
		// arguments they pass.
		if (currentSchema == null) {
			currentSchema = queryRunner.queryForObject("SELECT current_schema()", String.class);
			SystemOut.println("Tables of the tool are kept in schema " + currentSchema);
		}
		return currentSchema;
	}

	/**
	 * Unquoted names are folded to lower case by PostgreSQL, and the tool creates its tables
	 * unquoted, so the lower-cased names are looked up (in the current schema when no owner is
	 * given).
	 */
	@Override
	public boolean CheckTableExistsInDatabase(Connection con, String tableOwner, String tableName) throws Exception {
		// An empty owner counts as none. The owner placeholder then does not exist, so only
		// parameter 1 is bound.
		boolean noOwner = (tableOwner == null || tableOwner.isEmpty());
		String sql = "SELECT 1 FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace"
				+ " WHERE c.relname = ? AND n.nspname = " + (noOwner ? "current_schema()" : "?");
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			// For example, "CollectMap" is looked up as "collectmap". A single catalog row is
			// enough for true.
			ps.setString(1, tableName.toLowerCase());
			if (!noOwner) {
				ps.setString(2, tableOwner.toLowerCase());
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	@Override
	public List<String> getSystemSchemasToExclude() throws Exception {
		// Names starting with pg_ are reserved for the system (catalog, toast, temporary schemas).
		// The list may be asked for before initialize, so the data source is used directly.
		String sql = "SELECT nspname FROM pg_catalog.pg_namespace WHERE nspname LIKE 'pg\\_%' OR nspname = 'information_schema'";
		return new JdbcTemplate(dataSource).queryForList(sql, String.class);
	}

	@Override
	public double getAverageRowSize(String schema, String tableName) throws Exception {
		// Table size over the row count of the last ANALYZE or VACUUM; 0 (unknown) before any.
		String query = "SELECT CASE WHEN c.reltuples > 0 THEN pg_catalog.pg_relation_size(c.oid) / c.reltuples ELSE 0 END"
				+ " FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace"
				+ " WHERE n.nspname = ? AND c.relname = ?";
		// pg_relation_size counts only the main data fork, not indexes or TOAST. For example,
		// 8192000 bytes over 1000 estimated rows gives 8192. Spring's queryForObject throws when
		// no table matches.
		return queryRunner.queryForObject(query, Double.class, schema, tableName);
	}

	//////////////////////////////////////////////////////////////////////////////
	// Data masking. PostgreSQL cannot disable constraints, so they are dropped and the
	// statements that recreate them are returned.
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean dataMaskingDropsConstraints() throws Exception {
		// Returning true reports that constraints are dropped rather than disabled. The two alter
		// methods below always throw.
		return true;
	}

	@Override
	public void alterFKConstraint(TableRelation relation, boolean enableFlag) throws Exception {
		// This always throws, whichever way enableFlag is set.
		throw new Exception("PostgreSQL cannot " + (enableFlag ? "enable" : "disable") + " foreign key " + relation.getName() + "; it is dropped and recreated instead");
	}

	@Override
	public String alterPKConstraint(String fullName, String pkName, boolean enableFlag) throws Exception {
		// This always throws, the same as alterFKConstraint.
		throw new Exception("PostgreSQL cannot " + (enableFlag ? "enable" : "disable") + " the primary key of " + fullName + "; it is dropped and recreated instead");
	}

	@Override
	public String dropFKConstraint(TableRelation tableRelation) throws Exception {
		SystemOut.println("dropFKConstraint " + tableRelation);
		String tableName = tableRelation.getFkFullTableName();
		String constraintName = tableRelation.getName();
		String query = "SELECT pg_catalog.pg_get_constraintdef(con.oid) FROM pg_catalog.pg_constraint con"
				+ " JOIN pg_catalog.pg_class c ON c.oid = con.conrelid JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace"
				+ " WHERE n.nspname = ? AND c.relname = ? AND con.conname = ? AND con.contype = 'f'";
		// The definition is read before the drop, because it leaves the catalog with the
		// constraint. If it is not found, queryForObject throws before anything is dropped.
		String definition = queryRunner.queryForObject(query, String.class,
				tableRelation.getFkTableSchema(), tableRelation.getFkTableName(), constraintName);

		String sql = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName;
		SystemOut.println("Running SQL to drop FK: " + sql);
		queryRunner.execute(sql);
		SystemOut.println("Alter table has completed");

		// The returned statement recreates the key exactly as the catalog defined it; it is
		// returned, not run.
		sql = "ALTER TABLE " + tableName + " ADD CONSTRAINT " + constraintName + " " + definition;
		SystemOut.println("SQL to recreate FK: " + sql);
		return sql;
	}

	@Override
	public String dropPKConstraint(org.apache.ddlutils.model.Table table, String pkName) throws Exception {
		String fullName = table.getLongName();
		SystemOut.println("dropPK table " + fullName + " named " + pkName);
		String[] names = Table.splitLongName(fullName);
		// A table has at most one primary key; its name and definition come from the catalog.
		String query = "SELECT con.conname, pg_catalog.pg_get_constraintdef(con.oid) FROM pg_catalog.pg_constraint con"
				+ " JOIN pg_catalog.pg_class c ON c.oid = con.conrelid JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace"
				+ " WHERE n.nspname = ? AND c.relname = ? AND con.contype = 'p'";
		// The table's own schema and name are matched against the catalog as given, so their case
		// must match how they are stored.
		List<Map<String, Object>> rows = queryRunner.queryForList(query, names[0], names[1]);
		if (rows.isEmpty()) {
			throw new Exception("Could not find PK name for " + fullName);
		}
		// The pkName argument is replaced by the name the catalog holds.
		pkName = (String) rows.get(0).get("conname");
		String definition = (String) rows.get(0).get("pg_get_constraintdef");

		String sql = "ALTER TABLE " + fullName + " DROP CONSTRAINT " + pkName;
		SystemOut.println("Running SQL to drop PK: " + sql);
		// PostgreSQL refuses to drop a primary key that foreign keys still reference, so those
		// keys must be dropped first.
		queryRunner.execute(sql);
		SystemOut.println("Alter table has completed");

		// For example, this returns "ALTER TABLE s.t ADD CONSTRAINT t_pkey PRIMARY KEY (id)", to
		// be run later.
		sql = "ALTER TABLE " + fullName + " ADD CONSTRAINT " + pkName + " " + definition;
		SystemOut.println("SQL to recreate PK: " + sql);
		return sql;
	}

	@Override
	public String addPrimaryKey(org.apache.ddlutils.model.Table table) throws Exception {
		// The first of CV_PK_Col_1 to CV_PK_Col_1000 not already used as a column name
		String colName = null;
		for (int i = 1; i <= 1000; i++) {
			if (table.findColumn(PK_COLUMN_NAME + i) == null) {
				colName = PK_COLUMN_NAME + i;
				break;
			}
		}
		if (colName == null) {
			throw new Exception("Unable to name PK column for table " + table.getLongName());
		}

		// For schema sales and table orders, the constraint is named PK_CV_sales_orders.
		String pkConstraintName = "PK_CV_" + table.getSchema() + "_" + table.getShortName();
		String tableLongName = table.getLongName();

		// An identity column numbers the existing rows, as the primary key needs.
		String sql = "ALTER TABLE " + tableLongName + " ADD COLUMN " + colName + " int GENERATED BY DEFAULT AS IDENTITY";
		SystemOut.println("Running: " + sql);
		queryRunner.execute(sql);

		sql = "ALTER TABLE " + tableLongName + " ADD CONSTRAINT " + pkConstraintName + " PRIMARY KEY (" + colName + ")";
		SystemOut.println("Running: " + sql);
		queryRunner.execute(sql);

		// The returned script undoes both changes, constraint first.
		sql = "ALTER TABLE " + tableLongName + " DROP CONSTRAINT " + pkConstraintName + ";\n";
		sql += "ALTER TABLE " + tableLongName + " DROP COLUMN " + colName + ";";
		return sql;
	}

	@Override
	public String computeCreateIndex(org.apache.ddlutils.model.Table table, Index index) throws Exception {
		// Only the schema part of the name is used, because an index is found by its own name in
		// its table's schema.
		String[] names = Table.splitLongName(table.getLongName());
		String query = "SELECT pg_catalog.pg_get_indexdef(ic.oid) FROM pg_catalog.pg_class ic"
				+ " JOIN pg_catalog.pg_namespace n ON n.oid = ic.relnamespace WHERE n.nspname = ? AND ic.relname = ?";
		SystemOut.println("Running SQL: " + query);
		// pg_get_indexdef returns the complete CREATE INDEX statement. queryForObject throws when
		// no index has that name.
		String ddl = queryRunner.queryForObject(query, String.class, names[0], index.getName());
		SystemOut.println("DDL for Index: " + ddl);
		return ddl;
	}

	@Override
	public void alterAllTriggers(String fullName, boolean enableFlag) throws Exception {
		// USER leaves out the internal triggers that enforce foreign keys.
		String action = enableFlag ? "ENABLE" : "DISABLE";
		// This affects every user trigger of the table at once.
		String sql = "ALTER TABLE " + fullName + " " + action + " TRIGGER USER";
		SystemOut.println("Running SQL: " + sql);
		queryRunner.execute(sql);
	}

	//////////////////////////////////////////////////////////////////////////////
	// Archiving into another database (CTAS, views, links): the destination factory rejects
	// PostgreSQL before any of these can be reached.
	//////////////////////////////////////////////////////////////////////////////

	private UnsupportedOperationException sourceOnly(String operation) {
		// The exception is returned rather than thrown, so each method below can end with "throw
		// sourceOnly(...)" and needs no return value.
		return new UnsupportedOperationException("PostgreSQL is a source only: " + operation + " is not supported");
	}

	@Override
	public long archiveRows(String collectTable, ArchiveNameManagerBase archiveManager, DBModelInterface srcDB,
			StringBuffer archiveTableName, ArchivedThroughCallback callback) throws Exception {
		throw sourceOnly("archiveRows");
	}

	@Override
	public void createDestView(String srcTableFullName, String viewName, String archiveTableName,
			List<ArchiveMapRow> pastArchiveTables) throws Exception {
		throw sourceOnly("createDestView");
	}

	@Override
	public void createSourceView(String sourceTableFullName, String sourceViewName, String destViewName) throws Exception {
		throw sourceOnly("createSourceView");
	}

	@Override
	public void createView(String collectTable, String archiveTableName) {
		throw sourceOnly("createView");
	}

	@Override
	public void dropView(String viewName) {
		throw sourceOnly("dropView");
	}

	@Override
	public void dropViews() {
		throw sourceOnly("dropViews");
	}

	@Override
	public void mergeIntoSingleDestTable(String mergedTableName, String archiveTableName, String sourceTableFullName) throws Exception {
		throw sourceOnly("mergeIntoSingleDestTable");
	}

	@Override
	public void createArchiveMapTable(String archiveMapTblOwner, String archiveMapTblName) throws Exception {
		throw sourceOnly("createArchiveMapTable");
	}

	@Override
	public void createDatabaseLink(String linkName, String username, String password, String host, String port,
			String databaseName, String schemaName) {
		throw sourceOnly("createDatabaseLink");
	}

	@Override
	public void dropDatabaseLink(String linkName) {
		throw sourceOnly("dropDatabaseLink");
	}

	@Override
	public void storeDBLinks() {
		throw sourceOnly("storeDBLinks");
	}

	@Override
	public int getDataCount(String collectTblName) {
		// Even this count method throws instead of returning a value.
		throw sourceOnly("getDataCount");
	}
}
