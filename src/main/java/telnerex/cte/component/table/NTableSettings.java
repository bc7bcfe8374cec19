/*
 * Plain holder for a table's filtered flag and its column order.
 */
package telnerex.cte.component.table;

public class NTableSettings
{
		public boolean filtered;
		public Object [] columnSequence;
	}
