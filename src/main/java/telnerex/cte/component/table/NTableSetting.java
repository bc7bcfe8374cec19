/*
 * Holds a per-table flag array and a column-name-to-width map; the flags can be parsed from a
 * string where '0' gives false and any other character gives true.
 */
package telnerex.cte.component.table;

import java.util.HashMap;

public class NTableSetting {
	private boolean[] init = null;
	HashMap	 columnNameWidthMap = null;

	public void setInit(boolean[] init) {
		this.init = init;
	}

	public void setInit(String init) {
		if (init == null) {
			return;
		}
		try {
			// For example "101" yields {true, false, true}; a null string leaves the current flags
			// unchanged.
			this.init = new boolean[init.length()];

			for (int i = 0; i < init.length(); i++)
			{

				if (init.charAt(i) == '0') {
					this.init[i] = false;
				} else {
					this.init[i] = true;
				}
			}
		} catch (Exception e) {
			this.init = null;
		}
	}

	public boolean[] getInit() {
		return init;
	}

	public void setMap(HashMap map){
		this.columnNameWidthMap = map;		
	}
	
	public HashMap getMap()
	{
		return this.columnNameWidthMap;
	}
	
}
