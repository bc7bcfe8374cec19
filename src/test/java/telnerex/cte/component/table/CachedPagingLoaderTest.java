/*
 * Checks that a CachedPagingLoader subclass turns page messages into rows, keeps each addPagedData
 * call as its own page, and sorts rows across page boundaries. The test Loader makes each item
 * into "type:text". page() writes the byte layout the loader parses, and rows() reads every row
 * back through getRowCount and getRowAt.
 */
package telnerex.cte.component.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CachedPagingLoaderTest
{
	/** Rows are "type:text". */
	static class Loader extends CachedPagingLoader<String>
	{
		protected String createRowObject(byte[] bytes, int size, int type) {
			return type + ":" + new String(bytes, 0, size, StandardCharsets.UTF_8);
		}
		public List getFilterNames(String filterName) { return null; }
		public void navigate(String filterName, Object navigateTo) {}
		public void stop() {}
		public PagedDataLoader<String> getSavingToFileLoader() { return this; }
	}

	/** A page message: item count, 4 unused bytes, then type, size and bytes per item. */
	static byte[] page(int type, String... items) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(items.length);
		out.writeInt(0);
		for (String item : items) {
			byte[] b = item.getBytes(StandardCharsets.UTF_8);
			out.writeInt(type);
			out.writeInt(b.length);
			out.write(b);
		}
		return bytes.toByteArray();
	}

	static List<String> rows(Loader loader)
	{
		List<String> rows = new ArrayList<>();
		// Reads through getRowAt in view order, so after sortBy the list shows the sorted order
		// rather than the order of arrival.
		for (int i = 0; i < loader.getRowCount(); i++) rows.add(loader.getRowAt(i));
		return rows;
	}

	@Test
	void pagesAreReadBackFromTheCacheAndSortedAcrossPages() throws Exception
	{
		Loader loader = new Loader();
		loader.addPagedData(page(1, "cherry", "apple", "fig"));
		loader.addPagedData(page(2, "banana", "date"));
		// Each addPagedData call adds one page, whatever its item count: three items plus two
		// items still give two pages.
		assertEquals(2, loader.getNumOfPages());
		// Before sorting, rows follow arrival order, page by page.
		assertEquals(List.of("1:cherry", "1:apple", "1:fig", "2:banana", "2:date"), rows(loader));

		// The key drops the two-character "N:" prefix, so rows sort by text alone and the two
		// pages' rows interleave: apple, banana, cherry, date, fig.
		loader.sortBy(0, (row, column) -> row.substring(2), true);
		assertEquals(List.of("1:apple", "2:banana", "1:cherry", "2:date", "1:fig"), rows(loader));
		loader.sortBy(0, (row, column) -> row.substring(2), false);
		// A descending sort on the same key puts fig first.
		assertEquals("1:fig", loader.getRowAt(0));
		// Even after both sorts, the first page still holds its three items.
		assertEquals(3, loader.pagedDatas.get(0).getDatas().size());
	}
}
