package telnerex.cte.component.table;

import java.util.ArrayList;

/**
 * One page of a paged table: the index of its first row, its row count, and its rows once they
 * are loaded (null until then).
 */
public class PageData<T> {

	protected int rowStart;
	protected int rowCount;
	private ArrayList<T> datas;

	public ArrayList<T> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<T> datas) {
		this.datas = datas;
	}

	public int getRowCount() {
		return rowCount;
	}

	/** A page at the same place, with its rows not loaded. */
	public PageData<T> copy() {
		PageData<T> page = new PageData<T>();
		page.rowStart = rowStart;
		page.rowCount = rowCount;
		return page;
	}
}
