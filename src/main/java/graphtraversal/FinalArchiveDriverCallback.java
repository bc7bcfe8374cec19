package graphtraversal;

import dao.DBModelInterface;

/**
 * A step of GraphProcessor.traverseWithCallbacks, supplied by the caller.
 */
public interface FinalArchiveDriverCallback {

	/**
	 * Runs at the end of the traversal on the driving table. Returns the number of rows moved.
	 */
	int function(ExtendedTable drivingVertex, DBModelInterface utl) throws Exception;
}
