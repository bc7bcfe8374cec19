package graphtraversal;

/**
 * An item of the children traversal queue: the edge from one table to the next. The first item
 * has no from table and holds the driving table as its to table.
 */
public class Queue {

	private ExtendedTable fromTbl;
	private ExtendedTable toTbl;

	public Queue(ExtendedTable fromTbl, ExtendedTable toTbl) {
		this.fromTbl = fromTbl;
		this.toTbl = toTbl;
	}

	public ExtendedTable getFromTbl() {
		return fromTbl;
	}

	public ExtendedTable getToTbl() {
		return toTbl;
	}
}
