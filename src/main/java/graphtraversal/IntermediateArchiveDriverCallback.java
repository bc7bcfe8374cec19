package graphtraversal;

import dao.DBModelInterface;

/**
 * A step of GraphProcessor.traverseWithCallbacks, supplied by the caller.
 */
public interface IntermediateArchiveDriverCallback {

	/**
	 * Runs after the parents pass on the driving table. Returns the number of rows moved.
	 */
	int function(ExtendedTable drivingVertex, DBModelInterface utl) throws Exception;
}
