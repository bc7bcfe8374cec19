/*
 * Orders IdNameItems by id through Integer comparison; a null first argument sorts first, even
 * against another null.
 */
package telnerex.cte.component.table;

import telnerex.cte.net.IdNameItem;

import java.util.Comparator;

	public  class IdNameItemCommonIdComparartor implements Comparator<IdNameItem>{
		@Override
		public int compare(IdNameItem o1, IdNameItem o2) {
			if(o1 == null ) return -1;
			if(o2 == null ) return 1;
			
			return Integer.valueOf(o1.getId()).compareTo(Integer.valueOf(o2.getId()));
		}
	}
