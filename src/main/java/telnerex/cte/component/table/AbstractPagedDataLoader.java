package telnerex.cte.component.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the paged loaders: the pages received so far (pagedDatas, in row order), the total row
 * count of those pages, and the table model to tell of new rows. A row is read from its page,
 * which load fills first when its rows are not in memory.
 */
public abstract class AbstractPagedDataLoader<T> implements PagedDataLoader<T> {

	protected AbstractTableModel model;
	protected PageList<PageData<T>> pagedDatas = new PageList<PageData<T>>();
	protected int rowCount;
	private int page;

	/** Fills the page's rows when they are not loaded. */
	public abstract void load(PageData<T> data) throws Exception;

	public int getRowCount() {
		return rowCount;
	}

	/** The row, its page loaded first; null for an index outside the pages or when loading fails. */
	public T getRowAt(int index) {
		for (PageData<T> data : pagedDatas) {
			if (index >= data.rowStart && index < data.rowStart + data.rowCount) {
				try {
					load(data);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				List<T> rows = data.getDatas();
				return rows == null ? null : rows.get(index - data.rowStart);
			}
		}
		return null;
	}

	public void setModel(AbstractTableModel model) {
		this.model = model;
	}

	/** Loads every page holding a row from start to start + length - 1. */
	public void setDataAvailable(int start, int length) throws Exception {
		for (PageData<T> data : pagedDatas) {
			if (data.rowStart < start + length && data.rowStart + data.rowCount > start) {
				load(data);
			}
		}
	}

	/** Loads every page; a page that fails is reported and skipped. */
	public void loadAll() {
		for (PageData<T> data : pagedDatas) {
			try {
				load(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The index of the current page among the pages received. */
	public int getPage() {
		return page;
	}

	/** Makes the page current and loads it; an index outside the pages is refused. */
	public void setPage(int page) {
		if (page < 0 || page >= pagedDatas.size()) {
			throw new IndexOutOfBoundsException("page " + page + " of " + pagedDatas.size());
		}
		this.page = page;
		try {
			load(pagedDatas.get(page));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getNumOfPages() {
		return pagedDatas.size();
	}

	/**
	 * The pages in row order. get hands a page back as the page class the caller uses (a loader
	 * keeps pages of its own subclass).
	 */
	protected static class PageList<E> implements Iterable<E> {

		private final List<E> pages = new ArrayList<E>();

		@SuppressWarnings("unchecked")
		public <P extends E> P get(int index) {
			return (P) pages.get(index);
		}

		public int size() {
			return pages.size();
		}

		public boolean add(E page) {
			return pages.add(page);
		}

		public Iterator<E> iterator() {
			return pages.iterator();
		}
	}
}
