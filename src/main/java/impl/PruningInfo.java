package impl;

/**
 * One item of a delayed pruning script: either a deletion of the rows of a source table listed
 * in a collect table under a sequence number, or a SQL statement to run (sql is null for the
 * former).
 */
class PruningInfo
{
	private String sql = null;
	private boolean ignoreErrors = false;
	private String srcName;
	private String collectName;
	private int executionSeqNum;
	private int batchSize;

	public PruningInfo(String srcName, String collectName, int executionSeqNum, int batchSize)
	{
		this.srcName = srcName;
		this.collectName = collectName;
		this.executionSeqNum = executionSeqNum;
		this.batchSize = batchSize;
	}

	/**
	 * @param ignoreErrors true when a failure of the statement must not stop the script
	 */
	public PruningInfo(String sql, boolean ignoreErrors)
	{
		this.sql = sql;
		this.ignoreErrors = ignoreErrors;
	}

	public String getSql()
	{
		return sql;
	}

	public boolean isIgnoreErrors()
	{
		return ignoreErrors;
	}

	public String getSrcName()
	{
		return srcName;
	}

	public String getCollectName()
	{
		return collectName;
	}

	public int getExecutionSeqNum()
	{
		return executionSeqNum;
	}

	public int getBatchSize()
	{
		return batchSize;
	}
}
