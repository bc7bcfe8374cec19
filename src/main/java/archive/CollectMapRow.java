package archive;

import utilities.SystemOut;

/**
 * Represents one row of the collect table id map retrievable from metadata
 * - CvJobId, CvCommcell, SubclientId identify the job
 * - SourceTableFullName is the fully qualified source table name (includes owner)
 * - CollectTableName is name of the collect table (qualified by schema name)
 * - status is a string with values as enumerated below:
 * 
 * status values for collect tables:
 *  - CREATED - records created in collect table manager and commited
 *  - POPULATED - collect tables are populated with traversed entries 
 *                and commited
 */
public class CollectMapRow {
    // column names of collect table id map 

    public static final String COLLECT_TABLE_ID_NAME = "CollectTableID";
    public static final String JOB_ID_NAME = "CvJobId";
    public static final String COMMCELL_ID_NAME = "CvCommcellId";
    public static final String SUBCLIENT_ID_NAME = "subclientId";
    public static final String SOURCE_TABLE_FULL_NAME = "SourceTableFullName";
    public static final String COLLECT_TABLE_NAME = "CollectTableName";
    public static final String STATUS_NAME = "CollectTableStatus";

    // possible values of status (general)
    public static final String STATUS_CREATED = "CREATED";
    public static final String STATUS_POPULATED = "POPULATED";

    // possible values of status (from archive point of view)
    public static final String STATUS_ARCHIVE_STARTED = "ARCHIVE_STARTED";
    public static final String STATUS_ARCHIVE_COMPLETE = "ARCHIVE_COMPLETE";
    public static final String STATUS_PRUNED_PREFIX = "PRUNED_"; // followed by "<seq>.<rowThrough>"
    public static final String STATUS_ARCHIVE_THROUGH = "ARCHIVE_THROUGH_"; // For resuming archive from row number > 0
    /**
     * prunedStatus(3, 500) gives "PRUNED_3.500", which seqFromPrunedStatus reads back as 3 with
     * rowThrough 500.
     */
    public static String prunedStatus(int seq, long rowThrough) { return STATUS_PRUNED_PREFIX + seq + "." + rowThrough; }
    /**
     * Any PRUNED status counts as complete. As a side effect, rowThrough is updated. Status must
     * be non-null.
     */
    public boolean isArchivingComplete() {
        return (status.equals(STATUS_ARCHIVE_COMPLETE) || (seqFromPrunedStatus() >= 0)); 
    };
    public long archivedThrough() {
    	// "ARCHIVE_THROUGH_1200" gives 1200 and any other status gives -1. A non-numeric suffix
    	// throws NumberFormatException.
    	if (!status.startsWith(STATUS_ARCHIVE_THROUGH)) return -1L;
    	String rowNumberString = status.substring(STATUS_ARCHIVE_THROUGH.length());
    	return Long.parseLong(rowNumberString); 
    }
    public void setArchivedThrough(long rowNumber) {
    	status = STATUS_ARCHIVE_THROUGH + Long.toString(rowNumber);
    }

    /**
     * Set only as a side effect of seqFromPrunedStatus; it is -1 until then, or when the status
     * has no period.
     */
    private long rowThrough = -1L;
    public long getRowThrough() { return rowThrough; }
    
    /**
     * "PRUNED_3.500" returns 3 and sets rowThrough to 500; "PRUNED_3" returns 3 and sets it to -1.
     * A non-pruned status returns -1 and leaves rowThrough unchanged.
     */
    public int seqFromPrunedStatus() {
        if (! status.startsWith(STATUS_PRUNED_PREFIX)) return -1;
        String afterPrefix = status.substring(STATUS_PRUNED_PREFIX.length());
        int periodIdx = afterPrefix.indexOf('.');
        if (periodIdx < 0) {
            rowThrough = -1L;
            return Integer.parseInt(afterPrefix);
        }
        else {
            String seqPart = afterPrefix.substring(0,periodIdx);
            String throughPart = afterPrefix.substring(periodIdx+1);
            rowThrough = Long.parseLong(throughPart);
            return Integer.parseInt(seqPart);
        }
    }

    public long getCollectTableId() {
        return collectTableId;
    }
    public void setCollectTableId(long collectTableId) {
        this.collectTableId = collectTableId;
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
    public String getSourceTableFullName() {
        return sourceTableFullName;
    }
    public void setSourceTableFullName(String sourceTableFullName) {
        this.sourceTableFullName = sourceTableFullName;
    }
    public String getCollectTableName() {
        return collectTableName;
    }
    public void setCollectTableName(String collectTableName) {
        this.collectTableName = collectTableName;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    // internal variables
    private long collectTableId = -1L;            // id of collect table
    private long jobId = -1L;                     // CvJobId
    private long commcellId = -1L;                // CvCommcellId 
    private long subclientId = -1L;               // subclientId 
    private String sourceTableFullName = null;    // fully qualified table name (includes schema name)
    private String collectTableName = null;       // collect table name (includes schema name)
    private String status = null;                 // status

    public String toString() {
        return "collectId=" + collectTableId + ", jobId=" + jobId + ", commcellId=" + commcellId + ", subclientId=" +
                subclientId + ", srcTable=" + sourceTableFullName + ", collectName=" + collectTableName + ", status=" + status;
    }

    public void print() { SystemOut.println(this.toString()); }
}
