/*
 * Declares what an archiver provides. It is tied to a controller, and it runs a full archive with
 * pre- and post-archive steps that take the same graph processor, databases and name manager. It
 * also archives the rows of one collect table, taking an ArchivedThroughCallback, and archives a
 * single table, returning a long. Cleanup and restart-info removal close out the work.
 */
package archive;

import telnerex.datamasking.DMTable;

import dao.DBModelInterface;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;

import java.util.Map;

import utilities.Timer;

public interface Archiver {
	
	public void setController(Controller controller) throws Exception;
	
	public void archive(GraphProcessor graphOper, DBModelInterface sourceDB, DBModelInterface destDB, 
			ArchiveNameManagerBase archiveNameMgr, Timer timer, boolean forArchiveCheck) throws Exception;
	
	
	public void preArchive(GraphProcessor graphOper, DBModelInterface sourceDB, DBModelInterface destDB, 
			ArchiveNameManagerBase archiveNameMgr, boolean forArchiveCheck) throws Exception;
	
	
	public void postArchive(GraphProcessor graphOper, DBModelInterface sourceDB, DBModelInterface destDB, 
			ArchiveNameManagerBase archiveNameMgr, boolean forArchiveCheck) throws Exception;

	/**
	 * archiveCheckMode plays the role of the forArchiveCheck flag taken by the whole-archive
	 * methods.
	 */
	public void archiveRows(String collectTableName, ArchiveNameManagerBase archiveNameMgr, 
			DBModelInterface sourceDB, DBModelInterface destDB,
			ArchivedThroughCallback cbk, boolean archiveCheckMode) throws Exception;
	
	public long simplifiedArchive(ExtendedTable table, String lastCollect, String sourceName, 
			String sourceFull, DBModelInterface sourceDB, DBModelInterface destDB, boolean doAgingCheck,
			DMTable dmTable) throws Exception;
	
	public void cleanup();
	
	
	public void changeDestinationStatus(String key) throws Exception;
	
	/**
	 * Keyed by string with a row count as each value; the keys' form is left to the
	 * implementation.
	 */
	Map<String, Long> getRowsArchivedMap();

	public void removeRestartInfo();
}
