package graphtraversal;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

import java.util.Stack;

/**
 * A step of the recursive preview traversal (GraphProcessor.traverseParents/traverseChildren),
 * supplied by the caller.
 */
public interface GraphRecursionCallback {

	/**
	 * Called for each neighbour met while recursing over the graph; pathStack is the current path.
	 * Returns false to stop the recursion into table.
	 */
	boolean function(ExtendedTable table, DirectedSparseMultigraph<ExtendedTable, TableRelation> graph, Stack<ExtendedTable> pathStack);
}
