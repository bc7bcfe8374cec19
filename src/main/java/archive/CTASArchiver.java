/*
 * Archives one collect table at a time from a source to a destination database and then builds
 * views over the archived rows. preArchive must run first: it prepares both sides, with stored
 * table and link lists, a database link in each direction and, for bulk copy, linked servers.
 * archiveRows then copies rows through destDB, reports progress to the controller and creates the
 * destination and source views. Every archive table and view name it produces is kept in instance
 * lists, which cleanup uses to drop them. postArchive removes staging objects and links, then
 * hands off to the destination's own postArchive.
 */
package archive;

import dao.DBModelInterface;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;

import impl.DBImplBase;
import impl.MSSQLDBImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utilities.StringUtils;
import utilities.SystemOut;

/**
 * Archives data including creation and population of tables using CREATE TABLE AS .. (CTAS)
 */
public class CTASArchiver extends ArchiverBase {
    /**
     * Model that view setup runs against. preArchive sets it to the same object as srcDB, so setup
     * done through it also applies to srcDB.
     */
    private DBModelInterface srcViewDB;

    @Override
    public void preArchive(
    GraphProcessor graphOper, DBModelInterface srcDB, DBModelInterface destDB, ArchiveNameManagerBase archiveManager,
    boolean trialOnly)
    throws Exception {
        srcViewDB = srcDB;
        
        // Both names come from m_archiveDestSchema. destSchemaName goes into the
        // source-to-destination link, and viewSchema goes to srcViewDB.initialize.
        String destSchemaName = m_archiveDestSchema;
        String viewSchema = m_archiveDestSchema;
        
        // The destination's table and link lists are stored before any link is dropped or created.
        if (destDB != null) {
            destDB.storeTableList();
            destDB.storeDBLinks();
        }
        
        String src_username = null;
        String src_password = null;
        String src_databaseName = null;

        // On a real run, an existing source link with the configured name is dropped so that
        // createDatabaseLink below can create it again.
        if (!trialOnly && destDB.linkEstablished(config.getSourceDblink())) {
            destDB.dropDatabaseLink(config.getSourceDblink());
        }

        src_username = m_dbConnectUserName;
        src_password = m_dbConnectPassword;
        src_databaseName = srcDB.getDatabaseName();
        if (!trialOnly) { 
        	destDB.preArchive();
        	
            // Without a TNS name, the link is addressed by host, port and source database name.
            // With one, host and port are null and the TNS name takes the database-name slot. For
            // example, m_tnsName null gives (m_hostName, source port, src database name).
            String hostNameToUse = (m_tnsName == null) ? m_hostName : null;
            String sourcePortToUse = (m_tnsName == null) ? config.getSourcePort() : null;
            String databaseNameToUse = (m_tnsName == null) ? src_databaseName : m_tnsName;
            
            // A configured source instance replaces the host and clears the port, whichever TNS
            // choice was made above.
            if (config.getSourceInstance() != null) {
                hostNameToUse = config.getSourceInstance();
                SystemOut.println("For db link, using instance name: " + hostNameToUse);
                sourcePortToUse = null;
            }
            
            // Bulk copy casts both sides to MSSQLDBImpl and registers linked servers on each
            // before the link is created.
            if(config.isBulkcopy()) {
            	((MSSQLDBImpl)destDB).addinDestLinkedServer(config);
            	((MSSQLDBImpl)srcDB).addinSrcLinkedServer(config);
            }
            
            destDB.createDatabaseLink(config.getSourceDblink(), src_username, src_password, hostNameToUse, sourcePortToUse, databaseNameToUse, srcDB.getSchemaName());
        }
        
        // The destination gets the source's table-to-collect-table map, so both sides resolve the
        // same collect names.
        if (destDB != null)
        	destDB.setCollectMap(srcDB.getCollectMap());
        
        String dest_username = null;
        String dest_password = null;
        String dest_databaseName = null;
        
        dest_username = m_archiveDestConnectUserName;
        dest_password = m_archiveDestConnectUserPassword;
       
        if (destDB != null) {
        	 dest_databaseName = destDB.getDatabaseName();
        }
      
        // The reverse link, from source to destination, is addressed the same way: host, port and
        // database name when there is no m_destTnsName, otherwise only the TNS name.
        if (!trialOnly) {
            srcDB.createDestinationDatabaseLink(config.getDestDblink(), dest_username, dest_password,
                    (m_destTnsName == null) ? m_archiveDestHost : null,
                    (m_destTnsName == null) ? config.getDestPort() : null ,
                    (m_destTnsName == null) ? dest_databaseName : m_destTnsName,destSchemaName);
        }
        
        // Because srcViewDB is srcDB, this step initializes the source with the destination schema
        // and graph. It then reapplies the collect map and refreshes the table and link lists.
        srcViewDB.initialize(viewSchema, graphOper);
        srcViewDB.setCollectMap(srcDB.getCollectMap());
        
        srcViewDB.storeTableList();
        srcViewDB.storeDBLinks();
        
      
    }

    /**
     * Teardown after archiving. It runs on real runs unless post-archive is disabled. With no
     * staging and MSSQL on both sides, it drops the map tables, collect tables and sequence. With
     * bulk copy, it drops linked servers (no-staging only) and closes both connections. The
     * destination's postArchive always runs last, for trial runs too.
     */
    public void postArchive(
    GraphProcessor graphOper, DBModelInterface srcDB, DBModelInterface destDB, ArchiveNameManagerBase archiveManager,
    boolean trialOnly) throws Exception {
        if (!trialOnly) {
            if (!config.isNoPostArchive()) {
                // Fail if a DBModelInterface implementation is null
                
                if(config.isNoStaging() || config.isBulkcopy()) {
                    // The null checks apply only in no-staging or bulk-copy mode, the two branches
                    // below that use both models.
                    if (srcDB == null) {
                        throw new Exception("Source DBModelInterface implementation is null");
                    }
                    
                    if (destDB == null) {
                        throw new Exception("Dest DBModelInterface implementation is null");
                    }
                }
                	
                
                // The drops run only when both implementations are MSSQLDBImpl. Otherwise this
                // branch does nothing.
                if(config.isNoStaging()) {
                	if (destDB instanceof MSSQLDBImpl)
                	{
                		if (srcDB instanceof MSSQLDBImpl)
                		{
		                	((MSSQLDBImpl)destDB).dropTable("dest", config.getArchiveTableMapFullName());
		                	((MSSQLDBImpl)destDB).dropTable("dest", "dbo." + config.getCommCellMapName());
		                	
		                	((MSSQLDBImpl)srcDB).dropCollectTables(true, false);
		                	((MSSQLDBImpl)srcDB).dropTable("src", "dbo." + config.getCollectTableMapName());
		                	((MSSQLDBImpl)srcDB).dropTable("src", "dbo." + config.getCommCellMapName());
		                	((MSSQLDBImpl)srcDB).dropSequence();
                		}
                	}
                }    
                
                if(config.isBulkcopy()) {
                	
                	// The connection is looked up under instance name plus database name. The same
                	// lookup is repeated to close it after the linked server is dropped.
                	if(config.isNoStaging())
                		((MSSQLDBImpl)srcDB).dropLinkedServer(((MSSQLDBImpl)srcDB).getUnwrappedConnection(config.getSourceInstance() + config.getDbName()));
                	((MSSQLDBImpl)srcDB).getUnwrappedConnection(config.getSourceInstance() + config.getDbName()).close();
                	SystemOut.println("Connection " + config.getSourceInstance() + " closed.");
                    
                    if(config.isNoStaging())
                		((MSSQLDBImpl)destDB).dropLinkedServer(((MSSQLDBImpl)destDB).getUnwrappedConnection(config.getDestInstance() + config.getDestDbName()));
                	((MSSQLDBImpl)destDB).getUnwrappedConnection(config.getDestInstance() + config.getDestDbName()).close();
                	SystemOut.println("Connection " + config.getDestInstance() + " closed.");
                }
            }
        }

        // post archive is called for trial runs as well
        destDB.postArchive(graphOper, srcDB, destDB, archiveManager, trialOnly);
    }

    /**
     * Names of archive tables, kept in call order across archiveRows calls, for cleanup to drop.
     */
    private ArrayList<String> archiveTableNames = new ArrayList<String>();
    private ArrayList<String> sourceViews = new ArrayList<String>();
    /**
     * Destination view names. They are not recorded when merging into a single destination table.
     */
    private ArrayList<String> destViews = new ArrayList<String>();

    /**
     * Blocks while the file /tmp/dao.wait exists, checking every 5 seconds. It returns at once if
     * the file is absent.
     */
    protected void daoDebugSleep() throws InterruptedException {
        while (true) {
            File f = new File("/tmp/dao.wait");
            if (!f.exists()) return;
            SystemOut.println("Debug sleep...");
            Thread.sleep(5000);
        }
    }

    /** archive rows in one table and create appropriate view objects */
    public void archiveRows(
    String collectName, ArchiveNameManagerBase archiveManager, DBModelInterface srcDB, DBModelInterface destDB,
    ArchivedThroughCallback callback, boolean trialOnly)
    throws Exception {
        // The models are kept in inherited fields so that cleanup can reach them later.
        this.destDB = destDB;
        this.srcDB = srcDB;

        Map<ExtendedTable,String> collectMap = controller.getCollectMap();
        ExtendedTable sourceTable = srcDB.mapCollectToSourceTable(collectName);
        // View names are derived only when there is a destination. With destDB null, both stay
        // null and no view is recorded.
        String sourceViewName = (destDB == null) ? null : archiveManager.getSourceViewName(sourceTable, destDB);
        String destViewName = (destDB == null) ? null : archiveManager.getDestViewName(sourceTable, destDB);
        StringBuffer archiveTableName = new StringBuffer();
        String mapTableFullName = config.getArchiveTableMapFullName();

        // For bulk copy, the name is rewritten by MSSQLStyleOpenQueryAndCompare before the map-row
        // lookup.
        String sourceTableName = (config.isBulkcopy()) ? StringUtils.MSSQLStyleOpenQueryAndCompare(sourceTable.getFullName()) : sourceTable.getFullName();
        
        // Earlier archive map rows for this source table. With no destination, the list is empty,
        // so no past tables feed the view.
        List<ArchiveMapRow> pastArchiveTables =
        (destDB == null) ? new ArrayList<ArchiveMapRow>() :
        destDB.lookupArchiveMapRows(mapTableFullName, sourceTableName, -1L, controller.getSchemaVersion());
        
        long nRows = 0;
        String tblName = "";

        // A trial run only works out the archive table name, when a name manager is given, so that
        // it can be recorded. No rows move and nRows stays 0.
        if (trialOnly) {
            if (archiveManager != null) {
                ExtendedTable tbl = DBImplBase.getKeyByValue(collectMap, collectName);
                tblName = archiveManager.getArchiveTableName(tbl);
                archiveTableName.append(tblName);
            }
        } else {
            // Get info from meta data table
            // Fail if the current job's entry has status CORRUPTED
            for (ArchiveMapRow amr : pastArchiveTables) {
                // Any map row of the current job marked CORRUPTED aborts the job before copying
                // starts.
                if ((amr.getJobId() == config.getCurrentJobId()) && 
                    (amr.getArchiveTableStatus().equals("CORRUPTED"))) {
                    throw new Exception("Job fails as archive table for source table " 
                        + sourceTable.getFullName() + " is corrupted");
                }
            }

            
            ExtendedTable tbl = DBImplBase.getKeyByValue(collectMap, collectName);
            tblName = archiveManager.getArchiveTableName(tbl);
            
            archiveManager.preArchive(collectName, destDB, sourceViewName, destViewName);
            // destDB appends the name of the table it wrote to archiveTableName and returns this
            // run's row count.
            nRows = destDB.archiveRows(collectName, archiveManager, srcDB, archiveTableName, callback);
           
            // Add nRows of archiving in this job to the number of rows archived through in previous jobs, if any.
            // controller.archivingDoneToParent() shall be called with this value
            long totRowsArchived = nRows;
            // Resumed runs add rows archived in earlier jobs. Starting at 1000 with 250 new rows
            // reports 1250. A starting value of 0 reports just 250.
            if (callback.getStartingArchivedThrough() > 0) totRowsArchived = callback.getStartingArchivedThrough() + nRows;
                    
            archiveManager.postArchive(collectName, destDB, totRowsArchived, sourceViewName, destViewName);
            controller.archivingDoneToParent(sourceTable.getFullName(), totRowsArchived);
        }

        // Only non-empty names are recorded, so a trial run without a name manager records no
        // archive table.
        if (archiveTableName.length() > 0) archiveTableNames.add(archiveTableName.toString());
        if (sourceViewName != null) sourceViews.add(sourceViewName);
        if (destViewName != null && ! config.isMergeIntoSingleDestTable()) destViews.add(destViewName);

        // Views are built only on real runs with staging. Merging replaces the per-table
        // destination view; otherwise that view spans the new archive table and pastArchiveTables.
        if (! trialOnly && ! config.isNoStaging()) {
            if (config.isMergeIntoSingleDestTable()) {
                destDB.mergeIntoSingleDestTable(destViewName, archiveTableName.toString(), sourceTable.getFullName());
            }
            else {
                destDB.createDestView(sourceTable.getFullName(), destViewName, archiveTableName.toString(),
                pastArchiveTables);
            }
            // The source view is skipped when disabled or when source equals destination. A
            // failure creating it is logged and swallowed, so the table still counts as archived.
            if (! config.isDoNotCreateSourceView() && !config.srcEqualsDest()) {
                try {
                	if (!config.isBulkcopy())
                		srcDB.createSourceView(sourceTable.getFullName(), sourceViewName, destViewName);
                	else
                	{
                		// Bulk copy passes the plain full name plus a schema.name form built by
                		// applying MSSQLStyleQuery to each part.
                		String mssqlStyleFullName = StringUtils.MSSQLStyleQuery(sourceTable.getSchema()) + "." + StringUtils.MSSQLStyleQuery(sourceTable.getName());
                		((MSSQLDBImpl)srcDB).createSourceView(sourceTable.getFullName(), mssqlStyleFullName, sourceViewName, destViewName);
                	}
                    
                }
                catch(Throwable ex) {
                    SystemOut.println("During source view creation, caught: " + ex);
                    SystemOut.printStackTrace(ex, false, true);
                }
            }
        }
    }

    /**
     * Drops everything archiveRows recorded, in this order: archive tables, source views,
     * destination views, then this job's map rows and destination checks. Each step has its own
     * catch, so one failure does not stop the rest. Destination steps are skipped when destDB is
     * null.
     */
    public void cleanup() {
        if (destDB != null) {
            // drop all the archive tables
            for (String name : archiveTableNames) {
                try {
                    SystemOut.println("Removing archive table " + name);
                    destDB.dropTable(name);
                }
                catch (Exception ex) {
                    SystemOut.printStackTrace(ex,false);
                }
            }
        }
        for (String view : sourceViews) {
            try {
                SystemOut.println("Removing source view " + view);
                srcDB.dropView(view);
            }
            catch(Exception ex) {
                SystemOut.printStackTrace(ex,false);
            }
        }
        if (destDB != null) {
            for (String view : destViews) {
                try {
                    SystemOut.println("Removing dest view " + view);
                    destDB.dropView(view);
                }
                catch(Exception ex) {
                    SystemOut.printStackTrace(ex,false);
                }
            }
            try {
                // delete the archive map rows for this job
                String mapTableFullName = config.getArchiveTableMapFullName();
                destDB.cleanupArchiveMapRows(mapTableFullName);
                // certain maintainability checks
                destDB.cleanupDestination();
            }
            catch (Exception ex){
                SystemOut.printStackTrace(ex,false);
            }
        }
    }
}
