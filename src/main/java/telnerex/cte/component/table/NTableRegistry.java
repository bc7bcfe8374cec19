/*
 * Keeps a global set of weak references to NTable instances so a model change can be passed to
 * every live table that shows that model, without keeping those tables alive.
 */
package telnerex.cte.component.table;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.TableModel;

public class NTableRegistry
{
	
	static private  Set<WeakReference<NTable>> tables = new HashSet<WeakReference<NTable>>();
	
	
	public static Set<WeakReference<NTable>> getTables()
	{
		return tables;
	}
	
	public static void regiserTable(NTable table)
	{
		tables.add(new WeakReference<NTable> (table));
	}
	
	
	public static void fireTableChanged(TableModel source)
	{
		// Cleared references are collected during the loop and removed after it, because removing
		// from the set while iterating it would throw ConcurrentModificationException.
		Set stale = new HashSet();
		for ( WeakReference<NTable> weak : tables )
		{
			NTable table  = weak.get();
			
			if ( table  == null)
			{
				stale.add(weak);
				continue;
			}
			
			if ( table.getModel() == source )
			{
				table.fireTableDataChanged();
			}
		}
		
		synchronized (tables)
		{
			tables.removeAll(stale);
		}
	}
}
