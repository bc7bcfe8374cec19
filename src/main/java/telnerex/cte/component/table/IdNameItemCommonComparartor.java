/*
 * Orders IdNameItems with nulls first; when both ids are positive it subtracts them, otherwise it
 * compares names ignoring case.
 */
package telnerex.cte.component.table;

import telnerex.cte.net.IdNameItem;

import java.util.Comparator;

	public  class IdNameItemCommonComparartor implements Comparator<IdNameItem>{
		@Override
		public int compare(IdNameItem o1, IdNameItem o2) {
			if(o1 == null ) return o2 == null ? 0 : -1;
			if(o2 == null ) return 1;
			if(o1.getId()>0 && o2.getId()>0)
				return o1.getId() - o2.getId() ;
			else
				return o1.getName().compareToIgnoreCase(o2.getName()) ;	
		}
	}
