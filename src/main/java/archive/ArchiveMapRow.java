/*
 * Holds one row of the archive map as plain fields with getters and setters. Numeric ids and
 * counts start at -1, completion time at 0, and every string at null until a setter runs. The
 * status strings here are compared against the row's status, and toString gives a one-line summary
 * that print writes out.
 */
package archive;

import utilities.SystemOut;

public class ArchiveMapRow {

	/**
	 * Name strings, one per field of the row; each is a fixed constant and nothing in this class
	 * reads them.
	 */
	final public static String ARCHIVE_TABLE_ID_NAME =  "ArchiveTableId";
	final public static String JOB_ID_NAME = "CvJobId";
	final public static String COMMCELL_ID_NAME = "CvCommcellId";
	final public static String SUBCLIENT_ID_NAME = "subclientId";
	final public static String NUM_ROWS_ARCHIVED_NAME = "numRowsArchived";
	final public static String SOURCE_TABLE_FULL_NAME = "SourceTableFullName";
	final public static String ARCHIVE_TABLE_NAME = "ArchiveTableName";
	final public static String ARCHIVE_TABLE_STATUS_NAME = "ArchiveTableStatus";
	final public static String SOURCE_VIEW_NAME = "SourceViewName";
	final public static String DEST_VIEW_NAME = "DestViewName";
	final public static String COMPLETION_TIME_NAME = "CompletionTime";
	final public static String SCHEMA_VERSION_NAME = "SchemaVersion";
	
	/**
	 * Status values a row can carry; ARCHIVED also has the same value in
	 * ArchiveNameManagerWithDbTableMapping, so rows marked there test true below.
	 */
	public static final String ARCHIVED_STATUS = "ARCHIVED";
	public static final String CORRUPTED_STATUS = "CORRUPTED";
	public static final String PRUNED_STATUS = "PRUNED";
	
	/**
	 * The status must be set first: with the default null status this call throws a
	 * NullPointerException, and the comparison is case-sensitive.
	 */
	public boolean isArchivedStatus() {
		return archiveTableStatus.equals(ARCHIVED_STATUS);
	}
	
	public long getArchiveTableId() {
		return archiveTableId;
	}
	public void setArchiveTableId(long archiveTableId) {
		this.archiveTableId = archiveTableId;
	}
	public long getJobId() {
		return jobId;
	}
	public void setJobId(long jobId) {
		this.jobId = jobId;
	}
	public long getCommcellId() {
		return commcellId;
	}
	public void setCommcellId(long commcellId) {
		this.commcellId = commcellId;
	}
	public long getSubclientId() {
		return subclientId;
	}
	public void setSubclientId(long subclientId) {
		this.subclientId = subclientId;
	}
	public long getNumRowsArchived() {
		return numRowsArchived;
	}
	public void setNumRowsArchived(long numRowsArchived) {
		this.numRowsArchived = numRowsArchived;
	}
	public String getSourceTableFullName() {
		return sourceTableFullName;
	}
	public void setSourceTableFullName(String sourceTableFullName) {
		this.sourceTableFullName = sourceTableFullName;
	}
	public String getArchiveTableName() {
		return archiveTableName;
	}
	public void setArchiveTableName(String archiveTableName) {
		this.archiveTableName = archiveTableName;
	}
	public String getArchiveTableStatus() {
		return archiveTableStatus;
	}
	public void setArchiveTableStatus(String archiveTableStatus) {
		this.archiveTableStatus = archiveTableStatus;
	}
	public String getSourceViewName() {
		return sourceViewName;
	}
	public void setSourceViewName(String sourceViewName) {
		this.sourceViewName = sourceViewName;
	}
	public String getDestViewName() {
		return destViewName;
	}
	public void setDestViewName(String destViewName) {
		this.destViewName = destViewName;
	}
	public long getCompletionTime() {
		return completionTime;
	}
	public void setCompletionTime(long completionTime) {
		this.completionTime = completionTime;
	}
	/**
	 * -1 is the default for every numeric field except completionTime, which starts at 0, so a
	 * getter can return -1 on a row whose setter never ran.
	 */
	private long archiveTableId = -1;
	private long jobId = -1;
	private long commcellId = -1;
	private long subclientId = -1;
	private long numRowsArchived = -1;
	private long completionTime = 0;
	private int schemaVersion = -1;
	public int getSchemaVersion() {
		return schemaVersion;
	}
	public void setSchemaVersion(int schemaVersion) {
		this.schemaVersion = schemaVersion;
	}
	private String sourceTableFullName = null;
	private String archiveTableName = null;
	private String archiveTableStatus = null;
	private String sourceViewName = null;
	private String destViewName = null;

	
	/**
	 * completionTime and schemaVersion are left out of this text, so print does not show them.
	 */
	public String toString() {
		return "archiveId=" + archiveTableId + ", jobId="+jobId+", commcellId="+commcellId+", subclientId="+subclientId+", numRowsArchived="+numRowsArchived+
				", srcTable="+sourceTableFullName+", archiveName="+archiveTableName+", status="+archiveTableStatus+", srcView="+sourceViewName+
				", destView="+destViewName;
	}
	
	public void print() {
		SystemOut.println(toString());
	}
	
}
