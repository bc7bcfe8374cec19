package graphtraversal;

import dao.DBModelInterface;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

/**
 * A step of GraphProcessor.traverseWithCallbacks, supplied by the caller.
 */
public interface ChildrenCallback {

	/**
	 * Collects the rows of the child (to table) of currentItem that belong to its from table.
	 * deleteSeqNo is -1 for rows to keep. Returns the number of rows; a child with none is not
	 * followed further.
	 */
	int function(DirectedSparseMultigraph<ExtendedTable, TableRelation> graph, Queue currentItem, int seqNo, int deleteSeqNo, DBModelInterface utl) throws Exception;
}
