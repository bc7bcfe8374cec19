/*
 * Generates and runs SQL Server statements that select rows for archiving, copy them to archive
 * tables and delete them from the source. Primary keys of the chosen rows go into collect tables:
 * the driver query seeds the driving table's collect table, and pusher statements spread the
 * selection along foreign keys, parent to child and child to parent. Rows then reach a destination
 * either by an INSERT over a linked server through OPENQUERY or by driver bulk copy, optionally
 * exported with bcp, and deleteRows removes them in committed batches. Views join archive tables
 * with the source table, and map tables record collect and archive state. initialize must run
 * first because it creates queryRunner and reads the server version; createSavePoint opens the
 * sessionCon that deleteRows, rollBack and getDataCount use, and __addLinkedServer__ sets the
 * uniLinkServerName that the collation handler and the bulk-copy views depend on.
 */
package impl;

import archive.ArchiveMapRow;
import archive.ArchiveNameManagerBase;
import archive.ArchivedThroughCallback;
import archive.Config;
import archive.Controller;

import com.microsoft.sqlserver.jdbc.SQLServerBulkCopy;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions;

import dao.DBModelInterface;

import databasemodel.Column;
import databasemodel.DatabaseLink;
import databasemodel.ForeignKey;
import databasemodel.Table;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import utilities.CaseInsensitiveList;
import utilities.GraphConstants;
import utilities.StringUtils;
import utilities.SystemOut;

/**
 * Fields such as collectMap, tableList, databaseLinks, dblinks, clidxTbl, allStmts, queryRunner,
 * sessionCon, savepoint and config are not declared here, so they come from DBImplBase, and all
 * methods below share them.
 */
public class MSSQLDBImpl extends DBImplBase {

    /**
     * Created lazily on the first bulkcopyArchiveTable call, bound to the destination connection
     * of that moment, and then reused for every later table; its options and column mappings are
     * reset on each call.
     */
    private SQLServerBulkCopy bulkCopy;

    // uniLinkServerName naming pattern: Cv_InstanceName_CommcellId
    private String uniLinkServerName;
    //Store Database Version
    private String databaseProductVersion;
	/**
	 * Length threshold for generated SELECT text. OPENQUERY accepts a query string of at most 8000
	 * characters, so once a statement reaches this size the code uses four-part linked-server
	 * names instead of OPENQUERY.
	 */
	private static final int n_OPENQUERY_LIMIT = 7999;
    /**
     * Appended right after a table reference as a table hint, only when isWithNolock() is true, so
     * reads do not take shared locks.
     */
    private static final String WITH_NO_LOCK = " WITH (NOLOCK)";
    /**
     * Cast targets for xml columns: FROM_XML turns xml into nvarchar(max) inside the remote or
     * linked-server query, and TO_XML casts the text back on the receiving side.
     * computeColumnsList emits for example CAST(<col> AS nvarchar(max)) <col>, keeping the
     * original column name as alias.
     */
    protected static final String FROM_XML = "nvarchar(max)";
    protected static final String TO_XML = "XML";

    /**
     * CollectIDSequenceGen is static, so this assignment changes the sequence name for every
     * instance in the process, not only this one.
     */
    public MSSQLDBImpl(Controller controller) {
        super(controller);
        //Initialize sequence name for No Staging case
        if (isNoStaging()) {
            CollectIDSequenceGen = collectOwner + "." + "CvCollectTLRestoreMapSequence";
        }
    }

    public String getLinkedServerName() {
        return uniLinkServerName;
    }

    /**
     * Logs the link and records it in databaseLinks keyed by link name; a later call with the same
     * name replaces the earlier DatabaseLink.
     */
    private void setLinkDetails(String linkName, String linkDBName, String linkCatalogName,
                                String port, String user, String password, String host) {
        String dbName = getDatabaseName();
        SystemOut.println("For DB " + dbName + " setLinkDetails link " + linkName +
                " DB " + linkDBName + " catalog " + linkCatalogName);

        databaseLinks.put(linkName, new DatabaseLink(linkName, linkDBName, linkCatalogName, port, user, password, host));
    }

    /**
     * The driving table is rebuilt as a fresh ExtendedTable from its schema and name before being
     * stored. The catalog name, product name and product version are read while the connection is
     * open and kept after try-with-resources closes it; isSequenceSupported later parses the
     * version. queryRunner is created only here, so every query method needs initialize to have
     * run. Any SQLException is logged and rethrown as IllegalStateException.
     */
    @Override
    public final void initialize(String schemaName, GraphProcessor graphOper) {
        // Change the driving table case
        if ((graphOper != null)) {
            String schema = graphOper.getDrivingTable().getSchema();
            String name = graphOper.getDrivingTable().getName();

            if (schema != null && name != null) {
                ExtendedTable drivingTableLowerCase = new ExtendedTable(schema, name);
                graphOper.setDrivingTable(drivingTableLowerCase);
                graphOper.setArchivePrefix(graphOper.getArchivePrefix());
            }
        }

        this.schemaName = schemaName;
        this.graphOper = graphOper;

        try (Connection conn = dataSource.getConnection()) {
            databaseName = conn.getCatalog();

            // Get the database product version
            DatabaseMetaData dm = conn.getMetaData();
            this.databaseProductName = dm.getDatabaseProductName();
            //"version" e.g. 13.00.2164
            this.databaseProductVersion = dm.getDatabaseProductVersion();

            // initialize member variables
            this.queryRunner = new JdbcTemplate(this.dataSource);
        }
        catch (SQLException e) {
            SystemOut.printStackTrace(e, true);
            throw new IllegalStateException("Initialization failed", e);
        }
    }

    /**
     * Runs the GetAllTables metadata callback through JdbcUtils.extractDatabaseMetaData against
     * the driving table's schema and appends the resulting names to tableList. Earlier entries are
     * kept. A metadata failure is logged and rethrown unchecked.
     */
    @Override
    public void storeTableList() {
        GetAllTables getAllTables = new GetAllTables(graphOper.getDrivingTable().getSchema());
        try {
            tableList.addAll((CaseInsensitiveList) JdbcUtils.extractDatabaseMetaData(this.dataSource, getAllTables));
        } catch (MetaDataAccessException e) {
            SystemOut.println(e.toString());	// probably execution interrupted by close request
            throw new IllegalStateException(e);
        }
        return;
    }

    /**
     * KeyReader is given the current tableList, so the relations returned depend on which tables
     * were stored before this call. The schemaName parameter shadows the field of the same name.
     * Metadata failures are logged and passed on unchanged.
     */
    @Override
    public final ArrayList<TableRelation> readAllForeignKeys(String schemaName) throws Exception {
        KeyReader keyReader = new KeyReader(schemaName, tableList);

        ArrayList<TableRelation> retList = new ArrayList<TableRelation>();
        try {
            // On metadata failure the exception is passed to the caller.
            retList = (ArrayList<TableRelation>) JdbcUtils.extractDatabaseMetaData(this.dataSource, keyReader);
        } catch (MetaDataAccessException e) {
            SystemOut.printStackTrace(e, true);
            throw e;
        }
        return retList;
    }


    /**
     * Builds an empty collect table holding only the primary key columns of the source table.
     * SELECT ... INTO with a self join ON 1 = 0 copies column types but yields zero rows; the X
     * alias matches the alias passed to computePrimaryKeys. A second statement adds the INT
     * sequence column named by seqColName(). For example, source dbo.Orders with key OrderId gives
     * a table with OrderId plus the sequence column. The new name joins tableList, and the index
     * follows only when createIndex is true.
     */
    @Override
    public final void createCollectTable(String collectTable, ExtendedTable sourceTable, boolean createIndex)
            throws Exception {

        SystemOut.println("Creating collect " + collectTable + " for source table " +
                sourceTable.getFullName());

        // need this call to ensure we have primary keys for every source table - very low cost in most cases
        controller.lookupPrimaryKeys(sourceTable.getFullName());

        // Key column list with alias X: xml keys are cast to nvarchar(max), sql_variant keys to
        // NVARCHAR(255), and char-type keys get an explicit COLLATE taken from the source column.
        String fromXml = computePrimaryKeys(sourceTable, FROM_XML, "X");

        String sSourceTable = StringUtils.MSSQLStyleEscapeAll(sourceTable.getSchema()) + "." +
                StringUtils.MSSQLStyleEscapeAll(sourceTable.getName());

        // The same hint string is used for both sides of the self join.
        String lockStr = this.isWithNolock() ? WITH_NO_LOCK : "";

        // Example: select X."SoftwareConfigurationId", X."SetupVersion", X."RollupPackageId" INTO
        //         SCM_SoftwareConfiguration_CollectTable FROM SCM_SoftwareConfiguration X WITH (NOLOCK)
        //         INNER JOIN SCM_SoftwareConfiguration Y WITH (NOLOCK) ON 1 = 0

        String sql = String.format("SELECT %s INTO " + collectTable +
                " FROM " + sSourceTable + " X " + lockStr + " INNER JOIN " +
                sSourceTable + " Y " + lockStr + " ON 1 = 0", fromXml);

       SystemOut.println("Query to create collect table: " + sql);

        queryRunner.execute(sql);

        // Every collect row carries this sequence value. runDriverQuery writes 0 or -1, the
        // pushers bind it through a ? placeholder, archiveDriver sets -1, and deleteRows and
        // getCollectRowCounts select on it.
        sql = String.format("ALTER TABLE %s ADD %s INT", collectTable, seqColName());

        SystemOut.println("Query to add sequence column in collect table: " + sql);

        queryRunner.execute(sql);

        // add it to the list
        tableList.add(collectTable);

        if (createIndex) {
            createIndex(collectTable, sourceTable);
        }
    }

    /**
     * Returns collation of a column
     */
    private String columnCollation(String columnName, ExtendedTable table, boolean isRemoteQuery) throws Exception {
        // Returns the cached collation when the table already holds one for this column. Otherwise
        // it queries sys.columns of config.getDbName() directly or, for a remote query, wraps the
        // same query in OPENQUERY on uniLinkServerName with its single quotes doubled. When no row
        // comes back, an empty string is cached and returned.
        if (table.isContainColumnCollation(columnName)) {
            return table.getColumnCollation(columnName);
        }

        String sql = "";

        if (!isRemoteQuery) {
        	sql = String.format("SELECT collation_name "
                            + "FROM [%s].sys.columns "
                            + "WHERE object_id IN (SELECT object_id FROM [%s].sys.objects WHERE name=N'%s') "
                            + "AND name = N'%s'", config.getDbName(), config.getDbName(), table.getName(), columnName);
        } else {
        	sql = String.format("SELECT collation_name "
                            + "FROM OPENQUERY(\"%s\", 'SELECT collation_name "
                            + "FROM [%s].sys.columns "
                            + "WHERE object_id IN (SELECT object_id FROM [%s].sys.objects WHERE name=N''%s'') "
                            + "AND name = N''%s''')", uniLinkServerName, config.getDbName(), config.getDbName(), table.getName(), columnName);
        }
        SystemOut.println("Column Collation query: " + sql);

        SqlRowSet rowSet = queryRunner.queryForRowSet(sql);
        String collationName = "";

        // rowSet has only one row
        if(rowSet.next()){
            collationName = rowSet.getString("collation_name");
        }

        table.setColumnCollation(columnName, collationName);

        SystemOut.println(String.format("Collation Name for column: [%s] is [%s]", table.getColumnCollation(columnName), columnName));
        return collationName;
    }

    /**
     * The name leaves tableList before DROP TABLE runs, so it is gone from the list even if the
     * statement then fails.
     */
    @Override
    public final void dropTable(String collectTable) {
        String sql = "DROP TABLE " + collectTable;
        tableList.remove(collectTable);
        queryRunner.execute(sql);
    }

    /**
     * Returns two counts in fixed order: all rows of the collect table, then the rows whose
     * sequence column is not -1. For 10 rows with 3 marked -1 the result is [10, 7]. SQL
     * comparison semantics also leave rows with a NULL sequence value out of the second count.
     */
    @Override
    public final ArrayList<Integer> getCollectRowCounts(String collectTable) {
        ArrayList<String> sql = new ArrayList<String>();
        ArrayList<Integer> count = new ArrayList<Integer>();

        sql.add("SELECT COUNT(1) FROM " + collectTable);
        sql.add("SELECT COUNT(1) FROM " + collectTable + " WHERE " + seqColName() + " != -1");

        // query the database for every query string
        for (String sqlStr : sql) {
            count.add(queryRunner.queryForObject(sqlStr, Integer.class));
        }

        return count;
    }


    /**
     * Seeds the driving table's collect table with the keys of every source row matching
     * whereCondition, tagged 0 when the driving table deletes rows and -1 otherwise. With key
     * OrderId and condition Status = 'X' the statement reads INSERT INTO <collect> SELECT OrderId,
     * 0 FROM <table> WITH (NOLOCK) WHERE (Status = 'X'). The parentheses keep an OR inside the
     * condition from escaping the WHERE. The inserted row count is returned after timer.step().
     */
    @Override
    public final int runDriverQuery(ExtendedTable drivingTable, String whereCondition)
            throws Exception {

        String seqNo = (drivingTable.isDeleteRows()) ? "0" : "-1";
        String collect = collectMap.get(drivingTable);
        SystemOut.println("runDriverQuery for drivingTable: " + drivingTable.getFullName() );
        String pks = commaSeparatedPrimaryKeys(drivingTable.getFullName());
        String fullTableName = StringUtils.MSSQLStyleNormalize(drivingTable.getSchema(), drivingTable.getName());
        SystemOut.println(fullTableName);
        String sql = "INSERT INTO " +  collect + " SELECT " + pks + ", " + seqNo + " FROM " + fullTableName;
        if (this.isWithNolock()) {
            sql += WITH_NO_LOCK;
        }
        sql += " WHERE (" + whereCondition + ")";

        SystemOut.println("Driver Query: " + sql);

        int nRows = queryRunner.update(sql);
        timer.step();
        return nRows;
    }

    /**
     * Returns an INSERT that adds child rows (the FK side) to the child's collect table when they
     * reference a parent row already present in the parent's collect table. NOT EXISTS against the
     * child collect table skips keys already collected, so running the statement again adds only
     * new rows. The ? placeholder is the sequence value, bound by the caller. The text is also
     * appended to allStmts.
     */
    @Override
    public final String getPusherParentToChild(TableRelation fk) throws Exception {

        StringBuffer fromToWhereClause = new StringBuffer();

        // When the child table is marked for row deletion, parent rows tagged -1 in the parent
        // collect table do not pull their children in.
        boolean deleteRows = isDeleteRows(fk.getFkTableSchema(), fk.getFkTableName());
        String exclusionClause = (deleteRows)? " AND AF." + seqColName() + " != -1" : "";

        ExtendedTable fromTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());
        ExtendedTable toTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());

        // Fills fromToWhereClause with the column predicate joining parent alias F and child alias
        // T for this relation.
        computeWhereClauseParentToChild(fromToWhereClause, fk, config);

        StringBuffer sql = new StringBuffer();

        String toPks = commaSeparatedPrimaryKeys(toTable.getFullName());
        String toTableCollect = collectMap.get(toTable);
        String fromTableCollect = collectMap.get(fromTable);

        // Key equality between collect alias C and child alias T, used by NOT EXISTS;
        // fromAndString matches parent alias F to its collect alias AF.
        String toAndString = andSeparatedPrimaryKeys(toTable.getFullName(), "C", "T");
        String fromAndString = andSeparatedPrimaryKeys(fromTable.getFullName(), "F", "AF");

        sql.append("INSERT INTO ").append("[" + toTableCollect + "] ")
                .append("select " + toPks + ", ? from ")
                .append(StringUtils.MSSQLStyleNormalize(toTable.getSchema(), toTable.getName()) + " T");

        if (this.isWithNolock()) {
            sql.append(WITH_NO_LOCK);
        }

        sql.append(" WHERE ")
            .append("NOT EXISTS (SELECT 1 FROM ")
            .append(toTableCollect + " C ")
            .append("WHERE " + toAndString + ") ")
            .append("AND ")
            .append("EXISTS ( select 1 from ")
            .append(StringUtils.MSSQLStyleNormalize(fromTable.getSchema(), fromTable.getName()) + " F");

        if (this.isWithNolock()) {
            sql.append(WITH_NO_LOCK);
        }

        sql.append(" WHERE EXISTS(")
            .append("select 1 from " + fromTableCollect + " AF ")
            .append("WHERE " + fromAndString + exclusionClause + ") AND (")
            .append(fromToWhereClause.toString())
            .append(")")
            .append(")");

        allStmts.add(sql.toString());

        // List.indexOf returns the first equal entry, so a statement identical to an earlier one
        // is logged with the earlier position.
        SystemOut.println(allStmts.indexOf(sql.toString()) + "." + sql.toString());
        return sql.toString();
    }

    /**
     * Mirror of getPusherParentToChild: parent rows (the PK side) are added when a child row
     * already in the child's collect table references them. No -1 exclusion is applied in this
     * direction, so every collected child row counts.
     */
    @Override
    public final String getPusherChildToParent(TableRelation fk) throws Exception {

        StringBuffer fromToWhereClause = new StringBuffer();

        ExtendedTable fromTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
        ExtendedTable toTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());

        // Fills fromToWhereClause with the predicate joining child alias F and parent alias T.
        computeWhereClauseChildToParent(fromToWhereClause, fk, config);

        StringBuffer sql = new StringBuffer();

        String toPks = commaSeparatedPrimaryKeys(toTable.getFullName());
        String toTableCollect = collectMap.get(toTable);
        String fromTableCollect = collectMap.get(fromTable);

        String toAndString = andSeparatedPrimaryKeys(toTable.getFullName(), "C", "T");
        String fromAndString = andSeparatedPrimaryKeys(fromTable.getFullName(), "F", "AF");

        sql.append("INSERT INTO ").append("[" + toTableCollect + "] ")
                .append("select " + toPks + ", ? from ")
                .append(StringUtils.MSSQLStyleNormalize(toTable.getSchema(), toTable.getName()) + " T");

        if (this.isWithNolock()) {
            sql.append(WITH_NO_LOCK);
        }

        sql.append(" WHERE ")
                .append("NOT EXISTS (SELECT 1 FROM ")
                .append(toTableCollect + " C ")
                .append("WHERE " + toAndString + ") ")
                .append("AND ")
                .append("EXISTS ( select 1 from ")
                .append(StringUtils.MSSQLStyleNormalize(fromTable.getSchema(), fromTable.getName()) + " F");

        if (this.isWithNolock()) {
            sql.append(WITH_NO_LOCK);
        }

        sql.append(" WHERE EXISTS(")
                .append("select 1 from " + fromTableCollect + " AF ")
                .append("WHERE " + fromAndString + ") AND (")
                .append(fromToWhereClause.toString())
                .append(")")
                .append(")");

        allStmts.add(sql.toString());

        SystemOut.println(allStmts.indexOf(sql.toString()) + "." + sql.toString());
        return sql.toString();
    }

    /**
     * Builds an INSERT into the archive driver table of the parent keys referenced by child rows
     * present in the child's collect table, skipping keys already in the driver. Unlike the
     * pushers, the statement is not added to allStmts.
     */
    @Override
    public final String getArchivePusher(TableRelation fk) throws Exception {
        StringBuffer fromToWhereClause = new StringBuffer();

        ExtendedTable fromTable = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());
        ExtendedTable toTable = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());

        // Each ref-list entry maps a child column (key) to a parent column (value), joined with
        // AND. Pairs (CustId, Id) and (Region, Region) give (T.[Id] = F.[CustId] AND T.[Region] =
        // F.[Region]).
        fromToWhereClause.append("(");

        for (int i = 0; i < fk.getRefList().size(); i++)
        {
            Map.Entry<String, String> kd = fk.getRefList().get(i);

            fromToWhereClause
                    .append("T.[" + kd.getValue())
                    .append("] = ")
                    .append("F.[")
                    .append(kd.getKey())
                    .append("]");

            if (i != fk.getRefList().size() - 1)
            {
                fromToWhereClause.append(" AND ");
            }
        }

        fromToWhereClause.append(")");

        StringBuffer sql = new StringBuffer();

        String toPks = commaSeparatedPrimaryKeys(toTable.getFullName());
        String toAndString = andSeparatedPrimaryKeys(toTable.getFullName(), "C", "T");
        // The child's collect table is referenced under the alias AFDriving, and this predicate
        // matches it to the child alias F.
        String fromAndString = andSeparatedPrimaryKeys(fromTable.getFullName(), "F", "AFDriving");

        String fullToTableName = StringUtils.MSSQLStyleNormalize(toTable.getSchema(), toTable.getName());

        sql.append("INSERT /*+ append */ INTO " + config.getArchiveDriver())
                .append(" select " + toPks + ", ? from  " + fullToTableName + " T");

        if (this.isWithNolock()) {
            sql.append(WITH_NO_LOCK);
        }

        String fullFromTableName = StringUtils.MSSQLStyleNormalize(fromTable.getSchema(), fromTable.getName());
        sql.append(" WHERE EXISTS ( select 1 from " + fullFromTableName + " F");

        if (this.isWithNolock()) {
            sql.append(WITH_NO_LOCK);
        }

        sql.append(" WHERE EXISTS (select 1 from " + collectMap.get(fromTable) + " AFDriving WHERE " + fromAndString +
                ") AND (" + fromToWhereClause + ")")
                .append(") ")
                .append("AND NOT EXISTS (SELECT 1 FROM " + config.getArchiveDriver() +
                        " C WHERE " + toAndString + ")");

        return sql.toString();
    }

    /**
     * SQL Server allows at most 16 key columns in an index, so the primary key list is cut to that
     * many. The index name is idx_<collect table>, and it is recorded in clidxTbl before CREATE
     * INDEX runs; dropCollectTables checks that set to decide whether to drop the index first.
     */
    @Override
    public final void createIndex(String collectTable, ExtendedTable sourceTable)
            throws Exception {
        final int MSSQL_INDEX_COLUMNS_LIMIT = 16;
        String indexName = "idx_" + collectTable;
        String sql = "CREATE INDEX " + indexName + " ON " + collectTable + "(" +
                commaSeparatedPrimaryKeys(sourceTable.getFullName(), MSSQL_INDEX_COLUMNS_LIMIT) + ")";

        clidxTbl.add(indexName);
        queryRunner.execute(sql);
    }

    /**
     * Only the index name is bracketed; tableName is used exactly as given.
     */
    @Override
    public void dropIndex(String indexName, String tableName) {
        String sql = "DROP INDEX [" + indexName + "] ON " + tableName;

        queryRunner.execute(sql);
    }

    /**
     * Collects each table that takes part in any foreign key, without duplicates and in first-seen
     * order, parent before child for each relation. Relations child Orders to parent Customers,
     * then child Lines to parent Orders, give [Customers, Orders, Lines]. The driving table is
     * matched by case-insensitive full name and appended at the end only when no relation mentions
     * it, so an empty relation list returns just the driving table. setColumns then loads column
     * metadata for every table in the result.
     */
    @Override
    public final ArrayList<ExtendedTable> setKnownTables(ArrayList<TableRelation> retList,
                                                         ExtendedTable drivingTable)
    {
        boolean drivingTableFound = false;

        // Create a unique list of tables involved in foreign key relationships
        LinkedHashSet<ExtendedTable> tableDatabase = new LinkedHashSet<>();
        for (ForeignKey fk : retList) {
            // Show all the tables involved in the foreign key relationships
            SystemOut.println(fk.getName() + " : " +
                    fk.getFkTableSchema() + " " + fk.getFkTableName() + " -- > " +
                    fk.getPkTableSchema() + " " + fk.getPkTableName());

            ExtendedTable table1 = new ExtendedTable(fk.getPkTableSchema(), fk.getPkTableName());
            ExtendedTable table2 = new ExtendedTable(fk.getFkTableSchema(), fk.getFkTableName());

            if (table1.getFullName().equalsIgnoreCase(drivingTable.getFullName()) ||
                    table2.getFullName().equalsIgnoreCase(drivingTable.getFullName())) {
                drivingTableFound = true;
            }

            tableDatabase.add(table1);
            tableDatabase.add(table2);

            // Show the column mappings for each foreign key relationship
            for (Map.Entry<String, String> kd : fk.getRefList())
            {
                // The inner loop only logs each key-to-value column pair of the relation.
                String pk = "";
                String fk2 = "";

                pk = pk + kd.getKey();
                fk2 = fk2 + kd.getValue();
                SystemOut.println("{" + pk + "} = {" + fk2 + "}");
            }
        }

        for (Table tblName : tableDatabase) {
            SystemOut.println(tblName.getFullName());
        }

        // Add driving table to the list if it isn't there
        if (!drivingTableFound) {
            tableDatabase.add(drivingTable);
        }

        ArrayList<ExtendedTable> tabList = new ArrayList<ExtendedTable>(tableDatabase);

        // Add columns list to extendedTable objects
        setColumns(tabList);

        return tabList;
    }

    /**
     * Tags with -1 every row of the driving table's collect table whose key is also in the archive
     * driver table, and returns how many were updated. The collect table's own name acts as its
     * alias in the key comparison against alias AD.
     */
    @Override
    public final int archiveDriver(ExtendedTable drivingTable) throws Exception {
        String collect = collectMap.get(drivingTable);
        String aDriver = config.getArchiveDriver();

        String pksString = andSeparatedPrimaryKeys(drivingTable.getFullName(), collect, "AD");

        String sql = new StringBuilder()
            .append("UPDATE ").append(collect).append(" SET ").append(seqColName()).append(" = -1 WHERE EXISTS ")
            .append("(SELECT 1 FROM ").append(aDriver).append(" AD WHERE ")
            .append(pksString).append(")").toString();

        return queryRunner.update(sql);
    }

    /**
     * Opens a new connection from the data source into sessionCon, turns auto-commit off and sets
     * a named savepoint on it. deleteRows, rollBack and getDataCount all work on this connection,
     * so this must run before them.
     */
    @Override
    public final void createSavePoint(String saveState) {
        try {
            sessionCon = dataSource.getConnection();
            sessionCon.setAutoCommit(false);
            savepoint = sessionCon.setSavepoint(saveState);

        } catch (Exception e) {
            SystemOut.printStackTrace(e, true);
            throw new IllegalStateException(e);
        }
    }

    /**
     * The execution sequence value is the name of the collect table's sequence column.
     */
    @Override
    protected String executionSeqNum() {
        return seqColName();
    }

    /**
     * Deletes in two phases on sessionCon, source rows first and then collect rows, both selected
     * by the sequence value seqNo. Each phase repeats a DELETE TOP(batch size + 1) under a fresh
     * savepoint, commits after each statement, and stops only when a statement deletes zero rows.
     * With a batch size of 1000 and 2500 matching rows the source phase runs 1001, 1001, 498, then
     * 0. On failure only the current uncommitted batch is rolled back and the exception is
     * rethrown; committed batches stay deleted. The return value is always 0.
     */
    @Override
    public final int deleteRows(String collectTable, ExtendedTable sourceTable,
                                int seqNo, long rowThrough,
                                ArchivedThroughCallback callback) throws Exception {

        int nBatchSizePlus1 = config.getDeleteBatchSize() + 1;

        PreparedStatement ps_delete_source = null;
        PreparedStatement ps_delete_collect = null;

        // Cleared first so a failure before the first batch skips the rollback attempt.
        savepoint = null;
        String fullTableName = StringUtils.MSSQLStyleNormalize(sourceTable.getSchema(), sourceTable.getName());

        String srcPksComparison = andSeparatedPrimaryKeys(sourceTable.getFullName(), "C", "S");

        String top = " TOP(" + nBatchSizePlus1 + ") ";

        String seqClause = seqColName() + " = " + seqNo;

        try {

            String sql;
            // Delete from source table
            StringBuffer srcSql = new StringBuffer();
            // The source table is joined to the collect table on its key, and the unqualified
            // sequence column resolves to the collect table's column.
            srcSql.append("DELETE" + top + "S");
            srcSql.append(" FROM " + fullTableName + " S");
            srcSql.append(" INNER JOIN " + collectTable + " C ON " + srcPksComparison);
            srcSql.append(" WHERE " + seqClause);

            sql = srcSql.toString();
            SystemOut.println("Delete query (source table) : " + sql);
            ps_delete_source = sessionCon.prepareStatement(sql);
            boolean hasMore = true;
            long totalRowsSrc = 0;
            //For testing purpose, deletion from source waits while this file exists
            String sleepFile = "c:\\CVArchiveBeforeSourceDel.sleep";
            // Execute deletion in loop (handle spillage)
            while (hasMore) {
                //Poll parent and check if parent deleted archive map
                controller.pollParent();
                // File.exists() checks the file system on each pass, so the loop waits while the
                // marker file exists and checks again every 30 ms.
                File oFile = new File(sleepFile);
                while(oFile.exists()) {
                    SystemOut.println("Sleep file " + sleepFile +" found before deletion from source. Sleeping for 10 sec");
                    Thread.sleep(30);
                }
                // Set savepoint before deletion
                savepoint = sessionCon.setSavepoint();
                // The parent is polled before every batch, and each batch's count is reported to
                // it only after the commit.
                int srcRowsDeleted = ps_delete_source.executeUpdate();
                totalRowsSrc += srcRowsDeleted;
                SystemOut.println("srcRowsDeleted=" + srcRowsDeleted);

                // Any nonzero count, even below the batch size, starts another pass; only an empty
                // delete ends the phase.
                if (srcRowsDeleted == 0) {
                    hasMore = false;
                }
                // Committing here makes each batch permanent, so after a later failure rollback
                // reaches only back to the last savepoint.
                sessionCon.commit();
                //Report the deleted row count to the parent
                controller.pruningToParent(srcRowsDeleted);
            }

            // Delete from collect table
            StringBuffer collSql = new StringBuffer();
            // The collect table is cleared only after the source phase has finished, and only for
            // the same seqNo.
            collSql.append("DELETE" + top +  "C");
            collSql.append(" FROM " + collectTable + " C");
            collSql.append(" WHERE " + seqClause);

            sql = collSql.toString();
            SystemOut.println("Delete query (collect table) : " + sql);
            ps_delete_collect = sessionCon.prepareStatement(sql);
            hasMore = true;
            long totalRowsColl = 0;
            sleepFile = "c:\\CVArchiveBeforeCollectDel.sleep";

            // Execute deletion in loop (handle spillage)
            while (hasMore) {
                //Poll parent and check if parent deleted archive map
                controller.pollParent();
                //Sleep if debug purpose
                File oFile = new File(sleepFile);
                // Same marker-file wait as the source phase, checked every 10 ms.
                while(oFile.exists()) {
                    SystemOut.println("Sleep file " + sleepFile +" found before deletion from collect table. Sleeping for 10 sec");
                    Thread.sleep(10);
                }
                // Set savepoint before deletion
                savepoint = sessionCon.setSavepoint();
                int collectRowsDeleted = ps_delete_collect.executeUpdate();
                totalRowsColl += collectRowsDeleted;
                SystemOut.println("collectRowsDeleted=" + collectRowsDeleted);

                if (collectRowsDeleted == 0) {
                    hasMore = false;
                }
                sessionCon.commit();
            }

            //Report completion of pruning to the parent
            controller.pruningDoneToParent(sourceTable.getFullName(), totalRowsSrc);

        } catch (Exception e) {
            // The savepoint is the one set before the failing batch, so rollback undoes just that
            // batch; a rollback failure replaces the original exception.
            SystemOut.printStackTrace(e, true);
            if (savepoint != null) {
                try {
                    sessionCon.rollback(savepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    throw e1;
                }
            }
            throw e;
        } finally {
            // Both statements are closed whether or not deletion succeeded; sessionCon itself
            // stays open for the caller.
            if (ps_delete_source != null)  {
                try {
                    ps_delete_source.close();
                } catch(SQLException e) {
                    SystemOut.printStackTrace(e, true);
                }
            }

            if (ps_delete_collect != null) {
                try {
                    ps_delete_collect.close();
                } catch(SQLException e) {
                    SystemOut.printStackTrace(e, true);
                }
            }
        }
        return 0;
    }

    /**
     * Returns SELECT * for the source rows whose key is present in collectTable, with the NOLOCK
     * hint when enabled. It only builds text and runs nothing.
     */
    @Override
    public String getArchiveSelectStatement(String collectTable, ExtendedTable sourceTable,
                                            ArchiveNameManagerBase archiveManager, DBModelInterface srcDB,
                                            long startingRow, int batchSize) throws Exception {
        DatabaseLink srcLink = databaseLinks.get(config.getSourceDblink().toUpperCase());

        String pksClause = andSeparatedPrimaryKeys(sourceTable.getFullName(), "T", "C");
        String fullTableName = StringUtils.MSSQLStyleNormalize(sourceTable.getSchema(), sourceTable.getName());

        String sql = "SELECT * FROM " + fullTableName + " T";
        if (this.isWithNolock()) sql += WITH_NO_LOCK;

        sql = sql
                + " WHERE EXISTS(select 1 from " + collectTable + " C "
                + "WHERE " + pksClause + ")";

        return sql;
    }

    /**
     * Collect, map and archive tables always live under the static collectOwner.
     */
    protected String getTempTableOwner() {
        return collectOwner;
    }

    /**
     * Sets the collect map and reports source tables whose primary keys cannot be determined.
     *
     * @param cMap - Map<ExtendedTable, String>: Unfiltered Collect Table Map
     */
    @Override
    public void setCollectMap(Map<ExtendedTable, String> cMap)
    {
        // After the base class stores the map, each source table's primary keys are probed so that
        // missing keys are logged early. Every exception is caught, so tables without keys stay in
        // the map; only the message text decides which log line is written.
        super.setCollectMap(cMap);

        // Check the primary keys of every source table
        for (Map.Entry<ExtendedTable, String> entry : collectMap.entrySet())
        {
            ExtendedTable sourceTable = entry.getKey();
            try {
                commaSeparatedPrimaryKeys(sourceTable.getFullName());
            }
            catch (Exception ex) {
                if(ex.toString().contains("has no primary keys") ) {
                    SystemOut.println("Source table " + sourceTable.getFullName() + " has no primary keys");
                }
                else {
                    SystemOut.println("Ignoring exception for " + sourceTable.getFullName() + ": " + ex.toString());
                }
            }
        }
    }

    /**
     * Builds the SELECT that reads collected rows from the source database through a three-part
     * name. computeColumnsList casts xml to nvarchar(max), and its collation lookups go through
     * the linked server unless no staging is set. A closing bracket in dbName is doubled to keep
     * bracket quoting intact: a]b becomes [a]]b].
     */
    protected String getRemoteArchiveSelectStatement(String collectTable, ExtendedTable tbl,
                                                     ArchiveNameManagerBase archiveManager, DBModelInterface srcDB,
                                                     String dbName) throws Exception {
        DatabaseLink srcLink = databaseLinks.get(config.getSourceDblink().toUpperCase());

        getUnwrappedConnection(config.getSourceInstance() + config.getDbName());
        String fromXml = computeColumnsList(tbl, FROM_XML, !this.isNoStaging());

		// determine the columns to use for comparison to the collect table

        String pksClause = andSeparatedPrimaryKeys(tbl.getFullName(), "T", "C");

        // mssql case we want to protect the brackets
        String mssqlDbName = dbName.replace("]", "]]");
        String sql = "SELECT " + fromXml + " FROM [" + mssqlDbName + "]." +
                StringUtils.MSSQLStyleNormalize(tbl.getSchema(), tbl.getName()) +
                " T";

        if (this.isWithNolock()) {
            sql += WITH_NO_LOCK;
        }
        // The collect table is qualified with the same database and collectOwner, so both names
        // resolve inside dbName.
        sql += " WHERE EXISTS(select 1 from [" + mssqlDbName + "]." + getTempTableOwner() +
                        "." + collectTable + " C " +
                        "WHERE " + pksClause + ")";

        return sql;
    }

    /**
     * Finds the source table that owns collectTable by reverse lookup in collectMap, appends the
     * archive table name to the caller's buffer as an output, and builds the remote select. Bulk
     * copy mode passes it to bulkcopyArchiveTable, which always returns 0; otherwise
     * createAndPopulateArchiveTable returns the inserted row count.
     */
    @Override
    public final long archiveRows(String collectTable, ArchiveNameManagerBase archiveManager, DBModelInterface srcDB,
                                  StringBuffer archiveTableName, ArchivedThroughCallback callback) throws Exception {
        long ret;

        // Find the source table that matches the master collect table
        ExtendedTable tbl = getKeyByValue(collectMap, collectTable);

        String nameFromArchiveManager = archiveManager.getArchiveTableName(tbl);

        archiveTableName.append(nameFromArchiveManager);

        String archiveSelectStmt = getRemoteArchiveSelectStatement(collectTable, tbl, archiveManager, srcDB,
                config.getDbName());

        ret = this.isBulkcopy()
                ?   bulkcopyArchiveTable(collectTable, tbl, nameFromArchiveManager, archiveSelectStmt)
                :   createAndPopulateArchiveTable(collectTable, tbl, nameFromArchiveManager, archiveSelectStmt);

        return ret;
    }

    /**
     * Rolls sessionCon back to the latest savepoint and then always closes the connection; errors
     * are logged, not thrown. After this call createSavePoint must run again before anything that
     * uses sessionCon.
     */
    @Override
    public void rollBack() {
        try {
            sessionCon.setAutoCommit(false);
            sessionCon.rollback(savepoint);
            SystemOut.println("Rollback to " + savepoint.getSavepointName() + " complete!");

        } catch (Exception e) {
            SystemOut.printStackTrace(e, true);
        }
        finally {
            if (null != sessionCon) {
                try {
                    sessionCon.close();
                } catch(SQLException e) {
                    SystemOut.printStackTrace(e, true);
                }
            }
        }
    }

    /**
     * Local form: collations are read from the local sys.columns.
     */
    protected String computeColumnsList(ExtendedTable tbl, String castTo) throws Exception {
        return computeColumnsList(tbl, castTo, false);
    }

    /**
     * Turns each column into a select-list item. xml is cast to castTo, sql_variant (any type
     * containing variant) to NVARCHAR(255), and other types are copied by name unless listed as
     * unsupported, which drops them. Types containing char (char, varchar, nchar, nvarchar) also
     * get COLLATE with the source collation and an [alias]. Columns Id int, Name nvarchar and Doc
     * xml with FROM_XML give Id, Name COLLATE <c> AS [Name], CAST(Doc AS nvarchar(max)) Doc
     * (quoting as MSSQLStyleQuery produces it).
     */
    protected String computeColumnsList(ExtendedTable tbl, String castTo, boolean isRemoteQuery) throws Exception {
        StringBuffer colNameList = new StringBuffer();
        boolean hasXml = false;
        for (Column col : tbl.getColumns()) {
            String colName = col.getColumnName();
            String colType = col.getColumnType();

            if( colType.equalsIgnoreCase("xml") ) {
                if(castTo.equalsIgnoreCase("xml")) {
                    SystemOut.println("Table " + StringUtils.MSSQLStyleQuery(tbl.getFullName()) + " column " + col.toString() + " is xml");
                }
                hasXml = true;
                colNameList.append("CAST(" + StringUtils.MSSQLStyleQuery(colName) + " AS " + castTo + ") " + StringUtils.MSSQLStyleQuery(colName));
            } else if(colType.contains("variant")) {
                colNameList.append("CAST(" + StringUtils.MSSQLStyleQuery(colName) + " AS NVARCHAR(255)) " + StringUtils.MSSQLStyleQuery(colName));
            } else {
                // The unsupported check sits only in this branch, so xml and sql_variant columns
                // are never skipped.
                if( isUnsupportedColumnType(colType)) {
                    SystemOut.println("Skipping column ["+colName+"] because column type ["+colType+"] is not supported.");
                    continue;
                }
                colNameList.append(StringUtils.MSSQLStyleQuery(colName));
            }

            if( colType.contains("char")){
                String collationName = columnCollation(colName, tbl, isRemoteQuery);
                colNameList.append(" COLLATE " + collationName + " AS [" + colName + "]");
            }

            colNameList.append(", ");
        }

        // Removes the final ", "; Math.max keeps the length at 0 when every column was skipped,
        // giving an empty string.
        colNameList.setLength(Math.max(colNameList.length()-2 , 0));
        String columns = colNameList.toString();

        return columns;
    }

    /**
     * return a list of the primary key columns for use in a select list
     * @param tbl the table with the primary keys of interest
     * @param castTo the type xml columns are cast to
     * @param alias1 the alias of the table the columns are selected from
     * @return comma separated primary key columns
     * @throws Exception failed to find primary keys
     */
    protected String computePrimaryKeys(ExtendedTable tbl, String castTo, String alias1) throws Exception {
        // Same per-column rules as computeColumnsList, but only over the primary key columns from
        // the controller, each prefixed with alias1 and with collations always read locally.
        StringBuffer primaryKeys = new StringBuffer();

        Collection<Column> pkList = controller.lookupPrimaryKeys(tbl.getFullName());
        for (Column col : pkList) {
            String colName = col.getColumnName();
            String colType = col.getColumnType();

            if( colType.equalsIgnoreCase("xml") ) {
                if(castTo.equalsIgnoreCase("xml")) {
                    SystemOut.println("Table " + StringUtils.MSSQLStyleQuery(tbl.getFullName()) + " column " + col.toString() + " is xml");
                }
                primaryKeys.append("CAST(" + alias1 + "." + StringUtils.MSSQLStyleQuery(colName) + " AS " + castTo + ") " + StringUtils.MSSQLStyleQuery(colName));
            } else if(colType.contains("variant")) {
                primaryKeys.append("CAST(" + alias1 + "." + StringUtils.MSSQLStyleQuery(colName) + " AS NVARCHAR(255)) " + StringUtils.MSSQLStyleQuery(colName));
            } else {
                if( isUnsupportedColumnType(colType)) {
                    SystemOut.println("Skipping column ["+colName+"] because column type ["+colType+"] is not supported.");
                    continue;
                }
                primaryKeys.append(alias1 + "." + StringUtils.MSSQLStyleQuery(colName));
            }

            if( colType.contains("char")){
                String collationName = columnCollation(colName, tbl, false);
                primaryKeys.append(" COLLATE " + collationName + " AS [" + colName + "]");
            }

            primaryKeys.append(", ");
        }

        primaryKeys.setLength(Math.max(primaryKeys.length()-2 , 0));
        String columns = primaryKeys.toString();

        return columns;
    }

    /**
     * In bulk copy mode the name is searched in sys.objects, which holds every object type, so a
     * table with that name also counts. Otherwise the check falls back to exists(), which uses
     * JDBC table metadata.
     */
    public boolean viewExists(String viewName) throws Exception
    {
        String viewLiteral = "N'" + StringUtils.MSSQLStyleOpenQueryAndCompare(viewName) + "'";

        if(this.isBulkcopy() ) {
            try (PreparedStatement pstmt = getConnection().prepareStatement("SELECT * FROM sys.objects WHERE name = " + viewLiteral);
                 ResultSet rs = pstmt.executeQuery()) {
                boolean isExist = rs.next();

                SystemOut.println( viewLiteral + " exist in database: " + isExist + " query: SELECT * FROM sys.objects WHERE name = " + viewLiteral);
                return isExist;
            }
        }
        else {
            return exists(viewName);
        }
    }

    // Convenience method - table is schema.name
    @Override
    public boolean exists(String tableName) {
        // Splits on dots: schema.name is checked as given, anything else as one name under
        // collectOwner. A three-part name such as db.s.t is therefore looked up whole under dbo.
        // Every exception, including connection errors, is logged and treated as not existing.
        try {
            String[] names = tableName.split("\\.");
            if( names.length == 2 ) {
                return CheckTableExistsInDatabase(getConnection(), names[0], names[1]);
            } else {
                return CheckTableExistsInDatabase(getConnection(), collectOwner, tableName);
            }
        } catch (Exception e) {    // should be SQLException but MSSQL can disconnect and throw IO Error
            SystemOut.println("Ignoring exception during existence check for " + tableName);
            SystemOut.printStackTrace(e, false);
            return false;   // interpret as table does not exist
        }
    }

    @Override
    public boolean CheckTableExistsInDatabase(Connection con, String tableOwner, String tableName)
            throws Exception {
        // Null catalog and null type filter mean any table or view in any catalog of this
        // connection matches. Schema and name are JDBC search patterns, so _ and % in them act as
        // wildcards.
        DatabaseMetaData meta = con.getMetaData();
        try (ResultSet res = meta.getTables(null, tableOwner, tableName, null)) {
            return res.next();
        }
    }

    /**
     * Creates an empty archive table with the source's shape and returns early if it already
     * exists. Normally it selects the toXml list INTO the table from an OPENQUERY whose inner
     * query casts xml to nvarchar(max) and returns no rows through WHERE 1 = 0. If a provider not
     * registered error arrives while sqlncli10Flag is false, the link is recreated with SQLNCLI10
     * and the method calls itself once; the flag stops any further recursion.
     */
    protected void createArchiveTable(String collectTable, ExtendedTable sourceTable, String archiveTableName)
            throws Exception {

        if (exists(archiveTableName)) {
            return;
        }

        DatabaseLink archiveSrcLink = databaseLinks.get(config.getSourceDblink());

        String linkName = archiveSrcLink.getLinkName();
        String tablePath = StringUtils.MSSQLStyleEscapeAll(archiveSrcLink.getLinkDatabase()) + "." +
                StringUtils.MSSQLStyleEscapeAll(sourceTable.getSchema()) + "." +
                StringUtils.MSSQLStyleEscapeAll(sourceTable.getName());

        for (Column col : sourceTable.getColumns()) {
            SystemOut.debugln("Table " + sourceTable.getFullName() + " has column " + col.toString());
        }

        String fromXml = computeColumnsList(sourceTable, FROM_XML);
        String toXml =  computeColumnsList(sourceTable, TO_XML);

        String sql = "";

        String sQueryToGetSchema = "'SELECT " + fromXml +
                " FROM " + tablePath +
                " WHERE 1 = 0'";

        // The inner query, quotes included, has reached the OPENQUERY limit, so a four-part name
        // replaces OPENQUERY; xml columns then stay nvarchar(max) in the new table because fromXml
        // is used.
        if (sQueryToGetSchema.length() >= n_OPENQUERY_LIMIT) {
            String srcTablePath = StringUtils.MSSQLStyleEscapeAll(archiveSrcLink.getLinkName()) + "." +
                    StringUtils.MSSQLStyleEscapeAll(archiveSrcLink.getLinkDatabase()) + "." +
                    StringUtils.MSSQLStyleEscapeAll(sourceTable.getSchema()) + "." +
                    StringUtils.MSSQLStyleEscapeAll(sourceTable.getName());

            // For creating archived table in destination
            sql = String.format("SELECT %s INTO " + archiveTableName +
                    " FROM " + srcTablePath + " WHERE 1 = 0", fromXml);
        } else {
            sql = "SELECT " + toXml + " INTO " +
                    archiveTableName + " FROM OPENQUERY(" + linkName + ", " +
                    sQueryToGetSchema + ")";
        }

       SystemOut.println("Query to create archive table: " + sql);

        try {
            queryRunner.execute(sql);
        }
        catch(Exception ex) {
            // If this exception is "has not been registered", switch to SQLNCLI10 and retry
            if((ex.toString().contains("has not been registered") ) && !sqlncli10Flag) {
                SystemOut.println("Retrying on dest with sqlncli10Flag true after catching: " + ex.toString());
                // Set before recreating the link so that createDatabaseLink chooses SQLNCLI10 and
                // the recursive call cannot retry again.
                sqlncli10Flag = true;
                // DROP the database link
                try {
                    dropDatabaseLink(linkName);
                }
                catch(Exception ex2) {
                    SystemOut.println("Ignoring drop database link exception: " + ex2.toString());
                }

                String user = archiveSrcLink.getUser();
                String password = archiveSrcLink.getPassword();
                String host = archiveSrcLink.getHost();
                String port = archiveSrcLink.getPort();
                String dbName = archiveSrcLink.getLinkDatabase();
                String schema = archiveSrcLink.getLinkCatalog();

                createDatabaseLink(linkName, user, password, host, port, dbName, schema);

                createArchiveTable( collectTable, sourceTable, archiveTableName);
            }
            else {
                throw ex;
            }
        }
        // Add table to table list
        tableList.add(archiveTableName);
    }

    /**
     * Logs each row with one line per column, written as name: value.
     */
    private void printResultSet(ResultSet rs) throws Exception {
        while (rs.next())
        {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
            {
                if (i > 1)
                    SystemOut.println(", ");

                SystemOut.println(rs.getMetaData().getColumnName(i) + ": " + rs.getString(i));
            }
        }
        SystemOut.println(" ");
    }

    /**
     * Drops any existing archive table, recreates it empty, then streams the source query's result
     * set into it through SQLServerBulkCopy on the destination connection. Unless no staging is
     * set, the finished table is then exported to a file with bcp. The return value is always 0.
     */
    protected int bulkcopyArchiveTable(String collectTable, ExtendedTable sourceTable, String archiveTableName,
                                       String srcQuery) throws Exception {
        if(exists(archiveTableName)) {
            dropTable(archiveTableName);
        }

        createArchiveTable(collectTable, sourceTable, archiveTableName);

        SystemOut.println("Archive for Source Resultset: " + srcQuery);

        //for test bulkcopy
        File oFile = new File("c:\\BeforeCopy.txt");
        // Waits in 30-second steps while the marker file exists.
        while(oFile.exists()) {
            Thread.sleep(30000);
        }

        Connection srcConn = getUnwrappedConnection(config.getSourceInstance() + config.getDbName());
        Connection destConn = getUnwrappedConnection(config.getDestInstance() + config.getDestDbName());

        // The ResultSet is closed together with its Statement when this block exits.
        try (Statement stmt = srcConn.createStatement()) {
            stmt.setFetchSize(config.getDeleteBatchSize());
            stmt.setQueryTimeout(config.getMSSQLTimeout());
            ResultSet rs = stmt.executeQuery(srcQuery);

            SystemOut.println("Fetch resultset before bulk copy operation finished");

            ResultSetMetaData rsmd = rs.getMetaData();

            SQLServerBulkCopyOptions option = new SQLServerBulkCopyOptions();
            // KeepIdentity writes source identity values as they are instead of letting the
            // destination generate new ones.
            option.setKeepIdentity(true);
            option.setBatchSize(config.getDeleteBatchSize()); //Batchsize equals deleteBatchSize passed
            option.setBulkCopyTimeout(config.getMSSQLTimeout());

            if (bulkCopy == null) {
                 bulkCopy = new SQLServerBulkCopy(destConn);
            }

            bulkCopy.setBulkCopyOptions(option); // Set Batch Size

            bulkCopy.setDestinationTableName(config.getDestSchema() + "." + archiveTableName);
            // bulkCopy is reused across tables, so mappings from the previous table must be
            // cleared first.
            bulkCopy.clearColumnMappings(); // Clear any previous mappings for addColumns
            String colName = "";
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                String colTypeName = rsmd.getColumnTypeName(i);
                if( isUnsupportedColumnType(colTypeName)) {
                    SystemOut.println("Skipping column ["+rsmd.getColumnLabel(i)+"] because column type ["+colTypeName+"] is not supported.");
                    continue;
                }
                colName = rsmd.getColumnLabel(i);
                // Source ordinal i maps to the destination column with the same label. Unsupported
                // types are not mapped, which matches createArchiveTable leaving them out of the
                // archive table.
                bulkCopy.addColumnMapping(i, colName);
            }

            SystemOut.println("Bulk copy operation started");

            bulkCopy.writeToServer(rs); // Start Bulk copy opertion

            SystemOut.println("Bulk copy operation finished");
        }

        //Unless no staging is set, export the archived table to a file with bcp queryout
        if(!isNoStaging()) {
            // Names are escaped for the bcp command line before being placed in the three-part
            // query.
            String bcpDestDbName = StringUtils.escapeCharBCP(config.getDestDbName());
            String bcpDestSchema = StringUtils.escapeCharBCP(config.getDestSchema());

            String sBCPQuery = String.format("SELECT * FROM %s.%s.%s", bcpDestDbName, bcpDestSchema, archiveTableName);
            stageToFile(sBCPQuery, sourceTable.getSchema() + "." + sourceTable.getName());
        }
        return 0;

    }

    /**
     * Create two connections to Source and Dest
     * @param config
     * @throws Exception
     */
    protected void unWrapperedConnection(Config config) throws Exception {
        if(getUnwrappedConnection(config.getDestInstance() + config.getDestDbName()) != null) {
           SystemOut.println("[WARMING] The Connection for " + config.getDestInstance() + " already exists.");
        }
        else {
            Properties pro = new Properties();
            Connection destConn;
            if(config.isDestIntegratedSecurity()) { // for IntegrateSecurity
                String connectionString;
                if(config.getDestDefaultSQLInstancePort() != null) {
                    connectionString = String.format("jdbc:sqlserver://%s:%s;DatabaseName=%s;integratedSecurity=true",
                    config.getDestInstance(),  config.getDestDefaultSQLInstancePort(), config.getDestDbName());
                } else {
                    connectionString = String.format("jdbc:sqlserver://%s;DatabaseName=%s;integratedSecurity=true",
                            config.getDestInstance(), config.getDestDbName());
                }

                destConn = DriverManager.getConnection(connectionString);
            }
            else { // for SQL Server Authentication
                if(config.getDestDefaultSQLInstancePort() != null) {
                    pro.put ("serverName",config.getDestInstance() + ":" + config.getDestDefaultSQLInstancePort()); //Destination DB instance
                } else {
                    pro.put ("serverName",config.getDestInstance()); //Destination DB instance
                }
                pro.put ("DatabaseName", config.getDestDbName());
                pro.put ("userName", config.getDestUser());
                pro.put ("password", config.getDestPassword());

                destConn = DriverManager.getConnection("jdbc:sqlserver://;", pro);
            }

            dbUnwrappedConnection.put(config.getDestInstance() + config.getDestDbName(), destConn);
        }

        // Source instance connection
        if(getUnwrappedConnection(config.getSourceInstance() + config.getDbName()) != null) {
            SystemOut.println("[WARMING] The Connection for " + config.getSourceInstance() + " already exists.");
        }
        else {
            Properties pro = new Properties();
            Connection srcConn;
            if(config.isIntegratedSecurity()) {
                String connectionString;
                if(config.getSourceDefaultSQLInstancePort() != null) {
                    connectionString = String.format("jdbc:sqlserver://%s:%s;DatabaseName=%s;integratedSecurity=true",
                    config.getSourceInstance(),  config.getSourceDefaultSQLInstancePort(), config.getDbName());
                } else {
                    connectionString = String.format("jdbc:sqlserver://%s;DatabaseName=%s;integratedSecurity=true",
                            config.getSourceInstance(), config.getDbName());
                }
                srcConn = DriverManager.getConnection(connectionString);
            }
            else {
                if(config.getSourceDefaultSQLInstancePort() != null) {
                    pro.put ("serverName",config.getSourceInstance() + ":" + config.getSourceDefaultSQLInstancePort()); //Source instance
                } else {
                    pro.put ("serverName",config.getSourceInstance()); //Source instance
                }
                pro.put ("DatabaseName", config.getDbName());
                pro.put ("userName", config.getUserName());
                pro.put ("password", config.getPassword());

                srcConn = DriverManager.getConnection("jdbc:sqlserver://;", pro);
            }

            dbUnwrappedConnection.put(config.getSourceInstance() + config.getDbName(), srcConn);
        }

        for (Map.Entry<String, Connection> e: dbUnwrappedConnection.entrySet() ) {
            SystemOut.println(String.format("(key, value): (%s, %s)", e.getKey(), e.getValue().toString()));
        }
    }


    /**
     * Using endpoint to create Linked Server for goal Connection
     * @param config: all these values passed from CommandLineOptions
     * @param goal: goal to the endpoint
     * @param endpoint: endpoint SQL Server Connection
     * @throws Exception failed to create or verify the linked server
     */
    private void __addLinkedServer__(Config config, String goal, Connection endpoint) throws Exception {

        // A goal equal to the source instance takes the source ids and credentials; any other goal
        // takes the destination ones.
        long comcellId = goal.equals(config.getSourceInstance()) ?
                config.getSourceCommcellId() :
                config.getDestCommcellId();

        uniLinkServerName = String.format("Cv_%s_%s", goal.replace("\\", "_"), comcellId);

        //Append jobId when no staging is set.
        if(isNoStaging()) {
            uniLinkServerName += "_" + config.getCurrentJobId();
        }

        //SELECT * FROM sys.servers WHERE name = uniLinkServerName
        PreparedStatement pstmt = endpoint.prepareStatement("SELECT * FROM sys.servers WHERE name = ?");
        pstmt.setString(1, uniLinkServerName);
        ResultSet rs = pstmt.executeQuery();
        boolean isLinkedServerExist = rs.next();
        rs.close();
        pstmt.close();
        if (isLinkedServerExist) {
            SystemOut.println(String.format("Instance [%s] already configured as Linked Server.", uniLinkServerName));

            //DROP THE LINKED SERVER
            //exec sp_dropserver uniLinkServerName, 'droplogins'
            pstmt = endpoint.prepareStatement("{call master.sys.sp_dropserver(?, ?)}");
            pstmt.setString(1, uniLinkServerName);
            pstmt.setString(2, "droplogins");
            pstmt.executeUpdate();
            pstmt.close();

            SystemOut.println("Linked Server dropped");
        }

        // Create Link Server
        // exec sp_addlinkedserver uniLinkServerName, "SQLSERVER", "SQLNCLI", instanceName
        pstmt = endpoint.prepareStatement("{call master.sys.sp_addlinkedserver(?, ?, ?, ?)}");
        pstmt.setString(1, uniLinkServerName);
        pstmt.setString(2, "SQLSERVER");
        pstmt.setString(3, "SQLNCLI");
        pstmt.setString(4, goal);
        pstmt.executeUpdate();
        pstmt.close();

        String usrName = goal.equals(config.getSourceInstance()) ?
                config.getUserName(): config.getDestUser();

        String pswd = goal.equals(config.getSourceInstance()) ?
                config.getPassword() : config.getDestPassword();

        // exec sp_addlinkedsrvlogin uniLinkServerName, true, #null, userName, password
        pstmt = endpoint.prepareStatement("{call master.sys.sp_addlinkedsrvlogin (?, ?, ?, ?, ?)}");
        pstmt.setString(1, uniLinkServerName);
        pstmt.setString(2, "true");
        pstmt.setString(3, null);
        pstmt.setString(4, usrName);
        pstmt.setString(5, pswd);
        pstmt.executeUpdate();
        pstmt.close();

        // Before executing the query, apply the collation confliction fix
        collationConflictHandler(endpoint);

            //Verification
            //SELECT name AS LinkedServerName
            //FROM sys.linked_logins as L, sys.servers as S
            //WHERE S.server_id = L.server_id and S.name = N'uniLinkServerName'
        String q = String.format("select name AS LinkedServerName" + " from sys.linked_logins as L, sys.servers as S"
                + " where S.server_id = L.server_id and S.name = N'%s'", uniLinkServerName);
        Statement stmt = endpoint.createStatement();
        rs = stmt.executeQuery(q);

        boolean isUserInResult = rs.next();
        stmt.close();
        if(!isUserInResult) throw new Exception("Current User does not have access to remote SQL Server");
        SystemOut.println("Add [" + goal + "] as Link Server.");
    }
    /**
     * Use Destination instance to access source instance
     * @param config
     * @throws Exception
     */
    public void addinDestLinkedServer(Config config) throws Exception {
        unWrapperedConnection(config);
        Connection destConn = getUnwrappedConnection(config.getDestInstance() + config.getDestDbName());

        // Add source as the linked server to dest instance
        __addLinkedServer__(config, config.getSourceInstance(), destConn);
    }


    /**
     * Use Source instance to access Destination instance
     * @param config
     * @throws Exception
     */

    public void addinSrcLinkedServer(Config config) throws Exception {
        unWrapperedConnection(config);
        Connection srcConn = getUnwrappedConnection(config.getSourceInstance() + config.getDbName());

        // Add destination as the linked server to src instance
        __addLinkedServer__(config, config.getDestInstance(), srcConn);
    }

    /**
     * Runs bcp queryout to write the query result as character data to <dataFolder>\<table>.tdata
     * on the destination instance, with the delete batch size as bcp batch size. Integrated
     * security adds -T, and configured delimiters add -r and -t. Two threads drain the child's
     * error and output streams so it cannot block on a full pipe; a nonzero exit code becomes an
     * exception.
     */
    void stageToFile(String qS, String tableName) throws Exception {
        mkdir();
        int nBatchSize = config.getDeleteBatchSize();
        List<String> bcpArgs = new ArrayList<String>(Arrays.asList(
                "bcp",
                qS,
                "queryout",
                config.getDataFolder() + "\\" + tableName + ".tdata",
                "-U",
                String.valueOf(config.getDestUser()),
                "-P",
                String.valueOf(config.getDestPassword()),
                "-c",
                "-S",
                String.valueOf(config.getDestInstance()),
                "-b" + nBatchSize));
        // Position of the password value in bcpArgs: bcp, query, queryout, file, -U, user, -P,
        // password.
        int passwordIndex = 7;

        // Each value is passed to bcp as a separate argument.
        if (config.isDestIntegratedSecurity()) {
            bcpArgs.add("-T");
        }

        if (config.isMSSQLDelimiterSet()) {
            bcpArgs.add("-r");
            bcpArgs.add(String.valueOf(config.getMSSQLRowDelimiter()));
            bcpArgs.add("-t");
            bcpArgs.add(String.valueOf(config.getMSSQLFieldDelimiter()));
        }

        // Keep the password out of the log
        List<String> bcpForLogArgs = new ArrayList<String>(bcpArgs);
        // Only the logged copy is masked; the real argument list still carries the password.
        bcpForLogArgs.set(passwordIndex, "****");
        String bcpForLog = String.join(" ", bcpForLogArgs);
        SystemOut.println("Stage to file BCP query: " + bcpForLog);

        Process p = Runtime.getRuntime().exec(bcpArgs.toArray(new String[0]));
        // Start two threads to read ErrorStream and InputStream
        Thread errBcp = new Thread(new bcpRunner(p.getErrorStream(), System.err));
        Thread outBcp = new Thread(new bcpRunner(p.getInputStream(), System.out));

        // getInputStream gives an Input stream connected to the normal output of the subprocess.
        // getErrorStream gives an Input stream connected to the error output of the subprocess.
        errBcp.start();
        outBcp.start();

        // waitFor returns the exit code; joining both readers afterwards ensures all bcp output is
        // written before the result is checked.
        int ret = p.waitFor();

        // Wait until both reader threads are done:
        //  errBcp reads from ErrorStream and writes to System.err
        //  outBcp reads from InputStream and writes to System.out
        errBcp.join();
        outBcp.join();
        if(ret != 0) {
            throw new Exception("[ERROR]: bcp queryout stage to file terminated with failures.");
        }

        SystemOut.println("[COMPLETED]: bcp export");
    }

    /**
     * Builds BULK INSERT with character data and 1000-row batches; the closing parenthesis is
     * added last so the optional terminators land inside WITH. With delimiters | and \n the text
     * ends WITH (DATAFILETYPE = 'char', BATCHSIZE = 1000, FIELDTERMINATOR = '|', ROWTERMINATOR =
     * '\n').
     */
    void PerformBulkInsert(Connection destConn, String tableName, String sFilePath) throws Exception {
        String sQuery = String.format("BULK INSERT %s FROM '%s' WITH (DATAFILETYPE = 'char', BATCHSIZE = 1000", tableName,
               sFilePath);
        if(config.isMSSQLDelimiterSet()) {
            sQuery += String.format(", FIELDTERMINATOR = '%s', ROWTERMINATOR = '%s'",
                    config.getMSSQLFieldDelimiter(),
                    config.getMSSQLRowDelimiter());
        }
        sQuery += ")";
        SystemOut.println("Bulk insert query: " + sQuery);

        Statement stmt = destConn.createStatement();
        stmt.setFetchSize(1000);
        stmt.executeUpdate(sQuery);

        SystemOut.println("Bulk insert operation finished at " + SystemOut.getDateTime());
        SystemOut.println( "[COMPLETED]: bcp export");
    }
    /**
     * Checks that the data folder can be used as a directory. An existing path must be a
     * directory; a missing one counts as a directory only when its last name part has no dot, so
     * stage is created with mkdirs while stage.txt is rejected. A null or empty setting is an
     * error.
     */
    private void mkdir() throws Exception {
        String dataFolderPath = config.getDataFolder();
        if (dataFolderPath != null && !dataFolderPath.isEmpty()) {
            File dir = new File(dataFolderPath);
            boolean isDir = dir.exists() ?
                    dir.isDirectory() : dir.getName().lastIndexOf(".") == -1;
            if (!isDir) {
                throw new Exception("[ERROR] Values followed by -dataFolder is NOT directory.");
            }
            else if (!dir.exists()) {
                if (!dir.mkdirs()){
                    throw new Exception("[ERROR] Current user does not have access the directory or file:" + "\t." + dataFolderPath);
                }
            }
        } else {
            throw new Exception("[ERROR] For MSSQL case, -dataFolder is mandatory when providing -bulkcopy flag.");
        }
    }

    /**
     * Drops and recreates the archive table, then fills it with INSERT ... SELECT of the toXml
     * list from OPENQUERY on the source link, returning the inserted row count. srcQuery is placed
     * between single quotes exactly as given. The fetch size set on the shared queryRunner remains
     * in effect for later queries.
     */
    protected int createAndPopulateArchiveTable(String collectTable, ExtendedTable sourceTable, String archiveTableName,
                                                String srcQuery) throws Exception {
        // The source DBLink should be DB link for the archive
        if(exists(archiveTableName)) {
            dropTable(archiveTableName);
        }

        createArchiveTable(collectTable, sourceTable, archiveTableName);

        DatabaseLink archiveSrcLink = databaseLinks.get(config.getSourceDblink());
        String linkName = archiveSrcLink.getLinkName();
        String fullTableName = StringUtils.MSSQLStyleNormalize(sourceTable.getSchema(), sourceTable.getName());
        String tablePath = StringUtils.MSSQLStyleEscapeAll(archiveSrcLink.getLinkDatabase()) + "." + fullTableName;

        String toXml = computeColumnsList(sourceTable, TO_XML);

        String sql = "INSERT INTO " + archiveTableName + " SELECT " + toXml + " FROM OPENQUERY(" + linkName + ", '" + srcQuery + "')";

        SystemOut.println("Query to populate archive table: " + sql);

        queryRunner.setFetchSize(1000);
        return queryRunner.update(sql);
    }


    /**
     * Creates a view named after the source table that unions the archive table on the destination
     * link with the source table on the source link. UNION removes duplicate rows. Nothing is
     * created when exists() finds the name, which it checks under collectOwner.
     */
    @Override
    public void createView(String collectTable, String archiveTableName) {
        ExtendedTable tbl = getKeyByValue(collectMap, collectTable);

        String sql = null;

        // The source DBLink should be DB link for the archive
        DatabaseLink destLink = databaseLinks.get(config.getDestDblink());
        DatabaseLink srcLink = databaseLinks.get(config.getSourceDblink());

        String destPath = destLink.getLinkName() + "." + destLink.getLinkDatabase() + "." + destLink.getLinkCatalog() + "." + archiveTableName;
        String fullTableName = StringUtils.MSSQLStyleNormalize(tbl.getSchema(), tbl.getName());
        String srcPath = srcLink.getLinkName() + "." + StringUtils.MSSQLStyleEscapeAll(srcLink.getLinkDatabase()) + "." + fullTableName;
        String viewName = tbl.getName();

        if(!exists(viewName)) {
            sql = new StringBuilder()
                    .append("CREATE VIEW ")
                    .append(viewName)
                    .append(" AS")
                    .append(" SELECT * FROM ").append(destPath)
                    .append(" UNION").append(" SELECT * FROM ").append(srcPath)
                    .toString();

           SystemOut.println("View query : " + sql);
            queryRunner.execute(sql);
        }
    }

    /**
     * Errors are logged and ignored, so dropping a view that does not exist is harmless.
     */
    @Override
    public void dropView(String viewName) {
        viewName = StringUtils.MSSQLStyleEscapeSquareBracket(viewName);
        try {
            SystemOut.println("Dropping " + viewName);
            String sql = "DROP VIEW " + viewName;
            queryRunner.execute(sql);
        }
        catch(Exception ex) {
            SystemOut.println("Ignoring exception: " + ex.toString());
        }
    }

    //build view under [ Destination instance], to be use by cvArchiveWithIPA
    //this function runs the given CREATE VIEW statement over the destination connection
    public void createDestViewNaive(String sql) throws Exception {
        // Runs the statement on the raw destination connection instead of queryRunner; failures
        // are logged and rethrown.
        try {
            Connection destConn = getUnwrappedConnection(config.getDestInstance() + config.getDestDbName());

            Statement stmt = destConn.createStatement();

            SystemOut.println("Create Dest View by SqlJDBC Connection:" + sql);
            stmt.executeUpdate(sql);

        } catch (Exception e) {
            // Errors are logged and passed to the caller.
            SystemOut.println("Create Destination View error with Message: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Replaces viewName with a view over the current archive table plus every past archive table
     * for this source that is marked archived, differs from the current one and still exists, plus
     * the source table when source and destination are the same. For current ARC_3, archived
     * ARC_1, and archived but missing ARC_2, the result is CREATE VIEW v AS SELECT * FROM
     * dbo.ARC_3 UNION SELECT * FROM dbo.ARC_1.
     */
    @Override
    public void createDestView( String srcTableFullName, String viewName, String archiveTableName,
                                List<ArchiveMapRow> pastArchiveTables) throws Exception {
        if(viewExists(viewName)) {
            SystemOut.println("There exist " + viewName + " in database, drop it first.");
            dropView(viewName);
        }

        StringBuffer sb = new StringBuffer();
        //Needed for retry
        StringBuffer sb2 = new StringBuffer();
        StringBuffer bulkcopySb = new StringBuffer();

        String archiveTableFullName = getTempTableOwner() + "." + archiveTableName;

        //If the configuration destination DB is different from the source
        //then do not include the source table
        sb.append(new StringBuilder().append("CREATE VIEW ").append(viewName).append(" AS")
                            .append(" SELECT * FROM ").append(archiveTableFullName).toString());

        // sb uses UNION to remove duplicates, while sb2 and bulkcopySb use UNION ALL; bulkcopySb
        // also escapes brackets in the view name.
        sb2.append(new StringBuilder().append("CREATE VIEW ").append(viewName).append(" AS")
                .append(" SELECT * FROM ").append(archiveTableFullName).toString());

        bulkcopySb.append(new StringBuilder().append("CREATE VIEW ").append(StringUtils.MSSQLStyleEscapeSquareBracket(viewName)).append(" AS")
                .append(" SELECT * FROM ").append(archiveTableFullName).toString());

        if ( pastArchiveTables != null ) {
            for (ArchiveMapRow amr : pastArchiveTables) {
                if (amr.isArchivedStatus() && (!amr.getArchiveTableName().equals(archiveTableName))) {
                    archiveTableFullName = getTempTableOwner() + "." + amr.getArchiveTableName();

                    // First check if past archive table exists,
                    //  and skip if nonexistent
                    if( !exists(archiveTableFullName) ) {
                        SystemOut.println("Archive table " + archiveTableFullName +
                        		" does not exist and is not included in dest view");
                      continue;
                    }

                    sb.append(" UNION SELECT * FROM " + archiveTableFullName);
                    sb2.append(" UNION ALL SELECT * FROM " + archiveTableFullName);
                    bulkcopySb.append(" UNION ALL SELECT * FROM " + archiveTableFullName);
                }
            }
        }

        if(config.srcEqualsDest()) {
            sb.append(" UNION SELECT * FROM " + srcTableFullName);
            sb2.append(" UNION ALL SELECT * FROM " + srcTableFullName);
            bulkcopySb.append(" UNION ALL SELECT * FROM " + srcTableFullName);
        }

        try {
            // Bulk copy mode runs its statement once on the raw destination connection and passes
            // any error on; the other mode has up to three attempts.
            if(isBulkcopy()) {
                //build view
                createDestViewNaive(bulkcopySb.toString());
                return;
            }

            queryRunner.execute(sb.toString());
           SystemOut.println("Dest view query : "+ sb.toString());
        } catch (Exception ex) {
            // Non-bulk retries: drop and rerun the UNION form, then fall back to UNION ALL, whose
            // failure propagates.
            if(isBulkcopy()) throw ex;
            SystemOut.println("Dropping view and retrying after exception: " + ex.toString());
            dropView(viewName);

            try {
                queryRunner.execute(sb.toString());
            } catch(Exception ex2) {
                SystemOut.println("Retrying with UNION ALL after exception: " + ex2.toString());
                queryRunner.execute(sb2.toString());    //Second chance after catching exception
            }
        }
    }

    /**
     * Substring looked for in exception text to spot collation conflict errors.
     */
    final String COLLATION_CONFLICT = "Cannot resolve collation conflict";
    /**
     * Runs the statement on the raw source connection. On a collation conflict it turns off remote
     * collation for the linked server and tries once more. Every other failure, and a second
     * failure, is only logged, so the method returns normally even if no view was created.
     */
    public void createSourceViewNaive(String sql) throws Exception {
        Connection srcConn = getUnwrappedConnection(config.getSourceInstance() + config.getDbName());

        Statement stmt = srcConn.createStatement();
        SystemOut.println("Create Source View by sqljdbc Connection: " + sql);
        try {
            stmt.executeUpdate(sql);
        } catch (Exception e) {
            if(e.toString().contains(COLLATION_CONFLICT)) {
                collationConflictHandler(srcConn);
                try {
                    stmt.executeUpdate(sql);
                } catch (Exception e2) {
                    SystemOut.println("Exception occurred: "+e2.toString());
                }
            }
            else {
                SystemOut.println("Exception occurred: "+e.toString());
                //A failed source view is only reported as a warning: the data has already been staged to the directory.
                SystemOut.println("Info: We are not treating view creation failure as Error, tables are still staged to directory.");
            }
        }
    }

    /**
     * Sets use remote collation to false for uniLinkServerName, then reads sys.servers to confirm
     * it. Missing server row leaves the value at -1, so both that and a nonzero value end in an
     * SQLException.
     */
    private void collationConflictHandler(Connection conn) throws Exception {
       SystemOut.println("Solving Collation Confliction problem:");

        //EXEC sp_serveroption uniLinkServerName, 'use remote collation', 'false';
        PreparedStatement pstmt = conn.prepareStatement("{call master.sys.sp_serveroption(?, ?, ?)}");
        pstmt.setString(1, uniLinkServerName);
        pstmt.setString(2, "use remote collation");
        pstmt.setString(3, "false");
        pstmt.executeUpdate();

        String q = String.format("SELECT uses_remote_collation " + " FROM sys.servers " + " WHERE name = '%s'", uniLinkServerName);
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(q);
        int isUseRemoteCollation = -1;
        if (rs.next()) {
            isUseRemoteCollation = rs.getInt("uses_remote_collation");
        }

        if (isUseRemoteCollation != 0){
            SystemOut.println("Change use remote collation fail");
            throw new SQLException();
        }
        SystemOut.println("Collation Confliction solved");
    }

    /**
     * The three-argument form always throws; callers need the four-argument overload.
     */
    @Override
    // This method is not supported and should not be called.
    public void createSourceView( String sourceTableFullName, String sourceViewName, String destViewName)
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /** Create the source view in source DB using SQL for link to view in dest DB
     *
     * @param sourceTableFullName lower-case full name of source table
     * @param sourceTableFullNameMsSqlStyle mixed-case full name of source table using [ ] delimiters
     * @param sourceViewName mixed-case full name of view
     * @param destViewName mixed-case name of view
     */
    public void createSourceView( String sourceTableFullName,
                                  String sourceTableFullNameMsSqlStyle,
                                  String sourceViewName,
                                  String destViewName)
            throws Exception {
        // The source DBLink should be DB link for the archive
        for( Map.Entry<String, DatabaseLink> entry : databaseLinks.entrySet() ) {
            // Logs every known link, then replaces sourceViewName under collectOwner with a view
            // over the destination's archive data joined with the source table. Three texts are
            // built: sql (UNION over the configured destination link), sql2 (the same with UNION
            // ALL), and sqlBulkcopy (UNION ALL over uniLinkServerName, selecting the source side
            // through the same toXml list so both halves share columns). Bulk copy mode runs only
            // sqlBulkcopy; other modes run sql with the provider and retry fallbacks below.
            SystemOut.println("Link entry " + entry.getKey() + " name " + entry.getValue().getLinkName() +
                    " DB " + entry.getValue().getLinkDatabase() + " catalog " + entry.getValue().getLinkCatalog());
        }

        DatabaseLink destLink = databaseLinks.get(config.getDestDblink());

        String destOwner = getTempTableOwner(); // Use owner not catalog
        String linkDb = destLink.getLinkDatabase();

        if( viewExists(sourceViewName ) ) {
            SystemOut.println("There exist " + sourceViewName + " in database, drop it first.");
            dropView(sourceViewName);
        }

        // Escape any characters in the link db and dest owner that need it
        linkDb = StringUtils.MSSQLStyleEscapeAll(linkDb);
        destOwner = StringUtils.MSSQLStyleEscapeAll(destOwner);
        // Owner, database and view names are escaped before being put into OPENQUERY strings,
        // where a stray quote or bracket would end the literal.
        destViewName = StringUtils.MSSQLStyleEscapeAll(destViewName);
        sourceViewName = StringUtils.MSSQLStyleEscapeSquareBracket(sourceViewName);
        // must protect these in the encoded queries: those with embedded " . '
        String destPath = linkDb + "." + destOwner + "." + destViewName;

        // lower case, regular encoding
        ExtendedTable sourceTable = lookupTable(sourceTableFullName);
        // do not filter or exclude system columns (no seq col)
        String fromXml = computeColumnsList(sourceTable, FROM_XML);
        // fromXml is read inside OPENQUERY with xml as nvarchar(max), and toXml casts those
        // columns back to XML in the outer SELECT.
        String toXml = computeColumnsList(sourceTable, TO_XML);

        // mixed case, protect MSSQL brackets
        String srcSchema = StringUtils.MSSQLStyleEscapeSquareBracket(sourceTable.getSchema());
        String srcTable = StringUtils.MSSQLStyleEscapeSquareBracket(sourceTable.getName());

        String sql = new StringBuilder()
                .append("CREATE VIEW ")
                .append(destOwner)
                .append(".")
                .append(sourceViewName)
                .append(" AS")
                .append(" SELECT ")
                .append(toXml)                                          // column list
                .append(" FROM OPENQUERY(")
                .append(destLink.getLinkName())                         // linked database
                .append(", 'SELECT ")
                .append(fromXml)                                        // dest column list from destLink
                .append(" FROM ")
                .append(destPath)                                       // view or archive table
                .append("') UNION")                                     // not all: dest table can have dup rows
                .append(" SELECT * FROM ")
                .append(sourceTableFullNameMsSqlStyle)                  // source table
                .toString();

        String sql2 = new StringBuilder()
                .append("CREATE VIEW ")
                .append(destOwner)
                .append(".")
                .append(sourceViewName)
                .append(" AS")
                .append(" SELECT ")
                .append(toXml)                                          // column list
                .append(" FROM OPENQUERY(")
                .append(destLink.getLinkName())                         // linked database
                .append(", 'SELECT ")
                .append(fromXml)                                        // dest column list from destLink
                .append(" FROM ")
                .append(destPath)                                       // view or archive table
                .append("') UNION ALL")                                 // tried with no dups
                .append(" SELECT * FROM ")
                .append(sourceTableFullNameMsSqlStyle)          // source table
                .toString();

        String sqlBulkcopy = new StringBuilder()
                .append("CREATE VIEW ")
                .append(destOwner)
                .append(".")
                .append(sourceViewName)
                .append(" AS")
                .append(" SELECT ")
                .append(toXml)                                    // column list
                .append(" FROM OPENQUERY(\"")
                .append(uniLinkServerName)                        // linked database
                .append("\", 'SELECT ")
                .append(fromXml)                                  // dest column list from destLink
                .append(" FROM ")
                .append(destPath)                                 // view or archive table
                .append("') UNION ALL")
                .append(" SELECT ")
                .append(toXml)
                .append(" FROM ")
                .append(srcSchema)                                // source table
                .append(".")
                .append(srcTable)
                .toString();

        // check to avoid creating broken view in CV repo
        if (sqlBulkcopy.length() >= n_OPENQUERY_LIMIT) {
            SystemOut.println("SQL query size is greater than 8000. Using the older method without OPENQUERY");
            // Four-part name over uniLinkServerName with no OPENQUERY, selecting the fromXml list
            // directly.
            sqlBulkcopy = new StringBuilder()
                    .append("CREATE VIEW ")
                    .append(destOwner)
                    .append(".")
                    .append(sourceViewName)
                    .append(" AS")
                    .append(" SELECT ")
                    .append(fromXml)
                    .append(" FROM ")
                    .append(StringUtils.MSSQLStyleQuery(uniLinkServerName))
                    .append(".").append(destPath)
                    .append(" UNION ALL")
                    .append(" SELECT ")
                    .append(toXml)
                    .append(" FROM ")
                    .append(srcSchema)
                    .append(".")
                    .append(srcTable)
                    .toString();
        }

        SystemOut.println("Source view query : " + sqlBulkcopy);

        try {
            if( this.isBulkcopy() ) {
                //build view
                createSourceViewNaive(sqlBulkcopy);
                return;
            }

            queryRunner.execute(sql);
        } catch (Exception ex) {
            // If this exception is "has not been registered", switch to SQLNCLI10 and retry
            if((ex.toString().contains("has not been registered") ) && !sqlncli10Flag) {
                SystemOut.println("Retrying on source with sqlncli10Flag true after catching: " + ex.toString());
                sqlncli10Flag = true;

                // DROP the database link
                String linkName = destLink.getLinkName();

                try {
                    dropDatabaseLink(linkName);
                }
                catch(Exception ex2) {
                    SystemOut.println("Ignoring drop database link exception: " + ex2.toString());
                }

                String user = destLink.getUser();
                String password = destLink.getPassword();
                String host = destLink.getHost();
                String port = destLink.getPort();
                String dbName = destLink.getLinkDatabase();
                String schema = destLink.getLinkCatalog();

                createDatabaseLink(linkName, user, password, host, port, dbName, schema);

                createSourceView( sourceTableFullName, sourceTableFullNameMsSqlStyle, sourceViewName, destViewName);
            }
            else {
                // Other failures: drop the view, retry the UNION form, then fall back to UNION
                // ALL, whose failure propagates.
                SystemOut.println("Dropping view and retrying after exception: " + ex.toString());
                dropView(sourceViewName);
                try {
                    queryRunner.execute(sql);   // Second chance for exception
                } catch(Exception ex2) {
                    SystemOut.println("Retrying with UNION ALL after catching exception: " + ex2.toString());
                    queryRunner.execute( sql2 );    // Third chance for exception
                }
            }
        }
    }

    @Override
    public void dropViews() {
        // For each source table in collectMap, drops the view named after it in schemaName when
        // exists() finds that name under collectOwner, and removes the name from tableList.
        for (Map.Entry<ExtendedTable, String> entry : collectMap.entrySet()) {
            String viewName = entry.getKey().getName();

            if (exists(viewName)) {
                SystemOut.println("Dropping " + viewName);
                String sql = "DROP VIEW " + schemaName + "." + viewName;
                queryRunner.execute(sql);

                tableList.remove(viewName);
            }
        }
    }

    @Override
    public int truncateTable(String tableName) {
        String query = "TRUNCATE TABLE " + tableName;
        return queryRunner.update(query);
    }

    /**
     * droplogins removes the link together with its login mappings; the name is then removed from
     * dblinks.
     */
    @Override
    public void dropDatabaseLink(String linkName) {
        queryRunner.update("{call sp_dropserver(?, ?)}", linkName, "droplogins");
        dblinks.remove(linkName);
    }

    // false: use SQLNCLI11, true: use SQLNCLI10 when dest is SQL
    protected boolean sqlncli10Flag = false;

    /**
     * Registers a linked server with product SQLSERVER, the given provider, and host as data
     * source.
     */
    protected void sp_addlinkedServer(String dllName, String linkName, String host) {
        SystemOut.println("sp_addlinkedserver dll " + dllName + " linkName " + linkName + " host " + host);
        queryRunner.update("{call sp_addlinkedserver(?, ?, ?, ?)}", linkName, "SQLSERVER",
                dllName, host);
    }

    /**
     * Creates a linked server and its login, applies fixed server options, and records the link
     * with setLinkDetails. Host and port are joined with a comma as SQL Server expects: db1 and
     * 1433 give db1,1433, and a null port leaves just the host. SQLNCLI11 is tried first; on any
     * failure sqlncli10Flag is set and SQLNCLI10 is used for this and every later link.
     */
    @Override
    public void createDatabaseLink(String linkName, String username, String password, String host, String port,
                                   String databaseName, String schemaName) {

        SystemOut.println("create database link named " + linkName + " host " + host + " port " + port +
                " DB "  + databaseName + " userName " + username + " schemaName " + schemaName);

        String hostString = (port == null) ? host : host + "," + port;

        if( sqlncli10Flag ) {
            sp_addlinkedServer("SQLNCLI10", linkName, hostString);
        }
        else {
            // Add the link server with SQLNCLI11, falling back to SQLNCLI10
            try {
                sp_addlinkedServer("SQLNCLI11", linkName, hostString);
            } catch(Exception ex) {
                SystemOut.println("Retrying with SQLNCLI10 as SQLNCLI11 may be missing");
                sqlncli10Flag = true;
                sp_addlinkedServer("SQLNCLI10", linkName, hostString);
            }
        }

        if( integratedSecurity ) {
            SystemOut.println("Using windows integrated security for dblink");
        }

        // Add the link login
        queryRunner.update("{call sp_addlinkedsrvlogin (?, ?, ?, ?, ?)}", linkName, (integratedSecurity) ? "True" : "False",
                null, username, password);

        // LINK Server options are the same for source or destination

        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "collation compatible", "false");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "collation compatible", "false");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "data access", "true");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "dist", "false");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "pub", "false");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "rpc", "true");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "rpc out", "true");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "sub", "false");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "connect timeout", "0");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "collation name", null);
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "lazy schema validation", "false");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "query timeout", "0");
        // Links made here use the remote collation; collationConflictHandler turns this option off
        // for uniLinkServerName.
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "use remote collation", "true");
        queryRunner.update("{call sp_serveroption (?, ?, ?)}", linkName, "remote proc transaction promotion", "true");

        setLinkDetails(linkName, databaseName, schemaName, port, username, password, host);

        SystemOut.println("Create database link completed");
    }

    /**
     * server_id 0 in sys.servers is the local server, so only linked servers are added to dblinks;
     * the extractor fills the set directly and its return value is ignored.
     */
    @Override
    public void storeDBLinks() {
        String sql = "SELECT srv.name FROM sys.servers srv WHERE srv.server_id != 0";
        queryRunner.query(sql, new ResultSetExtractor<ArrayList<String>>() {

            @Override
            public ArrayList<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    dblinks.add(rs.getString(1));
                }
                return null;	// this return value is ignored
            }

        });
    }

    /**
     * Counts rows through sessionCon, so createSavePoint must have run. The table reference is
     * built from the collectMap key found for the given collect table name.
     */
    @Override
    public int getDataCount(String collectTblName) {
        JdbcTemplate template = new JdbcTemplate(new SingleConnectionDataSource(sessionCon, false));
        Integer count = template.queryForObject("select count(1) from " + getKeyByValue(collectMap, collectTblName), Integer.class);
        return count;
    }

    /**
     * Returns the cached subset when it is non-empty. Otherwise it keeps every column except
     * unsupported types and columns sized 1,000,000,000 or more; a column reporting 2147483647 is
     * dropped and varchar(8000) is kept. An empty result is stored but computed again on the next
     * call, because only a non-empty subset counts as cached.
     */
    @Override
    public ArrayList<Column> replacePrimaryKeys(ExtendedTable table) throws Exception {
        ArrayList<Column> columnsSubset = table.getColumnsSubset();

        // check if this has been done
        if (columnsSubset != null && columnsSubset.size() != 0) {
            return columnsSubset;
        }

        // Get the columms
        columnsSubset = new ArrayList<Column>();

        for (Column col : table.getColumns()) {
            if( isUnsupportedColumnType(col.getColumnType())) {
                SystemOut.println("Skipping column ["+col.getColumnName()+"] because column type ["+col.getColumnType()+"] is not supported as primary key.");
                continue;
            }
            int size = col.getColumnSize();

            // check for overflow, large columns do not work as primary keys in SQL
            if (size < 1000000000) {
                columnsSubset.add(col);
            }
        }

        table.setColumnsSubset(columnsSubset);

        return columnsSubset;
    }

    //Owner of the collect map and temporary tables
    private static String collectOwner = "dbo";
    /**
     * Static initialisation runs in declaration order, so collectOwner is already set and this
     * starts as dbo.CvCollectMapSequence until the constructor replaces it for no staging.
     */
    private static String CollectIDSequenceGen = collectOwner + "." + "CvCollectMapSequence";

    private boolean isNoStaging() {
        return config.isNoStaging();
    }

    /**
     * Parses the major version before the first dot: 13.00.2164 gives 13 and true, 10.50.1600
     * gives 10 and false. databaseProductVersion is set only by initialize.
     */
    private boolean isSequenceSupported() {
        String instanceVersion =  databaseProductVersion.split("\\.")[0];

        //MSSQL 2012 (version 11.0) and later supports sequence
        if(Integer.parseInt(instanceVersion) < 11){
            return false;
        }
        return true;
    }
    /**
     * Creates the collect map table under collectOwner. On servers with sequences it first creates
     * CollectIDSequenceGen and makes CollectTableID a plain NOT NULL key; on older servers
     * CollectTableID becomes an IDENTITY column. The table name joins tableList.
     */
    @Override
    public void createCollectMapTable(String collectMapTblOwner, String collectMapTblName) throws Exception {
        String cr_table_sql = "CREATE TABLE " + collectOwner + ".";
        String cr_seq_sql = "CREATE SEQUENCE ";

        cr_seq_sql += CollectIDSequenceGen + " as bigint increment by 1 start with 1 no maxvalue";

        boolean useSequence = isSequenceSupported();
        if(useSequence) {
            SystemOut.println(cr_seq_sql);
            try {
                queryRunner.execute(cr_seq_sql);
            }
            catch (Exception ex) {
                throw ex;
            }
        }
        else {
            SystemOut.println(String.format("SQL Server version [%s] does not support SEQUENCEs.", databaseProductVersion));
        }

        cr_table_sql += collectMapTblName +
                "( CollectTableID bigint" +

                //Without sequences the ID is generated by an IDENTITY column
                (!useSequence ? " NOT NULL IDENTITY" : " NOT NULL") + " PRIMARY KEY," +

                " CvJobId bigint," +
                "CvCommcellId bigint," +
                "subclientId bigint," +
                "SourceTableFullName varchar(100)," +
                "CollectTableName varchar(100)," +
                "CollectTableStatus varchar(100) ) ";

        SystemOut.println(cr_table_sql);
        queryRunner.execute(cr_table_sql);

        tableList.add(collectMapTblName);
    }


    /**
     * Adds one row for sourceTableName and returns its collect table name, COLLECTTBL plus the id,
     * for example <COLLECTTBL>42. mapTableFullName must contain a dot, because the part after the
     * first dot is used as the table name under collectOwner. With sequences the id comes first
     * and is inserted directly; without, a row with name NoName is inserted, the highest id is
     * read back, and that row's name is updated. Any insert or update count other than 1 throws.
     * The id and name are also cached with addToRestartMap.
     */
    @Override
    public String insertCollectMapRow(String mapTableFullName, String sourceTableName) throws Exception {
        //Insert collectMap row:
        //(1) Get the next collect ID from the sequence, if supported
        //(2) Do insert and check record amount
        //The collect table name is built from the collect ID

        long currentJobId = config.getCurrentJobId();

        long commcellId = getCommCellId();
        int subClientId = config.getSubClientId();

        String[] names = mapTableFullName.split("\\.");
        String mapTableOwnerToIgnore = names[0]; //mapTableOwnerToIgnore not used for now
        String mapTableName = names[1];

        long collectID = -1;
        boolean useSequence = isSequenceSupported();
        if(useSequence) {
            try {
                collectID  = queryRunner.queryForLong("SELECT NEXT VALUE FOR " + CollectIDSequenceGen);
            }
            catch (Exception ex) {
                throw ex;
            }
        }

        String status = "CREATED";
        String fullCollectName = collectOwner + "." + mapTableName;

        String collectTableName = "NoName";
        int row = -1;

        if(useSequence) { //no need to retrieve this value from table itself.
            SystemOut.cvDebug("GraphConstants.COLLECTTBL: %s", GraphConstants.COLLECTTBL);
            collectTableName = GraphConstants.COLLECTTBL + collectID;

            String insSql = "INSERT INTO " + fullCollectName + " (CollectTableID," +
                    "CvJobId,CvCommcellId,subclientId,SourceTableFullName,CollectTableName,CollectTableStatus) " +
                    " VALUES(?,?,?,?,?,?,?)";

            row = queryRunner.update(insSql, collectID, currentJobId, commcellId, subClientId, sourceTableName,
                    collectTableName, status);
       } else {
            String insSql = "INSERT INTO " + fullCollectName + " (CvJobId,CvCommcellId,subclientId,SourceTableFullName,CollectTableName,CollectTableStatus) " +
                    " VALUES(?,?,?,?,?,?)";
            row = queryRunner.update(insSql, currentJobId, commcellId, subClientId, sourceTableName, "NoName", status);

            collectID  = queryRunner.queryForLong("SELECT TOP(1) CollectTableID FROM " + fullCollectName + " ORDER BY CollectTableID DESC");

            collectTableName = GraphConstants.COLLECTTBL + collectID;//unique identifier in current server

            // update with collect table name
            String query = "update " + fullCollectName + " set collectTableName='" +
                    collectTableName + "' where CollectTableID=" + collectID;
            SystemOut.println("Collect map update query: " + query);
            int row2 = queryRunner.update(query);
            if(row2 != 1) {
                throw new Exception("Query " + query + " returned " + row2 + " rows, expected 1");
            }
        }

        if (row != 1) {
            throw new Exception("insertCollectMapRow: inserted " + row + " rows for " + sourceTableName + " with id " + collectID);
        }

        SystemOut.println("insertCollectMapRow: inserted row for " + sourceTableName + " with id " + collectID);

        // Cache CollectTableName for retrieve it later in restartMap
        addToRestartMap(collectID, collectTableName, sourceTableName);

        return collectTableName;
    }

    /**
     * Creates each collect table from collectMap that is not yet in collectOwner, indexing it when
     * the controller asks for immediate indexes, then the archive driver table from the driving
     * table's keys, never indexed.
     */
    @Override
    public void createCollectTables() throws SQLException, Exception {
        for (Map.Entry<ExtendedTable, String> entry: collectMap.entrySet())
        {
            String collectTblName = entry.getValue();

            if( !CheckTableExistsInDatabase( getConnection(), collectOwner, collectTblName) ) {
                createCollectTable(collectTblName, entry.getKey(), controller.isCreateIndexImmediately());
            }
        }

        // Create driving table
        if( !CheckTableExistsInDatabase( getConnection(), collectOwner, config.getArchiveDriver()) ) {
            createCollectTable(config.getArchiveDriver(), controller.getDrivingTableInGraph(), false);
        }
    }

    /**
     * Drops each existing collect table, first dropping its index when clidxTbl recorded one, and
     * optionally deletes its map row. With cleanupTempTablesOnly, tables whose names start with
     * COLLECTTBL are kept. The archive driver table is dropped last, whether or not it was in the
     * map.
     */
    @Override
    public void dropCollectTables( boolean deleteFromMap, boolean cleanupTempTablesOnly ) throws Exception {
        // call dropTable to drop collect tables in Source
        for (Map.Entry<ExtendedTable, String> entry: collectMap.entrySet())
        {
            String collectTblName = entry.getValue();

            if( cleanupTempTablesOnly && collectTblName.startsWith(GraphConstants.COLLECTTBL)) {
                continue; // only remove job-specific CollectTable_Job
            }

            if( !CheckTableExistsInDatabase( getConnection(), collectOwner, collectTblName ) ) {
                continue;
            }

            SystemOut.println("Dropping " + collectTblName);

            if( clidxTbl.contains("idx_" + collectTblName) ) {
                dropCollectIndex( collectTblName);
            }
            dropTable(collectTblName);

            if( deleteFromMap ) {
                deleteCollectTableFromMap( collectTblName);
            }
        }

        // Cleanup the driver table
        String collectTblName = config.getArchiveDriver();
        if (exists(collectTblName)) {
            SystemOut.println("Dropping " + collectTblName);
            if( clidxTbl.contains("idx_" + collectTblName) ) {
                SystemOut.println("Dropping index");
                dropCollectIndex( collectTblName);
            }
            dropTable(collectTblName);
        }
    }

    /**
     * Matches the int type of the SchemaVersion column in createArchiveMapTable.
     */
    @Override
    protected String schemaVersionType() {
        return "int";
    }

    /**
     * Creates the archive map table under collectOwner, using nvarchar(128) for the text columns
     * that upgradeArchiveMapTable converts in older tables, and adds it to tableList.
     */
    @Override
    public void createArchiveMapTable(String archiveMapTblOwner, String archiveMapTblName) throws Exception {

        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ");
        sb.append(collectOwner + ".");

        sb.append(archiveMapTblName + " ( " +
                "ArchiveTableId bigint," +
                "CvJobId bigint," +
                "CvCommcellId bigint," +
                "subclientId bigint," +
                "numRowsArchived bigint," +
                "SourceTableFullName nvarchar(128)," +
                "ArchiveTableName nvarchar(128)," +
                "ArchiveTableStatus nvarchar(128)," +
                "SourceViewName nvarchar(128)," +
                "DestViewName nvarchar(128)," +
                "CompletionTime bigint," +
                "SchemaVersion int" + " )");

        String sql = sb.toString();
        SystemOut.println(sql);
        queryRunner.execute(sql);
        tableList.add(archiveMapTblName);
    }


    /**
     * Creates the mapping table from identifier text to numeric id under collectOwner and adds it
     * to tableList.
     */
    @Override
    public void createCommCellMapTable(String commcellMapTblOwner, String commcellMapTblName) throws Exception {

        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ");
        sb.append(collectOwner + ".");

        sb.append(commcellMapTblName + " ( " +
                "CvCommcellGuid varchar(100)," +
                "CvCommcellId bigint" +
                " )");

        String sql = sb.toString();
        SystemOut.println(sql);
        queryRunner.execute(sql);
        tableList.add(commcellMapTblName);
    }

    /**
     * Only the sys schema is excluded; Arrays.asList gives a fixed-size list.
     */
    private List<String> System_Schemas_To_Exclude = Arrays.asList("sys");
    @Override
    public List<String> getSystemSchemasToExclude() throws Exception{
        return System_Schemas_To_Exclude;
    }

    /**
     * Temporary tables always belong to collectOwner, whatever schema and name are passed.
     */
    @Override
    public String getTempTableOwner(String schema, String name) {
        return collectOwner;
    }

    /**
     * The first call creates the merged table as a copy of the archive table. Later calls insert
     * only archive rows whose key is not yet in it, with the merged table's own name as alias
     * against A. The existence check looks under collectOwner, so mergedTableName must be a name
     * resolvable there.
     */
    @Override
    public void mergeIntoSingleDestTable(String mergedTableName, String archiveTableName, String sourceTableFullName) throws Exception {

        StringBuffer sb = new StringBuffer();

        //In case of multiple schemas in one transaction staging
            // 1st time view Name = CollectTableName
            // e.g., schema1.TREC_Card_CollectTable59
        if (!CheckTableExistsInDatabase(getConnection(), collectOwner, mergedTableName)) {
            sb.append("SELECT * INTO " + mergedTableName + " FROM " + archiveTableName);
        } else {

            //INSERT INTO ViewName SELECT * FROM ArchiveTableName A WHERE NOT EXISTS ( SELECT 1 FROM ViewName WHERE ViewName.pk = collectTable.pk)
            String joinCriteria = andSeparatedPrimaryKeys(sourceTableFullName, "A", mergedTableName);

            sb.append("INSERT /*+ append */ INTO " + mergedTableName + " SELECT * FROM " + archiveTableName);
            sb.append(" A WHERE NOT EXISTS (SELECT 1 FROM " + mergedTableName + " WHERE ");
            sb.append(joinCriteria + ")");
        }

       SystemOut.println("Dest Merged Table create query: " + sb.toString() + "; connect user:" + config.getDestUser() + "; source: " + sourceTableFullName);
        queryRunner.execute(sb.toString());
    }

    /**
     * Using DataBase name to identify and find the connection on the fly
     */
    public void dropTable(String instFlag, String tableName) throws Exception {
        String flag = "";
        String dbName = "";

        if(instFlag.compareToIgnoreCase("Dest") == 0) {
            flag = config.getDestInstance();
            dbName = config.getDestDbName();
        } else {
            flag = config.getSourceInstance();
            dbName = config.getDbName();
        }

       SystemOut.println(String.format("drop table [%s] on instance: [%s]", dbName + "." + tableName, flag));
        Connection conn = getUnwrappedConnection(flag + dbName);
        PreparedStatement pstmt = conn.prepareStatement("drop table [" + dbName + "]." + tableName);
        pstmt.executeUpdate();
    }

    /**
     * An Unknown object type error means the server has no sequences, so it is logged and ignored;
     * other errors are rethrown.
     */
    public void dropSequence() throws Exception {
        Connection conn = getUnwrappedConnection(config.getSourceInstance() + config.getDbName());
        PreparedStatement pstmt = conn.prepareStatement("drop sequence " + CollectIDSequenceGen);
        try {
            pstmt.executeUpdate();

        } catch (Exception ex) {
            // if NOT unsupported action with the provider, re-throw for handling
            if(!ex.toString().contains("Unknown object type")) {
                throw ex;
            }
            SystemOut.cvDebug("This version of SQL Server does not support SEQUENCEs.");
        }
    }

    /**
     * Drops uniLinkServerName with its logins on endpoint when sys.servers has it; otherwise
     * nothing happens.
     */
    public void dropLinkedServer(Connection endpoint) throws Exception {
        PreparedStatement pstmt = endpoint.prepareStatement("SELECT * FROM sys.servers WHERE name = ?");
        pstmt.setString(1, uniLinkServerName);
        ResultSet rs = pstmt.executeQuery();
        boolean isLinkedServerExist = rs.next();
        if (isLinkedServerExist) {
                //DROP THE LINKED SERVER
                //exec sp_dropserver uniLinkServerName, 'droplogins'
                pstmt = endpoint.prepareStatement("{call master.sys.sp_dropserver(?, ?)}");
                pstmt.setString(1, uniLinkServerName);
                pstmt.setString(2, "droplogins");
                pstmt.executeUpdate();

                SystemOut.println("Linked Server" + uniLinkServerName + " dropped");
        }
    }

    /**
     * Replaces destination table srcDBName with archiveName through renames. An existing table is
     * first renamed to srcDBName_rollback; then archiveName gets the target name; on failure the
     * old table is renamed back before rethrowing, and on success the _rollback copy is dropped.
     * With ARC_7 and Orders: Orders to Orders_rollback, ARC_7 to Orders, drop Orders_rollback. The
     * existence check matches any object of that name in sys.objects.
     */
    public void renameArchiveTable(String archiveName, String srcDBName) throws Exception {
        String srcDBNameRollback = srcDBName + "_rollback";
        //Check if the table already exists on the destination server
        Connection conn = getUnwrappedConnection(config.getDestInstance() + config.getDestDbName());
        PreparedStatement pstmt = conn.prepareStatement("SELECT * FROM sys.objects WHERE name = ?");
        pstmt.setString(1, srcDBName);
        ResultSet rs = pstmt.executeQuery();
        boolean isExist = rs.next();

        //Rename existing [srcDBName] to [srcDBNameRollback]
        if (isExist) {
            SystemOut.println(String.format("Found table [%s] already exist, rename as [%s]", srcDBName, srcDBNameRollback));
            pstmt = conn.prepareStatement("{call [" + config.getDestDbName() + "].sys.sp_rename(?, ?)}");
            pstmt.setString(1, srcDBName);
            pstmt.setString(2, srcDBNameRollback);
            pstmt.execute();
        }

        //archiveName --> srcDBName
        try {
            SystemOut.println(String.format("Rename [%s] to [%s]", archiveName, srcDBName));
            pstmt = conn.prepareStatement("{call [" + config.getDestDbName() + "].sys.sp_rename(?, ?)}");
            pstmt.setString(1, archiveName);
            pstmt.setString(2, srcDBName);
            pstmt.execute();
        } catch (Exception e) {
            if (isExist) {
                SystemOut.println(String.format("rollback rename [%s] to [%s]", srcDBNameRollback, srcDBName));
                pstmt = conn.prepareStatement("{call [" + config.getDestDbName() + "].sys.sp_rename(?, ?)}");
                pstmt.setString(1, srcDBNameRollback);
                pstmt.setString(2, srcDBName);
                pstmt.execute();
            }
            throw e;
        }

        //If the table already existed, drop its renamed copy
        if (isExist) {
           SystemOut.println(String.format("drop table [%s]", srcDBNameRollback));
            pstmt = conn.prepareStatement("drop table [" + srcDBNameRollback + "]");
            pstmt.execute();
        }
    }

    /**
     * Bracket-quotes a name: a name wrapped in brackets is returned as is, a name without dots is
     * wrapped whole, and a dotted name is wrapped part by part, so sales.Orders becomes
     * [sales].[Orders].
     */
    protected String safeName(String name) {
        if (name.startsWith("[") && name.endsWith("]")) {
            return name;
        }
        if (!name.contains(".")) {
            return "[" + name + "]";
        }
        String[] tblStr = name.split("\\.");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tblStr.length; i++) {
            if (i > 0) {
                sb.append(".");
            }
            sb.append("[" + tblStr[i] + "]");
        }
        return sb.toString();
    }

    /**
     * Adds an identity key to a table without one. The column is the first CV_PK_Col_i, i from 1
     * to 1000, not already present, and the constraint is PK_CV_<schema>_<short name>, for example
     * CV_PK_Col_1 and PK_CV_sales_Orders. It returns the undo script, which drops the constraint
     * before the column because a column in a key cannot be dropped first.
     */
    @Override
    public String addPrimaryKey(org.apache.ddlutils.model.Table table) throws Exception {

        // Get the name of a column from 1 to 1000 that has not been used
        String colName = null;
        for (int i = 1; i <= 1000; i++) {
            colName = "CV_PK_Col_" + i;
            if (table.findColumn(colName) == null) {
                break;
            }
        }
        if (colName == null) {
            throw new Exception("Unable to name PK column for table " + table.getLongName());
        }

        String pkConstraintName = "PK_CV_" + table.getSchema() + "_" + table.getShortName();
        String tableLongName = table.getLongName();

        String sql = "ALTER TABLE " + tableLongName + " ADD [" + colName + "] int identity(1,1) not null";
        SystemOut.println("Running: " + sql);
        queryRunner.execute(sql);

        sql = "ALTER TABLE " + tableLongName + " ADD CONSTRAINT [" + pkConstraintName + "] PRIMARY KEY( [" +
                colName + "] )";
        SystemOut.println("Running: " + sql);
        queryRunner.execute(sql);

        sql = "ALTER TABLE " + tableLongName + " DROP CONSTRAINT [" + pkConstraintName + "];\n";
        sql += "ALTER TABLE " + tableLongName + " DROP COLUMN [" + colName + "];";

        return sql;
    }

    /**
     * Callers are always told that constraints have been dropped.
     */
    @Override
    public boolean dataMaskingDropsConstraints() throws Exception {
        return true;	// safest to always assume constraints have been dropped
    }

    /**
     * Enabling uses WITH CHECK CHECK, which makes SQL Server check existing rows against the
     * foreign key as it turns the constraint back on.
     */
    @Override
    public void alterFKConstraint(TableRelation relation, boolean enableFlag) throws Exception {
        SystemOut.println("AlterFKConstraint " + relation + " to " + (enableFlag ? "enable" : "disable"));
        String tableName = relation.getFkFullTableName();
        String action = enableFlag ? "WITH CHECK CHECK" : "DISABLE";
        String constraintName = relation.getName();

        // ALTER TABLE [schema].[table]
        // WITH CHECK CHECK CONSTRAINT [constraint]
        String sql = "ALTER TABLE " + safeName(tableName) +
                " " + action + " CONSTRAINT [" + constraintName + "]";

        SystemOut.println("Running SQL for FK: " + sql);
        queryRunner.execute(sql);
        SystemOut.println("Alter table has completed");
    }

    /**
     * Always throws; no primary key can be altered through this implementation.
     */
    @Override
    public String alterPKConstraint(String fullName, String pkName, boolean enableFlag) throws Exception {
        //alter table table1 nocheck constraint PK__table1__3213E83F157C0C8C
        //alter table table1 check constraint PK__table1__3213E83F157C0C8C

        throw new Exception("Not supported");
    }

    /**
     * Drops a primary key and returns the DDL to recreate it. A null pkName is resolved from
     * INFORMATION_SCHEMA.TABLE_CONSTRAINTS using the two parts of the long name. sys.indexes tells
     * whether the key is clustered, and only then does the returned DDL say CLUSTERED. Columns
     * come from the model's primary key columns in their order; a missing name or type throws
     * before anything is dropped.
     */
    @Override
    public String dropPKConstraint(org.apache.ddlutils.model.Table table, String pkName) throws Exception {
        String fullName = table.getLongName();
        SystemOut.println("dropPK table " + fullName + " named " + pkName);
        String sql = null;

        // SQL Server names are always schema_name.table_name
        String[] names = Table.splitLongName(fullName);

        SqlRowSet rows = null;

        if( pkName == null ) {
            sql = "SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS " +
                    "WHERE CONSTRAINT_SCHEMA = '" + names[0] + "' AND TABLE_NAME = '" + names[1] + "' " +
                    "AND CONSTRAINT_TYPE = 'PRIMARY KEY'";
            SystemOut.println("Running SQL to determine PK name: " + sql);
            try {
                rows = queryRunner.queryForRowSet(sql);
            } catch (Throwable t) {
                SystemOut.println("Exception finding PK name: " + t);
                throw t;
            }

            if (!rows.first()) {
                throw new Exception("Could not find PK name for " + fullName);
            }

            pkName = rows.getString(1);
            SystemOut.println("PK name: " + pkName);
        }

        // This default is always overwritten, because a missing type row throws below.
        boolean isClustered = true;

        sql = "SELECT type_desc FROM sys.indexes " +
                "WHERE object_id = OBJECT_ID('" + fullName + "') " +
                "AND is_primary_key = 1";
        SystemOut.println("Running SQL to determine PK type: " + sql);
        try {
            rows = queryRunner.queryForRowSet(sql);
        } catch (Throwable t) {
            SystemOut.println("Exception finding PK type: " + t);
            throw t;
        }

        if (rows.first()) {
            String s = rows.getString(1);
            SystemOut.println("PK type: " + s);
            isClustered = s.equalsIgnoreCase("clustered");
        }
        else {
            throw new Exception("Could not find PK type for " + fullName);
        }

        sql = "ALTER TABLE " + safeName(fullName) + " DROP " +
                "CONSTRAINT [" + pkName + "]";
        SystemOut.println("Running SQL to drop PK: " + sql);
        queryRunner.execute(sql);
        SystemOut.println("Alter table has completed");

        // Build the CREATE PRIMARY KEY command
        StringBuffer sb = new StringBuffer();

        org.apache.ddlutils.model.Column[] pkColumns = table.getPrimaryKeyColumns();

        for (int i=0; i<pkColumns.length; i++) {
            org.apache.ddlutils.model.Column col = pkColumns[i];
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("[" + col.getName() + "]");
        }

        sql = "ALTER TABLE " + safeName(fullName) +
                " ADD CONSTRAINT [" + pkName + "] PRIMARY KEY " +
                ((isClustered) ? "CLUSTERED " : "") +
                "(" + sb + ")";

        SystemOut.println("SQL to recreate PK: " + sql);

        return sql;
    }

    /**
     * Drops the foreign key and returns DDL that recreates it WITH CHECK under the same name. Each
     * ref-list key is a child column and each value the parent column, kept in order, so [(CustId,
     * Id)] gives FOREIGN KEY ([CustId]) REFERENCES <parent> ([Id]).
     */
    @Override
    public String dropFKConstraint(TableRelation tableRelation) throws Exception {
        SystemOut.println("dropFKConstraint " + tableRelation);
        String tableName = tableRelation.getFkFullTableName();
        String constraintName = tableRelation.getName();

        // ALTER TABLE [schema].[table]
        // DROP CONSTRAINT [constraint]
        String sql = "ALTER TABLE " + safeName(tableName) +
                " DROP CONSTRAINT [" + constraintName + "]";

        SystemOut.println("Running SQL to drop FK: " + sql);
        queryRunner.execute(sql);
        SystemOut.println("Alter table has completed");

        // Build the sql to recreate the FK
        StringBuffer sbChild = new StringBuffer();
        StringBuffer sbParent = new StringBuffer();

        for (int i=0; i<tableRelation.getRefList().size(); i++)
        {
            Map.Entry<String, String> kd = tableRelation.getRefList().get(i);

            String childColumn = kd.getKey();
            String parentColumn = kd.getValue();

            if (i > 0) {
                sbParent.append(", ");
                sbChild.append(", ");
            }

            sbParent.append("[" + parentColumn + "]");
            sbChild.append("[" + childColumn + "]");
        }

        sql = "ALTER TABLE " + safeName(tableName) +
                " WITH CHECK ADD CONSTRAINT [" + constraintName + "]" +
                " FOREIGN KEY (" + sbChild + ") " +
                "REFERENCES " + safeName(tableRelation.getPkFullTableName()) +
                " (" + sbParent + ")";

        SystemOut.println("SQL to recreate FK: " + sql);

        return sql;
    }

    /**
     * Reads the index's type_desc from sys.indexes, such as CLUSTERED or NONCLUSTERED, and uses it
     * as the keyword in the returned DDL, with UNIQUE when the model says so. An index on columns
     * a and b could give CREATE UNIQUE NONCLUSTERED INDEX [IX_A] ON [dbo].[T]([a], [b]). An index
     * missing from sys.indexes throws.
     */
    @Override
    public String computeCreateIndex(org.apache.ddlutils.model.Table table, Index index) throws Exception {

        // Determine if the index is clustered or not
        String sql = "SELECT type_desc FROM sys.indexes WHERE " +
                "object_id = OBJECT_ID('" + table.getLongName() + "') AND name = '" + index.getName() + "'";

        SqlRowSet rows = null;
        SystemOut.println("Running SQL to determine index type: " + sql);
        try {
            rows = queryRunner.queryForRowSet(sql);
        } catch (Throwable t) {
            SystemOut.println("Exception finding index type: " + t);
            throw t;
        }

        if (rows.first()) {
            String indexType = rows.getString(1);
            SystemOut.println("Index type: " + indexType);

            StringBuffer sb = new StringBuffer();

            String uniquePrefix = (index.isUnique()) ? "UNIQUE " : "";

            sb.append("CREATE " + uniquePrefix + indexType +
                " INDEX [" + index.getName() + "]" +
                " ON " + safeName(table.getLongName()) + "(");

            for (int i = 0; i < index.getColumnCount(); i++) {
                IndexColumn col = index.getColumn(i);

                if (i > 0) {
                    sb.append(", ");
                }

                sb.append("[" + col.getName() + "]");
            }

            sb.append(")");

            String ddl = sb.toString();
            SystemOut.println("DDL for Index: " + ddl);
            return ddl;
        }

        throw new Exception("Could not find index type for " + table.getLongName() + " index " + index.getName());
    }

    /**
     * Enables or disables every trigger on the table in one statement.
     */
    @Override
    public void alterAllTriggers(String fullName, boolean enableFlag) throws Exception {

        // DISABLE TRIGGER ALL ON [schema].[table]
        // ENABLE TRIGGER ALL ON [schema].[table]

        String action = enableFlag ? "ENABLE" : "DISABLE";

        String sql = action + " TRIGGER ALL ON " + safeName(fullName);

        SystemOut.println("Running SQL: " + sql);

        queryRunner.execute(sql);

    }

    // Column types that are skipped when copying or comparing columns
    private static final Set<String> unsupportedColumnTypeSet = new HashSet<String>() {
        {
            add("timestamp");
            add("geography");
            add("geometry");
        }
    };
    /**
     * HashSet lookup is exact and case-sensitive, so only the lowercase names timestamp, geography
     * and geometry are treated as unsupported.
     */
    private boolean isUnsupportedColumnType(String columnTypeName) {
        return unsupportedColumnTypeSet.contains(columnTypeName);
    }

    /**
     * After running the default upgrade (see upgradeArchiveMapTable() in DBImplBase),
     *  change the text columns of the map table to nvarchar(128)
     *  if SourceTableFullName is still varchar.
     *
     * @param archiveMapTblOwner
     * @param archiveMapTblName
     * @throws Exception
     */
    @Override
    public void upgradeArchiveMapTable(String archiveMapTblOwner, String archiveMapTblName)
            throws Exception {
        String initialFullName = archiveMapTblOwner + "." + archiveMapTblName;
        // The name actually used in the ALTER statements comes from getTempTableFullName, not from
        // the owner argument.
        String actualMapTableFullName = getTempTableFullName(initialFullName);

        // Let the base class upgrade first
        super.upgradeArchiveMapTable(archiveMapTblOwner, archiveMapTblName);

        // Now do only the work for upgrading this part
        String sql = "SELECT data_type from INFORMATION_SCHEMA.COLUMNS where " +
                "table_name = N'" + archiveMapTblName + "' AND " +
                "column_name = N'SourceTableFullName'";
        try {
            String dataType = queryRunner.queryForObject(sql, new Object[0], String.class);

            if ((dataType != null) && dataType.equalsIgnoreCase("varchar")) {
                //Only convert from varchar - No need to execute script to change column type if it is already nvarchar
                sql = "ALTER TABLE " + actualMapTableFullName +
                        " ALTER COLUMN ArchiveTableName nvarchar(128)";
                queryRunner.execute(sql);
                SystemOut.println("Changing ArchiveTableName column's data type. SQL query used: " + sql);

                sql = "ALTER TABLE " + actualMapTableFullName +
                        " ALTER COLUMN ArchiveTableStatus nvarchar(128)";
                queryRunner.execute(sql);
                SystemOut.println("Changing ArchiveTableStatus column's data type. SQL query used: " + sql);

                sql = "ALTER TABLE " + actualMapTableFullName +
                        " ALTER COLUMN SourceViewName nvarchar(128)";
                queryRunner.execute(sql);
                SystemOut.println("Changing SourceViewName column's data type. SQL query used: " + sql);

                sql = "ALTER TABLE " + actualMapTableFullName +
                        " ALTER COLUMN DestViewName nvarchar(128)";
                queryRunner.execute(sql);
                SystemOut.println("Changing DestViewName column's data type. SQL query used: " + sql);

                sql = "ALTER TABLE " + actualMapTableFullName +
                        " ALTER COLUMN SourceTableFullName nvarchar(128)";
                queryRunner.execute(sql);
                SystemOut.println("Changing SourceTableFullName column's data type. SQL query used: " + sql);
            }
        }
        catch (Exception ex) {
            SystemOut.println("Query " + sql + " failed with " + ex.toString());
        }
    }

    /**
     * Drops every archive table recorded for jobId in the archive map; dropTable also removes each
     * name from tableList. When no rows are found, it only logs.
     */
    @Override
    public void cleanupArchive(long jobId) throws Exception {
        String mapTableFullName = config.getArchiveTableMapFullName();
        List<ArchiveMapRow> archiveRows = lookupArchiveMapRows(mapTableFullName, null, jobId, -1);
        if( archiveRows.size() == 0 ) {
            SystemOut.println("cleanupArchive() - Cannot find any rows in the archive map table [" + mapTableFullName + "] for the jobid [" + jobId + "]");
        }
        else {
            SystemOut.println("cleanupArchive() - Found " + archiveRows.size() + " row(s) in the archive map table [" + mapTableFullName + "] for the job id [" + jobId + "]");
            for (ArchiveMapRow amapRow : archiveRows) {
                SystemOut.println("cleanupArchive() -     Dropping the archive table [" + amapRow.getArchiveTableName() + "] for the job id [" + jobId + "]");
                dropTable(amapRow.getArchiveTableName());
            }
        }
    }
}
