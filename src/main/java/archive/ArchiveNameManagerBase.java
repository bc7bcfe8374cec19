/*
 * Gives the default naming for archive tables and views and empty pre- and post-archive hooks.
 * Subclasses override these to keep extra state or records. The graph processor supplies the
 * archive-table prefix, and the config supplies the view prefixes.
 */
package archive;

import dao.DBModelInterface;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;

import java.util.ArrayList;
import java.util.List;

public class ArchiveNameManagerBase  {

	protected GraphProcessor graphOper=null;
	protected DBModelInterface destDB = null;
	protected Config config = null;
	
	public static final String SOURCE_VIEW_PREFIX = "CV_SV_";
	public static final String DEST_VIEW_PREFIX = "CV_DV_";
		
	
	public ArchiveNameManagerBase(Config config, GraphProcessor graphOper, DBModelInterface destDB)
	{
		this.graphOper = graphOper;
		this.destDB = destDB;
		this.config = config;
	}
	
	/**
	 * Prefix plus the bare table name, for example prefix "A_" and table "Orders" give "A_Orders";
	 * the table's schema is not part of the result.
	 */
	public String getArchiveTableName(ExtendedTable tbl) throws Exception{
		return graphOper.getArchivePrefix() + tbl.getName();
	}

	//called when we start to archive a table
	public void preArchive(String lastCollect, DBModelInterface destDB, String sourceName, String destName) throws Exception{
		
	}
	
	//called at end of archive
	public void postArchive(String lastCollect, DBModelInterface destDB, long nRows, String sourceName, String destName) throws Exception{
		
	}

	/**
	 * No past archive tables are tracked here: each call returns a new empty list, and the
	 * arguments are not read.
	 */
	public List<String> getPastArchiveTableNames(ExtendedTable tbl, DBModelInterface db) throws Exception {
		return new ArrayList<String> ();
	}


	/**
	 * Uses the prefix from the config and not the SOURCE_VIEW_PREFIX constant; the database
	 * argument is not read.
	 */
	public String getSourceViewName(ExtendedTable tbl, DBModelInterface db) throws Exception {
		return config.getSourceViewPrefix() + tbl.getName();
	}


	public String getDestViewName(ExtendedTable tbl, DBModelInterface db)  throws Exception {
		return config.getDestViewPrefix() + tbl.getName();
	}


}
