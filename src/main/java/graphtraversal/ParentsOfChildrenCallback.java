package graphtraversal;

import dao.DBModelInterface;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

/**
 * A step of GraphProcessor.traverseWithCallbacks, supplied by the caller.
 */
public interface ParentsOfChildrenCallback {

	/**
	 * Collects the rows of parent needed by the collected child currentNode. Returns the number of
	 * rows.
	 */
	int function(DirectedSparseMultigraph<ExtendedTable, TableRelation> graph, ExtendedTable currentNode, ExtendedTable parent, int seqNo, DBModelInterface utl) throws Exception;
}
