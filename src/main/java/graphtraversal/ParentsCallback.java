package graphtraversal;

import dao.DBModelInterface;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

/**
 * A step of GraphProcessor.traverseWithCallbacks, supplied by the caller.
 */
public interface ParentsCallback {

	/**
	 * Collects the rows of parent needed by currentNode in the parents pass. Returns the number of
	 * rows; a parent with none is not followed further.
	 */
	int function(DirectedSparseMultigraph<ExtendedTable, TableRelation> graph, ExtendedTable drivingTable, ExtendedTable currentNode, ExtendedTable parent, int seqNo, DBModelInterface utl) throws Exception;
}
