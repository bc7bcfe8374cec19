/*
 * Declares the operations a database model offers to the rest of the program. These cover loading
 * table and foreign-key metadata into GraphProcessor, TableRelation and ExtendedTable objects, and
 * creating, indexing, truncating and dropping collect, map and view objects. They also cover
 * moving rows in chunks, transactions, database links, and bookkeeping rows described by
 * CollectMapRow and ArchiveMapRow. The interface keeps no state; paired setters and getters such
 * as setDataSource, setCollectMap, setDatabase and setCommCellId show what an implementation
 * carries between calls. archiveRows, getArchiveSelectStatement and postArchive take further
 * DBModelInterface arguments, so one call can involve two or three models.
 */
package dao;

import archive.ArchiveMapRow;
import archive.ArchiveNameManagerBase;
import archive.ArchivedThroughCallback;
import archive.CollectMapRow;
import archive.WrappedDataSource;

import databasemodel.Column;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;
import org.springframework.jdbc.core.JdbcTemplate;

import utilities.Timer;

public interface DBModelInterface {
    /**
     * Takes the connection name together with the GraphProcessor and declares no checked
     * exception, so any setup failure must be handled or wrapped inside the implementation.
     */
    public void initialize(String connectName, GraphProcessor gp);

    public void storeTableList();

    public DataSource getDataSource();

    public String getDatabaseProduct();

    public String getDatabaseName();

    public String getSchemaName();

    /**
     * Returns the foreign keys of one schema as TableRelation objects, the same list type that
     * setKnownTables accepts as its first argument.
     */
    public ArrayList<TableRelation> readAllForeignKeys(String schemaName) throws Exception;

    public ArrayList<ExtendedTable> setKnownTables(ArrayList<TableRelation> allForeignKeys, ExtendedTable joinCondition);

    /**
     * The throws clause names SQLException beside Exception; since SQLException is a subtype of
     * Exception, a caller that catches Exception covers both.
     */
    public void createCollectTables() throws SQLException, Exception;

    public JdbcTemplate getQueryRunner();

    public void createIndex(String tableName, ExtendedTable table) throws Exception;

    public void createCollectTable(String fullTempTableName, ExtendedTable table, boolean simple) throws Exception;

    public void createCollectMapTable(String fullTempTableName, String owner) throws Exception;

    public void upgradeArchiveMapTable(String fullTempTableName, String owner) throws Exception;

    public void createArchiveMapTable(String fullTempTableName, String owner) throws Exception;

    public void createCommCellMapTable(String fullTempTableName, String owner) throws Exception;

    public void dropCollectTables(boolean ignoreErr, boolean setInactive) throws Exception;

    public void dropTable(String tableFullName) throws Exception;

    public void dropCollectIndex(String tableName);

    public void dropIndex(String tableFullName, String indexFullName);

    public String computeCreateIndex(Table table, Index index) throws Exception;

    public boolean dataMaskingDropsConstraints() throws Exception;

    /**
     * Returns a list of Integer counts for the named table rather than a single number.
     */
    public ArrayList<Integer> getCollectRowCounts(String tableName);

    public int runDriverQuery(ExtendedTable table, String chunkWhereClause) throws Exception;

    /**
     * Declares no checked exception, unlike runDriverQuery just above, so a caller of
     * executeStatement only ever sees unchecked failures.
     */
    public int executeStatement(String executeStatement, int dataCount);

    public boolean exists(String name);

    /**
     * The only lookup that takes a Connection from the caller, who therefore owns it;
     * getConnection below is one source of such a connection.
     */
    public boolean CheckTableExistsInDatabase(Connection con, String schema, String tableName) throws Exception;

    public List<String> getClidxTbl();

    /**
     * The collect map is keyed by ExtendedTable, so lookups depend on how ExtendedTable defines
     * equality and hashing; setCollectMap accepts a whole map of the same type.
     */
    public Map<ExtendedTable, String> getCollectMap();

    public Map<String, Boolean> gettempCollectMap();

    public void setCollectMap(Map<ExtendedTable, String> collectMapTmp);

    public String getPusherParentToChild(TableRelation tr) throws Exception;

    public String getPusherChildToParent(TableRelation tr) throws Exception;

    public String getArchivePusher(TableRelation tr) throws Exception;

    public int archiveDriver(ExtendedTable table) throws Exception;

    /**
     * Returns an int and takes the same ArchivedThroughCallback type as archiveRows, so one
     * callback object can be passed to both.
     */
    public int deleteRows(String jobName, ExtendedTable table, int i, long maxId, ArchivedThroughCallback archivedThroughCallback) throws Exception;

    /**
     * Returns a long where most row methods return int, and takes a second model as srcDbmi plus a
     * StringBuffer, a mutable argument that the implementation can append to for the caller.
     */
    public long archiveRows(String chunkWhereClause, ArchiveNameManagerBase baseName, DBModelInterface srcDbmi, StringBuffer tableRowCount, ArchivedThroughCallback archivedThroughCallback) throws Exception;

    /**
     * createSavePoint, rollBack and commit declare no checked exceptions, so a caller cannot learn
     * from the signature whether a transaction step failed.
     */
    public void createSavePoint(String jobName);

    public void rollBack();

    public String getCollectTable(ExtendedTable table2);

    public void commit();

    public void dropViews();

    public void createView(String viewName, String viewDef);

    public void dropView(String viewName);

    public void createDestView(String viewName, String table, String column, List<ArchiveMapRow> sourceTables) throws Exception;

    public void createSourceView(String tableName, String seqName, String seqOwner) throws Exception;

    public void setTimer(Timer archiveTimer);

    public int pushInitialRows(String jobName, ExtendedTable table, int defaultRowsPerChunk);

    public int truncateTable(String tempTableFullName);

    public void dropDatabaseLink(String dbLinkName);

    /**
     * Host, port, database, user and password all arrive as plain String parameters;
     * createDestinationDatabaseLink takes the same seven-argument shape.
     */
    public void createDatabaseLink(String archiveDriverName, String sourceHost, String sourcePort, String sourceDatabase, String src_dba_user, String src_dba_password, String asqlschema);

    public void storeDBLinks();

    public boolean linkEstablished(String name);

    public int getDataCount(String tempTableFullName);

    public void setDataSource(WrappedDataSource ds);

    public void setDatabase(String database);

    public String getDatabase();

    public void createDestinationDatabaseLink(String archiveDriverName, String destHost, String destPort, String destDatabase, String dest_dba_user, String dest_dba_password, String schema);

    /**
     * Returns a String built from a name, a table, a second model, a maximum id and a
     * rows-per-chunk count.
     */
    public String getArchiveSelectStatement(String name, ExtendedTable table, ArchiveNameManagerBase baseName, DBModelInterface source, long maxIdBeforeCleanup, int rowsPerChunk) throws Exception;

    public ExtendedTable mapCollectToSourceTable(String fullName);

    /**
     * The only method whose throws clause is limited to SQLException.
     */
    public Connection getConnection() throws SQLException;

    public double getAverageRowSize(String schemaName, String tableName) throws Exception;

    public String getCollectTableNameFor(String fullName) throws Exception;

    public String insertCollectMapRow(String prefix, String table) throws Exception;

    /**
     * The two overloads differ only by the added long job id; cleanupArchiveMapRows below follows
     * the same pattern.
     */
    public void deleteCollectTableFromMap(String collectTable) throws Exception;

    public void deleteCollectTableFromMap(String collecttable, long jobid) throws Exception;

    /**
     * Takes eight arguments, five of them Strings in a row, so argument order must be matched
     * carefully at each call site.
     */
    public void insertArchiveMapRow(String prefix, String table, int rows, String table2, long maxIdBeforeArchive, String destTable, String succedded, String string) throws Exception;

    public void cleanupArchiveMapRows(String prefix) throws Exception;

    public void cleanupArchiveMapRows(String prefix, long jobId) throws Exception;

    public List<ArchiveMapRow> lookupArchiveMapRows(String string, String table, long minPrimaryKey, int rows) throws Exception;

    public List<ArchiveMapRow> lookupArchiveMapRowsByTime(String string, long currentTimeMillis) throws Exception;

    public List<ArchiveMapRow> lookupArchiveMapRowsByStatus(String string, String string2) throws Exception;

    public int lookupCurrentSchemaVersion() throws Exception;

    /**
     * Returns a long of the type that insertCommCellId and setCommCellId accept; getCommCellId
     * declares Exception while setCommCellId declares none.
     */
    public long lookupCommCellId(String shortSourceHost, String database, String guidString) throws Exception;

    public String lookupCommCellGuid(String shortSourceHost, String database, int commCellId) throws Exception;

    public void insertCommCellId(String shortSourceHost, String database, long commCellId) throws Exception;

    public void setCommCellId(long commCellId);

    public long getCommCellId() throws Exception;

    public void readCollectMapForArchiveJob(long currentJobId,boolean archiveAll) throws Exception;

    public List<CollectMapRow> readCollectInfoForCurrentJob(String queryCollectInfoForCurrentJob) throws Exception;

    public List<CollectMapRow> readCollectInfoForCurrentSubclient(String queryCollectInfoForCurrentSubclient) throws Exception;

    public int modifyCollectRow(String updateCollectRowStatus, CollectMapRow collectMapRow) throws Exception;

    public int modifyArchiveRow(String updateArchiveRowStatus, ArchiveMapRow archiveMapRow) throws Exception;

    public String getTempTableOwner(String schema, String fullName);

    public String getTempTableFullName(String collectTable);

    public void shrinkTable(String fullTempTableName);

    public void preArchive() throws Exception;

    public void cleanupArchive(long minPrimaryKey) throws Exception;

    public void mergeIntoSingleDestTable(String archiveTable, String tableName, String columnNames) throws Exception;

    public void cleanupDestination() throws Exception;

    /**
     * The second overload adds a count of leading numeric primary keys.
     */
    public String commaSeparatedPrimaryKeys(String fullName) throws Exception;

    public String commaSeparatedPrimaryKeys(String fullName, int countLeadingNumericPrimaryKeys) throws Exception;

    public String seqColName();

    public String andSeparatedPrimaryKeys(String fullName, String fetchAlias, String outerColName) throws Exception;

    public void setColumns(ArrayList<ExtendedTable> list) throws Exception;

    public ArrayList<Column> replacePrimaryKeys(ExtendedTable table) throws Exception;

    public void upgradeCollectTablesIfNeeded() throws Exception;

    /**
     * Takes two further models plus a GraphProcessor and an ArchiveNameManagerBase; dropColumns is
     * its only flag.
     */
    public void postArchive(GraphProcessor tempGp, DBModelInterface destinationDbmi, DBModelInterface dbi, ArchiveNameManagerBase baseName, boolean dropColumns) throws Exception;

    public List<String> getSystemSchemasToExclude() throws Exception;

    public void setIntegratedSecurity(boolean b);

    public void postPruning() throws Exception;

    public String transformName(String tableName);

    public long computeMaxID(String collectTable);

    public void alterFKConstraint(TableRelation edge, boolean enabled) throws Exception;

    /**
     * alterPKConstraint, dropPKConstraint, dropFKConstraint and addPrimaryKey return a String,
     * whereas alterFKConstraint returns void.
     */
    public String alterPKConstraint(String schemaName, String tableFullName, boolean enabled) throws Exception;

    public String dropPKConstraint(Table table, String fullName) throws Exception;

    public String dropFKConstraint(TableRelation tr) throws Exception;

    public String addPrimaryKey(Table table) throws Exception;

    /**
     * The flag here is named disabled, while alterFKConstraint and alterPKConstraint name theirs
     * enabled, so true carries the opposite sense in the names.
     */
    public void alterAllTriggers(String destSchema, boolean disabled) throws Exception;
}
