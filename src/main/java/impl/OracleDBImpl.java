/*
 * Implements the Oracle side of the database model on top of DBImplBase. It sets up a JdbcTemplate
 * from the connection metadata, then builds collect tables that hold a sequence-fed ID, a source
 * ROWID, an execution sequence number and, optionally, the row's SCN. It fills them with a driver
 * query followed by INSERT ... SELECT statements generated from foreign keys in both directions.
 * Archiving then copies source rows into archive tables in ID batches, possibly across database
 * links, and pruning deletes source rows in ID batches on the session connection or queues them
 * into a PL/SQL script that postPruning writes. Views, tablespaces, map tables, links and
 * constraints are handled with generated DDL. State kept in the base class ties these steps
 * together: initialize sets the queryRunner that nearly every method uses, and createSavePoint
 * opens the sessionCon that deleteRows, the row counts, upgradeCollectTablesIfNeeded and rollBack
 * rely on.
 */
package impl;

import archive.ArchiveMapRow;
import archive.ArchiveNameManagerBase;
import archive.ArchivedThroughCallback;
import archive.CollectMapRow;
import archive.Config;
import archive.Controller;

import dao.DBModelInterface;

import databasemodel.Column;
import databasemodel.DatabaseLink;
import databasemodel.ForeignKey;
import databasemodel.Table;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.apache.ddlutils.model.Index;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import utilities.CaseInsensitiveList;
import utilities.GraphConstants;
import utilities.SystemOut;

public class OracleDBImpl extends DBImplBase {
	/**
	 * Name given at construction; it appears in the log message that CheckTableExistsInDatabase
	 * prints when it resolves the connected user.
	 */
	protected String name;
	
	public OracleDBImpl(Controller ctrl, String name){
		super(ctrl);
		this.name = name;
	}
	

	/**
	 * Records a created link in databaseLinks under the upper-cased link name, which is the key
	 * getLinkSuffix looks up with the upper-cased configured source link; the database name is
	 * upper-cased too, while catalog, port, user, password and host are stored as given.
	 */
	private void setLinkDetails(String linkName, String linkDBName, String linkCatalogName, String port, String user, String password,
			String host) {
		databaseLinks.put(linkName.toUpperCase(), new DatabaseLink(linkName.toUpperCase(),linkDBName.toUpperCase(),linkCatalogName,port,user,password,host));
	}
	
	/**
	 * Opens a connection once, or up to 8 times when a data masking config is present, waiting 30
	 * seconds between tries; with 8 tries a database that stays down costs 7 waits, about 210
	 * seconds, before the last failure is rethrown as IllegalStateException. Each try reads
	 * databaseName and databaseProductName from the connection metadata and builds queryRunner
	 * over dataSource; the probing connection is then closed.
	 */
	@Override
	public void initialize(String schemaName, GraphProcessor graphOper) {
		this.schemaName = schemaName;
		this.graphOper = graphOper;
		boolean dataMaskingFlag = (config.getDataMaskingConfig() != null);
		int numTries = dataMaskingFlag ? 8 : 1;
		for (int i = 0; i < numTries; i++) {
			boolean failedFlag = false;
			// lastTime marks the final try, on which a failure is thrown instead of being followed
			// by a sleep and another try.
			boolean lastTime = (i >= numTries - 1);
			Connection conn = null;
			try{
				conn = getConnection();
				// get database Name
				String url = conn.getMetaData().getURL();
				// The database name is the text after the last colon, without a leading '@'.
				// "jdbc:oracle:thin:@h:1521:ORCL" gives ORCL, and "jdbc:oracle:thin:@ORCL" gives
				// "@ORCL" and then ORCL. When a service name follows a slash, as in
				// "jdbc:oracle:thin:@h:1521/ORCL", the text after the last slash is used.
				databaseName = url.substring(url.lastIndexOf(":")+1);
				if (databaseName.contains("/")) {
					databaseName = databaseName.substring(databaseName.lastIndexOf("/")+1);
				}
				if (databaseName.startsWith("@")) {
					databaseName = databaseName.substring(1);
				}
				SystemOut.println("database name: "+databaseName);
				databaseProductName = conn.getMetaData().getDatabaseProductName();
				// queryRunner is set only by a successful try. If every try fails, initialize
				// throws.
				queryRunner = new JdbcTemplate(dataSource);
				conn.close();
			}catch(SQLException e){
				SystemOut.printStackTrace(e, lastTime);
				failedFlag = true;
				if (lastTime) throw new IllegalStateException("Initialization failed", e);
			} finally {
				// Closing again here covers the failure path, where the explicit close above was
				// skipped, so a failed try does not keep its connection open.
				JdbcUtils.closeConnection(conn);
			}
			// Leaves after a success or after the last try; only a failed try that is not the last
			// falls through to the sleep.
			if (!failedFlag || lastTime) break;
			try {
				SystemOut.println("Sleeping before retry");
				Thread.sleep(30000);
				SystemOut.println("Retrying");
			} catch (InterruptedException e) {
				// An interrupted sleep is logged and the loop goes straight on to the next try.
				SystemOut.println("Retry sleep interrupted");
				SystemOut.printStackTrace(e, false);
			}
		}
	}
	

	/**
	 * Lists the tables of the driving table's schema through a GetAllTables metadata callback and
	 * appends them to tableList, which createCollectTable, dropTable and the map-table creators
	 * also update. A metadata failure is logged and rethrown unchecked. graphOper must already be
	 * set by initialize.
	 */
	public void storeTableList(){
		GetAllTables getAllTables = new GetAllTables(graphOper.getDrivingTable().getSchema());
		try {
			tableList.addAll((CaseInsensitiveList)JdbcUtils.extractDatabaseMetaData(dataSource, getAllTables));
		} catch (MetaDataAccessException e) {
			SystemOut.println(e.toString());
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Reads foreign keys through a KeyReader callback run by JdbcUtils.extractDatabaseMetaData and
	 * casts the result to a list of TableRelation. A MetaDataAccessException is logged and
	 * rethrown, so a failed call never returns the empty list created first.
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList<TableRelation> readAllForeignKeys(String dbName) throws MetaDataAccessException{
		CaseInsensitiveList listOfNull = new CaseInsensitiveList();
		listOfNull.add(null);
		boolean oracleFlag = true;
		// oracleFlag is fixed to true, so the reader receives a null name together with a
		// one-element list holding null.
		KeyReader keyReader = new KeyReader(oracleFlag ? null : dbName, listOfNull);
		keyReader.setOracleFlag(oracleFlag);
		ArrayList<TableRelation> retList = new ArrayList<TableRelation>();
		try{
			retList = (ArrayList<TableRelation>)JdbcUtils.extractDatabaseMetaData(dataSource, keyReader);
		}catch(MetaDataAccessException e){
			SystemOut.printStackTrace(e, true);
			throw e;
		} 
		return retList;
	}
	
	
	/**
	 * Collects both ends of every foreign key into a LinkedHashSet, which keeps first-seen order
	 * and holds each equal table once. The driving table is appended only when no key touches it,
	 * so a driving table without relations is still processed. setColumns then loads the columns
	 * for the whole list, which is returned. Example: keys ORDERS->ITEMS and ORDERS->NOTES give
	 * [ORDERS, ITEMS, NOTES].
	 */
	public final ArrayList<ExtendedTable> setKnownTables(ArrayList<TableRelation> retList, ExtendedTable drivingTable) {
		boolean drivingTableFound = false;
		LinkedHashSet<ExtendedTable> tableDatabase = new LinkedHashSet<ExtendedTable>();
		SystemOut.println("setKnownTables starting for "+retList.size()+" foreign keys");
		for (ForeignKey fk : retList) {
			ExtendedTable table1 = new ExtendedTable(fk.getPkTableSchema(),fk.getPkTableName());
			ExtendedTable table2 = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
			// The match is by full name ignoring case, so S.EMP and s.emp both count as the
			// driving table.
			if (table1.getFullName().equalsIgnoreCase(drivingTable.getFullName()) || table2.getFullName().equalsIgnoreCase(drivingTable.getFullName())) {
				drivingTableFound = true;
			}
			tableDatabase.add(table1);
			tableDatabase.add(table2);
			// Only logs each column pairing of the key as {key} = {value}; nothing is stored.
			for(Entry<String, String> kd: fk.getRefList()){
				String pk = "";
				String fk2 = "";
				pk += kd.getKey();
				fk2 += kd.getValue();
				SystemOut.println("{"+pk+"} = {"+fk2+"}");
			}
		}
		if (!drivingTableFound) {
			tableDatabase.add(drivingTable);
		}
		ArrayList<ExtendedTable> tabList = new ArrayList<ExtendedTable>(tableDatabase);
		SystemOut.println("setKnownTables will now process all columns for "+tabList.size()+" tables");
		setColumns(tabList);
		SystemOut.println("setKnownTables completed");
		return tabList;
	}

	protected boolean isPrediction() {
		return config.isPrediction();
	}

	/**
	 * Name of the sequence-fed ID column that createCollectTable adds to collect tables and that
	 * runDriverQuery and the pushers insert into explicitly.
	 */
	@Override
	public String idColName() {
		return "ID";
	}

	/**
	 * Creates a collect table that records source rows by ROWID (UROWID) with an executionSeqNum.
	 * When isCheckForUpdateBeforePruning holds it also adds UPDATESCN, which deleteRows compares
	 * with the source's ORA_ROWSCN. Only names starting with GraphConstants.COLLECTTBL get the ID
	 * primary key and a <name>_seq sequence, created before the table. runDriverQuery and the
	 * pushers insert ID from that sequence, so they need such a name. For a prefixed name N
	 * outside prediction mode and without the check, the SQL is CREATE TABLE N( ID NUMBER PRIMARY
	 * KEY, RowIdentifier UROWID, executionSeqNum int ) NOLOGGING.
	 */
	@Override
	public final void createCollectTable(String collectTblName, ExtendedTable sourceTable, boolean createIndex) throws SQLException {
		String modifier = "";
		String suffix = " NOLOGGING";
		// In prediction mode the table is a GLOBAL TEMPORARY table whose rows last for the session
		// (ON COMMIT PRESERVE ROWS), and sessionCon's auto-commit is switched off; rows in such a
		// table are visible only to the session that inserted them.
		if (isPrediction()) {
			sessionCon.setAutoCommit(false);
			modifier = "GLOBAL TEMPORARY ";
			suffix = " ON COMMIT PRESERVE ROWS";
		}
		String sql = "";
		boolean cvCollect = isCollect(collectTblName);
		String idField = cvCollect ? idColName()+" NUMBER PRIMARY KEY, " : "";
		if (!isCheckForUpdateBeforePruning()) {
			sql = "CREATE " + modifier + "TABLE " + collectTblName + "( "+idField+"RowIdentifier UROWID, executionSeqNum int )" + suffix;
		} else {
			sql = "CREATE " + modifier + "TABLE " + collectTblName + "( "+idField+"RowIdentifier UROWID, executionSeqNum int, UPDATESCN NUMBER(30) )" + suffix;
		}
		if (cvCollect) {
			String sql1 = "CREATE SEQUENCE "+ seq(collectTblName);
			SystemOut.println(sql1);
			queryRunner.execute(sql1);
		}
		SystemOut.println(sql);
		queryRunner.execute(sql);
		// Registering the name keeps tableList in step with the database; dropTable removes it
		// again.
		tableList.add(collectTblName);
		if(createIndex){
			createIndex(collectTblName,sourceTable);
		}
	}
	
	/**
	 * Sequence name for a collect table's ID; createCollectTable creates it, and dropTable and the
	 * pruning script drop it.
	 */
	private String seq(String collect) {
		return collect + "_seq";
	}

	/**
	 * Gives an expression such as N_seq.nextval, placed in a SELECT list so that each inserted row
	 * takes the next ID.
	 */
	private String nextval(String collect) {
		return seq(collect) + ".nextval";
	}

	/**
	 * Drops a table, truncating it first in prediction mode, where collect tables are global
	 * temporary tables. Collect tables and names starting with ARCHDRIV are dropped with PURGE, so
	 * they bypass the recycle bin. Error 942 (table does not exist) is ignored, which makes a
	 * repeated drop of the same name pass quietly; any other grammar error is rethrown. The name
	 * leaves tableList before the drop runs, even if the drop then fails.
	 */
	@Override
	public final void dropTable(final String tblName) throws SQLException {
		if (isPrediction()) {
			truncateTable(tblName);
		}
		
		boolean isCollect = isCollect(tblName);
		
		String sql = "DROP TABLE " + tblName;
		if (isCollect || isArchiveDriver(tblName)) {
			sql += " PURGE";
		}
		tableList.remove(tblName);
		SystemOut.println(sql);
		try {
			queryRunner.execute(sql);
		} catch (org.springframework.jdbc.BadSqlGrammarException x) {
			if (x.getSQLException().getErrorCode() != 942) {
				SystemOut.println("DROP TABLE "+tblName + " failed with: "+x.toString());
				throw x;
			}
			SystemOut.println("DROP TABLE "+tblName+": table does not exist (error ignored)");
		}
		// A collect table's sequence is dropped after the table, and any failure here, such as a
		// missing sequence, is logged and ignored.
		if (isCollect) {
			sql = "DROP SEQUENCE "+ seq(tblName);
			try {
				SystemOut.println(sql);
				queryRunner.execute(sql);
			} catch(Exception ex) {
				SystemOut.println("Ignoring exception "+ex.toString()+" during execution of "+sql);
			}
		}

	}

	private boolean isCollect(String tblName) {
		return tblName.startsWith(GraphConstants.COLLECTTBL);
	}

	private boolean isArchiveDriver(String tblName) {
		return tblName.startsWith("ARCHDRIV");
	}
	
	/**
	 * Returns two counts in fixed order: index 0 counts every row of the collect table, and index
	 * 1 counts the rows whose EXECUTIONSEQNUM is not -1, the value runDriverQuery and
	 * archiveDriver use to set rows aside. Example: 10 rows, 3 of them marked -1, give [10, 7].
	 */
	@Override
	public final ArrayList<Integer> getCollectRowCounts(String collectTable) {
		ArrayList<String> sql = new ArrayList<String>();
		ArrayList<Integer> count = new ArrayList<Integer>();
		sql.add("SELECT COUNT(1) FROM " + collectTable);
		sql.add("SELECT COUNT(1) FROM " + collectTable + " WHERE EXECUTIONSEQNUM != -1");
		for(String sqlStr:sql) {
			count.add(queryRunner.queryForObject(sqlStr, Integer.class));
		}
		return count;
	}
	
	/**
	 * Direct-path insert hint placed after INSERT in both FK pushers and in getArchivePusher.
	 */
	protected String append() {
		return "/*+ append */ ";
	}

	private String select(String t) {
		return "SELECT"+indexHint(t, null);
	}

	private String select(String t, String idx) {
		return "SELECT"+indexHint(t, idx);
	}


	/**
	 * Seeds the driving table's collect table with every driving-table row that matches
	 * whereCondition. Each row gets a new ID from the collect sequence, its ROWID, and its
	 * ORA_ROWSCN when the update check is on. EXECUTIONSEQNUM is 0 when the driving table's rows
	 * are to be deleted and -1 otherwise. deleteRows matches only the seqNo it is given, and
	 * getPusherParentToChild can skip -1 parents. The parentheses keep an OR inside whereCondition
	 * within the WHERE. Returns the inserted row count after stepping the timer.
	 */
	@Override
	public final int runDriverQuery(ExtendedTable drivingTable, final String whereCondition) {
		final String seqNo = drivingTable.isDeleteRows() ? "0" : "-1";
		String sql = "";
		String collect = collectMap.get(drivingTable);
		String nextval = nextval(collect);
		if(!isCheckForUpdateBeforePruning()) {
			sql = "INSERT INTO " +collect+ "  (ID,ROWIDENTIFIER,EXECUTIONSEQNUM) " + select(null) + nextval + ", ROWID, "  + seqNo + " FROM " + drivingTable.getFullName();
		}else{
			sql = "INSERT INTO " +collect+ " (ID,ROWIDENTIFIER,UPDATESCN,EXECUTIONSEQNUM) " + select(null) + nextval + ",ROWID,ORA_ROWSCN, " + seqNo + " FROM " + drivingTable.getFullName();
		}
		sql += " WHERE ("+whereCondition+")";
		SystemOut.println("Driver Query: "+sql);
		int nRows = queryRunner.update(sql);
		timer.step();
		return nRows;
	}

	/**
	 * Name of the index that createIndex builds on a collect table's RowIdentifier; the pushers
	 * name it in an INDEX hint for their NOT EXISTS lookup, so both sides must use the same idx_
	 * prefix.
	 */
	private String idx(String collect) {
		return "idx_"+collect;
	}

	/**
	 * Builds an INSERT that adds to the child table's collect table every child row not yet
	 * collected that matches, through the condition from computeWhereClauseParentToChild, some
	 * parent row already in the parent's collect table. The execution sequence number is left as a
	 * ? placeholder for the caller to bind. The statement is also appended to allStmts and logged
	 * with its index there.
	 */
	@Override
	public final String getPusherParentToChild(final TableRelation fk) throws Exception {
		StringBuffer fromToWhereClause = new StringBuffer();
		boolean deleteRows = isDeleteRows(fk.getFkTableSchema(), fk.getFkTableName());

		// When the child table has delete-rows set, parent rows marked -1 in their collect table
		// do not pull in children; otherwise every collected parent counts.
		String exclusionClause = deleteRows ? " AND AF.EXECUTIONSEQNUM != -1" : "" ;
		ExtendedTable fromTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());
		ExtendedTable toTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());

		computeWhereClauseParentToChild(fromToWhereClause, fk, config);

		StringBuffer sql = new StringBuffer();
		String collect = collectMap.get(toTable);
		String nextval = nextval(collect);
		sql.append("INSERT "+append()+"INTO ").append(collect + " ");
		if(!isCheckForUpdateBeforePruning()) { 
			sql.append(" (ID,ROWIDENTIFIER,EXECUTIONSEQNUM) (" + select("T") + nextval + ", T.ROWID, ? from  ");
		}else {
			sql.append(" (ID,ROWIDENTIFIER,UPDATESCN,EXECUTIONSEQNUM) (" + select("T") + nextval + ", T.ROWID, T.ORA_ROWSCN, ? from  ");
		}
		String toCollect = collectMap.get(toTable);
		// Aliases: T is the table being added to, C its collect table, F the table followed from
		// and AF that table's collect table. The FK condition is placed where both T and F are in
		// scope, and the NOT EXISTS on C stops a ROWID already collected from being inserted
		// again.
		sql.append(toTable.getFullName() + " T ").append("WHERE ")
		.append("NOT EXISTS ("+select("C",idx(toCollect))+"1 FROM ").append(toCollect +" C ").append("WHERE C.ROWIDENTIFIER = T.ROWID) ")
		.append("AND ")
		.append("EXISTS ( " + select("F")+ "1 from ")
		.append(fromTable.getFullName() + " F"+ " WHERE EXISTS(")
		.append(select(null)+"1 from " + collectMap.get(fromTable) + " AF ")
		.append("WHERE F.ROWID = AF.RowIdentifier"+exclusionClause+") AND (").append(fromToWhereClause.toString()).append(")")
		.append(")")
		.append(")");
		allStmts.add(sql.toString());
		SystemOut.println(allStmts.indexOf(sql.toString())+"."+sql.toString());
		return sql.toString();
	}

	/**
	 * Mirror of getPusherParentToChild for the opposite direction: it collects parent rows
	 * referenced by child rows already in the child's collect table. It applies no -1 exclusion,
	 * so every collected child, including one marked -1, pulls in its parent.
	 */
	@Override
	public final String getPusherChildToParent(TableRelation fk) {
		StringBuffer fromToWhereClause = new StringBuffer();
		ExtendedTable fromTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
		ExtendedTable toTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());

		computeWhereClauseChildToParent(fromToWhereClause, fk, config);

		StringBuffer sql = new StringBuffer();
		String collect = collectMap.get(toTable);
		String nextval = nextval(collect);
		sql.append("INSERT "+append()+"INTO ");
		sql.append(collect + " ");
		if(!isCheckForUpdateBeforePruning()) { 
			sql.append(" (ID,ROWIDENTIFIER,EXECUTIONSEQNUM) (" + select("T") + nextval + ", T.ROWID, ? from  ");
		}else {
			sql.append(" (ID,ROWIDENTIFIER,UPDATESCN,EXECUTIONSEQNUM) (" + select("T") + nextval + ", T.ROWID, T.ORA_ROWSCN, ? from  ");
		}
		String toCollect = collectMap.get(toTable);
		sql.append(toTable.getFullName() + " ").append("T ").append("WHERE ")
		.append("NOT EXISTS ("+select("C",idx(toCollect))+"1 FROM ").append(toCollect+" C ").append("WHERE C.ROWIDENTIFIER = T.ROWID) ")
		.append("AND ")
		.append("EXISTS ( " + select("F") + "1 from ")
		.append(fromTable.getFullName() + " F WHERE EXISTS(")
		.append(select(null) +"1 from " + collectMap.get(fromTable) + " AF ")
		.append("WHERE F.ROWID = AF.RowIdentifier) AND (")
		.append(fromToWhereClause.toString()).append(")")
		.append(")")
		.append(")");
		allStmts.add(sql.toString());
		SystemOut.println(allStmts.indexOf(sql.toString())+"."+sql.toString());
		return sql.toString();
	}
	
	/**
	 * Builds an INSERT into the configured archive driver table of the ROWIDs of primary-key-side
	 * rows (T) that are referenced by foreign-key-side rows (F) present in F's collect table.
	 * ROWIDs already in the driver table are skipped, and the second selected value is a ?
	 * placeholder for the caller. Both tables are taken in the driving table's schema.
	 * archiveDriver later uses this driver table to mark collect rows -1.
	 */
	@Override
	public final String getArchivePusher(TableRelation fk) {
		StringBuffer fromToWhereClause = new StringBuffer();
		ExtendedTable fromTable = new ExtendedTable(graphOper.getDrivingTable().getSchema(), fk.getFkTableName());
		ExtendedTable toTable = new ExtendedTable(graphOper.getDrivingTable().getSchema(), fk.getPkTableName());

		// Joins the column pairs with AND inside one pair of parentheses, writing T.<value> =
		// F.<key> for each entry. Entries A1->B1 and A2->B2 give (T.B1 = F.A1 AND T.B2 = F.A2).
		fromToWhereClause.append("(");
		for (int i = 0; i < fk.getRefList().size(); i++) {
			Entry<String, String> kd = fk.getRefList().get(i);
			fromToWhereClause.append("T." + kd.getValue()).append(" = ").append("F." + kd.getKey());
			if (i != (fk.getRefList().size() - 1)) {
				fromToWhereClause.append(" AND ");
			}
		}
		fromToWhereClause.append(")");

		StringBuffer sql = new StringBuffer();

		sql.append("INSERT "+append()+"INTO " + config.getArchiveDriver())
		.append(" (" + select("T") + "T.ROWID, ? from  " + toTable.getFullName() + " T ")
		.append(" WHERE EXISTS ( " + select("F") + "1 from " + fromTable + " F")
		.append(" WHERE EXISTS (" + select(null) + "1 from " + collectMap.get(fromTable)
		+ " AFDriving WHERE F.ROWID = AFDriving.RowIdentifier) AND (" + fromToWhereClause + ")")
		.append(") ")
		.append("AND NOT EXISTS ("+select("C")+"1 FROM " + config.getArchiveDriver() + " C WHERE C.ROWIDENTIFIER = T.ROWID))");
		
		return sql.toString();
	}

	/**
	 * Returns an Oracle INDEX optimizer hint padded with spaces when both arguments are non-null,
	 * and a single space otherwise, so callers can always place the result between SELECT or
	 * DELETE and the rest of the statement.
	 */
	public static String indexHint(String tableOrAlias, String indexName) {
		if (tableOrAlias == null) return " ";
		if (indexName == null) return " ";
		String ret = " /*+ INDEX("+tableOrAlias;
		if (indexName != null) ret += ", "+indexName;
		ret += ") */ ";
		return ret;
	}

	/**
	 * Indexes a collect table's RowIdentifier under the same idx_<collect> name that idx()
	 * produces, so the pushers' ROWID lookups can use it; NOLOGGING is left out in prediction
	 * mode. The name is recorded in clidxTbl before the DDL runs, and any failure is logged and
	 * swallowed, so a missing index does not stop the caller.
	 */
	@Override
	public final void createIndex(String collectTable, ExtendedTable sourceTable) {
		try {
			String nologging = isPrediction() ? "" : " NOLOGGING";
			String indexName = "idx_"+collectTable;
			String sql = "CREATE INDEX "+indexName+" ON "+collectTable+"(RowIdentifier)"+nologging;
			clidxTbl.add(indexName);
			SystemOut.println(sql);
			queryRunner.execute(sql);
		} catch(Exception x) {
			SystemOut.printStackTrace(x, false);
		}
	}
	
	public void dropIndex(String indexName, String tableName) {
		String schema = null;
		if (tableName.contains(".")) {
			// try to get the schema name from the long table name
			try {
				String[] sarr = Table.splitLongName(tableName);
				schema = sarr[0];
			} catch(Exception e) {
				// print a warning but continue
				SystemOut.println("Ignoring exception splitting "+tableName+": "+e);
			}
			
		}
		String sql = "DROP INDEX "+ (schema == null ? indexName : schema+"."+indexName);
		SystemOut.println("Running SQL: "+sql);
		queryRunner.execute(sql);
	}

	/**
	 * Fetches the stored DDL of an existing index with DBMS_METADATA.GET_DDL, naming the index and
	 * the schema split from the table's long name, and returns it as text. Both names go inside
	 * quotes as given, so their case must match the data dictionary.
	 */
	@Override
	public String computeCreateIndex(org.apache.ddlutils.model.Table table, Index index) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("select dbms_metadata.get_ddl('INDEX', '");
		String[] sarr = Table.splitLongName(table.getLongName());
		sb.append(index.getName());
		sb.append("', '");
		sb.append(sarr[0]);
		sb.append("') from dual");
		SystemOut.println("Running SQL: "+sb);
		String ddl = queryRunner.queryForObject(sb.toString(), String.class);
		SystemOut.println("DDL for Index: "+ddl);
		return ddl;
	}

	@Override
	public boolean dataMaskingDropsConstraints() throws Exception {
		return false;
	}
	

	/**
	 * Sets EXECUTIONSEQNUM to -1 on the driving table's collect rows whose ROWID appears in the
	 * archive driver table filled by getArchivePusher, and returns how many rows changed. The -1
	 * keeps those rows out of deleteRows windows for other sequence numbers and out of the second
	 * count of getCollectRowCounts.
	 */
	@Override
	public final int archiveDriver(ExtendedTable drivingTable) {
		String sql = 
		new StringBuilder()
		.append("UPDATE ").append(collectMap.get(drivingTable)).append(" SET EXECUTIONSEQNUM = -1 WHERE ROWIDENTIFIER IN ")
		.append("(SELECT ROWIDENTIFIER FROM ").append(config.getArchiveDriver()).append(")").toString();
		SystemOut.println("archiveDriver: "+sql);
		return queryRunner.update(sql);
	}

	
	/**
	 * Enables or disables every trigger on the table with a single ALTER TABLE; failures propagate
	 * to the caller.
	 */
	public void alterAllTriggers(String fullName, boolean enableFlag) throws Exception {
		String action = enableFlag ? "ENABLE" : "DISABLE";
		String sql = "ALTER TABLE "+fullName+" "+action+" ALL TRIGGERS";
		SystemOut.println("Running SQL: "+sql);
		queryRunner.execute(sql);
	}

	@Override
	public final void createSavePoint(String saveState) {
		try {
			// Replaces sessionCon with a new connection that has auto-commit off. A failure is
			// logged and thrown.
			sessionCon = dataSource.getConnection();
			sessionCon.setAutoCommit(false);
			// The savepoint belongs to this newly opened connection, so rollBack can return to it
			// only while that connection is still in sessionCon.
			savepoint = sessionCon.setSavepoint(saveState);
		} catch (Exception e) {
			SystemOut.printStackTrace(e, true);
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Prints, for diagnosis, the ROWIDENTIFIER/UPDATESCN pairs returned by one query and the
	 * ROWID/ORA_ROWSCN pairs returned by another, both run on sessionCon. An empty string skips
	 * its query, and each query must return columns with those names.
	 */
	void debugLogRowsDuringDelete(String debugViewsql, String debugDeleteSrcSql) throws Exception {
		ResultSet res;
		Statement stmt = sessionCon.createStatement();
		if (!debugViewsql.isEmpty()) {
			SystemOut.println("debugViewsql="+debugViewsql);
			res = stmt.executeQuery(debugViewsql);
			while (res.next()) {
				SystemOut.println("ROWIDENTIFIER="+res.getString("ROWIDENTIFIER")+";UPDATESCN="+res.getLong("UPDATESCN"));
			}
			res.close();
		}
		if (!debugDeleteSrcSql.isEmpty()) {
			SystemOut.println("debugDeleteSrcSql="+debugDeleteSrcSql);
			res = stmt.executeQuery(debugDeleteSrcSql);
			while (res.next()) {
				SystemOut.println("ROWID="+res.getString("ROWID")+";ORA_ROWSCN="+res.getLong("ORA_ROWSCN"));
			}
			res.close();
		}
		stmt.close();
	}

	/**
	 * Deletes the source rows listed in a collect table for one execution sequence number, in ID
	 * windows of the configured delete batch size. It commits on sessionCon after each window, so
	 * finished windows stay deleted if a later one fails. When a prune script path is set, nothing
	 * is deleted: the work is queued for postPruning and 0 is returned. rowThrough resumes after
	 * the last ID already handled, and the loop ends once the window start passes the collect
	 * table's maximum ID.
	 */
	@Override
	public final int deleteRows(String collectTable, ExtendedTable sourceTable, int seqNo, long rowThrough,
			ArchivedThroughCallback callback) throws Exception
	{
		// See if we are doing delayed pruning first
		if (config.getPruneScriptPath() != null) {
			PruningInfo pi = new PruningInfo(sourceTable.getFullName(), collectTable, seqNo, config.getDeleteBatchSize());
			pruningList.add(pi);
			return 0;
		}
		int batchSize = config.getDeleteBatchSize();
		// Example: batch 1000, rowThrough 0 and maxID 2500 give the windows 1-1000, 1001-2000 and
		// 2001-3000; with rowThrough 2000 only 2001-3000 runs.
		long rowStart = rowThrough <= 0 ? 1 : rowThrough + 1;
		long rowEnd = rowStart + batchSize - 1;
		long maxID = computeMaxID(collectTable);
		SystemOut.println("Collect "+collectTable+" for src "+sourceTable.getFullName()+" has "+maxID+" rows");
		Statement stmt = null;
		try {
			String deleteSrcPrefix = "DELETE" + indexHint("T",  null);
			String deleteSrcSql;
			long totalRows = 0;
			// see if we are doing UPDATESCN optimistic concurrency check
			String lastPart = isCheckForUpdateBeforePruning() ? " AND UPDATESCN = T.ORA_ROWSCN)" : ")";
			stmt = sessionCon.createStatement();

			while (rowStart <= maxID) {
				// check for interruption
				controller.pollParent(); 
				
				// The seqNo filter leaves out rows marked -1 unless seqNo is itself -1, and the
				// BETWEEN window keeps each DELETE to one batch of collect IDs.
				String whereBetween = " WHERE ID BETWEEN " + rowStart + " AND " + rowEnd + " AND EXECUTIONSEQNUM = " + seqNo;
				deleteSrcSql = deleteSrcPrefix + sourceTable.getFullName()+ " T WHERE EXISTS (SELECT 1 FROM " + collectTable + whereBetween +
						" AND ROWIDENTIFIER = T.ROWID"+ lastPart;
					
					SystemOut.println("Delete query: "+deleteSrcSql);
					int srcRowsDeleted = stmt.executeUpdate(deleteSrcSql);
					totalRows += srcRowsDeleted;
					SystemOut.println("seqNo="+seqNo+", rowStart="+rowStart+", rowEnd="+rowEnd+", srcRowsDeleted="+srcRowsDeleted);
					// The commit comes before the callback, so an ID reported as done never names
					// a window that could still roll back.
					sessionCon.commit();
					controller.pruningToParent(srcRowsDeleted);
					
					/* see if more rows remain and if so, callback */
					if (rowEnd <= maxID && callback != null) {
						callback.callback(rowEnd);
					}
					
					rowStart += batchSize;
					rowEnd += batchSize;
			}
			
			controller.pruningDoneToParent(sourceTable.getFullName(), totalRows);
		} catch(Exception e) {
			SystemOut.printStackTrace(e, true);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					SystemOut.printStackTrace(e, true);
				}
			}
		}
		return 0;
	}

	/**
	 * Builds a SELECT of all columns of the source table that collectMap maps to the collect
	 * table, limited to rows whose ROWID is in that collect table. When both batchSize and
	 * startingRow are positive, it is further limited to one batch of collect IDs. With a source
	 * database, both tables are read through the configured source link. Example: startingRow
	 * 1001, batch 500 and link SRCL give ... FROM S.T@SRCL T WHERE EXISTS(select 1 from N@SRCL C
	 * WHERE C.ID BETWEEN 1001 AND 1500 AND T.ROWID = C.ROWIDENTIFIER).
	 */
	@Override
	public String getArchiveSelectStatement(String collectTable, ExtendedTable sourceTable, ArchiveNameManagerBase archiveManager,
			DBModelInterface srcDB, long startingRow, int batchSize) throws Exception {
		ExtendedTable tbl = getKeyByValue(collectMap, collectTable);	
		String linkSuffix = getLinkSuffix(srcDB);
		String between = batchSize > 0 && startingRow > 0 ? "C.ID BETWEEN " + startingRow 
				+ " AND " + (startingRow + batchSize - 1) + " AND " : "";
		String sql = new StringBuilder().append(select("T"))
				.append("* FROM ").append(tbl.getFullName()).append(linkSuffix).append(" T WHERE EXISTS(select 1 from ")
				.append(collectTable).append(linkSuffix).append(" C ")
				.append("WHERE ").append(between).append("T.ROWID = C.ROWIDENTIFIER)").toString();
		return sql;
	}

	private String getLinkSuffix(DBModelInterface srcDB) {
		// Get source DB link
		DatabaseLink srcLink = databaseLinks.get(config.getSourceDblink().toUpperCase());
		// Returns an empty string for a local source and @<link name> otherwise. The upper-casing
		// runs even for a local source, so config.getSourceDblink() must be non-null in both
		// cases, and a remote source needs its link stored by createDatabaseLink.
		String linkSuffix = srcDB == null ? "" : "@"+srcLink.getLinkName();
		return linkSuffix;
	}

	/**
	 * Copies the source rows behind a collect table into an archive table named by archiveManager,
	 * in batches of the configured archive batch size, and returns the number of rows inserted;
	 * the table name is also appended to archiveTableName for the caller. After each batch the
	 * work is committed if sessionCon is not in auto-commit mode, and the callback receives the
	 * batch's last ID.
	 */
	@Override
	public final long archiveRows(String collectTable, ArchiveNameManagerBase archiveManager, DBModelInterface srcDB, StringBuffer archiveTableName,
			ArchivedThroughCallback callback)
	throws Exception{
		int ret = 0;
		ExtendedTable tbl = getKeyByValue(collectMap, collectTable);
		String sql = null;
		String tblName = archiveManager.getArchiveTableName(tbl);
		archiveTableName.append(tblName);
		long lastArchivedRow = callback.getStartingArchivedThrough();
		// Only a fresh start, with no archived-through value, drops a leftover archive table; a
		// resumed run keeps the rows already copied and skips the CREATE below.
		if (lastArchivedRow <= 0 && archiveTableExists(tblName))
			dropTable(tblName);
		
		int batchSize = config.getArchiveBatchSize();

		// create archive table
		ExtendedTable srcTable = getKeyByValue(collectMap, collectTable);
		if (lastArchivedRow <= 0) {
			sql = "CREATE TABLE " + tblName + " NOLOGGING ";
			// PARALLEL is added only for more than one stream, and TABLESPACE only when a
			// tablespace name is configured, such as the one createTableSpace stores.
			if (config.getNumStreams() > 1)
				sql += "PARALLEL " + config.getNumStreams() + " ";
			if (config.getTableSpaceName() != null)
				sql += "TABLESPACE "+config.getTableSpaceName() + " ";
			String linkSuffix = getLinkSuffix(srcDB);
			// WHERE 1 = 0 copies only the column structure, so the new table starts empty and the
			// batches below fill it.
			sql += "AS SELECT * FROM " + srcTable.getFullName() + linkSuffix + " WHERE 1 = 0";
			SystemOut.println("Create archive query: "+sql);
			ret = queryRunner.update(sql);
		}
		
		// populate archive table
		long totRowsArchived = 0;
		// maxID comes from the database holding the collect table: srcDB when given, this one
		// otherwise. Example: batch 1000 and maxID 2300 give inserts for IDs 1-1000, 1001-2000 and
		// 2001-3000, with callbacks 1000, 2000 and 3000.
		long startingRow = lastArchivedRow <= 0 ? 1 : lastArchivedRow + 1;
		DBModelInterface safeSrcDB = srcDB == null ? this : srcDB; 
		long maxID = safeSrcDB.computeMaxID(collectTable);
		while(startingRow <= maxID) {
			sql = "INSERT INTO " + tblName + " ";
			sql += getArchiveSelectStatement(collectTable, srcTable, archiveManager, srcDB, startingRow, batchSize);
			
			SystemOut.println("Archive query for "+(startingRow)+" through "+(startingRow+batchSize-1)+": "+sql);
			ret = queryRunner.update(sql);
			SystemOut.println("" + ret + " row(s) archived");
			totRowsArchived += ret;
			if (!sessionCon.getAutoCommit()) {
				sessionCon.commit();
			}
			startingRow += batchSize;
			callback.callback(startingRow - 1);
		}
		
		return totRowsArchived;		
	}

	
	/**
	 * Computes the name of a tablespace, given a job id. If the job is a prune job, this
	 * should receive the job id that is being pruned
	 */
	public String jobToTableSpace(long jobId) throws Exception {
		// Example: job 42 with comm cell id 7 gives TJ42_7. cleanupArchive and cleanupDestination
		// compute the same name to drop it, and postArchive uses it for its map copy.
		return "TJ"+jobId+"_"+getCommCellId();
	}

	/**
	 * Creates the archiving tablespace with one data file per stream in the data folder, each of
	 * the configured size with AUTOEXTEND ON. It first checks that a folder, a positive stream
	 * count and a file size are set. The name is the configured tablespace name, or else the
	 * job-derived name, which is then stored in config so that archiveRows places archive tables
	 * there. The name is reported to the controller before the DDL runs.
	 */
	public void createTableSpace(long jobId) throws Exception {
		if (config.getDataFolder() == null) {
			throw new Exception("A data folder is required to create a tablespace");
		}
		if (config.getNumStreams() <= 0) {
			throw new Exception("There must be at least 1 stream to create a tablespace");
		}
		if (config.getFileSize() == null) {
			throw new Exception("A file size is required to create a tablespace");
		}
		String name;
		if (config.getTableSpaceName() == null) {
			name=jobToTableSpace(jobId);
			config.setTableSpaceName(name);
		} else {
			name = config.getTableSpaceName();
		}
		controller.opToParent("TABLESPACE", name);
		String sql = "CREATE TABLESPACE "+name
				+ " DATAFILE ";
		String dataFolder = config.getDataFolder();
		// The separator is whichever of slash or backslash comes first in the folder path,
		// defaulting to a slash. Example: folder C:\arch, two streams and size 100M give
		// 'C:\arch\001.dbf' SIZE 100M, 'C:\arch\002.dbf' SIZE 100M AUTOEXTEND ON.
		String delimiter = "/";
		for (int i = 0; i < dataFolder.length(); i++) {
			char c = dataFolder.charAt(i);
			if (c == '/') break;
			if (c == '\\') {
				delimiter = "\\";
				break;
			}
		}
		for (int i = 0; i < config.getNumStreams(); i++) {
			if (i > 0) sql += ", ";
			String s = String.format("%03d", i+1);
			sql += "'"+dataFolder+delimiter+s+".dbf' SIZE " + config.getFileSize();
		}
		sql += " AUTOEXTEND ON";
		
		SystemOut.println("Create tablespace command: " + sql);
		queryRunner.execute(sql);
	}

	/**
	 * INCLUDING CONTENTS AND DATAFILES also drops every segment in the tablespace and deletes its
	 * data files from disk; without it, Oracle refuses to drop a tablespace that still holds
	 * objects.
	 */
	public void dropTableSpace(String name, boolean removeData) throws Exception {
		String sql = "DROP TABLESPACE "+name;
		if (removeData) {
			sql += " INCLUDING CONTENTS AND DATAFILES";
		}
		SystemOut.println("Drop tablespace command: " + sql);
		queryRunner.execute(sql);
	}

	
	/**
	 * Creates the current job's tablespace before archiving. An error whose text contains 'already
	 * exists' is taken to mean the tablespace is present, and archiving goes on; any other error
	 * propagates.
	 */
	public void preArchive() throws Exception {

		if (config.getDataFolder() == null) return; // do not use tablespaces if there is no data folder set for archiving

		try {
			createTableSpace(config.getCurrentJobId());
			return;
		} catch(Exception ex) {
			if (ex.toString().contains("already exists")) {
				SystemOut.println("Ignoring create tablespace failure as the tablespace already exists");
				return;
			} else {
				throw ex;
			}
		}
		
	}
	
	/**
	 * Drops the given job's tablespace together with its contents and data files, so every archive
	 * table created in it goes too.
	 */
	public void cleanupArchive(long jobId) throws Exception {
		String name = jobToTableSpace(jobId);
		dropTableSpace(name, true);
	}
	
	/**
	 * Rolls sessionCon back to the savepoint set by createSavePoint and then closes sessionCon
	 * whatever happens; errors in either step are only logged. Afterwards a new createSavePoint is
	 * needed before sessionCon is used again.
	 */
	@Override
	public void rollBack() {
		try {
			sessionCon.setAutoCommit(false);
			sessionCon.rollback(savepoint);
			SystemOut.println("Rollback to " + savepoint.getSavepointName()+" complete!");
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
	
	/**
	 * If no object of that name exists, creates a view named after the source table's bare name.
	 * It unions the archive table, read through the destination link, with the source table. The
	 * name is unqualified, so the view lands in the connected schema.
	 */
	public void createView(String collectTable, String archiveTableName) {
		ExtendedTable tbl = getKeyByValue(collectMap, collectTable);
		String sql = null;
		String viewName = tbl.getName();
		if (!exists(viewName)) {
			 sql = 	new StringBuilder().append("CREATE VIEW ")
						.append(viewName).append(" AS").append(" SELECT * FROM ")
						.append(archiveTableName)
						.append("@").append(config.getDestDblink())
						.append(" UNION").append(" SELECT * FROM ")
						.append(tbl.getFullName()).toString();
			SystemOut.println("View query : " + sql);
			queryRunner.execute(sql);
		}
	}

	/**
	 * Drops a view and ignores any failure, so dropping a missing view has no effect.
	 */
	@Override
	public void dropView(String viewName) {
		try {
			SystemOut.println("Dropping "+viewName);
			String sql = "DROP VIEW "+viewName;
			queryRunner.execute(sql);
		} catch(Exception ex) {
			SystemOut.println("Ignoring exception: "+ex.toString());
		}
	}
	
	
	/**
	 * Rebuilds the destination view as the new archive table plus, in list order, every earlier
	 * archive table that is marked archived, differs from the new one and still exists. The source
	 * table is added as well when config.srcEqualsDest() holds. UNION ALL is used when the source
	 * has LOB, XML or OTHER columns, since UNION's duplicate removal has to compare every column;
	 * otherwise UNION drops rows repeated across tables.
	 */
	public void createDestView(String srcTableFullName, String viewName, String archiveTableName, List<ArchiveMapRow> pastArchiveTables) throws Exception {
		// first do drop view if it exists
		if(exists(viewName)){
			dropView(viewName);
		}
		// create view on new archive table and past archive tables
		StringBuffer sb = new StringBuffer();

		boolean hasBlob = hasBlobOrXMLColumn(srcTableFullName);
		String unionString = hasBlob ? "UNION ALL" : "UNION";

		sb.append(new StringBuilder().append("CREATE OR REPLACE VIEW ")
				.append(viewName).append(" AS")
				.append(" SELECT * FROM ")
				.append(archiveTableName).toString());
		if (pastArchiveTables == null) {
			SystemOut.println("There are no past archive tables");
		} else {
			for (ArchiveMapRow amr : pastArchiveTables) {
				if (!amr.isArchivedStatus()) continue;
				if (amr.getArchiveTableName().equals(archiveTableName)) continue;
				if (!archiveTableExists(amr.getArchiveTableName())) {
					// don't include it into the dest view
					SystemOut.println("Archive table " + amr.getArchiveTableName() + " does not exist and is not included in dest view");
					continue;
				}
				SystemOut.println("Archive table " + amr.getArchiveTableName() + " exists and is included in dest view");
				sb.append(" "+unionString+" SELECT * FROM " + amr.getArchiveTableName());
			}
		}
		boolean srcEqualsDest = config.srcEqualsDest();
		if (srcEqualsDest) {
			SystemOut.println("Adding source table to view");
			sb.append(" "+unionString+ " SELECT * FROM " + srcTableFullName);
		}
		SystemOut.println("Dest view query : " + sb.toString());
		queryRunner.execute(sb.toString());
	}

	/**
	 * Matches on substrings of the column type, so BLOB, CLOB and NCLOB all count, as does any
	 * type containing OTHER or XML.
	 */
	protected boolean hasBlobOrXMLColumn(String tableFullName) throws Exception {
		ExtendedTable tbl = lookupTable(tableFullName);
		for (Column col : tbl.getColumns()) {
			String colType = col.getColumnType();
			if (colType.contains("LOB") || colType.contains("OTHER") || colType.contains("XML")) return true;
		}
		return false;
	}

	/**
	 * Builds a view over the destination view, read through the destination link, unioned with the
	 * source table. When any column type contains LOB or OTHER, an explicit column list replaces
	 * *, and each such column becomes a constant text under its own name. A LOB or XML column also
	 * switches the union to UNION ALL. Example: columns ID NUMBER and DOC CLOB give SELECT ID,
	 * 'LOB not supported in source view' as DOC on both sides.
	 */
	protected String computeSourceViewStatement(String fullName, String sourceViewName, String destViewName) throws Exception {
		StringBuffer colNameList = new StringBuffer();
		ExtendedTable tbl = lookupTable(fullName);
		int sz = tbl.getColumns().size();
		int counter = 0;
		boolean hasBlob = false;
		boolean hasXml = false;
		for (Column col : tbl.getColumns()) {
			String colName = col.getColumnName();
			String colType = col.getColumnType();
			if (colType.contains("LOB") || colType.contains("OTHER")) {
				SystemOut.println("Table "+fullName+" column "+col.toString()+" is a LOB");
				hasBlob = true;
				colNameList.append("'LOB not supported in source view' as ");
				colNameList.append(colName);
			} else {
				colNameList.append(colName);
			}
			if (colType.contains("XML")) {
				hasXml = true;
			}
			if (++counter < sz) {
				colNameList.append(", ");
			}
		}

		// The destination view is read through the configured destination link, for example
		// DV@DESTL.
		String destName = (destViewName + "@"+config.getDestDblink());
		String unionString = hasBlob || hasXml ? " UNION ALL " : " UNION ";
		String columns = hasBlob ? colNameList.toString() : "*";
		return "CREATE OR REPLACE VIEW " + sourceViewName + " AS SELECT " + columns + " FROM "
				+ destName + unionString +
				"SELECT " + columns + " FROM " + fullName;
	}

	@Override
	public void createSourceView(String sourceTableFullName, String sourceViewName, String destViewName) throws Exception {
		// first do drop view if it exists
		if(exists(sourceViewName)){
			dropView(sourceViewName);
		}
		// create view over the dest view and the source table
		String sql = computeSourceViewStatement(sourceTableFullName, sourceViewName, destViewName);
		SystemOut.println("Source view query : " + sql);
		queryRunner.execute(sql);
	}


	/**
	 * For each source table in collectMap, drops the view of the same bare name if one exists and
	 * removes that name from tableList; these are the views createView makes. Unlike dropView, a
	 * failed drop here propagates.
	 */
	public void dropViews() {
		for (Entry<ExtendedTable, String> entry : collectMap.entrySet()) {
			String viewName = entry.getKey().getName();
			if (exists(viewName)) {
				SystemOut.println("Dropping "+viewName);
				String sql = "DROP VIEW " + viewName;
				queryRunner.execute(sql);
				tableList.remove(viewName);
			}
		}
	}

	/**
	 * TRUNCATE is DDL, so it commits and cannot be rolled back; dropTable calls it first in
	 * prediction mode.
	 */
	@Override
	public int truncateTable(String tableName) {
		String query = "TRUNCATE TABLE " + tableName;
		return queryRunner.update(query);
	}

	/**
	 * Forgets the link in dblinks, both as given and with the fixed suffix appended, before
	 * dropping it. A failed drop, such as for a link that does not exist, is logged and ignored.
	 */
	@Override
	public void dropDatabaseLink(String linkName) {
		String query = "DROP DATABASE LINK " + linkName;
		// remove link after dropping it from database
		dblinks.remove(linkName);
		dblinks.remove(linkName + ".VENDOR.EXAMPLE");
		// drop the database link
		SystemOut.println(query);
		try {
			queryRunner.execute(query);
		} catch(Exception ex) {
			SystemOut.println("Ignoring exception: "+ex);
		}
	}

	
	/**
	 * The password is written inside double quotes in the IDENTIFIED BY clause, so its letter case
	 * and special characters are kept as given.
	 */
	private String dblinkQuery(String linkName, String username, String password, String host, String port, String databaseName, String schemaName) {
		String query = "CREATE DATABASE LINK " + linkName + " CONNECT TO " + username
				+ " IDENTIFIED BY \"" + password + "\" USING '";
		// With no host the database name is used as a TNS alias. With no port or 1521 the form is
		// host/db; otherwise host:port/db, e.g. 'db1:1522/ORCL'.
		if (host == null) {
			query += databaseName;
		} else if (port == null || port.equals(Config.DEFAULT_PORT)) {
			query += host +"/"+ databaseName;
		} else {
			query += host +":"+ port + "/" + databaseName;
		}
		query += "'";

		return query;
	}
	
	/**
	 * Checks only the cached dblinks names loaded by storeDBLinks, with no query. It matches
	 * either the part before the first dot, ignoring case, or the whole name exactly, so a stored
	 * SRC.DOMAIN matches src. A link created after the cache was filled is not seen unless dblinks
	 * is refreshed.
	 */
	@Override
	public boolean linkEstablished(String linkName) {
		for (String existingLink: dblinks) {
			String[] fields = existingLink.split("\\.");
			if (fields[0].equalsIgnoreCase(linkName)) return true;
			if (existingLink.equals(linkName)) return true;
		}
		return false;
	}

	/**
	 * Runs the link DDL but logs only a copy with the password replaced. If the name is already
	 * taken (ORA-02011), the link is dropped and the same DDL is run once more, and a second
	 * failure propagates; other errors propagate at once. Details are stored for getLinkSuffix
	 * only after the link has been created.
	 */
	@Override
	public void createDatabaseLink(String linkName, String username, String password, String host, String port, String databaseName, String schemaName) {
		String query = dblinkQuery(linkName, username, password, host, port, databaseName, schemaName);
		String queryRedacted = dblinkQuery(linkName, username, "**PasswordRemoved**", host, port, databaseName, schemaName);
		SystemOut.println(queryRedacted);
		try {
			queryRunner.execute(query);
		} catch(Exception ex) {
			String s = ex.toString();
			// look for ORA-02011: duplicate database link name
			if (s != null && s.contains("ORA-02011:")) {
				SystemOut.println("Drop db link and retry after catching: "+s);
				dropDatabaseLink(linkName);
				queryRunner.execute(query); // retry
			} else {
				throw ex;
			}
		}
		setLinkDetails(linkName, databaseName, schemaName, port, username, password, host);
	}
	

	/**
	 * Adds the name of each link visible in ALL_DB_LINKS to dblinks; the extractor works by side
	 * effect, and its null result is ignored.
	 */
	public void storeDBLinks(){
		String sql = "SELECT DB_LINK FROM ALL_DB_LINKS";
		queryRunner.query(sql,
				new ResultSetExtractor<ArrayList<String>>() {
			public ArrayList<String> extractData(ResultSet rs)
			throws SQLException, DataAccessException {
				while (rs.next()) {					
					dblinks.add(rs.getString(1));
				}
				return null;
			}
		});
	}
	

	/**
	 * Counts the rows of the source table that collectMap maps to the given collect table, not the
	 * rows of the collect table itself. The query runs on sessionCon, so it sees that session's
	 * uncommitted changes.
	 */
	@Override
	public int getDataCount(String collectTblName) {
		SystemOut.println("Getting count for "+collectTblName+" "+ getKeyByValue(collectMap, collectTblName));
		JdbcTemplate template = new JdbcTemplate(new SingleConnectionDataSource(sessionCon, false));
		Integer count = template.queryForObject("select count(1) from "+getKeyByValue(collectMap, collectTblName), Integer.class);
		return count;
	}

	
	/**
	 * Counts the rows of the named table itself on sessionCon, so it includes rows that session
	 * has not yet committed.
	 */
	public int getRowCount(String collectTblName) {
		SystemOut.println("Getting row count for "+collectTblName);
		JdbcTemplate template = new JdbcTemplate(new SingleConnectionDataSource(sessionCon, false));
		Integer count = template.queryForObject("select count(1) from "+collectTblName, Integer.class);
		SystemOut.println("Row count is: " + count);
		return count;
	}

	/**
	 * Sequence that numbers collect tables across jobs; insertCollectMapRow builds each collect
	 * table name from its next value.
	 */
	static final String CollectIDSequenceGen = "CvCollectMapSequence";
	
	/**
	 * Creates the collect map table and its ID sequence in the given owner's schema, or in the
	 * connected schema when the owner is null or empty. Error 955 (already exists) is accepted for
	 * both, so the method can run on every job; other grammar errors propagate. The sequence
	 * starts at 1, steps by 1, stops at 1000000000 and caches 10 values, so cached numbers lost on
	 * an instance restart leave gaps in collect IDs.
	 */
	public void createCollectMapTable(String collectMapTblOwner, String collectMapTblName) throws Exception {
		String cr_table_sql = null;
		String cr_seq_sql = null;
		if (collectMapTblOwner != null && !collectMapTblOwner.isEmpty()) {
			cr_table_sql = "CREATE TABLE "+collectMapTblOwner+".";
			cr_seq_sql = "CREATE SEQUENCE "+collectMapTblOwner+".";
		} else {
			cr_table_sql = "CREATE TABLE ";
			cr_seq_sql = "CREATE SEQUENCE ";
		} 
		
		cr_table_sql = new StringBuilder().append(cr_table_sql).append(collectMapTblName)
				.append("( ").append("CollectTableID NUMBER(10) PRIMARY KEY,")
				.append("CvJobId NUMBER,").append("CvCommcellId NUMBER,")
				.append("subclientId NUMBER,").append("SourceTableFullName varchar2(100),")
				.append("CollectTableName varchar2(100),").append("CollectTableStatus varchar2(100)")
				.append(" ) ").toString();
		
		try {
			cr_seq_sql += CollectIDSequenceGen + " INCREMENT BY 1 START WITH 1 MAXVALUE 1000000000 CACHE 10";
			SystemOut.println(cr_seq_sql);
			queryRunner.execute(cr_seq_sql);
		} catch (org.springframework.jdbc.BadSqlGrammarException x) {
			if (x.getSQLException().getErrorCode() != 955) {
				SystemOut.println("SEQUENCE creation failed with: "+x.toString());
				throw x;
			}
			SystemOut.println("SEQUENCE " + CollectIDSequenceGen + " already exists");
		}

		SystemOut.println(cr_table_sql);
		try {
			queryRunner.execute(cr_table_sql);
		} catch(org.springframework.jdbc.BadSqlGrammarException x) {
			if (x.getSQLException().getErrorCode() != 955) {
				SystemOut.println("Collect map table creation failed with: "+x.toString());
				throw x;
			}
			SystemOut.println("Collect map table " + collectMapTblName + " already exists");
		}
		tableList.add(collectMapTblName);
	}

	/**
	 * Reserves the next collect ID and records a CREATED row for the source table under the
	 * current job, comm cell and subclient. It then registers the ID for restarts and returns the
	 * new collect table name, GraphConstants.COLLECTTBL followed by the ID. The sequence is read
	 * unqualified, so it must resolve in the connected schema, while the insert goes to the name
	 * that getTempTableFullName derives.
	 */
	public String insertCollectMapRow(String mapTableFullName, String sourceTableName) throws Exception {
		long currentJobId 	= config.getCurrentJobId();
		long commcellId 	= getCommCellId();
		int subClientId 		= config.getSubClientId();
		
		long collectID 		= queryRunner.queryForLong("SELECT " + CollectIDSequenceGen + ".NEXTVAL FROM DUAL");
		String collectTableName = GraphConstants.COLLECTTBL + collectID;
		String status 		= "CREATED";
		
		
		String fullName 	= getTempTableFullName(mapTableFullName);
		String insSql =
				"INSERT INTO "
				+ fullName
				+ " (CollectTableID,cvJobId,cvCommcellId,subclientId,sourceTableFullName,collectTableName,collectTableStatus) ";
		
		insSql += " VALUES(?,?,?,?,?,?,?)";

		int row = queryRunner.update(insSql, collectID,currentJobId,commcellId,subClientId,sourceTableName,collectTableName,status);
		SystemOut.println("insertCollectMapRow: inserted " + row + " row for " + sourceTableName + " with id " + collectID);
		addToRestartMap(collectID, collectTableName, sourceTableName);
		return collectTableName;
	}
	
	/**
	 * Reads AVG_ROW_LEN for the table from ALL_TABLES, matching owner and name in upper case, and
	 * throws unless exactly one row came back. AVG_ROW_LEN is filled by statistics gathering; for
	 * a table without statistics it is SQL NULL, which getLong reads as 0.
	 */
	public double getAverageRowSize(String schema, String tableName) throws Exception{
		String query =
				"SELECT AVG_ROW_LEN FROM ALL_TABLES WHERE TABLE_NAME=UPPER(?) AND OWNER=UPPER(?)";

		final ArrayList<Long> longList = new ArrayList<Long>();
		queryRunner.query(query, new Object[] { tableName.toUpperCase(), schema.toUpperCase() },
				new ResultSetExtractor<ArrayList<String>>() {
			public ArrayList<String> extractData(ResultSet rs)
			throws SQLException, DataAccessException {
				if (rs != null && rs.next()) longList.add(new Long(rs.getLong(1)));
				return null;
			}
		});
		if (longList.size() != 1) throw new Exception("Oracle query to find average row length returned no results");
		return longList.get(0).longValue();
	}

	/**
	 * Creates the archive map table, qualified by owner when one is given, with columns for job,
	 * comm cell, subclient, archived row count, table and view names, status, completion time and
	 * schema version. An existing table (955) is accepted, and the name is still added to
	 * tableList.
	 */
	@Override
	public void createArchiveMapTable(String archiveMapTblOwner, String archiveMapTblName) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ");
		if (archiveMapTblOwner != null && !archiveMapTblOwner.isEmpty()) {
			sb.append(archiveMapTblOwner + ".");
		} 
		sb.append(new StringBuilder().append(archiveMapTblName)
						.append(" ( ").append("ArchiveTableId NUMBER,").append("CvJobId NUMBER,")
						.append("CvCommcellId NUMBER,")
						.append("subclientId NUMBER,").append("numRowsArchived NUMBER,")
						.append("SourceTableFullName varchar2(100),")
						.append("ArchiveTableName varchar2(100),").append("ArchiveTableStatus varchar2(100),")
						.append("SourceViewName varchar2(100),").append("DestViewName varchar2(100),")
						.append("CompletionTime NUMBER,").append("SchemaVersion NUMBER")
						.append(" )").toString());
		String sql = sb.toString();
		SystemOut.println(sql);
		try {
			queryRunner.execute(sql);
		} catch(org.springframework.jdbc.BadSqlGrammarException x) {
			if (x.getSQLException().getErrorCode() != 955) {
				SystemOut.println("Archive map table creation failed with: "+x.toString());
				throw x;
			}
			SystemOut.println("Archive map table "+archiveMapTblName+" already exists");
		}
		tableList.add(archiveMapTblName);
	}

	/**
	 * Same pattern for the comm cell map table, which holds a GUID text column and a numeric id;
	 * an existing table is accepted.
	 */
	@Override
	public void createCommCellMapTable(String commcellMapTblOwner, String commcellMapTblName) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ");
		if (commcellMapTblOwner != null && !commcellMapTblOwner.isEmpty()) {
			sb.append(commcellMapTblOwner + ".");
		} 
		sb.append(new StringBuilder().append(commcellMapTblName)
				.append(" ( ").append("CvCommcellGuid varchar2(100),")
				.append("CvCommcellId NUMBER")
				.append(" )").toString());
		String sql = sb.toString();
		SystemOut.println(sql);
		try {
			queryRunner.execute(sql);
		} catch(org.springframework.jdbc.BadSqlGrammarException x) {
			if (x.getSQLException().getErrorCode() != 955) {
				SystemOut.println("CommCell map table creation failed with: "+x.toString());
				throw x;
			}
			SystemOut.println("CommCell map table "+commcellMapTblName+" already exists");
		}
		tableList.add(commcellMapTblName);
	}

	
	/**
	 * Appends an archive table's rows to one merged table. When the table is missing it is created
	 * with CREATE TABLE ... AS SELECT; later calls use a direct-path INSERT ... SELECT. The
	 * existence check uses the configured destination user as owner, which
	 * CheckTableExistsInDatabase replaces with the connected user when it is empty.
	 */
	public void mergeIntoSingleDestTable(String mergedTableName, String archiveTableName, String sourceTableFullName) throws Exception {
		StringBuffer sb = new StringBuffer();
		if (!CheckTableExistsInDatabase(getConnection(), config.getDestUser(), mergedTableName)) {
			sb.append(
					new StringBuilder().append("CREATE TABLE ")
					.append(mergedTableName).append(" NOLOGGING AS")
					.append(" SELECT * FROM ")
					.append(archiveTableName).toString());
		} else {
			sb.append("INSERT /*+ APPEND */ INTO "+mergedTableName+" SELECT * FROM " + archiveTableName);
		}
		SystemOut.println("Dest Merged Table create query : " + sb.toString() + "; connect user:" + config.getDestUser());
		queryRunner.execute(sb.toString());
	}

	/**
	 * Connected user name, looked up at most once by CheckTableExistsInDatabase and then reused.
	 */
	protected String cachedUser = null;

	@Override
	public boolean CheckTableExistsInDatabase(Connection con, String tableOwner, String tableName) throws Exception {
		// An empty owner is resolved to the connected user through SELECT USER FROM DUAL, queried
		// once and cached; a null owner is passed unchanged to the base check.
		String actualOwner = tableOwner;
		if (actualOwner != null && actualOwner.isEmpty()) {
			if (cachedUser == null) {
				cachedUser = queryRunner.queryForObject("SELECT USER FROM DUAL", String.class);
				SystemOut.println("For Oracle wallet, the "+name+" user has determined to be "+cachedUser);
			}
			actualOwner = cachedUser;
			
		}
		return super.CheckTableExistsInDatabase(con, actualOwner, tableName);
	}


	/**
	 * Sets the status of one collect map row, addressed by its ID. When pruning goes through a
	 * script, the UPDATE is queued without ignoring errors and 1 is returned as though one row
	 * changed, so the status changes only when the script runs. Otherwise the real update count is
	 * returned.
	 */
	public int modifyCollectRow(String mapTableFullName, CollectMapRow row) throws Exception {
		String actualMapTableFullName = getTempTableFullName(mapTableFullName);
		String query = new StringBuilder().append("update ")
				.append(actualMapTableFullName).append(" set ")
				.append("CollectTableStatus").append("='")
				.append(row.getStatus()).append("' where ")
				.append("CollectTableID").append("=")
				.append(row.getCollectTableId()).toString();
		SystemOut.println("Modify collect query: "+query);
		
		// see if pruning is being done via a script
		if (config.getPruneScriptPath() != null) {
			SystemOut.println("Query delayed during delayed pruning");
			addDelayedSQL(query, false);
			return 1;
		} 
		int rows = queryRunner.update(query);
		SystemOut.println("" + rows + " row(s) modified");
		return rows;
	}
	
	
	/**
	 * Reclaims space in the source table. SHRINK SPACE moves rows and so changes their ROWIDs,
	 * which Oracle allows only with row movement enabled, hence the two statements in this order.
	 * With a prune script both are queued with errors ignored. When run directly, a failure is
	 * logged and sent to the controller as a warning rather than thrown.
	 */
	public void shrinkTable(String sourceTableFullName) {
		String sql1 = "alter table " + sourceTableFullName + " enable row movement";
		String sql2 = "alter table " + sourceTableFullName + " shrink space";
		if (config.getPruneScriptPath() != null) {
			addDelayedSQL(sql1, true);
			addDelayedSQL(sql2, true);
			return;
		}
		try {
			SystemOut.println("First SQL to shrink table: "+sql1);
			queryRunner.execute(sql1);
			SystemOut.println("Second SQL to shrink table: "+sql2);
			queryRunner.execute(sql2);
		} catch(Exception ex) {
			// log exception in thread log
			SystemOut.println("Ignoring exception during shrinkTable: "+ex.toString());
			// send warning to parent
			String function = "OracleDBImpl::shrinkTable";
			String suffix = " (while shrinking source table "+sourceTableFullName+")";
			String msg = ex.toString() + suffix;
			Throwable cause = ex.getCause();
			// When the exception wraps a cause, the cause's text replaces the outer text in the
			// warning.
			if (cause != null) msg = cause.toString() + suffix;
			try {
				controller.warningToParent(function, msg);
			} catch (Exception ex2) {
				SystemOut.println("Ignoring exception during warningToParent: "+ex2.toString());
			}
		}
	}

	/**
	 * Drops the job's tablespace along with its contents and files. Without a configured name, one
	 * is derived from the job being pruned in RUN_PRUNE mode, or from the current job otherwise,
	 * and stored in config. Nothing is dropped when that job id is not positive, when no data
	 * folder is set, or when the controller reports a forced interruption.
	 */
	@Override
	public void cleanupDestination() throws Exception {
		if (config.getTableSpaceName() == null) {
			long jobId = (config.getOpMode() == Config.OpMode.RUN_PRUNE) ? config.getJobIdToPrune() : config.getCurrentJobId();
			if (jobId <= 0) {
				SystemOut.println("Cleanup is not removing any tablespace, as there is no tablespace name");
				return;
			} else if (config.getDataFolder() == null) {
				SystemOut.println("Cleanup is not removing any tablespace, as there is no data folder");
				return;
			}
			String tableSpaceName = jobToTableSpace(jobId);
			SystemOut.println("Computed tablespace name "+tableSpaceName);
			config.setTableSpaceName(tableSpaceName);
		}
		
		if (controller.isForcedInterruption()) {
			SystemOut.println("Cleanup is not removing any tablespace, as interruption was forced");
			return;
		}

		
		SystemOut.println("Cleaning up tablespace "+config.getTableSpaceName());
		dropTableSpace(config.getTableSpaceName(), true);
	}


	@Override
	public void upgradeCollectTablesIfNeeded() throws Exception {
		// Adds an UPDATESCN column to each collect table and fills it from the source rows'
		// current ORA_ROWSCN, so collect tables created without the column work with the update
		// check in deleteRows. The statements run on sessionCon, and the fill is not committed
		// here.
		Statement stmt = sessionCon.createStatement();
		try {
		for (Entry<ExtendedTable, String> entry : collectMap.entrySet()) {
			String srcTable = entry.getKey().getFullName();
			String collectName = entry.getValue();
			SystemOut.println("upgradeCollectTablesIfNeeded..Checking "+collectName);
			String sql1 = "ALTER TABLE " + collectName + " ADD (UPDATESCN NUMBER(30) )";
			// A collect row whose source row no longer exists gets NULL, which the UPDATESCN
			// equality in deleteRows never matches, so that row is not deleted.
			String sql2 = "UPDATE " + collectName + " C SET C.UPDATESCN = (SELECT ORA_ROWSCN FROM " + srcTable +
						" WHERE ROWID = C.ROWIDENTIFIER)";
			try {
				SystemOut.println("upgradeCollectTable : "+sql1);
				stmt.execute(sql1);
				SystemOut.println("updateCollectTable : "+sql2);
				stmt.execute(sql2);
			} catch(SQLException x) {
				if (x.getErrorCode() == 1430) {
					// column already exists, so we are all set; roll back the transaction and return
					SystemOut.println("UPDATESCN column already exists");
					sessionCon.rollback();
					return;
				}
			}
			
		}
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * After a real archive run, copies the global archive map rows of the current job and comm
	 * cell into a table CvATM_<job>_<commcell> placed in the job's tablespace, for example
	 * CvATM_42_7 in TJ42_7. Because it lives in that tablespace, the copy is removed when
	 * cleanupArchive drops the tablespace with its contents.
	 */
	public void postArchive(GraphProcessor graphOper, DBModelInterface srcDB, DBModelInterface destDB, ArchiveNameManagerBase archiveManager, boolean trialOnly) throws Exception {
		
		// create a tablespace-specific ArchiveTableMap unless it's a trial
		if (trialOnly || isNoPostArchive()) return;

		long ccid = getCommCellId();
		
		String suffix = ""+config.getCurrentJobId()+"_"+ccid;
		
		String globalMapTable = config.getArchiveTableMapFullName();
		String jobSpecificMapTable = "CvATM_"+suffix;
		
		String tableSpaceName = jobToTableSpace(config.getCurrentJobId());
		
		String sql = "CREATE TABLE "+jobSpecificMapTable+" NOLOGGING TABLESPACE "+tableSpaceName;
		sql += new StringBuilder().append(" AS SELECT * FROM ").append(globalMapTable).append(" WHERE ")
		.append("CvJobId").append(" = ").append(config.getCurrentJobId())
		.append(" AND ").append("CvCommcellId").append(" = ").append(ccid).toString();
	
		SystemOut.println(sql);
		queryRunner.execute(sql);
	}

	/**
	 * Oracle-supplied schemas to leave out. Arrays.asList gives a fixed-size list and
	 * getSystemSchemasToExclude returns this same instance, so callers cannot add or remove
	 * entries, and a set() on it would change it for every caller.
	 */
	private static List<String> System_Schemas_To_Exclude = Arrays.asList(
			"ANONYMOUS", "APEX_030200", "APEX_PUBLIC_USER", "APPQOSSYS",
			"CTXSYS", "DBSNMP", "DIP", "EXFSYS", "FLOWS_FILES", "MDDATA", "MDSYS",
			"MGMT_VIEW", "OLAPSYS", "ORACLE_OCM", "ORDDATA", "ORDPLUGINS", "ORDSYS",
			"OUTLN", "OWBSYS", "OWBSYS_AUDIT", "SI_INFORMTN_SCHEMA", "SPATIAL_CSW_ADMIN_USR",
			"SPATIAL_WFS_ADMIN_USR", "SYS", "SYSMAN", "SYSTEM", "WK_TEST", "WKSYS", "WKPROXY",
			"WMSYS", "XDB", "XS$NULL", "FLOWS_30000", "FLOWS_FILES"
			);
	
	@Override
	public List<String> getSystemSchemasToExclude() throws Exception {
		return System_Schemas_To_Exclude;
	}

	/**
	 * Opening of the PL/SQL block that postPruning writes; set serveroutput on lets SQL*Plus show
	 * the dbms_output lines. deleteRowsInner copies up to batchSz collect rows of one
	 * EXECUTIONSEQNUM into a work table <collect>_t, deletes the source rows with those ROWIDs,
	 * deletes the same collect rows and commits. deleteRows repeats it until a pass deletes no
	 * collect rows, then drops the work table. Because each pass removes its collect rows, ROWNUM
	 * <= batchSz picks new rows every time: 2500 rows with batch 1000 take passes of 1000, 1000,
	 * 500 and 0.
	 */
	private String pruningScriptPrefix = 
	   "set serveroutput on;\n" + 
	   "\n" + 
	   "DECLARE\n" + 
	   "    numRows number;\n" + 
	   "\n" + 
	   "FUNCTION tempName(cname IN string)\n" + 
	   "RETURN string\n" + 
	   "IS BEGIN\n" + 
	   "    RETURN cname || '_t';\n" + 
	   "END;\n" + 
	   "\n" + 
	   "PROCEDURE dropIgnoreErrors(fname IN string)\n" + 
	   "IS BEGIN\n" + 
	   "    execute immediate 'drop table ' || fname;\n" + 
	   "    exception when others then null;\n" + 
	   "END;\n" + 
	   "\n" + 
	   "PROCEDURE executeIgnoreErrors(cmd IN string)\n" + 
	   "IS BEGIN\n" + 
	   "   execute immediate ' ' || cmd;\n" + 
	   "   exception when others then null;\n" + 
	   "END;\n" + 
	   "\n" + 
	   "PROCEDURE dropSeqIgnoreErrors(sname IN string)\n" + 
	   "IS BEGIN\n" + 
	   "    execute immediate 'drop sequence ' || sname;\n" + 
	   "    exception when others then null;\n" + 
	   "END;\n" + 
	   "\n" + 
	   "FUNCTION deleteRowsInner(fname IN string, cname IN string, seqNo IN number, batchSz IN number)\n" + 
	   "RETURN number\n" + 
	   "IS\n" + 
	   "    collectRows number;\n" + 
	   "    srcRows number;\n" + 
	   "    tname string(128);\n" + 
	   "BEGIN\n" + 
	   "    tname := tempName(cname);\n" + 
	   "    dropIgnoreErrors(tname);\n" + 
	   "    execute immediate 'create table ' || tname || '( ROWIDENTIFIER UROWID, C_ROWIDENTIFIER UROWID ) NOLOGGING';\n" + 
	   "    execute immediate 'insert into ' || tname || ' (ROWIDENTIFIER, C_ROWIDENTIFIER) SELECT ROWIDENTIFIER, ROWID FROM ' ||  cname || ' WHERE EXECUTIONSEQNUM = ' || seqNo || ' AND ROWNUM <= ' || batchSz;\n" + 
	   "    execute immediate 'delete ' || fname || ' T WHERE EXISTS (SELECT 1 FROM ' || tname || ' WHERE ROWIDENTIFIER = T.ROWID)';\n" + 
	   "    srcRows := sql%rowcount;\n" + 
	   "    execute immediate 'delete ' || cname || ' T WHERE EXISTS (SELECT 1 FROM ' || tname || ' V WHERE T.ROWID = V.C_ROWIDENTIFIER)';\n" + 
	   "    collectRows := sql%rowcount;\n" + 
	   "    execute immediate 'commit';\n" + 
	   "    dbms_output.put_line(' Source rows deleted: ' || srcRows || ', Collect rows deleted: ' || collectRows);\n" + 
	   "    RETURN collectRows;\n" + 
	   "END;\n" + 
	   "\n" + 
	   "FUNCTION deleteRows(fname IN string, cname IN string, seqNo IN number, batchSize IN number)\n" + 
	   "RETURN number\n" + 
	   "IS\n" + 
	   "    counter number := 1;\n" + 
	   "    totRows number := 0;\n" + 
	   "BEGIN\n" + 
	   "    WHILE counter > 0\n" + 
	   "    LOOP\n" + 
	   "        counter := deleteRowsInner(fname, cname, seqNo, batchSize);\n" + 
	   "        totRows := totRows + counter;\n" + 
	   "    END LOOP;\n" + 
	   "    dropIgnoreErrors( tempName( cname ) );\n" + 
	   "    dbms_output.put_line(' Source: ' || fname || ', Collect: ' || cname || ', SeqNo: ' || seqNo || ', Rows deleted: ' || totRows);\n" + 
	   "    RETURN totRows;\n" + 
	   "END;\n" + 
	   "\n" + 
	   "BEGIN\n";
	
	/**
	 * Ends the block; the slash on its own line tells SQL*Plus to run it.
	 */
	String pruningScriptSuffix = "END;\n/\n";	

	/**
	 * One call per queued deletion, for example numRows := deleteRows('S.T', 'CT5', 0, 1000); the
	 * names go inside the quotes as given.
	 */
	private String pruningScriptLine(String srcName, String collectName, int executionSeqNum, int batchSize) {
		return "numRows := deleteRows('" + srcName + "', '" + collectName + "', " + executionSeqNum + ", " + batchSize + ");\n";
	}
	
	/**
	 * Queues raw SQL for the pruning script. ignoreErrors picks executeIgnoreErrors, which skips a
	 * failing statement, over a plain execute immediate, whose failure ends the whole block.
	 */
	private void addDelayedSQL(String query, boolean ignoreErrors) {
		PruningInfo pi = new PruningInfo(query, ignoreErrors);
		pruningList.add(pi);
	}
	
	/**
	 * Pruning work in queue order: entries without SQL are deletions added by deleteRows, and the
	 * others are statements from modifyCollectRow and shrinkTable. postPruning turns them into the
	 * script and empties the list.
	 */
	private ArrayList<PruningInfo> pruningList = new ArrayList<PruningInfo>();
	
	/**
	 * When a prune script path is set, writes the whole PL/SQL script to that path in UTF-8,
	 * replacing any existing file. The script is the prefix, one line per queued item in order, a
	 * drop of each distinct collect table and its sequence, then the suffix. The drops come after
	 * all the deletion calls because those calls read the collect tables. The queue is cleared
	 * whether or not a script was written.
	 */
	@Override
	public void postPruning() throws Exception {
		if (config.getPruneScriptPath() != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(pruningScriptPrefix);
			// A TreeSet sorts the collect table names and holds each once, so a table pruned for
			// several sequence numbers is dropped only once.
			Set<String> collectTables = new TreeSet<String>();
			SystemOut.println("Composing pruning script "+config.getPruneScriptPath() + " for "+pruningList.size()+ " items");
			for (PruningInfo pi : pruningList) {
				if (pi.getSql() == null) {
					SystemOut.println("Appending source: "+pi.getSrcName() + ", collect: "+pi.getCollectName()+ ", seqNo: "+pi.getExecutionSeqNum());
					collectTables.add(pi.getCollectName());
					// write direct deletion procedure calls
					sb.append(pruningScriptLine(pi.getSrcName(), pi.getCollectName(), pi.getExecutionSeqNum(), pi.getBatchSize()));
				} else {
					// Single quotes are doubled so the SQL can sit inside a PL/SQL string literal:
					// update M set S='DONE' becomes 'update M set S=''DONE'''.
					String escapedSql = pi.getSql().replace("'", "''");
					if (pi.isIgnoreErrors()) {
						String sql = "executeIgnoreErrors('"+escapedSql+"');"; 
						SystemOut.println("Appending SQL: "+sql);
						sb.append(sql + "\n");
					} else {
						String sql = "execute immediate '"+escapedSql+"';";
						SystemOut.println("Appending SQL: "+sql);
						sb.append(sql + "\n");
					}
				}
			}
			sb.append("\n");
			
			// Drop collect tables and, where present, their sequences
			for (String collectTable : collectTables) {
				SystemOut.println("Adding lines to drop collect table "+collectTable+" and possibly sequence");
				sb.append("execute immediate 'drop table "+collectTable+"';\n");
				sb.append("dropSeqIgnoreErrors('" + seq(collectTable) + "');\n");
			}
			
			sb.append(pruningScriptSuffix);
			FileOutputStream fos = new FileOutputStream(config.getPruneScriptPath());
			@SuppressWarnings("resource")
			OutputStreamWriter osw = new OutputStreamWriter(fos, Config.UTF8_CHARSET);
			osw.write(sb.toString());
			osw.close();
		}
		pruningList.clear();
	}

	
	/**
	 * See
	 * {@link dao.DBModelInterface#alterFKConstraint(TableRelation, boolean)}
	 */
	@Override
	public void alterFKConstraint(TableRelation relation, boolean enableFlag) throws Exception {
		SystemOut.println("AlterFKConstraint " + relation
				+ " to " + (enableFlag ? "enable" : "disable"));
		// The constraint is altered on the foreign-key side table under the relation's name;
		// errors propagate to the caller.
		String tableName = relation.getFkFullTableName();
		String action = enableFlag ? "ENABLE" : "DISABLE";
		String constraintName = relation.getName();
		String sql = "ALTER TABLE "+tableName+" "+action+" CONSTRAINT "+constraintName;
		SystemOut.println("Running SQL for FK: "+sql);
		queryRunner.execute(sql);
		SystemOut.println("Alter table has completed");
	}
	
	/**
	 * See
	 * {@link dao.DBModelInterface#alterPKConstraint(String, String, boolean)}
	 */
	@Override
	public String alterPKConstraint(String fullName, String pkName, boolean enableFlag) throws Exception {
		SystemOut.println("AlterPKConstraint " + fullName + " named " +
				pkName + " to "
				+ (enableFlag ? "enable" : "disable"));

		String sql = null;
		String[] names = Table.splitLongName(fullName);
		String ret = pkName;
		// With no name given, the primary key's name is looked up in ALL_CONSTRAINTS by the owner
		// and table split from fullName, and an exception is thrown if there is none. Both parts
		// are compared as given, so they must match the dictionary's case, normally upper case.
		if (pkName == null) {
			// Need to get PK name
			sql = "SELECT CONSTRAINT_NAME FROM ALL_CONSTRAINTS WHERE OWNER = ?"
			+ " AND TABLE_NAME = ?"
			+ " AND CONSTRAINT_TYPE = 'P'";
			SystemOut.println("Running SQL to determine PK name: " + sql);
			SqlRowSet rows = null;
			try {
				rows = queryRunner.queryForRowSet(sql, names[0], names[1]);

			} catch (Throwable t) {
				SystemOut.println("Exception finding PK name: " + t);
				throw t;
			}
			// queryForRowSet returns a disconnected row set, so first() needs no open cursor; an
			// empty set means the table has no primary key.
			if (!rows.first())
				throw new Exception("Could not find PK name for " + fullName);
			ret = pkName = rows.getString(1);
			SystemOut.println("PK name: " + pkName);
		}
		String action = enableFlag ? "ENABLE" : "DISABLE";
		sql = "ALTER TABLE " + fullName + " " + action + " CONSTRAINT " + pkName;
		// KEEP INDEX leaves the index behind the key in place while the constraint is disabled, so
		// enabling it again does not have to build a new one.
		if (!enableFlag)
			sql += " KEEP INDEX";
		SystemOut.println("Running SQL for PK: " + sql);
		queryRunner.execute(sql);
		SystemOut.println("Alter table has completed");

		// Users who need to disable the PK constraint need to know the current PK name in order to re-enable it, so return it here
		return ret;
	}

	@Override
	public String transformName(String name) {
		// Unquoted Oracle identifiers are stored in upper case, so upper-casing makes names match
		// the data dictionary.
		return name.toUpperCase();
	}


	/**
	 * Determines the location of the Oracle wallet by reading the sqlnet.ora file in the TNS_ADMIN location
	 * If successful, sets the oracle.net.wallet_location system property
	 * @param tnsAdminDir
	 * @return the directory containing the wallet
	 * @throws Exception if sqlnet.ora cannot be read or if it does not contain wallet_location info
	 */
	public static String getWalletLocation(String tnsAdminDir) throws Exception {
		if (tnsAdminDir == null) {
			throw new Exception("A TNS admin directory is required in order to determine Oracle wallet location");
		}
		// read sqlnet.ora to get wallet location
		String path = tnsAdminDir+"/sqlnet.ora";
		String walletLocation = null;
		boolean walletLineFound = false;
		try (InputStream fis = new FileInputStream(path);
				InputStreamReader isr = new InputStreamReader(fis, Charset.forName("UTF-8"));
				BufferedReader br = new BufferedReader(isr);) {
			final String marker = "WALLET_LOCATION";
			String line;
			while ((line = br.readLine()) != null) {
				// Starting at the first line that contains WALLET_LOCATION, the first line holding
				// DIRECTORY, then '=', then ')' supplies the text from after the '=' (spaces
				// skipped) up to that ')'. Example: (METHOD_DATA=(DIRECTORY = /opt/w))) yields
				// /opt/w, while spaces before the ')' would be kept.
				if (!walletLineFound && line.contains(marker)) {
					walletLineFound = true;
				}
				if (walletLineFound) {
					String s1 = "DIRECTORY";
					int idx1 = line.indexOf(s1);
					if (idx1 >= 0) {
						int idx2 = line.indexOf("=", idx1);
						if (idx2 >= 0) {
							int idx3 = line.indexOf(")", idx2);
							if (idx3 >= 0) {
								char c = line.charAt(++idx2);
								while (Character.isWhitespace(c)) {
									++idx2;
									c = line.charAt(idx2);
								}
								walletLocation = line.substring(idx2, idx3);
								break;
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			SystemOut.println("Caught "+t+" while processing "+path);
			SystemOut.printStackTrace(t, false);
			throw new Exception("An error occurred while determining the Oracle wallet location");
		}
		
		if (walletLocation == null) {
			SystemOut.println("No wallet location information was found in "+path);
			throw new Exception("No wallet location was found in sqlnet.ora");
		}
		SystemOut.println("Oracle wallet is located at: "+walletLocation);
		// The property is set JVM-wide, so every later reader of oracle.net.wallet_location in
		// this process sees the value.
		System.setProperty("oracle.net.wallet_location", walletLocation);
		return walletLocation;
	}
	
	


		
	}
