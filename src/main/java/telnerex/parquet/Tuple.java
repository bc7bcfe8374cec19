/*
 * Mutable pair holding two untyped public references, both null at first.
 */
package telnerex.parquet;

class Tuple {

	public Object obj1 = null;
	public Object obj2 = null;

}
