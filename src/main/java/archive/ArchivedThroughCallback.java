/*
 * Abstract callback that keeps the archived-through value given at construction; subclasses handle
 * later values in callback.
 */
package archive;

public abstract class ArchivedThroughCallback {
	
	protected long startingArchivedThrough = -1;
	
	public long getStartingArchivedThrough() {
		return startingArchivedThrough;
	}

	public ArchivedThroughCallback(long archivedThrough)
	{
		startingArchivedThrough = archivedThrough;
	}
	
	public abstract void callback(long archivedThrough) throws Exception;

}
