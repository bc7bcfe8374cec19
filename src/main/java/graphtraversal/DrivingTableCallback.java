package graphtraversal;

import dao.DBModelInterface;

/**
 * A step of GraphProcessor.traverseWithCallbacks, supplied by the caller.
 */
public interface DrivingTableCallback {

	/**
	 * Runs the query of the driving table. Returns its number of rows.
	 */
	int function(ExtendedTable drivingVertex, String drivingTableQuery, DBModelInterface utl) throws Exception;
}
