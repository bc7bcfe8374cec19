/*
 * Implements the DB2 side of a row-archiving backend: it reads foreign keys from the DB2 catalog,
 * keeps per-table collect tables of row identifiers and generates INSERT…SELECT statements that
 * spread those identifiers along parent/child relations, then copies or deletes the collected
 * rows. Statements read source rows through views named SCHEMA.V_TABLE, which must expose the row
 * identifier as ROWIDENTIFIER. State is shared with the base class: collectMap maps each source
 * table to its collect table, tableList mirrors what this code creates or drops, and queryRunner
 * runs SQL. initialize must run before any method that uses queryRunner. createSavePoint opens the
 * session connection that deleteRows, rollBack and getDataCount depend on.
 */
package impl;

import archive.ArchiveMapRow;
import archive.ArchiveNameManagerBase;
import archive.ArchivedThroughCallback;
import archive.Controller;

import dao.DBModelInterface;

import databasemodel.DatabaseLink;
import databasemodel.ForeignKey;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map.Entry;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import utilities.CaseInsensitiveList;
import utilities.SystemOut;

/**
 * Fields such as collectMap, tableList, allStmts, config, timer, databaseLinks and dataSource come
 * from DBImplBase; this class sets queryRunner, databaseName, databaseProductName, sessionCon and
 * savepoint.
 */
public class DB2DBImpl extends DBImplBase {

	/**
	 * Only passes the controller to the base class; no connection is opened until initialize.
	 */
	public DB2DBImpl(Controller controller) {
		super(controller);
	}

	/**
	 * The key and the database name are upper-cased but catalog, port, user, password and host are
	 * stored as given. Lookups in getArchiveSelectStatement and archiveRows therefore upper-case
	 * the configured link name. A second link whose name differs only in case replaces the first.
	 */
	private void setLinkDetails(String linkName, String linkDBName, String linkCatalogName, String port, String user,
			String password, String host) {
		// just add all in the hashmap and store it.
		databaseLinks.put(linkName.toUpperCase(), new DatabaseLink(linkName.toUpperCase(), linkDBName.toUpperCase(),
				linkCatalogName, port, user, password, host));
	}

	@Override
	public void initialize(String schemaName, GraphProcessor graphOper) {
		this.schemaName = schemaName;
		this.graphOper = graphOper;

		try {

			// The connection is taken only to read metadata and is handed back through
			// DataSourceUtils, so a connection bound to a Spring transaction is not closed here.
			Connection con = dataSource.getConnection();
			try {
				String url = con.getMetaData().getURL();
				// For a URL without a port, such as jdbc:db2:SAMPLE, this already yields SAMPLE,
				// and the next step keeps it because lastIndexOf returns -1 and substring(0)
				// returns the whole string.
				this.databaseName = url.substring(url.lastIndexOf(":") + 1);
				// "jdbc:db2://h:50000/SAMPLE" gives SAMPLE, not "50000/SAMPLE".
				this.databaseName = this.databaseName.substring(this.databaseName.lastIndexOf("/") + 1);
				SystemOut.println("database name: " + this.databaseName);

				String productString = con.getMetaData().getDatabaseProductName();
				// Keeps the text before the first slash; a product name with no slash is kept
				// whole.
				this.databaseProductName = productString.split("/")[0];
			} finally {
				DataSourceUtils.releaseConnection(con, dataSource);
			}

			// Created only after metadata has been read successfully; any SQLException above
			// leaves queryRunner unset and is rethrown as IllegalStateException.
			queryRunner = new JdbcTemplate(dataSource);

		} catch (SQLException e) {
			SystemOut.printStackTrace(e, true);
			throw new IllegalStateException("Initialization failed", e);
		}

	}

	@Override
	public void storeTableList() {
		// The callback receives the schema and runs against database metadata. Its result is
		// appended to tableList without clearing it first, and a metadata failure becomes an
		// IllegalStateException.
		GetAllTables currentGet = new GetAllTables(schemaName);
		try {
			tableList.addAll(
					(CaseInsensitiveList) JdbcUtils.extractDatabaseMetaData(this.dataSource, currentGet));
		} catch (MetaDataAccessException e) {
			SystemOut.println(e.toString());
			throw new IllegalStateException(e);
		}
	}

	@Override
	public final ArrayList<TableRelation> readAllForeignKeys(String dbName) throws MetaDataAccessException {
		// KeyReader returns one TableRelation per constraint and child table. JdbcUtils gives it a
		// DatabaseMetaData from a connection it obtains and releases itself.
		KeyReader keyReader = new KeyReader();
		ArrayList<TableRelation> retList = new ArrayList<TableRelation>();
		try {
			// A metadata failure is passed to the caller; dbName is not used.
			retList = (ArrayList<TableRelation>) JdbcUtils.extractDatabaseMetaData(this.dataSource, keyReader);
		} catch (MetaDataAccessException e) {
			SystemOut.printStackTrace(e, true);
			throw e;
		}
		return retList;

	}

	@Override
	public final ArrayList<ExtendedTable> setKnownTables(ArrayList<TableRelation> retList,
			ExtendedTable drivingTable) {
		boolean drivingTableFound = false;
		// A LinkedHashSet keeps first-seen order and holds equal ExtendedTables once. For
		// relations ORDERS→CUSTOMERS then ITEMS→ORDERS, the parent is added before the child each
		// time, giving CUSTOMERS, ORDERS, ITEMS.
		LinkedHashSet<ExtendedTable> tableDatabase = new LinkedHashSet<ExtendedTable>();
		for (ForeignKey fk : retList) { // loops through Foreign Key list
			SystemOut.println(fk.getName() + " : " + fk.getFkTableSchema() + " " + fk.getFkTableName() + " -- > "
					+ fk.getPkTableSchema() + " " + fk.getPkTableName() + "");
			ExtendedTable table1 = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());
			ExtendedTable table2 = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
			// The match ignores case on the full SCHEMA.TABLE name. Tables that take part in no
			// relation are never added by this loop, which is why the driving table is appended
			// afterwards.
			if (table1.getFullName().equalsIgnoreCase(drivingTable.getFullName())
					|| table2.getFullName().equalsIgnoreCase(drivingTable.getFullName())) {
				drivingTableFound = true;
			}

			tableDatabase.add(table1); // table 1 represents the PK
			tableDatabase.add(table2); // table 2 represents the FK
			for (Entry<String, String> kd : fk.getRefList()) {
				// These pairs are only logged as {key} = {value}. For relations built by
				// KeyReader, the key is the child column and the value is the parent column.
				String pk = "";
				String fkCol = "";
				pk += kd.getKey();
				fkCol += kd.getValue();
				SystemOut.println("{" + pk + "} = {" + fkCol + "}");
			}
		}
		
		// Make sure that the driving table is always included in the known set
		if(!drivingTableFound) {
			tableDatabase.add(drivingTable);
		}

		ArrayList<ExtendedTable> tabList = new ArrayList<ExtendedTable>(tableDatabase);

		// Column details for every table are filled in by the base class before the list is
		// returned, so callers receive fully described tables.
		setColumns(tabList);

		return tabList;
	}

	@SuppressWarnings("unused")
	private void droptempViews() {
		for (Entry<ExtendedTable, String> entry : collectMap.entrySet()) {
			String viewName = viewName(entry.getKey().getFullName()).split("\\.")[1];
			if (exists(viewName)) {
				SystemOut.println("Dropping temp view" + viewName);
				String query = "DROP VIEW " + viewName;
				queryRunner.execute(query);
				tableList.remove(viewName);
			}

		}
	}

	private void createtempViews() {
		for (Entry<ExtendedTable, String> entry : collectMap.entrySet()) {

			String colQuery = "SELECT NAME FROM SYSIBM.SYSCOLUMNS WHERE TBNAME = ?";

			ArrayList<String> columns = new ArrayList<String>();

			ExtendedTable table = entry.getKey();

			queryRunner.query(colQuery, new Object[] { table.getName() }, new ResultSetExtractor<ArrayList<String>>() {

				@Override
				public ArrayList<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
					while (rs.next()) {
						columns.add(rs.getString(1));
					}
					return null;
				}

			});
			StringBuffer query = new StringBuffer();
			String viewName = viewName(table.getFullName());

			query.append("CREATE VIEW " + viewName + " AS (").append("SELECT ");

			for (String colName : columns) {
				query.append(colName + ", ");
			}

			query.append("ROWID AS ROWIDENTIFIER FROM " + table.getFullName() + ")");
			SystemOut.println(query.toString());

			queryRunner.execute(query.toString());
			tableList.add(viewName.split("\\.")[1]);

		}
	}

	@Override
	public final void createCollectTable(String collectTblName, ExtendedTable sourceTable, boolean createIndex) {
		// Each collect table holds a row identifier (up to 40 characters) and the sequence number
		// of the step that collected it. Registering it in tableList lets later existence checks
		// see it without another catalog query.
		String sql = "CREATE TABLE " + collectTblName + "( RowIdentifier varchar(40), executionSeqNum int )";
		SystemOut.println(sql);
		queryRunner.execute(sql);
		tableList.add(collectTblName);
		if (createIndex) {
			createIndex(collectTblName, sourceTable);
		}
	}

	@Override
	public final void dropTable(String tblName) {
		String sql = "DROP TABLE " + tblName;
		// The name leaves tableList before the DROP runs, so it is already gone from the list if
		// the statement fails.
		tableList.remove(tblName);
		queryRunner.execute(sql);
	}

	@Override
	public final ArrayList<Integer> getCollectRowCounts(String collectTable) {
		ArrayList<String> sql = new ArrayList<String>();
		ArrayList<Integer> count = new ArrayList<Integer>();

		// The result holds the total first and then the rows not marked -1. For example, 10 rows
		// with 3 marked -1 give [10, 7]; a NULL sequence number is not counted in the second
		// figure, because NULL != -1 is not true in SQL.
		sql.add("SELECT COUNT(1) FROM " + collectTable);
		sql.add("SELECT COUNT(1) FROM " + collectTable + " WHERE EXECUTIONSEQNUM != -1");

		for (String sqlStr : sql) {
			count.add(queryRunner.queryForObject(sqlStr, Integer.class));
		}
		return count;
	}

	@Override
	public final int runDriverQuery(ExtendedTable drivingTable, String whereCondition) {
		// Rows seeded with -1 are left out by the second count in getCollectRowCounts and by the
		// AF.EXECUTIONSEQNUM != -1 filter in getPusherParentToChild, while deleteRows picks up
		// rows by an exact sequence number.
		String seqNo = (drivingTable.isDeleteRows()) ? "0" : "-1";
		String sql = "INSERT /*+ append */ INTO " + collectMap.get(drivingTable) + "(" + "SELECT ROWIDENTIFIER, "
				+ seqNo + " FROM " + viewName(drivingTable.getFullName());
		sql += " WHERE (" + whereCondition + "))";
		SystemOut.println("Driver Query: " + sql);
		int nRows = queryRunner.update(sql);
		// The timer step is taken after the insert, so it covers the driver query.
		timer.step();
		return nRows;
	}

	/**
	 * SCOTT.EMP becomes SCOTT.V_EMP. A name with no dot throws ArrayIndexOutOfBoundsException, and
	 * with more than two parts only the first two are used, so A.B.C gives A.V_B.
	 */
	private String viewName(String fullName) {
		String[] name = fullName.split("\\.");
		return name[0] + ".V_" + name[1];
	}

	@Override
	public final String getPusherParentToChild(TableRelation fk) throws Exception {
		StringBuffer fromToWhereClause = new StringBuffer();
		// check whether rows of the child table are to be deleted

		boolean deleteRows = isDeleteRows(fk.getFkTableSchema(), fk.getFkTableName());

		// When the child's rows are to be deleted, parent rows marked -1 (see runDriverQuery and
		// archiveDriver) do not pull their children into the collect table.
		String exclusionClause = (deleteRows) ? " AND AF.EXECUTIONSEQNUM != -1" : "";

		ExtendedTable fromTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());
		ExtendedTable toTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());

		computeWhereClauseParentToChild(fromToWhereClause, fk, config);

		StringBuffer sql = new StringBuffer();
		// The statement adds child rows whose identifier is not yet in the child's collect table
		// and which have a parent row collected in the parent's collect table, joined by the
		// computed clause. The single ? is left for the sequence number, which executeStatement
		// binds.
		sql.append("INSERT /*+ append */ INTO ").append(collectMap.get(toTable) + " ")

				.append("(select T.ROWIDENTIFIER, ? from  ").append(viewName(toTable.getFullName()) + " T ")
				.append("WHERE ")

				.append("NOT EXISTS (SELECT 1 FROM ").append(collectMap.get(toTable) + " C ")
				.append("WHERE C.ROWIDENTIFIER = T.ROWIDENTIFIER) ")
				.append("AND ")

				.append("EXISTS ( select 1 from ").append(viewName(fromTable.getFullName()) + " F WHERE EXISTS(")
				.append("select 1 from " + collectMap.get(fromTable) + " AF ")
				.append("WHERE F.ROWIDENTIFIER = AF.RowIdentifier" + exclusionClause + ") AND (")
				.append(fromToWhereClause.toString())
				.append(")")
				.append(")")
				.append(")");

		allStmts.add(sql.toString());
		// indexOf finds the first equal string, so a statement generated twice is logged with the
		// index of its first copy.
		SystemOut.println(allStmts.indexOf(sql.toString()) + "." + sql.toString());
		return sql.toString();
	}

	@Override
	public final String getPusherChildToParent(TableRelation fk) {

		StringBuffer fromToWhereClause = new StringBuffer();

		// The mirror of getPusherParentToChild: the child is the source and the parent the target.
		// There is no -1 filter, so every collected child row pulls in its parent rows.
		ExtendedTable fromTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
		ExtendedTable toTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());

		computeWhereClauseChildToParent(fromToWhereClause, fk, config);

		StringBuffer sql = new StringBuffer();
		sql.append("INSERT /*+ append */ INTO ").append(collectMap.get(toTable) + " ")

				.append("(select T.ROWIDENTIFIER, ? from ").append(viewName(toTable.getFullName()) + " ")
				.append("T ").append("WHERE ")
				.append("NOT EXISTS (SELECT 1 FROM ").append(collectMap.get(toTable) + " C ")
				.append("WHERE C.ROWIDENTIFIER = T.ROWIDENTIFIER) ").append("AND ")
				.append("EXISTS ( select 1 from ").append(viewName(fromTable.getFullName()) + " F WHERE EXISTS(")
				.append("select 1 from " + collectMap.get(fromTable) + " AF ")
				.append("WHERE F.ROWIDENTIFIER = AF.RowIdentifier) AND (").append(fromToWhereClause.toString())
				.append(")")
				.append(")")
				.append(")");

		allStmts.add(sql.toString());
		SystemOut.println(allStmts.indexOf(sql.toString()) + "." + sql.toString());
		return sql.toString();
	}

	@Override
	public final String getArchivePusher(TableRelation fk) {
		StringBuffer fromToWhereClause = new StringBuffer();
		String schema = graphOper.getDrivingTable().getSchema();
		// Both tables take the driving table's schema rather than the schemas stored in the
		// relation.
		ExtendedTable fromTable = new ExtendedTable(schema, fk.getFkTableName());
		ExtendedTable toTable = new ExtendedTable(schema, fk.getPkTableName());

		fromToWhereClause.append("(");

		for (int i = 0; i < fk.getRefList().size(); i++) {
			Entry<String, String> kd = fk.getRefList().get(i);
			// T is the parent view and F the child view. With pairs (DEPT_ID, ID) and (REGION,
			// REGION), the clause becomes (T.ID = F.DEPT_ID AND T.REGION = F.REGION).
			fromToWhereClause.append("T." + kd.getValue()).append(" = ").append("F." + kd.getKey());
			if (i != fk.getRefList().size() - 1) {
				fromToWhereClause.append(" AND ");
			}
		}

		fromToWhereClause.append(")");

		StringBuffer sql = new StringBuffer();
		// Parent row identifiers referenced by collected child rows go into the archive driver
		// table, skipping those already there. Unlike the other pushers, this statement is not
		// recorded in allStmts.
		sql.append("INSERT /*+ append */ INTO " + config.getArchiveDriver())
				.append(" (select T.ROWIDENTIFIER, ? from  " + viewName(toTable.getFullName()) + " T ")
				.append(" WHERE ")

				.append("EXISTS ( select 1 from " + viewName(fromTable.getFullName()) + " F")
				.append(" WHERE EXISTS (select 1 from " + collectMap.get(fromTable) + " AFDriving ")
				.append("WHERE F.ROWIDENTIFIER = AFDriving.RowIdentifier" + ")" + " AND (" + fromToWhereClause + ")")
				.append(") ")
				.append("AND NOT EXISTS (SELECT 1 FROM " + config.getArchiveDriver() + " C ")
				.append("WHERE C.ROWIDENTIFIER = T.ROWIDENTIFIER))");

		return sql.toString();
	}

	@Override
	public final void createIndex(String collectTable, ExtendedTable sourceTable) {
		// The index name is recorded in clidxTbl before the CREATE runs, so it is listed even if
		// creation fails.
		String indexName = "idx_" + collectTable;
		String sql = "CREATE INDEX " + indexName + " ON " + collectTable + "(RowIdentifier)";
		clidxTbl.add(indexName);
		SystemOut.println(sql);
		queryRunner.execute(sql);
	}

	@Override
	public void dropIndex(String indexName, String tableName) {
		// In this statement the index is named alone; tableName is not part of it.
		String sql = "DROP INDEX " + indexName;
		queryRunner.execute(sql);

	}

	@Override
	public final int archiveDriver(ExtendedTable drivingTable) {
		// Returns the number of driving rows marked -1 because they appear in the archive driver
		// table. Those rows then stop spreading to deletable children and no longer match a
		// non-negative sequence number in deleteRows.
		String sql = new StringBuilder().append("UPDATE ").append(collectMap.get(drivingTable))
				.append(" SET EXECUTIONSEQNUM = -1 WHERE ROWIDENTIFIER IN ")
				.append("(SELECT ROWIDENTIFIER FROM " + config.getArchiveDriver() + ")").toString();

		return queryRunner.update(sql);
	}

	@Override
	public final void createSavePoint(String saveState) {
		try {
			// Each call takes a fresh connection straight from dataSource and replaces sessionCon
			// and savepoint. With autocommit off, work done on this connection stays uncommitted
			// until it is committed or rolled back.
			sessionCon = dataSource.getConnection();
			sessionCon.setAutoCommit(false);
			savepoint = sessionCon.setSavepoint(saveState);
		} catch (Exception e) {
			SystemOut.printStackTrace(e, true);
			throw new IllegalStateException(e);
		}

	}

	@Override
	public final int deleteRows(String collectTable, ExtendedTable sourceTable, int seqNo, long rowThrough,
			ArchivedThroughCallback callback) throws Exception {
		int ret = 0;
		PreparedStatement ps = null;
		String fullName = sourceTable.getFullName();
		try {

			// Runs on sessionCon, so the delete belongs to the savepoint's transaction and nothing
			// is committed here. Only rows whose collect entry has exactly seqNo are removed.
			// rowThrough and callback are not read.
			String sql = new StringBuilder().append("DELETE FROM ").append(fullName).append(" WHERE ROWID IN")
					.append("(SELECT T.ROWID FROM ").append(fullName).append(" T INNER JOIN ").append(collectTable)
					.append(" C ").append("ON C.ROWIDENTIFIER = T.ROWID WHERE C.EXECUTIONSEQNUM = ?)").toString();

			// The substitution is only for the log text; the prepared statement keeps its
			// placeholder, which is bound below.
			SystemOut.println("Delete query : " + sql.replaceAll("\\?", Integer.toString(seqNo)));

			ps = sessionCon.prepareStatement(sql);
			ps.setInt(1, seqNo);
			ret = ps.executeUpdate();

		} catch (Exception e) {
			SystemOut.printStackTrace(e, true);
			// Rolling back also closes sessionCon, so after a failed delete createSavePoint must
			// run again before another deleteRows or getDataCount.
			rollBack();
			throw e;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					SystemOut.printStackTrace(e, true);
				}
			}
		}
		return ret;
	}

	@Override
	public String getArchiveSelectStatement(String collectTable, ExtendedTable sourceTable,
			ArchiveNameManagerBase archiveManager, DBModelInterface srcDB, long startingRow, int batchSize)
			throws Exception {

		DatabaseLink srcLink = this.databaseLinks.get(this.config.getSourceDblink().toUpperCase());
		// With no source database, the column list comes from the source table itself; otherwise
		// it comes from the archive table name supplied by archiveManager.
		String tblName = (srcDB == null) ?  sourceTable.getName() : archiveManager.getArchiveTableName(sourceTable);
		//getting the column list in the source table
		String query = "SELECT NAME FROM SYSIBM.SYSCOLUMNS WHERE TBNAME = ?";

		SystemOut.println(query);
		List<String> colList = queryRunner.queryForList(query, String.class, tblName);

		SystemOut.println("Col list");

		String columnList = "";
		// For columns A and B, the result is SELECT T.A, T.B FROM X T, C_X C WHERE T.ROWID =
		// C.ROWIDENTIFIER. startingRow and batchSize do not change the statement.
		for (int i = 0; i < colList.size(); i++) {
			String colName = colList.get(i);
			columnList += ("T." + colName);

			if (i != colList.size() - 1) {
				columnList += ", ";
			}
			SystemOut.println(colName);
		}

		String viewName = (srcDB == null) ?  sourceTable.getName() : "MYV" + sourceTable.getName();
		String sql = "SELECT " + columnList + " FROM " + viewName + " T, "
				+ collectTable + " C WHERE T.ROWID = C.ROWIDENTIFIER";
		return sql;
	}

	@Override
	public final long archiveRows(String collectTable, ArchiveNameManagerBase archiveManager, DBModelInterface srcDB,
			StringBuffer archiveTableName, ArchivedThroughCallback callback) throws Exception {

		int ret = 0;
		// Finds the source table by looking up the collect table name among collectMap's values.
		ExtendedTable tbl = getKeyByValue(collectMap, collectTable);
		String sql = null;

		DatabaseLink srcLink = this.databaseLinks.get(this.config.getSourceDblink().toUpperCase());

		String tblName = archiveManager.getArchiveTableName(tbl);
		// archiveTableName is an output parameter; the caller's buffer receives the archive table
		// name.
		archiveTableName.append(tblName);

		String nickName = "MY" + tbl.getName();
	    // The nickname MY<table> serves only as a column template for the new archive table. It is
	    // dropped in the finally block below even when the CREATE TABLE fails.
	    String nickNameQuery = "CREATE NICKNAME " + nickName + " FOR MYDBARCH." + tbl.getFullName();
		SystemOut.println(nickNameQuery);
		queryRunner.execute(nickNameQuery);

		boolean tableExists = false;
		// An existing archive table of the same name is dropped first, so the CREATE below always
		// starts from a missing table.
		if (archiveTableExists(tblName)) {
			dropTable(tblName);
		}

		sql = "CREATE TABLE " + tblName + " AS (";
		sql = sql + "SELECT * FROM " + nickName + ") WITH NO DATA";

		try {
			queryRunner.execute(sql);
		} finally {
			queryRunner.execute("DROP NICKNAME " + nickName);
		}

		// Passes 0 for both row arguments. The int count from the insert is widened to the long
		// return value.
		sql = "INSERT INTO " + tblName + " " + getArchiveSelectStatement(collectTable, tbl, archiveManager, srcDB, 0, 0);
		SystemOut.println("Archive query: " + sql);
		ret = queryRunner.update(sql);
		return ret;
	}

	@Override
	public void rollBack() {
		try {
			// Rolls back only the work after the savepoint. Any failure is printed and not
			// rethrown, and sessionCon is closed in every case, so a new createSavePoint is needed
			// before further session work.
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
	public void createView(String collectTable, String archiveTableName) {

	}

	@Override
	public void dropViews() {
		// Each collected table's view is dropped by its bare name (SCOTT.EMP gives V_EMP), which
		// DB2 resolves against the connection's current schema. Only views found by exists are
		// dropped, and each is then removed from tableList.
		for (Entry<ExtendedTable, String> entry : collectMap.entrySet()) {
			String viewName = viewName(entry.getKey().getFullName()).split("\\.")[1];
			if (exists(viewName)) {
				SystemOut.println("Dropping " + viewName);
				String sql = "DROP VIEW " + viewName;
				queryRunner.execute(sql);
				tableList.remove(viewName);
			}
		}

	}

	@Override
	public void dropView(String viewName) {
		// Any failure, including a view that does not exist, is logged and swallowed so the caller
		// can continue.
		try {
			SystemOut.println("Dropping " + viewName);
			String sql = "DROP VIEW " + viewName;
			queryRunner.execute(sql);
		} catch (Exception ex) {
			// ignore
			SystemOut.println("Ignoring exception: " + ex.toString());
		}
	}

	@Override
	public void createDestView(String srcTableFullName, String viewName, String archiveTableName,
			List<ArchiveMapRow> pastArchiveTables) throws Exception {
	}

	@Override
	public void createSourceView(String sourceTableFullName, String sourceViewName, String destViewName)
			throws Exception {
	}

	@Override
	public int truncateTable(String tableName) {
		// DB2 requires the IMMEDIATE clause on TRUNCATE; the method returns the driver's update
		// count.
		String query = "TRUNCATE TABLE " + tableName + " IMMEDIATE";
		return queryRunner.update(query);
	}

	@Override
	public void dropDatabaseLink(String linkName) {

	}

	@Override
	public void createDatabaseLink(String linkName, String username, String password, String host, String port,
	                String databaseName, String schemaName) {
	       // Only records the link in databaseLinks; no SQL runs. databaseName is stored as the
	       // link database and schemaName as the catalog name.
	       setLinkDetails(linkName, databaseName, schemaName, port, username,
	                       password, host);

	}
	private ArrayList<DB2Link> dblinks = new ArrayList<DB2Link>();
	@Override
	public void storeDBLinks() {

		// fixed placeholder link entry
		DB2Link dbLink = new DB2Link("SRCNODE", "SRCDB", "DRDA");
		dblinks.add(dbLink);

	}

	@Override
	public boolean linkEstablished(String linkName) {

		return true;
	}

	@Override
	public int executeStatement(String sql, int seqNo) {
		return queryRunner.update(sql, seqNo);
	}

	// Inner class reading foreign key info for DB2 from the catalog
	class KeyReader implements DatabaseMetaDataCallback {

		@Override
		public Object processMetaData(DatabaseMetaData metaData) throws SQLException {

			ArrayList<TableRelation> retList = new ArrayList<TableRelation>();
			String query = "SELECT * FROM SYSCAT.REFERENCES";
			SqlRowSet rs = queryRunner.queryForRowSet(query);
			String fkName = null;
			TableRelation fk = null;
			SystemOut.println("FK LIST");
			// Each catalog row is one constraint, and rows are grouped by constraint name, ignoring
			// case, and child table. The first row's tables are kept, and every row adds one (FK
			// column, PK column) entry per column pair. The metaData argument is not read; the
			// whole catalog is queried through queryRunner.
			while (rs.next()) {					
				fkName = rs.getString("CONSTNAME");
				// Values are trimmed so later equals comparisons and generated SQL use bare names
				// without padding.
				String pkSchemaName = rs.getString("REFTABSCHEMA").trim();
				String pkTableName = rs.getString("REFTABNAME").trim();
				String pkColumnName = rs.getString("PK_COLNAMES").trim();
				String fkSchemaName = rs.getString("TABSCHEMA").trim();
				String fkTableName = rs.getString("TABNAME").trim();
				String fkColumnName = rs.getString("FK_COLNAMES").trim();
				SystemOut.println(fkTableName+"."+fkColumnName+"--->"+pkTableName+"."+pkColumnName);
				int k = 0;
				for (k = 0; k < retList.size(); k++) {
					if (retList.get(k).getName().equalsIgnoreCase(fkName)
							&& retList.get(k).getFkTableSchema().equals(fkSchemaName)
							&& retList.get(k).getFkTableName().equals(fkTableName)) {
						break;
					}
				}
				
				if(k < retList.size()) {
					fk = retList.get(k);
				} else {
					fk = new TableRelation(fkName, fkSchemaName, fkTableName, pkSchemaName, pkTableName);
					retList.add(fk);
				}

				// A newly created TableRelation may have no pair list yet, so one is attached
				// before pairs are added.
				List<Entry<String, String>> fclist = fk.getRefList();

				if (fclist == null) {
					fclist = new ArrayList<Entry<String, String>>();
					fk.setRefList(fclist);
				}

				// foreign key columns to primary key columns
				String[] fkCols = fkColumnName.split("\\s+");
				// Column lists are split on runs of whitespace and paired by position, stopping at
				// the shorter list. FK_COLNAMES DEPT_ID REGION with PK_COLNAMES ID REGION gives
				// (DEPT_ID, ID) and (REGION, REGION).
				String[] pkCols = pkColumnName.split("\\s+");
				for (int c = 0; c < fkCols.length && c < pkCols.length; c++) {
					fclist.add(new AbstractMap.SimpleEntry<String, String>(fkCols[c], pkCols[c]));
				}

			}
			return retList;
		}
	}

	@Override
	public int getDataCount(String collectTblName) {
		SystemOut.println("Getting count for " + collectTblName + " " + getKeyByValue(this.collectMap, collectTblName));
		// Counts through sessionCon, so uncommitted deletes made by deleteRows are visible;
		// createSavePoint must have run first. The counted table is the source table mapped to the
		// given collect table, written into the SQL through its string form.
		JdbcTemplate template = new JdbcTemplate(new SingleConnectionDataSource(sessionCon, false));
		Integer count = template.queryForObject("select count(1) from " + this.getKeyByValue(this.collectMap, collectTblName), Integer.class);
		
		
		return count;
	}

    // Inner class to hold DB2 link info
    class DB2Link {
        String node;
        String database;
        String wrapper;

        /**
         * Holds the node, database and wrapper strings exactly as given.
         */
        public DB2Link(String node, String database, String wrapper) {
            this.node = node;
            this.database = database;
            this.wrapper = wrapper;
        }

        public String getNode() {
            return node;
        }

        public String getDatabase() {
            return database;
        }

        public String getWrapper() {
            return wrapper;
        }
    }


	/**
	 * Create a collect map table
	 * @param collectMapTblOwner - Name of owner of the table
	 * @param collectMapTblName - Table name
	 */
	@Override
	public void createCollectMapTable(String collectMapTblOwner, String collectMapTblName) throws Exception {
		throw new Exception("createCollectMappingTable TODO");
	}

	/**
	 * Insert an entry into the collect map table
	 *
	 * @param mapTableFullName the full name of the collect map table, including the schema (e.g. SCOTT.COLLECT_MAP)
	 * @param sourceName the name of row to insert; should be unique in table
	 */
	@Override
	public String insertCollectMapRow(String mapTableFullName, String sourceName) throws Exception {
		throw new Exception("Collect ID needs to be fixed. Look at the code for comments");
	}

	/**
	 * Create archive map table
	 *
	 * @param archiveMapTblOwner owner of the table
	 * @param archiveMapTblName table name
	 */
	@Override
	public void createArchiveMapTable(String archiveMapTblOwner, String archiveMapTblName) throws Exception {
		throw new Exception("Unimplemented");
	}

	/**
	 * Create commserve cell map table
	 *
	 * @param commcellMapTblOwner owner of the table
	 * @param commcellMapTblName table name
	 */
	@Override
	public void createCommCellMapTable(String commcellMapTblOwner, String commcellMapTblName) throws Exception {
		throw new Exception("Unimplemented");
	}

	/**
	 *  Merge records from archiveTableName into sourceTableFullName table, and save the results to mergedTableName
	 *
	 *  @param mergedTableName the name of the merged table (e.g. SCOTT.T_RESTORE)
	 *  @param archiveTableName the name of the archive table (e.g. SCOTT.A_D20170823_18590125_T,SCOTT.A_D20170823_18590151_T)
	 *  @param sourceTableFullName the name of the source table (e.g. SCOTT.T)
	 */
	@Override
	public void mergeIntoSingleDestTable(String mergedTableName, String archiveTableName, String sourceTableFullName) throws Exception {
		throw new Exception("mergeIntoSingleDestTable not supported for this database type");
	}
}
