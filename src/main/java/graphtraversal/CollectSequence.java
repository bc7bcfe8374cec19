package graphtraversal;

/**
 * One collect step of a traversal: the source table, the collect table that received its rows
 * and the sequence number they were recorded under. Sequence -1 marks rows to keep (parents);
 * numbers from 0 up give the delete order. Identity is the instance.
 */
public class CollectSequence {

	private ExtendedTable srcTable;
	private String clctTblName;
	private int seqNo;
	private boolean lowestSeqNo = false;

	public CollectSequence(ExtendedTable srcTable, String clctTblName, int seqNo) {
		this.srcTable = srcTable;
		this.clctTblName = clctTblName;
		this.seqNo = seqNo;
	}

	public ExtendedTable getSrcTable() {
		return srcTable;
	}

	public String getClctTblName() {
		return clctTblName;
	}

	public int getSeqNo() {
		return seqNo;
	}

	/**
	 * True for the first sequence of its source table in the prune order, after which the table
	 * is shrunk.
	 */
	public boolean isLowestSeqNo() {
		return lowestSeqNo;
	}

	public void setLowestSeqNo(boolean lowestSeqNo) {
		this.lowestSeqNo = lowestSeqNo;
	}
}
