/*
 * Checks DateOnlyItem's save-and-read round trip and its two orderings: by day through compareTo
 * and by time through the common comparator. Also checks the rule IdNameItemCommonComparartor uses
 * to choose between id and name.
 */
package telnerex.cte.component.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import telnerex.cte.net.IdNameItem;

class DateItemsTest
{
	@Test
	void dateOnlyItemsSaveReadBackAndCompareByDayWhileTheCommonComparatorUsesTheTime()
	{
		DateOnlyItem morning = new DateOnlyItem(1600000000L, "13 Sep");
		// One hour later (1600000000 + 3600 = 1600003600), so compareTo treats the two as equal
		// while the common comparator still sees the difference.
		DateOnlyItem evening = new DateOnlyItem(1600000000L + 3600, "13 Sep, later");
		// A blank item serves as the reader, and the saved string carries both the time and the
		// display text.
		DateOnlyItem read = (DateOnlyItem) new DateOnlyItem().getObjectFromString(evening.getStringToSaveInFile());
		assertEquals(1600003600L, read.getUtcTime());
		assertEquals("13 Sep, later", read.toString());

		assertEquals(0, morning.compareTo(evening));
		assertTrue(new DateNameItemCommonComparartor().compare(morning, evening) < 0);
		// A non-null item sorts after null.
		assertTrue(new DateNameItemCommonComparartor().compare(evening, null) > 0);
	}

	@Test
	void idNameItemsOrderByIdOnlyWhenBothIdsArePositive()
	{
		IdNameItemCommonComparartor byIdOrName = new IdNameItemCommonComparartor();
		// Both ids are positive, so the id decides: 2 sorts after 1 even though the names are in
		// the opposite order.
		assertTrue(byIdOrName.compare(new IdNameItem(2, "a"), new IdNameItem(1, "b")) > 0);
		// Id 0 is not positive, so the names decide. "a" sorts before "B", which a case-sensitive
		// String comparison would not give.
		assertTrue(byIdOrName.compare(new IdNameItem(0, "a"), new IdNameItem(1, "B")) < 0);
	}
}
