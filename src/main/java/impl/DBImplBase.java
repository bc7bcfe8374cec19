package impl;

import archive.ArchiveMapRow;
import archive.ArchiveNameManagerBase;
import archive.CollectMapRow;
import archive.Config;
import archive.Controller;
import archive.WrappedDataSource;

import dao.DBModelInterface;

import databasemodel.Column;
import databasemodel.DatabaseLink;

import graphtraversal.CollectSequence;
import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;

import utilities.CaseInsensitiveList;
import utilities.GraphConstants;
import utilities.StringUtils;
import utilities.SystemOut;
import utilities.Timer;

/**
 * This is a base class to hold common code for database implementations.
 */
public abstract class DBImplBase implements DBModelInterface
{
    protected Timer timer;
    
    public DBImplBase(Controller controller)
    {
        this.controller = controller;
        this.config = controller.getConfig();        
    }
        
    protected static final Logger LOGGER = Logger.getLogger(OracleDBImpl.class.getName());
    /** A JDBC data source */
    protected WrappedDataSource dataSource;
    /** A JDBC query runner */
    protected JdbcTemplate queryRunner;
    /** A savepoint */
    protected Savepoint savepoint;

    /** Obtain the query runner */
    @Override
    public JdbcTemplate getQueryRunner() 
    { 
        return queryRunner; 
    }
                    
    protected Connection sessionCon = null;
    protected CaseInsensitiveList tableList = new CaseInsensitiveList();
    protected CaseInsensitiveList dblinks = new CaseInsensitiveList();
    protected List<String> allStmts = new ArrayList<String>(10);
    //List of collect table indexes
    protected List<String> clidxTbl = new ArrayList<String>();
    protected Map<ExtendedTable,String> collectMap = new HashMap<ExtendedTable,String>();    
    protected Map<String,Boolean> tempcollectMap = new HashMap<String,Boolean>();    
    protected String databaseName;
    protected String schemaName;
    protected String databaseProductName;
    protected Map<String, DatabaseLink> databaseLinks = new HashMap<String, DatabaseLink>();
    protected Map<String, Connection> dbUnwrappedConnection = new HashMap<String, Connection>();
    protected GraphProcessor graphOper;
    protected Config config;
    protected Controller controller;  
    
    @Override
    public String getDatabaseProduct() 
    {
        return databaseProductName;
    }
    
	@Override
	public String getDatabaseName() 
	{
	    return databaseName;
	}
	
	@Override
	public String getSchemaName() 
	{
	    return schemaName;
	}
	
	@Override
	public List<String> getClidxTbl()
	{
	    return clidxTbl;
	}
	
	@Override
	public Map<ExtendedTable,String> getCollectMap() 
	{
	     return collectMap;
	}
	
	@Override
	public Map<String,Boolean> gettempCollectMap()
	{
	     return tempcollectMap;
	}
	
	@Override
	public DataSource getDataSource() 
	{
	    return dataSource;
	}
	
	@Override
	public void setDataSource(WrappedDataSource ds)
	{
	    dataSource = ds;
	}
	
	/** The database we've switched to.  Only used for switching databases.*/
	protected String dbName = null;
	/** A common prefix for all collect table index names. */
	public static final String INDEX_PREFIX = "idx_";

	/** Set the default database to use, switching the data source to it if it differs
	 *  from the current one.
	 *
	 * @param dbName the name of the database to use by default
	 */
	@Override
	public void setDatabase(String dbName)
	{
		if (dbName == null)
		{
			return;
		}
		if ((this.dbName != null) && (this.dbName.equals(dbName)))
		{
			return;
		}
		// The name is recorded before the switch. A null name is ignored, and a repeat of the
		// current name does not switch the data source again.
		this.dbName = dbName;
		SystemOut.println("Switching to DB: " + dbName);
		dataSource.setDatabase(dbName);
	}
	
	@Override
	public String getDatabase()
	{
		return dbName;
	}
	
    /** Compare a collect table name with a list of top level collect tables to see whether we have
     * a match.
     * @param collectTableName the collect table name to match
     * @return true if collectTableName is in the list
     */
    @Override
	public boolean exists(String collectTableName)
    {
        if (tableList.contains(collectTableName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /*
     * These methods return the corresponding flag from the configuration.
     */
    protected boolean isWithNolock()
    {
        return config.isWithNolock();
    }
    protected boolean isCheckForUpdateBeforePruning()
    {
        return config.isCheckForUpdateBeforePruning();
    }
    protected boolean isNoPostArchive()
    {
    	return config.isNoPostArchive();    	
    }
    protected boolean isBulkcopy()
    {
    	return config.isBulkcopy();
    }

    /*
     * Replace the schema part of a "schema.table" name with the temporary table owner.
     * If the owner is empty, only the table name is returned.
     */
    @Override
    public String getTempTableFullName(String fullName)
    {
        // The name must have the form "schema.table". Without a dot, names[1] throws
        // ArrayIndexOutOfBoundsException, and any third part is ignored. For example, "APP.MAP"
        // gives "APP.MAP" with owner "APP", and "MAP" when the owner is empty.
        String[] names = fullName.split("\\.");
        String actualSchema = getTempTableOwner(names[0],names[1]);
        if (actualSchema.isEmpty())
            return names[1];
        return actualSchema + "." + names[1];
    }
    
    // Get the collect table name for a source table
    @Override
    public String getCollectTable(ExtendedTable table)
    {
          return collectMap.get(table); 
    }
	
    @Override
    public void setTimer(Timer timer)
    {
        this.timer = timer;
    }
    @Override
    public void setCollectMap(Map<ExtendedTable,String> cMap) 
    {
        collectMap.putAll(cMap);
        // Every collect table in the merged map is reset to false, including those that were
        // present before this call.
        for (Map.Entry<ExtendedTable,String> entry : collectMap.entrySet()) {            
            tempcollectMap.put(entry.getValue(), false);
        }        
    }
    
    static public String getMessage(Exception ex)
    {
        // The cause's text is preferred because a wrapped exception usually carries the underlying
        // database message.
        Throwable cause = ex.getCause();
        if (cause == null)
        {
            return ex.toString();
        }
        else
        {
            return cause.toString();
        }
    }
    
    @Override
    public void dropCollectIndex(String collect)
    {
    	dropIndex(INDEX_PREFIX+collect, collect);
    }
     
    /**
     * Drop all temporary collect tables.
     *
     * @param deleteFromMap if true, delete the collect table from the collect table mapping
     * @param cleanupTempTablesOnly if true, skip tables whose names start with the regular collect table prefix
     * @throws Exception if database connection is broken
     */
    @Override
    public void dropCollectTables(boolean deleteFromMap, boolean cleanupTempTablesOnly) throws Exception
    {
        for (Map.Entry<ExtendedTable,String> entry : collectMap.entrySet())
        {
            try
            {
                String collectTblName = entry.getValue();
                // With cleanupTempTablesOnly set, names starting with the regular collect prefix
                // are kept.
                if (cleanupTempTablesOnly && collectTblName.startsWith(GraphConstants.COLLECTTBL))
                {
                 // Only temporary tables are cleaned up here,
                 // so skip over regular collect tables
                    continue;
                }
                SystemOut.println("Dropping " + collectTblName);
                try
                {
                    // A dropTable failure is only logged. The map row is still deleted and the
                    // loop moves on to the next table.
                    dropTable(collectTblName);
                }
                catch (Exception ex2)
                {
                    // A table that is already missing is not an error here
                    SystemOut.println("Ignoring dropTable exception: " + getMessage(ex2));
                }
                if (deleteFromMap)
                {
                    try
                    {
                        deleteCollectTableFromMap(collectTblName);
                    }
                    catch(Exception ex2)
                    {
                        SystemOut.println("Ignoring deleteCollectTableFromMap exception: " + getMessage(ex2));
                    }
                }
            }
            catch (Exception ex)
            {
            	SystemOut.printStackTrace(ex, false);
            }
        }
        
        // External driving table, drop it too unless there are multiple driving tables.
        if (!controller.isMultipleDrivingTables())
        {
            String collectTblName = config.getArchiveDriver();
            // The driving table is dropped only when there is a single driving table and it is
            // listed in tableList.
            if (exists(collectTblName))
            {
                try
                {
                    SystemOut.println("Dropping " + collectTblName);
                    // The index is dropped before its table and only if clidxTbl records it. Its
                    // name is INDEX_PREFIX plus the table name, for example "idx_" + "DRV".
                    if (clidxTbl.contains(INDEX_PREFIX+collectTblName))
                    {
                        SystemOut.println("Dropping index");
                        dropCollectIndex(collectTblName);
                    }
                    dropTable(collectTblName);
                }
                catch (Exception ex)
                {
                	SystemOut.printStackTrace(ex, false);
                }
            }    
        }
    }
    
    /**
     * Compute the CREATE INDEX statement for the specified index.
     * Not implemented in the base class.
     *
     * @param ddlUtilsTable table being modified at the DDL level
     * @param ddlutilsIndex index being modified at the DDL level
     * @throws Exception always in the base class
     */
    @Override
    public String computeCreateIndex(Table ddlUtilsTable, Index ddlutilsIndex) throws Exception
    {
    		throw new Exception("Not implemented");
    }

    @Override
    public void createCollectTables() throws SQLException, Exception
    {
            // Now create these tables!
            for (Map.Entry<ExtendedTable,String> entry : collectMap.entrySet())
            {
                    String collectTblName = entry.getValue();
                    
                    String actualSchema = getTempTableOwner(config.getUserName(),collectTblName);
                    // An existing collect table is dropped first, so createCollectTable starts
                    // from a fresh table.
                    if (CheckTableExistsInDatabase(getConnection(), actualSchema, collectTblName))
                    	dropTable(collectTblName);
                    createCollectTable(collectTblName, entry.getKey(), controller.isCreateIndexImmediately());
            }    
            // Now create the external driving table when there is a single driving table.
            if (!controller.isMultipleDrivingTables())
            {
            	String actualSchema = getTempTableOwner(config.getUserName(),config.getArchiveDriver());
            	if (CheckTableExistsInDatabase(getConnection(), actualSchema, config.getArchiveDriver()))
                	dropTable(config.getArchiveDriver());
                // The driving table is created with immediate indexing off and is indexed by the
                // next call instead.
                createCollectTable(config.getArchiveDriver(), controller.getDrivingTableInGraph(), false);
                createIndex(config.getArchiveDriver(),controller.getDrivingTableInGraph());
            }
    }
            
    /**
     * Function to push all initial rows to collect tables.
     *
     * @param queryString the SQL statement used to do the query
     * @param tbl the table being queried
     * @param seqNo the sequence number to use for rows inserted in the collect table
     */
    @Override
    public int pushInitialRows(String queryString, ExtendedTable tbl, int seqNo)
    {
        // Strip out any "NOT EXISTS" clause
        String query = queryString.replaceAll("(NOT EXISTS.*?)\\) AND ", "");
        // "?" is replaced only for the log line. The statement itself is run with seqNo bound to
        // its single placeholder.
        SystemOut.println("pushInitialRows: " + query.replaceAll("\\?", Integer.toString(seqNo)));
        return executeStatement(query,seqNo);               
    }    
    public String getSQLStatementInd(int index) 
    {
        // index must lie within allStmts, otherwise get throws IndexOutOfBoundsException.
        return allStmts.get(index); 
    }
    
    /** 
     * Get the key for a particular value, doing a simple search through the map 
     * as needed.
     * 
     * @param map the map to search
     * @param value the value to search for
     * @return the key associated with the first instance of value in the map, or null if value is not found
     */
    static public <T,E> T getKeyByValue(Map<T, E> map, E value) 
    {
      for (Map.Entry<T, E> entry : map.entrySet()) 
      {
        // value must not be null. The scan is linear, and when several keys share a value the one
        // returned depends on map iteration order.
        if (value.equals(entry.getValue())) 
          return entry.getKey();        
      }
      return null;
    }
       
    /** Do a commit to db */
    @Override
    public void commit()
    {
    	try
        {
            if (sessionCon != null && !sessionCon.isClosed()) 
                sessionCon.commit();
        }
        catch(SQLException e)
        {
        	SystemOut.printStackTrace(e, true);
        }
        finally
        {
            // The session connection is closed even when the commit fails, and errors are printed,
            // not thrown. The next getConnection opens a new connection.
            if(null != sessionCon)
            {
                try
                {
                    sessionCon.close();
                }
                catch (SQLException e)
                {
                	SystemOut.printStackTrace(e, true);
                }
            }
        }
    }

    /** This method retrieves and sets column information (and data types) for
     * the given tables.  
     *  
     * @param tabList an ArrayList of all tables being archived
     */
    @Override
	public void setColumns(ArrayList<ExtendedTable> tabList)
    {
        ColumnSetter colSetter = new ColumnSetter(tabList);
        try
		{
			// Metadata errors are printed and not thrown, so tables can be left without column
			// information.
			JdbcUtils.extractDatabaseMetaData(dataSource, colSetter);
		}
        catch (MetaDataAccessException e)
		{
        	SystemOut.printStackTrace(e, true);
		}                  
              
    }
    
    @Override
    public boolean linkEstablished(String linkName)
    {
        // A link counts as present under either its bare name or the suffixed form.
        if(!dblinks.contains(linkName) && !dblinks.contains(linkName+".VENDOR.EXAMPLE"))
            return false;
        return true;
    }
    
    /**
	 * 
	 * @param sql
	 *            : the SQL statement. It may contain only one place holder for
	 *            seq number.
	 * @param seqNo the sequence number to bind
	 * @return the number of rows affected by this execution
	 */
    @Override
    public int executeStatement(String sql, int seqNo)
    {            
        // Only one place holder exists for execution sequence number
        return queryRunner.update(sql, seqNo);              
    }
        
    /** Map a collect table name back to its source table
    * 
    * @param collectTable the collect table name to map
    * @return the source table corresponding to this collect table, or null if not found
    */
    @Override
    public ExtendedTable mapCollectToSourceTable(String collectTable)
    {    	
        // This is a linear search of collectMap and returns null for an unknown collect table.
        return getKeyByValue(collectMap, collectTable);
    }
    
    @Override
	public Connection getConnection()  throws SQLException  
    {
        // A single session connection is reused until it is closed, and a new one is taken from
        // the data source after that.
        if (sessionCon == null || sessionCon.isClosed())
        {
            sessionCon = getDataSource().getConnection();
        }        
        return sessionCon;
    }
        
    /**
     * Compute the where clause that selects rows from the parent row
     * into the child row.  This convenience routine matches the parent and
     * child tables with aliases F and T.
     *
     * @param fromToWhereClause buffer to put WHERE clause stuff in.
     * @param fk the foreign key being used to match the parent and child tables
     * @param config configuration object to indicate how to translate SQL.
     */
    public static void computeWhereClauseParentToChild(StringBuffer fromToWhereClause, TableRelation fk, Config config)
    {
    	computeWhereClauseParentToChild(fromToWhereClause, fk, config, "F", "T");
    }
    

    /** 	 
     * Compute the where clause that selects rows from the parent row
     * into the child row.
     * 
     * @param fromToWhereClause buffer to put WHERE clause stuff in.
     * @param fk the foreign key being used to match the parent and child tables
     * @param config configuration object to indicate how to translate SQL.
     * @param parentAlias the alias in the from clause to use for the parent table
     * @param childAlias the alias in the from clause to use for the child table
     */
    public static void computeWhereClauseParentToChild(StringBuffer fromToWhereClause, TableRelation fk, Config config, String parentAlias, String childAlias)
    {
    	// A null config is allowed and produces the unbracketed form.
    	boolean isMSSQL = ((config != null) && (config.isMSSQL()));
    	fromToWhereClause.append("(");
        for(int i=0; i<fk.getRefList().size(); i++) 
        {
			Map.Entry<String, String> kd = fk.getRefList().get(i);
            // Each entry reads (child column, parent column), so the parent alias goes with the
            // value. For example, the entry (DEPT_ID, ID) with aliases F and T gives "(F.ID =
            // T.DEPT_ID)", or "(F.[ID] = T.[DEPT_ID])" on SQL Server.
            if (isMSSQL)
            	fromToWhereClause.append(parentAlias + ".[").append(kd.getValue()).append("] = ").append(childAlias + ".[").append(kd.getKey()).append("]");  // square brackets for SQL Server
            else
            	fromToWhereClause.append(parentAlias + ".").append(kd.getValue()).append(" = ").append(childAlias + ".").append(kd.getKey());
            // Multi-column keys are joined with AND. An empty ref list yields "()".
            if (i != (fk.getRefList().size()-1))
                fromToWhereClause.append(" AND ");
        }
        fromToWhereClause.append(")");
    }
    
	/**
	 * Compute the where clause that selects rows from the child row
	 * into the parent row
	 * 
	 * @param fromToWhereClause
	 *            buffer to put WHERE clause stuff in.
	 * @param fk
	 *            the foreign key being used to match the parent and child tables
	 * @param config
	 *            configuration object to indicate how to translate SQL.
	 */
    public static void computeWhereClauseChildToParent(StringBuffer fromToWhereClause, TableRelation fk, Config config)
    {
    	// The alias arguments are (child, parent), so in the default form F is the child and T is
    	// the parent. The entry (DEPT_ID, ID) gives "(T.ID = F.DEPT_ID)".
    	computeWhereClauseChildToParent(fromToWhereClause, fk, config, "F","T");
    }
    
    /**
     * Compute the where clause that selects rows from the child row
     * into the parent row
     * 
     * @param fromToWhereClause buffer to put WHERE clause stuff in.
     * @param fk the foreign key being used to match the parent and child tables
     * @param config configuration object to indicate how to translate SQL.
     * @param childAlias the alias in the from clause to use for the child table
     * @param parentAlias the alias in the from clause to use for the parent table
     */
    public static void computeWhereClauseChildToParent(StringBuffer fromToWhereClause, TableRelation fk, Config config, String childAlias, String parentAlias)
    {
    	boolean isMSSQL = ((config != null) && (config.isMSSQL()));
    	fromToWhereClause.append("(");
        for(int i=0; i<fk.getRefList().size(); i++) 
        {
			Map.Entry<String, String> kd = fk.getRefList().get(i);
            if (isMSSQL)
            	fromToWhereClause.append(parentAlias+".["+kd.getValue()).append("] = ").append(childAlias + ".[").append(kd.getKey()).append("]");  // square brackets for SQL Server
            else
            	fromToWhereClause.append(parentAlias+"."+kd.getValue()).append(" = ").append(childAlias + ".").append(kd.getKey());
            if (i != (fk.getRefList().size()-1))
                fromToWhereClause.append(" AND ");
        }
        fromToWhereClause.append(")");
    }
	
    /**
     * Create a database link to the target database, dropping any existing link of the same name first.
     */
    @Override
    public void createDestinationDatabaseLink(String archiveDestination, String destUsername, String destPassword, String destHostname, String destPort, String destDatabaseName, String destSchemaName)
    {
    	storeDBLinks();
        // An existing link of this name is dropped before the new link is created.
        if(linkEstablished(archiveDestination))
        	dropDatabaseLink(archiveDestination);
        createDatabaseLink(archiveDestination, destUsername, destPassword, destHostname, 
        		destPort, destDatabaseName, destSchemaName);
    }

    /**
     * Check whether an archive table already exists in the destination database.
     *
     * @param archiveTableShortName unqualified name of the archive table to check
     * @return true if the archive table already exists, false otherwise
     */
    public boolean archiveTableExists(String archiveTableShortName) throws SQLException, Exception
    {
        // The destination user is used as the schema, checked over this object's connection.
        return CheckTableExistsInDatabase(getConnection(), config.getDestUser(), archiveTableShortName);
    }
    
    
    /**
     * Check whether a table exists in the database.  Only the schema name and the short table name
     * are checked.
     *
     * @param con connection to check in
     * @param tableOwner the schema of the table to check
     * @param tableName the short name of the table to check
     * @return true if the table exists, false otherwise
     * @throws Exception if there are problems on accessing the database
     */
    @Override
    public boolean CheckTableExistsInDatabase(Connection con, String tableOwner, String tableName) throws Exception
    {
        DatabaseMetaData meta = con.getMetaData();

        // tableOwner must not be null. An empty owner becomes null, which makes getTables search
        // every schema.
        String schema = tableOwner.toUpperCase();
        String shortName = tableName.toUpperCase();
        
        String schemaToUse = ((schema == null || schema.isEmpty())?null:schema); // null when no schema is given

        // Schema and table are LIKE-style patterns for getTables. Both are upper-cased, so only
        // names stored in upper case in the catalog are matched.
        ResultSet res = meta.getTables(null, schemaToUse, shortName, null);

        boolean b = res.next();
	    // Only the existence of a first row matters. The result set is closed before returning.
	    res.close();
        
        return b;
   }
    
	/*  
	 * This method deletes collect table names from the collect table mapping table
	 * for the current job.
	 */
    @Override
	public void deleteCollectTableFromMap(String collectTblName) throws Exception
    {
        long currentJobId = config.getCurrentJobId();
        deleteCollectTableFromMap(collectTblName,currentJobId);    	
    }
    
    /*  
     * This method deletes collect table names from the collect map table
     * 
     */
    @Override
    public void deleteCollectTableFromMap(String collectTblName, long jobId) throws Exception
    {
        String collectMapTableName = config.getCollectTableMapName();
        long commcellId = getCommCellId();
        int subClientId = config.getSubClientId(); 

        String delSql = "DELETE " + collectMapTableName +
               " WHERE CvJobId=? AND CvCommcellId=? AND subclientId=? AND CollectTableName=? ";
        
        int rows = queryRunner.update(delSql, jobId, commcellId, subClientId, collectTblName);
        
        SystemOut.println("Rows=" + rows + ";Delete collect table mapping SQL for:" + collectTblName + ":" + delSql);               
        SystemOut.println("JobID:CSId:scId:collTName" + jobId + ":" + commcellId + ":" + subClientId + ":" + collectTblName);
    }
    
    /* 
     * This method gets the collect table name from collect table map table
     * 
     */
    @Override
    public String getCollectTableNameFor (String sourceTableName) throws Exception
    {
    	String collectMapTableName = (config.getUserName() + "." + config.getCollectTableMapName());
    	String actualName = getTempTableFullName(collectMapTableName);
    	long currentJobId = config.getCurrentJobId();
    	long commcellId = getCommCellId();
    	int subClientId = config.getSubClientId();
    	
    	String collectTableName = null;
    	
    	String sql = "SELECT CollectTableName FROM " + actualName +
    			" WHERE CvJobId=? AND CvCommcellId=? AND subclientId=? AND SourceTableFullName=? ";
    	
    	try
    	{
    		// Exactly one mapping row is expected. No row triggers the insert below, and more than
    		// one row makes queryForObject throw.
    		collectTableName = queryRunner.queryForObject(sql, 
                    new Object[] { currentJobId, commcellId, subClientId, sourceTableName },
                    new RowMapper<String>()
            		    {  
                            @Override
                            public String mapRow(ResultSet rs, int rowNum) throws SQLException 
                            {
                                return rs.getString(1);
                            }
                     });
    	}
    	catch(EmptyResultDataAccessException x)
    	{
    		// No mapping exists yet, so create one
    		collectTableName = insertCollectMapRow(collectMapTableName, sourceTableName);
    	}
    	return collectTableName;
    }
    
    /*
     * Make lookups to the table map to see
     * if you need to delete rows or not.
     */
    protected boolean isDeleteRows(String childTableSchema, String childTableName) throws Exception
    {
        String fullName = childTableSchema + "." + childTableName;
        
        Map<String,ExtendedTable> tablesMap = controller.getTablesMap();
        
        // Both a missing tables map and a missing "schema.table" entry raise an exception instead
        // of defaulting to false.
        if(tablesMap == null)
        {
            throw new Exception("No map to check deleteRows for " + fullName);
        }

        ExtendedTable tbl = tablesMap.get(fullName);
        if(tbl == null)
        {
            throw new Exception("Child table " + fullName + " not found in tables map");
        }
        
        return tbl.isDeleteRows();
    }
    
    /**
     * Add a new record to the restart map, based on a collect table
     * name that has been found.  The record must not already exist in
     * the restart map.
     *
     * @param collectId the collect id to use
     * @param collectName the collect table name
     * @param sourceTableFullName the full name of the source table
     */
    protected void addToRestartMap(long collectId, String collectName, String sourceTableFullName) throws Exception
    {
        Map<String,CollectMapRow> restartMap = controller.getRestartMap();        
        // With no restart map, nothing is recorded. A collect name already present raises an
        // exception instead of overwriting its row.
        if(restartMap == null)
        {
            return;
        }
        CollectMapRow row = restartMap.get(collectName);
        if (row == null)
        {
            row = new CollectMapRow();
            row.setCollectTableId(collectId);
            row.setCollectTableName(collectName);
            row.setCommcellId(getCommCellId());
            row.setJobId(config.getCurrentJobId());
            row.setSourceTableFullName(sourceTableFullName);
            row.setStatus("CREATED");
            row.setSubclientId(config.getSubClientId());
            restartMap.put(collectName, row);
        }
        else
        {
            throw new Exception("Collect " + collectName + " is already in the restart map");
        }
    }
    
    protected String executionSeqNum()
    {
    	// Name of the execution sequence column read from collect tables
    	return "EXECUTIONSEQNUM";
    }
    
    // This method reads from collect map and populates collect sequence information
    @Override
    public void readCollectMapForArchiveJob(long jobId, boolean retrieveAll) throws Exception
    {	
	    String collectMapTableName = config.getCollectTableMapName();
	    long commcellId = getCommCellId();
	    int subClientId = config.getSubClientId();
	    
	    // Read collect map to generate sequence
	    String sql_map = "SELECT SourceTableFullName,CollectTableName FROM " + collectMapTableName + " WHERE CvJobId=" + jobId + " AND CvCommcellId= " + commcellId + " AND subclientId= " + subClientId;
	    List<Map<String,Object>> rows = queryRunner.queryForList(sql_map);
	    
	    SystemOut.println("Running " + sql_map);
	    for (Map<String,Object> row : rows) 
	    {	    		
	    	// Spring's queryForList rows are case-insensitive maps, so these keys match whatever
	    	// column case the database returns.
	    	String srcTableFullName = (String)row.get("SourceTableFullName");
	    	// The full name must contain a dot and is split at the first one. For example,
	    	// "HR.EMP.X" gives owner "HR" and table "EMP.X". A name without a dot makes substring
	    	// throw StringIndexOutOfBoundsException.
	    	String srcTableOwner = srcTableFullName.substring(0, srcTableFullName.indexOf("."));
			String srcTableName = srcTableFullName.substring(srcTableFullName.indexOf(".")+1);
			
			ExtendedTable t = new ExtendedTable(srcTableOwner, srcTableName);
	    	String collTable = (String) row.get("CollectTableName");
	    	
            SystemOut.println("Collect map: table " + srcTableFullName + ", collect " + collTable);
	    	// Rows are merged into the existing collectMap and nothing is cleared first. The
	    	// sequence pass below also covers entries that were there before this call.
	    	collectMap.put(t,collTable); 	    	
	    }
	    
        ArrayList<CollectSequence> colSeq = new ArrayList<CollectSequence>();	    	    
        for (Map.Entry<ExtendedTable,String> entry : collectMap.entrySet()) 
        {
           String collTable = entry.getValue();
           ExtendedTable srcTable = entry.getKey();
	      
	       // Now read the collect table to get sequence numbers
	       String sql_collect = "SELECT DISTINCT(" + executionSeqNum() + ") AS SEQNUM FROM " + collTable; 
	       SystemOut.println("For " + srcTable.getFullName() + ": running " + sql_collect);
	       List<Map<String,Object>> rows_collect = queryRunner.queryForList(sql_collect);
        
	       for (Map<String,Object> row_c : rows_collect) 
	       {
	    	   // The value is parsed through toString because the driver may return any numeric
	    	   // type. A NULL sequence value throws NullPointerException here.
	    	   Integer seqNum = Integer.parseInt(row_c.get("SEQNUM").toString());
		        
		       SystemOut.println("seqNum: " + seqNum);
		        
		       // skip badly formed sequence no
		       if ((seqNum<0) && !retrieveAll)
		       {
		          continue;
		       }
		        
		       // Create a new CollectSequence object and add it to the colSeq list
		       colSeq.add(new CollectSequence(srcTable, collTable, seqNum));
	       }
        }

        // The sort is ascending by sequence number. Collections.sort is stable, so equal numbers
        // from different tables keep the collectMap iteration order, which is unspecified for a
        // HashMap.
        Collections.sort(colSeq, new Comparator<CollectSequence>()
        {
            @Override
            public int compare(CollectSequence s1, CollectSequence s2)
            {
                return s1.getSeqNo() - s2.getSeqNo();
            }
        }); 
        SystemOut.println("colSeqList with " + colSeq.size() + " items was retrieved from the DB");
        for (CollectSequence seq : colSeq)
        {
            SystemOut.println("Collect " + seq.getClctTblName() + " seq " + seq.getSeqNo() + " table " + seq.getSrcTable().getFullName());
        }          
        graphOper.setCollectSeq(colSeq);
    }
    
    /** Generate a size string, accurate to the byte, kilobyte, or megabyte level.
     * 
     * @param avgRowSize - average size of a row in bytes
     * @param numRows - total number of rows being reported on
     * @return string like "123 bytes"
     */
    public static String sizeString(double avgRowSize, int numRows)
    {
       // A missing or zero row size is reported as "unknown" only when there are rows. Zero rows
       // always produce "0 bytes".
       if ((avgRowSize <= 0) && (numRows != 0))
       {
          return "unknown";
       }
       double bytes = avgRowSize * numRows;
       
       // Each unit is rounded half up by adding 0.5 and truncating. For example, 100 bytes × 20000
       // rows = 2,000,000 bytes, which is 1.907 MB, giving "2 megabytes". 100 × 15 = 1500 bytes is
       // 1.46 KB, giving "1 kilobytes". 100 × 5 gives "500 bytes".
       if (bytes >= 1048576)
       {
          double mb = bytes / 1024.0 / 1024.0;
          
          long mbRounded = (long) (mb + 0.5);
          return String.format("%d megabytes", mbRounded);
       }  
       else if (bytes >= 1024)
       {
          double kb = bytes / 1024.0;
          long kbRounded = (long) (kb + 0.5);
          return String.format("%d kilobytes", kbRounded);
       }
       else
       {
          long bRounded = (long) (bytes + 0.5);
          return String.format("%d bytes", bRounded);
       }
    }

    /** Get the average row size for a source table or view.
     * @param schema source schema
     * @param tableName source table
     * @return the average row size in bytes
     */
    @Override
    public double getAverageRowSize(String schema, String tableName) throws Exception
    {
        throw new Exception("Average row size not supported");
    }
    
    protected Map<String,ExtendedTable> tablesMap = null;
    
    protected ExtendedTable lookupTable(String fullName) throws Exception
    {
        // The name map is built once from the collect map keys on first use. Tables added to
        // collectMap afterwards are not found here, and a miss is logged and returns null.
        if (tablesMap == null)
        {
            tablesMap = new HashMap<String,ExtendedTable>();
            for (ExtendedTable tbl : collectMap.keySet())
            {
                tablesMap.put(tbl.getFullName(), tbl);
            }
        }
        ExtendedTable tbl = tablesMap.get(fullName);
        if (tbl == null)
        {
            SystemOut.println("Table " + fullName + " not found in collect map");
        }
        return tbl;
    }
       
    /** Upgrade the archive map table to a current schema version.
     *
     * @param archiveMapTblOwner the owner of the archive map table
     * @param archiveMapTblName the unqualified name of the archive map table
     */
    @Override
    public void upgradeArchiveMapTable(String archiveMapTblOwner, String archiveMapTblName)
        throws Exception
    {
        String initialFullName = archiveMapTblOwner + "." + archiveMapTblName;
        String actualMapTableFullName = getTempTableFullName(initialFullName);
        
        // See if the version column is present, using a blank query
        String sql = "SELECT SchemaVersion FROM " + actualMapTableFullName + " WHERE 1=0";
        try
        {
        	queryRunner.execute(sql);
        }
        catch(Exception ex)
        {
        	SystemOut.println("Query " + sql + " failed with " + ex.toString());

        	// The column likely did not exist, so add it
        	String sql2 = "ALTER TABLE " + actualMapTableFullName + " ADD " + "SchemaVersion" + 
        			" " + schemaVersionType();
        	SystemOut.println("Altering table: " + sql2);
        	queryRunner.execute(sql2);	
        	
        	// Existing rows get schema version 1
        	sql2 = "UPDATE " + actualMapTableFullName + " SET " + "SchemaVersion" + " = 1";
        	SystemOut.println("Updating table: " + sql2);
        	queryRunner.execute(sql2);
        }
    }
    
    /** Insert a record about an archive job into the archive map.
     *
     * @param mapTableFullName the full name of the archive map table
     * @param srcTableFullName the full name of the source table involved in the job (the base table in a sub-graph)
     * @param id the archive table ID to use for the job
     * @param archTableName the name of the archive table
     * @param numRowsArchived the number of rows archived in the job
     * @param status the current status of the archive job
     * @param sourceViewName name of the source view (may be null)
     * @param destViewName name of the destination view (may be null)
     */
    @Override
	public void insertArchiveMapRow(String mapTableFullName, String srcTableFullName, int id, String archTableName, 
            long numRowsArchived, String status, String sourceViewName, String destViewName) 
    throws Exception
    {
        String actualMapTableFullName = getTempTableFullName(mapTableFullName);

        long currentJobId = config.getCurrentJobId();

        long commcellId = getCommCellId();

        long completionTime = 0;

        int subClientId = config.getSubClientId();

        int schemaVersion = controller.getSchemaVersion();

        // The existing row is deleted first, so rerunning a job for the same source, id, commcell
        // and job replaces the row instead of adding a second one.
        String delSql = "DELETE FROM " + actualMapTableFullName +   " WHERE SourceTableFullName=? AND ArchiveTableId=" + id +
        " AND CvCommcellId=" + commcellId + " AND CvJobId=" + currentJobId;
        // In SQL Server bulkcopy mode the name goes into an N'...' literal. That statement has no
        // placeholder, so update is called without arguments. Otherwise the name is bound to the
        // single "?".
        boolean quoteForBulkcopy = isMSSQL() && isBulkcopy();
        if (quoteForBulkcopy)
        {
        	// Quote the source table full name SQL Server style in bulkcopy mode
            String srcTableFullNameModified = StringUtils.MSSQLStyleOpenQueryAndCompare(srcTableFullName);
        	
        	delSql = "DELETE FROM " + actualMapTableFullName +   " WHERE SourceTableFullName= N'" + srcTableFullNameModified + "' AND ArchiveTableId=" + id +
        	        " AND CvCommcellId=" + commcellId + " AND CvJobId=" + currentJobId;
        }
        SystemOut.println("Delete query: " + delSql);
        int delRows = (quoteForBulkcopy ? queryRunner.update(delSql) : queryRunner.update(delSql, srcTableFullName));
        SystemOut.println("" + delRows + " rows deleted");
        String insSql = "INSERT INTO " + actualMapTableFullName + " (ArchiveTableId,CvJobId,CvCommcellId,subclientId,numRowsArchived,SourceTableFullName,ArchiveTableName,ArchiveTableStatus,SourceViewName,DestViewName,CompletionTime,SchemaVersion) ";
        insSql = insSql + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
        SystemOut.println(insSql);
        // CompletionTime always starts at 0. The time lookup requires CompletionTime > 0, so the
        // row stays invisible to that lookup until modifyArchiveRow sets a real time.
        int row = queryRunner.update(insSql, id, currentJobId, commcellId, subClientId, numRowsArchived, srcTableFullName, archTableName, status, sourceViewName, destViewName, completionTime, schemaVersion);
        SystemOut.println("insertArchiveMapRow: inserted " + row);

    }
    
    /** Clean up archive map rows for the current job, if needed.
     *
     * @param mapTableFullName the full name of the archive map table
     * @throws Exception if the current CommCell cannot be determined
     */
    @Override
    public void cleanupArchiveMapRows(String mapTableFullName) throws Exception
    {
        long currentJobId = config.getCurrentJobId();
        cleanupArchiveMapRows(mapTableFullName, currentJobId);
    }
    
    /** Clean up archive map rows for the specified job, if needed.
     *
     * @param mapTableFullName the full name of the archive map table
     * @param jobId the job id to clean up (for all subclients under the current commcell)
     * @throws Exception if the current CommCell cannot be determined
     */
    @Override
    public void cleanupArchiveMapRows(String mapTableFullName, long jobId) throws Exception
    {
        long commcellId = getCommCellId();
        String actualMapTableFullName = getTempTableFullName(mapTableFullName);
        String delSql = "DELETE FROM " + actualMapTableFullName + " WHERE CvCommcellId=" + commcellId + " AND CvJobId=" + jobId;
        SystemOut.println("Delete query: " + delSql);
        int delRows = queryRunner.update(delSql);
        SystemOut.println("" + delRows + " rows deleted");
    }
    
    /** A helper routine for collecting archive map rows.
     * @param list the list to add rows to
     * @param query the actual query to run
     * @throws Exception if an error occurs running the database query
     */
    protected void addArchiveMapRowsToList(ArrayList<ArchiveMapRow> list, String query) throws Exception
    {
        // A query without placeholders runs with an empty argument array.
        addArchiveMapRowsToList(list, query, new Object[0]);
    }

    private void addArchiveMapRowsToList(ArrayList<ArchiveMapRow> list, String query, Object[] args) throws Exception
    {
    	// An empty argument array picks the overload without parameters, for queries that have no
    	// placeholders.
    	List<Map<String,Object>> rows = (args.length == 0 ? queryRunner.queryForList(query) : queryRunner.queryForList(query, args));
    	long ccid = getCommCellId();
    	  
    	for (Map<String,Object> row : rows) 
    	{    		
            ArchiveMapRow amr = new ArchiveMapRow();
            String srcTableFullName1 = (String)row.get("SourceTableFullName");
            Object archId = row.get("ArchiveTableId");
            String archTableName = (String)row.get("ArchiveTableName");
            String archTableStatus = (String)row.get("ArchiveTableStatus");
            Object jobIdObj = row.get("CvJobId");
            Object numRowsArchived = row.get("numRowsArchived");
            Object subclientId = row.get("subclientId");
            String sourceView = (String)row.get("SourceViewName");
            String destView = (String)row.get("DestViewName");
            Object completionTime = row.get("CompletionTime");
            Object schemaVersion = row.get("SchemaVersion");
            
            // These columns are parsed through toString because the driver's numeric type varies.
            // A NULL in ArchiveTableId, CvJobId, numRowsArchived, subclientId or SchemaVersion
            // throws NullPointerException. Only CompletionTime may be NULL.
            amr.setArchiveTableId(Long.parseLong(archId.toString()));
            amr.setArchiveTableName(archTableName);
            amr.setArchiveTableStatus(archTableStatus);
            // The commcell id comes from the cache, not from the row. The header query already
            // restricts rows to that id.
            amr.setCommcellId(ccid);
            amr.setDestViewName(destView);
            amr.setJobId(Long.parseLong(jobIdObj.toString()));
            amr.setNumRowsArchived(Long.parseLong(numRowsArchived.toString()));
            amr.setSourceTableFullName(srcTableFullName1);
            amr.setSourceViewName(sourceView);
            amr.setSubclientId(Long.parseLong(subclientId.toString()));
            
            if (completionTime != null)
            {
                amr.setCompletionTime(Long.parseLong(completionTime.toString()));
            }
            
            amr.setSchemaVersion(Integer.parseInt(schemaVersion.toString()));
            
            list.add(amr);
        }       
    }
        
    /** A helper routine that defines the header of an archive map query
     * @param query the StringBuffer to append the header text to
     * @param mapTableFullName the full name of the archive map table
     * @param lookupBySubclient if true, only retrieve rows for the current subclient, otherwise retrieve rows for all subclients
     * @throws Exception if the current CommCell cannot be determined
     */
    protected void archiveMapQueryHeader(StringBuffer query, String mapTableFullName, boolean lookupBySubclient) throws Exception
    {
    	String actualMapTableFullName = getTempTableFullName(mapTableFullName);
    	long ccid = getCommCellId();

        // These column names are the keys addArchiveMapRowsToList reads. The header ends in a
        // where clause, so callers append conditions beginning with " and ".
        query.append("select ");

        query.append("ArchiveTableId");
        query.append(",ArchiveTableName");
        query.append(",ArchiveTableStatus");
        query.append(",SourceTableFullName");
        query.append(",CvJobId");
        query.append(",numRowsArchived");
        query.append(",subclientId");
        query.append(",SourceViewName");
        query.append(",DestViewName");
        query.append(",CompletionTime");
        query.append(",SchemaVersion");

        query.append(" from " + actualMapTableFullName);
        query.append(" where CvCommcellId = " + ccid);
        if (lookupBySubclient)
        {
            query.append(" and subclientId = " + config.getSubClientId());
        }
    }
    
    /** The data type of the schema version column in the archive map table
     *  
     * @return string for data type
     */
    protected String schemaVersionType()
    {
        return "NUMBER";
    }
    
    protected boolean isMSSQL()
    {
        // The database type comparison ignores case, so "mssql" also selects the SQL Server forms.
        return config.getDbType().equalsIgnoreCase("MSSQL");
    }
    
    /**
     * Lookup archive map rows based on the parameters provided.  The following
     * arguments must normally be provided:
     * <br>
     * 
     * mapTableFullName - to determine the name of the map table
     * <br>
     * srcTableFullName non-NULL - if looking up by source
     * <br>
     * jobId > 0 - if looking up by job
     *  
     * @param mapTableFullName the full name of the archive map table
     * @param srcTableFullName the full, qualified name of the source table, if this is a required part of the lookup
     * @param jobId the job id to look up, if required, zero otherwise
     * @param schemaVersion the schema version, if required, zero otherwise
     * @return a list of archive map rows that match the lookup
     * @throws Exception if an error occurs running the database query
     */
    @Override
    public List<ArchiveMapRow> lookupArchiveMapRows(String mapTableFullName, String srcTableFullName, long jobId, int schemaVersion) 
    throws Exception
    {
        ArrayList<ArchiveMapRow> list = new ArrayList<ArchiveMapRow>();
        List<Object> args = new ArrayList<Object>();
                
        StringBuffer query = new StringBuffer();
        
        archiveMapQueryHeader(query, mapTableFullName, true);
        
        // A null source name, jobId <= 0 and schemaVersion <= 0 each drop their filter. With all
        // three absent, every row of the current subclient is returned.
        if (srcTableFullName != null)
        {
        	// In bulkcopy mode the name is inlined as an N'...' literal and args stays empty. The
        	// helper then calls queryForList without arguments.
        	if (isBulkcopy())
        	{
        		query.append(" and SourceTableFullName = N'" + StringUtils.MSSQLStyleOpenQueryAndCompare(srcTableFullName) + "'");
        	}
        	else
        	{
        		query.append(" and SourceTableFullName = ?");
        		args.add(srcTableFullName);
        	}
        }
        
        if (jobId > 0)
        {
            query.append(" and CvJobId = " + jobId);
        }
        
        if (schemaVersion > 0)
        {
            query.append(" and SchemaVersion = " + schemaVersion);
        }
        
        SystemOut.println("Archive map query: " + query.toString());
        addArchiveMapRowsToList(list, query.toString(), args.toArray());
                
        return list;
    }
    
    /** Lookup archive map rows based on maximum completion time.
     *   
     * @param mapTableFullName the full name of the archive map table
     * @param maxTime rows with a completion time less than or equal to this value will be returned
     * @return a list of archive map rows that match the lookup
     * @throws Exception if an error occurs running the database query
     */
    @Override
    public List<ArchiveMapRow> lookupArchiveMapRowsByTime(String mapTableFullName, long maxTime) 
    throws Exception
    {
        ArrayList<ArchiveMapRow> list = new ArrayList<ArchiveMapRow>();

        StringBuffer query = new StringBuffer();
        
        archiveMapQueryHeader(query, mapTableFullName, true);

        // The lower bound leaves out rows still at the initial 0 written by insertArchiveMapRow.
        query.append(" and CompletionTime <= " + maxTime);
        
        query.append(" and CompletionTime > 0");

        SystemOut.println("Archive map query by time: " + query.toString());
        addArchiveMapRowsToList(list, query.toString());
                
        return list;
    }
    
    
    /** Lookup archive map rows by archive table status, for all subclients of the current commcell.
     *   
     * @param mapTableFullName the full name of the archive map table
     * @param status the archive table status to match
     * @return a list of archive map rows that match the lookup
     * @throws Exception if an error occurs running the database query
     */
    @Override
    public List<ArchiveMapRow> lookupArchiveMapRowsByStatus(String mapTableFullName, String status) 
    throws Exception
    {
        ArrayList<ArchiveMapRow> list = new ArrayList<ArchiveMapRow>();

        StringBuffer query = new StringBuffer();
        
        // Passing false here drops the subclient filter, so rows for every subclient of the
        // commcell are returned.
        archiveMapQueryHeader(query, mapTableFullName, false);

        query.append(" and ArchiveTableStatus = ?");
        
        SystemOut.println("Archive map query by status: " + query.toString());
        addArchiveMapRowsToList(list, query.toString(), new Object[] { status });
                
        return list;
    }
    
    /** Lookup the current schema version in the map table.
     *   
     * @return the current schema version, or 1 if there is no schema version
     * @throws Exception if an error occurs running the database query
     */
    @Override
    public int lookupCurrentSchemaVersion() throws Exception
    {
    	String mapTableFullName = config.getArchiveTableMapFullName();
    	long ccid = getCommCellId();
    	String actualMapTableFullName = getTempTableFullName(mapTableFullName);
    	
        StringBuffer query = new StringBuffer();
                
        query.append("select ");

        query.append("max(SchemaVersion)");

        query.append(" from " + actualMapTableFullName);
        query.append(" where CvCommcellId = " + ccid);
        query.append(" and subclientId = " + config.getSubClientId());

    	List<Map<String,Object>> rows = queryRunner.queryForList(query.toString());
  
    	// max() over no matching rows returns a single NULL, which is skipped. The result then
    	// stays 1, the same version upgradeArchiveMapTable assigns to old rows.
    	int returnValue = 1; // default value
    	  
    	for (Map<String,Object> row : rows) 
    	{    	    
    	    for(Map.Entry<String, Object> e: row.entrySet()) 
    	    {                    	            
    	         Object val = e.getValue();
    	         if (val == null)
    	             continue;

    	         returnValue = Integer.parseInt(val.toString());
    	    }     
    	}
    	return returnValue;
    }
    
    protected List<CollectMapRow> readCollectInfoInternal(String query) throws Exception
    {
        SystemOut.println("Collect map query: " + query);
        List<Map<String,Object>> rows = queryRunner.queryForList(query);
        ArrayList<CollectMapRow> list = new ArrayList<CollectMapRow>();
    	  
    	for (Map<String,Object> row : rows) 
    	{
            CollectMapRow cmr = new CollectMapRow();
            Object collectId = row.get("CollectTableID");
            Object jobIdCol = row.get("CvJobId");
            Object commcellId = row.get("CvCommcellId");
            Object subclientId = row.get("subclientId");
            
            String srcTableFullName = (String)row.get("SourceTableFullName");
            String collectTableName = (String)row.get("CollectTableName");
            String status = (String)row.get("CollectTableStatus");
                        
            cmr.setCollectTableId(Long.parseLong(collectId.toString()));
            cmr.setJobId(Long.parseLong(jobIdCol.toString()));
            cmr.setCommcellId(Long.parseLong(commcellId.toString()));
            cmr.setSubclientId(Long.parseLong(subclientId.toString()));
            
            cmr.setSourceTableFullName(srcTableFullName);
            cmr.setCollectTableName(collectTableName);
            cmr.setStatus(status);
                    
            list.add(cmr);
        }       
        return list;
    }
    
    /** Read collect information for the current job (commcell and job id)
     *
     * @param mapTableFullName the full name of the collect map table
     * @return a list of collect table rows that match the lookup
     * @throws Exception if an error occurs running the database query
     */
    @Override
    public List<CollectMapRow> readCollectInfoForCurrentJob(String mapTableFullName) 
    throws Exception
    {
        long ccid = getCommCellId();
        long jobId = config.getCurrentJobId();
        
        StringBuffer query = new StringBuffer();
        String actualMapTableFullName = getTempTableFullName(mapTableFullName);
        query.append("select * from " + actualMapTableFullName);
        query.append(" where CvCommcellId=" + ccid + " and " + "CvJobId" + "=" + jobId);
        
        return readCollectInfoInternal(query.toString());
    }
    
    /** Read collect information for the subclient on a commcell
    *
    * @param mapTableFullName the full name of the collect map table
    * @return a list of collect table rows that match the lookup
    * @throws Exception if an error occurs running the database query
    */
   @Override
   public List<CollectMapRow> readCollectInfoForCurrentSubclient(String mapTableFullName) 
   throws Exception
   {
       long ccid = getCommCellId();
       long subclientId = config.getSubClientId();
       
       StringBuffer query = new StringBuffer();
       String actualMapTableFullName = getTempTableFullName(mapTableFullName);
       query.append("select * from " + actualMapTableFullName);
       query.append(" where CvCommcellId=" + ccid + " and " + "subclientId" + "=" + subclientId);
       
       return readCollectInfoInternal(query.toString());
   }
    
   /** Modify an existing collect table row.  For now, only the status may be modified.
    * @param mapTableFullName the full name of the collect map table
    * @param row the row to modify
    * @return the number of rows modified (normally 1)
    * @throws Exception if an error occurs running the database query
    */
    @Override
    public int modifyCollectRow(String mapTableFullName, CollectMapRow row) 
    throws Exception
    {
    	String actualMapTableFullName = getTempTableFullName(mapTableFullName);
        String query = "update " + actualMapTableFullName + " set " + "CollectTableStatus" +
    	"=? where " + "CollectTableID" + "=" + row.getCollectTableId();
    	SystemOut.println("Modify collect query: " + query);
        // Only the status changes, and the row is matched by CollectTableID alone.
        int rows = queryRunner.update(query, row.getStatus());
        SystemOut.println("" + rows + " row(s) modified");
        return rows;
    }
    
    /** Modify an existing archive map row: its status, completion time and number of rows archived.
     * @param mapTableFullName the full name of the archive map table
     * @param row the row to modify
     * @return the number of rows modified (normally 1)
     * @throws Exception if an error occurs running the database query
     */
     @Override
     public int modifyArchiveRow(String mapTableFullName, ArchiveMapRow row)
     throws Exception
     {
        String actualMapTableFullName = getTempTableFullName(mapTableFullName);
        // Quote the source table name SQL Server style in bulkcopy mode
        String srcTableFullName = (isBulkcopy() ? StringUtils.MSSQLStyleOpenQueryAndCompare(row.getSourceTableFullName()) : row.getSourceTableFullName());

    	// The N prefix marks a Unicode literal on SQL Server and is empty elsewhere.
    	String eqPrefix = (isMSSQL() ? "N" : "");
		 
     	String query = "update " + actualMapTableFullName + " set " + "ArchiveTableStatus" +
        "=?, " + "CompletionTime" +
        "=" + row.getCompletionTime() + ", " + "numRowsArchived" +
        "=" + row.getNumRowsArchived() + " where " +
        "CvCommcellId" + "=" + row.getCommcellId() + " and " +
        "subclientId" + "=" + row.getSubclientId() + " and " +
        "CvJobId" + "=" + row.getJobId() +
        " and SourceTableFullName=" + (isBulkcopy() ? eqPrefix + "'" + srcTableFullName + "'" : "?");
        // The argument count must match the placeholders in the query. Bulkcopy mode has only the
        // status placeholder, and the name is inlined with the N prefix on SQL Server. Otherwise
        // the status and the name are both bound.
        Object[] args = (isBulkcopy() ? new Object[] { row.getArchiveTableStatus() }
                                      : new Object[] { row.getArchiveTableStatus(), srcTableFullName });
        SystemOut.println("Modify archive query: " + query);
        int rows = queryRunner.update(query, args);
        SystemOut.println("" + rows + " row(s) modified");
        return rows;
    }

    /** Insert a record which maps a commcell GUID to a commcell ID in the database.
     *
     * @param mapTableFullName the full name of the commcell map table
     * @param guid the GUID to map from a commcell
     * @param id the ID to map to
     * @throws Exception if an error occurs running the database query
     */
    @Override
	public void insertCommCellId(String mapTableFullName, String guid, long id) 
    throws Exception
    {
        String actualMapTableFullName = getTempTableFullName(mapTableFullName);
        String insSql = "INSERT INTO " + actualMapTableFullName + " (CvCommcellGuid,CvCommcellId) ";
        insSql = insSql + " VALUES(?,?)";
        SystemOut.println(insSql);
        int row = queryRunner.update(insSql, guid, id);
        SystemOut.println("insertCommCellId: inserted " + row);
    }
    
	/**  
	 * 
	 * This method looks up a commcell ID based on a commcell GUID using a given map table.
	 * @return Long, valid commcell Id, -1 if no commcell associated with passed in GUID is found
	 */
    @Override
	public long lookupCommCellId(String commcellMapTblOwner, String commcellMapTblName, String guid) 
	throws Exception
    {
    	try
    	{
	    	StringBuffer sb = new StringBuffer();
	    	String actualOwner = getTempTableOwner(commcellMapTblOwner,commcellMapTblName);
	    	String actualName = getTempTableFullName(actualOwner + "." +commcellMapTblName);
	    	
	        sb.append("SELECT CvCommcellId FROM " + actualName + " WHERE CvCommcellGuid=?");
	        
	        String s = sb.toString();
	        SystemOut.println(s);
	        
	    	// No matching row returns -1 instead of throwing.
	    	return queryRunner.queryForObject(sb.toString(), new Object[] { guid }, Long.class);
    	}
    	catch (EmptyResultDataAccessException ex)
    	{
    		return -1;
    	}
    }
    
    /**  
     * 
     * This method looks up a commcell GUID based on a CommCellId using a given map table.
     * @return String, valid commcell guid, null if no commcell associated with passed in ID is found
     */
	@Override
    public String lookupCommCellGuid(String commcellMapTblOwner, String commcellMapTblName, int id) 
	throws Exception
    {
    	try
    	{
	    	StringBuffer sb = new StringBuffer();
	    	String actualOwner = getTempTableOwner(commcellMapTblOwner,commcellMapTblName);
	    	String actualName = getTempTableFullName(actualOwner + "." +commcellMapTblName);
	    	
	        sb.append("SELECT CvCommcellGuid FROM " + actualName + " WHERE CvCommcellId=" + id);
	        
	        String s = sb.toString();
	        SystemOut.println(s);
	        
	        // No matching row returns null instead of throwing.
	    	return queryRunner.queryForObject(sb.toString(),String.class);
    	}
    	catch (EmptyResultDataAccessException ex)
    	{
    		return null;
    	}    	
    }
    
    /**
     * -1 marks the id as not yet determined.
     */
    private long cachedCommcellId = -1;
    
    /**
     * This method sets the cached commcell id (so that it does not have to be determined for each call)
     */
    @Override
    public void setCommCellId(long id)
    {
        cachedCommcellId = id;
    }
    
    /**
     * This method returns the cached commcell id
     * @throws Exception if the commcell id has not been determined
     */
    @Override
    public long getCommCellId() throws Exception
    {
        // Zero and negative ids both count as undetermined, so the cache needs a positive id from
        // setCommCellId.
        if (cachedCommcellId <= 0)
        {
            throw new Exception("CommCell id has not been determined");
        }
        return cachedCommcellId;
    }
    
    /**
     * Get the temporary table owner name given a schema and table name.
     * The base class returns the schema unchanged.
     * 
     * @param schema the schema to get an owner name for
     * @param name the table name to get an owner name for
     * 
     * @return the temporary table owner name
     */
    @Override
	public String getTempTableOwner(String schema, String name) 
	{
		return schema;
	}

    //////////////////////////////////////////////////////////////////////////////
    // Hooks that do nothing or are not supported in the base class.
    //////////////////////////////////////////////////////////////////////////////
 
    /** Hook run before archiving.  Does nothing in the base class.
     */
    @Override
	public void preArchive() throws Exception
    {
    }

    /**
     * Cleanup any non-collected rows in the source database associated with the specified job.
     * 
     * @throws Exception if this method is called and is not implemented
     */
    @Override
	public void cleanupArchive(long jobId) throws Exception
    {
        throw new Exception("Cleanup for job " + jobId + " called, but not implemented for this DBMS");
    }

    /**
     * Cleanup a table in the source database after pruning.  Does nothing in the base class.
     * 
     * @param sourceTableFullName fully qualified name of the table to clean up
     */
    @Override
	public void shrinkTable(String sourceTableFullName)
    {
    }
    
    /** Cleanup the destination database when no longer needed.  */
    @Override
    public void cleanupDestination() throws Exception
    {
    }

    //////////////////////////////////////////////////////////////////////////////
    // Methods to compute primary key information.
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Convenience function - return a comma-separated list of the primary keys of a table.
     * The table name should be supplied as a string in unquoted SQL format.
     * @param fullName name of the table to produce a primary key list for
     * @return a list like col1, col2, col3
     */
    @Override
    public String commaSeparatedPrimaryKeys(String fullName) throws Exception
    {
        return commaSeparatedPrimaryKeys(fullName,0);
    }

    /**
     * Convenience function - return a comma-separated list of the primary keys of a table.
     * The table name should be supplied as a string in unquoted SQL format.
     * @param fullName name of the table to produce a primary key list for
     * @param columnsLimit the maximum number of columns to return (0 indicates to return all columns)
     * @return a list like col1, col2, col3
     */
    @Override
    public String commaSeparatedPrimaryKeys(String fullName, int columnsLimit) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        int counter = 0;
        Collection<Column> cols = controller.lookupPrimaryKeys(fullName);
        for (Column col : cols)
        {
        	// The counter is incremented before the limit check. With a limit of 2 and keys A, B,
        	// C the result is "A, B", and a limit of 0 keeps all of them.
        	if (counter++ != 0)
        		sb.append(", ");
            if (isMSSQL())
            {
            	// Quote the column name SQL Server style
            	sb.append(StringUtils.MSSQLStyleQuery(col.getColumnName()));
            }
            else
            {
                sb.append(col.getColumnName());
            }
        	if ((columnsLimit > 0) && (counter >= columnsLimit))
        	{
        		break;
        	}
        }
        return sb.toString();
    }
	    

	/**
	 * This method returns the name we use in collect tables to store execution
	 * sequence numbers.
	 */
    @Override
	public String seqColName()
	{
		return "_CV__ExecutionSeqNum_";
	}

	public String idColName()
	{
		return "_CV__ID_";
	}
	
    /**
     * Convenience function - return a string in which the primary key columns are separated by AND operators.
     * @param fullName name of the table to produce a primary key list for
     * @param alias1 outer alias or table name to use (before the period)
     * @param alias2 inner alias or table name to use (after the period)
     * @return a list like alias1.col1 = alias2.col1 AND alias1.col2 = alias2.col2
     */
    @Override
    public String andSeparatedPrimaryKeys(String fullName, String alias1, String alias2) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        int counter = 0;
        Collection<Column> cols = controller.lookupPrimaryKeys(fullName);
        for (Column col : cols)
        {
            if (counter++ != 0)
            {
                sb.append(" AND ");
            }
            
            String s = col.getColumnName();

            // The SQL Server form also matches two NULL keys. The plain form never matches NULL
            // keys. For example, key ID with aliases S and D gives "S.ID = D.ID".
            if (isMSSQL())
            {
            	sb.append(String.format(" ((%s.[%s] = %s.[%s]) OR (%s.[%s] IS NULL AND %s.[%s] IS NULL)) ",
					alias1, s, alias2, s, alias1, s, alias2, s));
            }
            else
            {
            	sb.append(alias1 + "." + s + " = " + alias2 + "." + s);
            }
        }
        return sb.toString();
    }
    

    @Override
    public ArrayList<Column> replacePrimaryKeys(ExtendedTable table) throws Exception
    {
    	// Do nothing in the base class
        return null;
    }
    
    /** An inner class used to read keys and schemas from a database. */
    class KeyReader implements DatabaseMetaDataCallback
    {
       private boolean oracleFlag = false;
        private String schema;
        private CaseInsensitiveList tableList; // filled with all tables in the schema if null was passed in
        private Set<String> knownSchemas;
        private Set<String> knownForeignKeys;
        
        public boolean isOracleFlag()
        {
            return oracleFlag;
        }

        public void setOracleFlag(boolean oracleFlag)
        {
            this.oracleFlag = oracleFlag;
        }
        
        public KeyReader(String schema, CaseInsensitiveList tableList, Set<String> knownSchemas, Set<String> knownForeignKeys) 
        throws MetaDataAccessException
        {
            this.schema = schema;
            this.knownSchemas = knownSchemas;
            this.knownForeignKeys = knownForeignKeys;
            
            // A null table list means every table of the schema is read through GetAllTables. A
            // metadata failure is logged and rethrown, so no reader is built with a partial list.
            if (tableList == null)
            {
               GetAllTables getAllTables = new GetAllTables(schema);
               this.tableList = new CaseInsensitiveList();
               try
               {
                  this.tableList.addAll((CaseInsensitiveList) JdbcUtils.extractDatabaseMetaData(dataSource, getAllTables));
               }
               catch (MetaDataAccessException e)
               {
                  SystemOut.println("Error while getting table list for schema " + schema + ": " + e.toString());
                  throw e;
               }
            }
            else
            {
               this.tableList = tableList;
            }
        }
        
        public KeyReader(String schema, CaseInsensitiveList tableList) 
        throws MetaDataAccessException // constructor for top level
        {
            this(schema, tableList, null, null);
            // knownSchemas is null until here, because the four-argument constructor receives
            // null. The starting schema is added upper-cased so that the scans treat it as already
            // known.
            Set<String> set = new TreeSet<String>();
            if (schema != null)
                set.add(schema.toUpperCase());  // add initial schema
            knownSchemas = set;
            Set<String> fks = new TreeSet<String>();
            knownForeignKeys = fks;
        }
        
        /**
         * Wraps each part in brackets and joins them with dots. For example, ("HR", "EMP", "FK1")
         * gives "[HR].[EMP].[FK1]". A dot inside a name therefore stays inside its own brackets
         * instead of looking like a separator.
         */
        protected String mapName(String... names)
        {
        	StringBuilder sb = new StringBuilder();
        	int count = 0;
        	for (String name : names)
        	{
        		if(count > 0)
        			sb.append(".");
        		
        		sb.append("[").append(name).append("]");
        		++count;
        	}
        	return sb.toString();
        }

        @Override
        public Object processMetaData(DatabaseMetaData metaData)
            throws SQLException, MetaDataAccessException
        {            
            ArrayList<TableRelation> retList = new ArrayList<TableRelation>();
            // The key is the bracketed pkSchema.pkTable.fkName. The value is the relation's
            // position in retList. A multi-column foreign key arrives as one result row per
            // column, and every row finds the same entry, so all its columns land on one
            // TableRelation.
            Map<String,Integer> fkMap = new TreeMap<String,Integer>();   // keys are name fields from keys, values are index numbers in retList
            Set<String> newSchemas = new TreeSet<String>();  // schemas that we need to process later
            
            int numImportedKeys = 0;
            // With oracleFlag set, the imported-key scan is skipped. Only exported keys are read,
            // and no additional schemas are followed further down.
            if (!oracleFlag) 
            {
               for (String tName : tableList) {
                  SystemOut.println("Imported FK LIST for " + schema + "." + tName + " in DB " + databaseName);
                  ResultSet rs = metaData.getImportedKeys(databaseName, schema, tName);
                  String fkName = null;
                  TableRelation fk = null;
                  while (rs.next()) {
                      String pkSchemaName = rs.getString("PKTABLE_SCHEM");
                      String pkTableName = rs.getString("PKTABLE_NAME");
                      String pkColumnName = rs.getString("PKCOLUMN_NAME");
                      String fkSchemaName = rs.getString("FKTABLE_SCHEM");
                      String fkTableName = rs.getString("FKTABLE_NAME");
                      String fkColumnName = rs.getString("FKCOLUMN_NAME");
                      fkName = rs.getString("FK_NAME");
                      
                      String mapName = mapName(pkSchemaName, pkTableName, fkName);
                      Integer fkIndex = fkMap.get(mapName);
                      
                      if(fkIndex == null)
                      {
                          SystemOut.println("Imported foreign key: " + fkName);
                          // retList.size() taken before the add below is the index the new
                          // relation will get. With two relations already in the list, this key
                          // maps to 2.
                          fkMap.put(mapName, new Integer(retList.size()));  // after the row is done, this index will be correct
                      }
                      
                      // Schemas are compared upper-cased, which matches how the top-level
                      // constructor seeds knownSchemas. Each new schema is recorded once in
                      // newSchemas and is processed after this schema's scan.
                      String schemaUpper = pkSchemaName.toUpperCase();
                      if (!knownSchemas.contains(schemaUpper) ) {
                          // New schema encountered, record new schema for later use
                          SystemOut.println("Encountered new schema " + pkSchemaName + " during import scan");
                          knownSchemas.add(schemaUpper);
                          newSchemas.add(pkSchemaName);
                      }
                      
                      if(fkIndex == null)
                      {
                         // New foreign key encountered, create entry for it
                         fk = new TableRelation(fkName, fkSchemaName, fkTableName, pkSchemaName, pkTableName);
                         retList.add(fk);
                      } 
                      else
                      {
                         // We are adding a column to an existing relation
                         fk = retList.get(fkIndex.intValue());
                      }
                      
                      List<Map.Entry<String,String>> fclist = fk.getRefList();
                      
                      // Detect duplications
                      boolean dupFlag = false;
                      // A relation whose ref list is still null gets a new list. A fk/pk column
                      // pair already in the list is not added twice, so repeated metadata rows
                      // leave the relation unchanged.
                      if (fclist != null)
                      {
                         for (Map.Entry<String, String> e : fclist)
                         {
                            // Ref list entries are always (child column, parent column). The
                            // where-clause builders depend on this order.
                            if (e.getKey().equals(fkColumnName) && e.getValue().equals(pkColumnName))
                            {
                               // Candidate relation pair is already in list, don't add it again
                               dupFlag = true;
                               break;
                            }
                         }
                      }
                      else
                      {
                         fclist = new ArrayList<Map.Entry<String,String>>(10);
                         fk.setRefList(fclist);
                      }
                      if (!dupFlag)
                      {
                         Map.Entry<String,String> e = new AbstractMap.SimpleEntry<String,String>(fkColumnName, pkColumnName);                        
                         fclist.add(e);
                      }
                  }
                  rs.close();
               }
               // This counts distinct foreign keys, not columns. A three-column key adds one
               // entry.
               numImportedKeys = fkMap.size();
               SystemOut.println("There are " + numImportedKeys + " imported foreign keys");
           }
           
            // newFkNames holds the keys created by the exported scan. skippedMap holds the keys
            // already present from the imported scan. Both are cumulative over all tables, so the
            // summary logged per table grows as the loop runs.
            Set<String> newFkNames = new TreeSet<String>();
            Set<String> skippedMap = new TreeSet<String>();
            
            // Check for exported foreign keys
            for (String tName : tableList) {
                SystemOut.println("Exported FK LIST for " + schema + "." + tName + " in DB " + databaseName);
                ResultSet rs = metaData.getExportedKeys(databaseName, schema, tName);
                String fkName = null;
                TableRelation fk = null;
                while (rs.next()) 
                {
                    String pkSchemaName = rs.getString("PKTABLE_SCHEM");
                    String pkTableName = rs.getString("PKTABLE_NAME");
                    String pkColumnName = rs.getString("PKCOLUMN_NAME");
                    String fkSchemaName = rs.getString("FKTABLE_SCHEM");
                    String fkTableName = rs.getString("FKTABLE_NAME");
                    String fkColumnName = rs.getString("FKCOLUMN_NAME");
                    fkName = rs.getString("FK_NAME");
                    
                    String mapName = mapName(pkSchemaName, pkTableName, fkName);
                    Integer fkIndex = fkMap.get(mapName);
                    
                    if(fkIndex == null)
                    {                        
                        if (!oracleFlag) 
                           SystemOut.println("Exported foreign key: " + fkName);
                        fkMap.put(mapName, new Integer(retList.size()));
                        newFkNames.add(mapName);
                    }
                    else 
                        skippedMap.add(mapName);
                    
                    // In the exported scan the foreign-key side is the other schema, so
                    // fkSchemaName is checked here, not pkSchemaName.
                    String schemaUpper = fkSchemaName.toUpperCase();
                    if (!knownSchemas.contains(schemaUpper) ) {
                        // New schema encountered, record new schema for later use
                        SystemOut.println("Encountered new schema " + fkSchemaName + " during export scan");
                        knownSchemas.add(schemaUpper);
                        newSchemas.add(fkSchemaName);
                    }
                        
                    // Skip the row when its relation was already found by the imported-key scan.
                    // newFkNames holds only keys first seen in this exported pass, so later rows
                    // of a multi-column exported key still add their columns to the relation.
                    if (!newFkNames.contains(mapName)) {
                        continue;
                    }

                    if(fkIndex == null)
                    {
                        // New foreign key encountered, create entry for it
                        fk = new TableRelation(fkName, fkSchemaName, fkTableName, pkSchemaName, pkTableName);
                        retList.add(fk);
                    }
                    else
                    {
                        fk = retList.get(fkIndex.intValue());
                    }
                        
                    List<Map.Entry<String,String>> fclist = fk.getRefList();
                    
                    // Detect duplications
                    boolean dupFlag = false;
                    if (fclist != null)
                    {
                       for (Map.Entry<String, String> e : fclist)
                       {
                          if (e.getKey().equals(fkColumnName) && e.getValue().equals(pkColumnName))
                          {
                             // Candidate relation pair is already in list, don't add it again
                             dupFlag = true;
                             break;
                          }
                       }
                    }
                    else
                    {
                       fclist = new ArrayList<Map.Entry<String,String>>(10);
                       fk.setRefList(fclist);
                    }
                    if (!dupFlag)
                    {
                       Map.Entry<String,String> e = new AbstractMap.SimpleEntry<String,String>(fkColumnName, pkColumnName);                        
                       fclist.add(e);
                    }
                } 
            	SystemOut.println("" + newFkNames.size() + " exported foreign keys were added, with " + skippedMap.size() + " skipped as duplicates");
                rs.close();
            }
            
            // knownForeignKeys is shared with recursive readers through the constructor. A
            // relation already returned for another schema, matched by its toString() text, is
            // dropped here and recorded so later schemas drop it too.
            ArrayList<TableRelation> noDupsList = new ArrayList<TableRelation>();
            
            // Now strip out any relations that we already found when processing other schemas
            for (TableRelation tr : retList)
            {
            	String comparisonString = tr.toString();
                if(!knownForeignKeys.contains(comparisonString)) 
                {
                	noDupsList.add(tr);
                	knownForeignKeys.add(comparisonString);
                }                
            }
            
            // Now add relations found in any schemas we have not processed yet
            if (!oracleFlag)
            {
            	// The recursion ends because every schema is added to the shared knownSchemas
            	// before it is queued. A schema is therefore followed at most once across the
            	// whole traversal.
            	for (String newSchema : newSchemas)
            	{
                	SystemOut.println("Processing additional schema: " + newSchema);
                	CaseInsensitiveList otherList = null;
                	
                	if (tableList != null)
                	{
                        boolean nullList = false;
                        // Only the first element is examined, because the break is unconditional.
                        // The table list is passed on only when it starts with null. Otherwise
                        // otherList stays null and the new reader loads every table of the new
                        // schema.
                        for (String table : tableList)
                        {
                        	if (table == null)
                        	{
                        		nullList = true;
                        	}
                        	break;
                        }
                        if (nullList)
                        {
                        	otherList = tableList;  // Pass along a list whose first entry is null
                        }
                	}
                	// The nested reader runs its own metadata extraction and shares this reader's
                	// knownSchemas and knownForeignKeys sets.
                	KeyReader other = new KeyReader(newSchema, otherList, knownSchemas, knownForeignKeys); // Recursive call
                    @SuppressWarnings("unchecked")
                    ArrayList<TableRelation> otherFKs = (ArrayList<TableRelation>) JdbcUtils.extractDatabaseMetaData(dataSource, other);
                	noDupsList.addAll(otherFKs);
            	}
            }
            
            return noDupsList;
        }
    }

    @Override
    public void upgradeCollectTablesIfNeeded() throws Exception
    {
        // Do nothing in the base class
    }
    
    /** A method to do actions after archiving.  Does nothing in the base class;
     * subclasses may reimplement this method.
     * 
     * @param graphOper an object containing the table graph
     * @param srcDB the source database (may be the current database if in-place)
     * @param destDB the destination database (may be the current database if in-place)
     * @param archiveManager an object to produce archive table names
     * @param trialOnly true if doing a trial only
     * @throws Exception for basic error conditions
     */
    @Override
    public void postArchive(GraphProcessor graphOper, DBModelInterface srcDB, DBModelInterface destDB, ArchiveNameManagerBase archiveManager, boolean trialOnly)
    throws Exception
    {
        // Do nothing in the base class
    }
    
	private ArrayList<String> emptyList = new ArrayList<String>();
	
	/** Get the list of system schemas for which no map indices should be built. 
	 *
	 * @return a list of schemas to exclude, by default an empty list.
	 */
	@Override	
	public List<String> getSystemSchemasToExclude() throws Exception
	{
		// The same list instance is returned on every call, so a caller that modifies it changes
		// what later calls see.
		return emptyList;
	}
	
	protected boolean integratedSecurity = false;
	protected static final String PK_COLUMN_NAME = "CV_PK_Col_";

    /**
     * Sets whether the archive jobs should use Microsoft SQL Server's 'Integrated Security'.
     * 
     * @param integratedSecurity - true to use Integrated Security
     */
	@Override
    public void setIntegratedSecurity(boolean integratedSecurity)
    {
        this.integratedSecurity = integratedSecurity;
    }

    /**
     * A method to do actions after pruning.
     *
     * @throws Exception for basic error conditions
     */
    @Override
    public void postPruning() throws Exception
    {
        // Do nothing in the base class
    }
    
    /** Convenience function to get an unwrapped connection based on a datasource load/unload 
     * instance.
     * @param instanceKey the load/unload instance of the datasource to use  
     * @return the previously stored connection, or null if no previous connection was stored
     */
    public Connection getUnwrappedConnection(String instanceKey)
    {
        return dbUnwrappedConnection.get(instanceKey);
    }
	    
    /*
     * This method protects table or column names that would otherwise resolve to keywords.
     * By default, it does nothing.
     */
    @Override
    public String transformName(String name)
    {
      return name;
    }  
    
    @Override
    public long computeMaxID(String collectTable) 
    {
        // JdbcTemplate.queryForLong returns 0 when MAX is NULL, so an empty collect table reports
        // 0.
        long lret = queryRunner.queryForLong("SELECT MAX(" + idColName() + ") FROM " + collectTable);
        SystemOut.println(collectTable + " has maximum ID " + lret);
        return lret;
    }  
    
    @Override
    public String dropFKConstraint(TableRelation tableRelation) throws Exception
    {
    	throw new Exception("Not supported");
    }
    
    @Override
    public void alterFKConstraint(TableRelation relation, boolean enableFlag) throws Exception
    {
        throw new Exception("Not implemented");
    }
    
    /**
     * Add, enable, or disable a primary key constraint.
     *
     * @param fullName the full name of the table involved
     * @param pkName the name to give the primary key
     * @param enableFlag true if enabling the constraint, false if disabling it
     */
    @Override
    public String alterPKConstraint(String fullName, String pkName, boolean enableFlag) throws Exception
    {
        throw new Exception("Not implemented");
    }
    
    /**
     * Drop any primary key constraint.
     *
     * @param table the DDLUtils table involved
     * @param pkName the name of the primary key to drop
     */    
    @Override
    public String dropPKConstraint(Table table, String pkName) throws Exception
    {
        throw new Exception("Not implemented");
    }
    /**
     * Add a primary key constraint.
     *
     * @param ddlUtilsTable the table to add the constraint to
     */
    @Override
    public String addPrimaryKey(Table ddlUtilsTable) throws Exception
    {
    	throw new Exception("addPrimaryKey not implemented");
    }
    @Override
    public void alterAllTriggers(String fullName, boolean enableFlag) throws Exception
    {
        throw new Exception("Not implemented");
    }
    @Override
    public boolean dataMaskingDropsConstraints() throws Exception
    {
        throw new Exception("Data masking is not supported");
    }
}
