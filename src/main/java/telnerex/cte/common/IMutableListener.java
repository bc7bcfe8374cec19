package telnerex.cte.common;

/**
 * Told when an IMutable's dirty state changes.
 */
public interface IMutableListener {

	void mutated(IMutable mutable);
}
