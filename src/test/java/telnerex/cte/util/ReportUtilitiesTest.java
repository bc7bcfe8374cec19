/*
 * Checks ReportUtilities under a US locale: how size strings are converted and written, which
 * formatter is chosen for a duration, count or capacity at the edges of each range, the HTML strip
 * and escape helpers, file-name checks, and axis number spacing. The unit formatters and the
 * ByteDataSizeEnum constants are checked to map one-to-one in both directions.
 */
package telnerex.cte.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import telnerex.cte.component.ByteDataSizeEnum;
import telnerex.cte.reports.util.CapacityFormatter;
import telnerex.cte.reports.util.CountFormatter;

/** Size strings and the unit formatters reports pick for sizes, durations and counts. */
@ExtendWith(UsLocale.class)
public class ReportUtilitiesTest
{
	@Test
	void formatsSizesAndPicksUnitsForDurationsAndCounts()
	{
		// 1572864 bytes is 1.5 × 1024², so 1.5 MB.
		assertEquals("1.5 MB", ReportUtilities.getSizeString(1572864, ByteDataSizeEnum.BYTES));
		// The input is in MB: 1536 / 1024 = 1.5 GB.
		assertEquals("1.5 GB", ReportUtilities.getChartMBString(1536));
		// 5400 s is 1.5 h, so the hour formatter with factor 3600 is picked.
		assertEquals(3600.0, ReportUtilities.getDurationFormatter(5400).getMinFactor());
		// 25000 is picked up by the thousands formatter.
		assertEquals(1000L, ReportUtilities.getCountFormatter(25000).getUnitValue());
		assertEquals(1L << 20, ReportUtilities.getCapacityFormatter(1572864).getMinFactor());
	}

	@Test
	void sizeStringsKeepTheUnitBelow1024AndFailPastTheLastUnit()
	{
		assertEquals("512 B", ReportUtilities.getSizeString(512, ByteDataSizeEnum.BYTES));
		// Bytes show with no decimal; larger units always show one decimal.
		assertEquals("512.0 MB", ReportUtilities.getSizeString(512, ByteDataSizeEnum.MB));
		// Negative values stay in their given unit.
		assertEquals("-5.0 KB", ReportUtilities.getSizeString(-5, ByteDataSizeEnum.KB));
		// 2048 PB / 1024 = 2 EB.
		assertEquals("2.0 EB", ReportUtilities.getSizeString(2048, ByteDataSizeEnum.PB));
		// EB has no larger unit, so 2048 EB gives "-1".
		assertEquals("-1", ReportUtilities.getSizeString(2048, ByteDataSizeEnum.EB));
	}

	@Test
	void aReferenceUnitConvertsInEitherDirection()
	{
		assertEquals("2.0 GB", ReportUtilities.getSizeString(2048, ByteDataSizeEnum.MB, true, ByteDataSizeEnum.GB));
		// A reference unit converts down as well as up: 512 B is 0.5 KB.
		assertEquals("0.5 KB", ReportUtilities.getSizeString(512, ByteDataSizeEnum.BYTES, true, ByteDataSizeEnum.KB));
		// 3 GB × 1024 = 3,072 MB, with a grouping comma.
		assertEquals("3,072.0 MB", ReportUtilities.getSizeString(3, ByteDataSizeEnum.GB, true, ByteDataSizeEnum.MB));
	}

	@Test
	void formattersChangeAtTheirThresholds()
	{
		// Below 60 stays in seconds, 1e9 goes no higher than days, and negative values fall back
		// to seconds.
		assertEquals(1.0, ReportUtilities.getDurationFormatter(59.9).getMinFactor());
		assertEquals(60.0, ReportUtilities.getDurationFormatter(60).getMinFactor());
		assertEquals(86400.0, ReportUtilities.getDurationFormatter(1e9).getMinFactor());
		assertEquals(1.0, ReportUtilities.getDurationFormatter(-3).getMinFactor());
		assertEquals(1.0, ReportUtilities.getSecondsDurationFormatter(0.0005).getMinFactor());
		// Below 0.001 the microsecond formatter is picked; at 0.001 the millisecond one.
		assertEquals(0.000001, ReportUtilities.getMicroSecondsDurationFormatter(0.0005).getMinFactor());
		assertEquals(0.001, ReportUtilities.getMicroSecondsDurationFormatter(0.001).getMinFactor());
		assertEquals(1L, ReportUtilities.getCountFormatter(999).getUnitValue());
		// The cost formatter returns ONES even for 1e12.
		assertSame(CountFormatter.ONES, ReportUtilities.getCostFormatter(1e12));
		assertEquals(1L, ReportUtilities.getCapacityFormatter(1023).getMinFactor());
		assertEquals(1024L, ReportUtilities.getCapacityFormatter(1024).getMinFactor());
		assertEquals(1L << 20, ReportUtilities.getCapacityFormatter(0.5, true).getMinFactor());
		// The input is in MB, so 1024 is picked up by the GB formatter.
		assertEquals(1L << 30, ReportUtilities.getCapacityFormatterWithMB(1024).getMinFactor());
	}

	@Test
	void capacityFormattersAndSizeUnitsMapOneToOne()
	{
		for (ByteDataSizeEnum unit : ByteDataSizeEnum.values()) {
			CapacityFormatter formatter = ReportUtilities.getCapacityFormatter(unit);
			// Each unit's factor is 1024 to the power of its ordinal; EB at ordinal 6 is 1 << 60,
			// which still fits in a long.
			assertEquals(1L << (10 * unit.ordinal()), formatter.getMinFactor(), unit.name());
			// Converting back gives the same constant, so the mapping is one-to-one.
			assertSame(unit, ReportUtilities.getDataSizeUnit(formatter));
		}
	}

	@Test
	void htmlIsStrippedAndFileNamesChecked()
	{
		// Tags are removed, <br> in either case becomes a newline, and entities are decoded.
		assertEquals("a & b\nc\n", ReportUtilities.removeStringHtml("<html><b>a &amp; b</b><br>c<BR></html>"));
		assertEquals("it's \"q\"", ReportUtilities.removeStringHtml("it&#39;s &quot;q&quot;"));
		// &, <, >, " and ' are escaped, and the & inside the new entities is not escaped a second
		// time.
		assertEquals("&lt;a href=&quot;x&quot;&gt;it&#39;s&lt;/a&gt; &amp;", ReportUtilities.replaceAllCommonHTMLEntities("<a href=\"x\">it's</a> &"));
		assertEquals("<html><b>x &lt; y</b></html>", ReportUtilities.getFormattedText("x < y", true, false, false));
		assertEquals(75, ReportUtilities.getScaleFromPercentageString("75%"));
		assertTrue(ReportUtilities.isValidFileName("report 1.txt"));
		assertFalse(ReportUtilities.isValidFileName("a?b"));
		assertFalse(ReportUtilities.isValidFileName("a:b"));
		assertFalse(ReportUtilities.isValidFileName("<"));
		// 4700 / 5 = 940 gives 900, 4800 / 5 = 960 gives 1000, and 3 / 5 still gives 1.
		assertEquals(900, ReportUtilities.getNumberSpacing(4700, 5));
		assertEquals(1000, ReportUtilities.getNumberSpacing(4800, 5));
		assertEquals(1, ReportUtilities.getNumberSpacing(3, 5));
	}
}
