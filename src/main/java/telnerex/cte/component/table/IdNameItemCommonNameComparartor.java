/*
 * Compares objects as text ignoring case, using an IdNameItem's name and toString for anything
 * else; a lone null sorts first.
 */
package telnerex.cte.component.table;

import telnerex.cte.net.IdNameItem;

import java.util.Comparator;

public class IdNameItemCommonNameComparartor implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {

		if(o1 == o2) return 0;
		if (o1 == null )return -1;
		if (o2 == null )return 1;
		
		Object ob1=o1;
		Object ob2=o2;
		if(o1 instanceof IdNameItem)
			ob1= ((IdNameItem)o1).getName();
		
		if(o2 instanceof IdNameItem)
			ob2= ((IdNameItem)o2).getName();
		
		// A null name re-enters the null checks, so a null name against "x" gives -1.
		if (ob1 == null || ob2 == null ) return this.compare(ob1,ob2);
		
			return ob1.toString().compareToIgnoreCase(ob2.toString());
		}
	}
