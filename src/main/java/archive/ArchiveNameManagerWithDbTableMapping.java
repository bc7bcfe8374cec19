/*
 * Names archive tables from collect-table names and records each archive in a map table in the
 * destination database. The constructor makes sure the map table exists. The calls must then come
 * in order: getArchiveTableName for a table, then preArchive, then postArchive. The first call
 * saves the table, archive name and numeric id in fields, and the other two read those fields.
 * preArchive inserts a CREATED row, and postArchive marks that row ARCHIVED with its row count.
 */
package archive;

import dao.DBModelInterface;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;

import impl.MSSQLDBImpl;

import java.util.List;
import java.util.Map;

import utilities.GraphConstants;
import utilities.SystemOut;

public class ArchiveNameManagerWithDbTableMapping extends ArchiveNameManagerBase {

	public ArchiveNameManagerWithDbTableMapping(GraphProcessor graphOper, DBModelInterface destDB,
			Config config,
			Map<ExtendedTable, String> collectTableMap) throws Exception {
		super(config, graphOper, destDB);
		this.collectTableMap = collectTableMap;
		//create archive map table if it does not exist in the destination database, otherwise upgrade it
		String schema = config.getDestSchema();
		String name = config.getArchiveTableMapName();
		String fullName = schema + "." + name;
		// The existence check uses the owner schema returned by the database, but create and
		// upgrade are given the configured schema.
		String actualSchema = destDB.getTempTableOwner(schema, name);
		if (destDB.CheckTableExistsInDatabase(destDB.getConnection(), actualSchema, name)) {
			SystemOut.println(fullName + " exists");		
			destDB.upgradeArchiveMapTable(schema, name);
		}
		else {
			SystemOut.println("Creating " + fullName);
			destDB.createArchiveMapTable(schema, name);
		}
	}
	
	
	/**
	 * Maps each source table to its collect-table name and is the only source of archive names
	 * here.
	 */
	private Map<ExtendedTable, String> collectTableMap;
	/**
	 * State shared by the three calls of one table's archive: getArchiveTableName sets these
	 * fields, and preArchive and postArchive refuse to run while any is unset.
	 */
	private ExtendedTable saveTable = null;
	private String saveArchiveName = null;
	private int saveId = -1;
	
	
	
	public static final String ARCHIVED_STATUS = "ARCHIVED";
	public static final String CREATED_STATUS = "CREATED";
	
	
	public String getArchiveTableName(ExtendedTable tbl) throws Exception   
	{
		String s = collectTableMap.get(tbl);
		// The saved state is reset before the lookup, so after a failed lookup the later hooks
		// throw and do not record the previous table.
		saveArchiveName = null;
		saveTable = null;
		saveId = -1;
		
		if (s != null) {
			String prefix = GraphConstants.COLLECTTBL ;
			if (!s.startsWith(prefix))
				throw new Exception("Collect " + s + " not of the expected form for " + tbl.getFullName());
			// The id is the text after the prefix, so a collect name of that prefix followed by
			// "12" gives saveId 12; any non-digit suffix makes parseInt throw.
			saveId = Integer.parseInt(s.substring(prefix.length()));
			//change "Collect" to "Archive"
			String s1 = s.replace("Collect", "Archive");
			//append commcell id
			long commCellId = destDB.getCommCellId();
			s1 = s1 + "_" + commCellId;
			//append job id
			long jobId = config.getCurrentJobId();
			// A job id of 0 or below is rejected, so the current job must be set in the config
			// before names are built.
			if (jobId > 0) {
				s1 = s1 + "_" + jobId;
			}
			else throw new Exception("No job id");
			
			saveArchiveName = s1;
			saveTable = tbl;
			return s1;
		}
		else
			throw new Exception("Table " + tbl.getFullName() + " not found in collect map");
	}
	

	public void preArchive(String collectName, DBModelInterface destDB, 
			String sourceViewName, String destViewName) throws Exception
	{
		// This uses the destDB parameter, which hides the field, so a null argument ends in the
		// exception below.
		if (saveArchiveName != null && saveTable != null && saveId != -1 && destDB != null) {
			SystemOut.println("preArchive called for " + saveTable.getFullName() + " " + collectName + " and archive table " + saveArchiveName);
			String mapTableFullName = config.getArchiveTableMapFullName();
			// The row starts with 0 rows archived and CREATED status; postArchive later finds it
			// by table name and job.
			destDB.insertArchiveMapRow(mapTableFullName, saveTable.getFullName(), saveId, saveArchiveName, 0, CREATED_STATUS, sourceViewName, destViewName);
		}
		else throw new Exception("No archive name, source table, or id recorded for collect " + collectName);
	}
	
	//called at end of archive
	public void postArchive(String collectName, DBModelInterface destDB, long nRows, String sourceViewName, String destViewName) throws Exception{
		if (saveArchiveName != null && saveTable != null && saveId != -1 && destDB != null) {
			String fullName = saveTable.getFullName();
			SystemOut.println("postArchive called for " + saveTable.getFullName() + " " + collectName + " nRows " + nRows + " and archive table " + saveArchiveName);
			String mapTableFullName = config.getArchiveTableMapFullName();
			List<ArchiveMapRow> archiveRows = null;
			ArchiveMapRow amapRow = null;
			// The lookup is by source table and current job; exactly one match is required, so a
			// missing insert or a duplicate for the same job stops the archive.
			archiveRows = destDB.lookupArchiveMapRows(mapTableFullName, fullName, config.getCurrentJobId(), -1);
			if (archiveRows.size() == 1) {
				amapRow = archiveRows.get(0);
			}
			else throw new Exception(""+ archiveRows.size() + " archive map row(s) found for " + fullName);
		    amapRow.setArchiveTableStatus(ARCHIVED_STATUS);
		    amapRow.setNumRowsArchived(nRows);
		    destDB.modifyArchiveRow(mapTableFullName, amapRow);
			// In no-staging mode the destination must be an MSSQLDBImpl, or the cast throws
			// ClassCastException after the map row has already been changed.
			if (config.isNoStaging())
				((MSSQLDBImpl)destDB).renameArchiveTable(saveArchiveName, saveTable.getName());
		}
		else throw new Exception("No archive name, source table, or id recorded for collect " + collectName);
	}



	/**
	 * Behaves as the base version: an empty list.
	 */
	public List<String> getPastArchiveTableNames(ExtendedTable tbl, DBModelInterface db) throws Exception {
		return super.getPastArchiveTableNames(tbl, db);
	}


	public String getSourceViewName(ExtendedTable tbl, DBModelInterface db) throws Exception {
		return super.getSourceViewName(tbl, db);
	}


	public String getDestViewName(ExtendedTable tbl, DBModelInterface db)  throws Exception {
		return super.getDestViewName(tbl, db);
	}
}
