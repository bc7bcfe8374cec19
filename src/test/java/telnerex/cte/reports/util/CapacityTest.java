/*
 * Checks how Capacity shows a byte count: in the largest power-of-1024 unit not above it, under a
 * US locale so separators are fixed. Equality and compareTo work on exact bytes, while the fuzzy
 * comparisons work on the value as shown. Values given in other units are converted to whole
 * bytes.
 */
package telnerex.cte.reports.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import telnerex.cte.util.UsLocale;

/** Byte counts shown in the largest unit not above them; fuzzy compares use the shown value. */
@ExtendWith(UsLocale.class)
public class CapacityTest
{
	@Test
	void showsBytesInTheLargestUnitAndRendersThemRightAligned() throws Exception
	{
		// 1572864 is 1.5 × 1048576, so it shows as 1.5 MB.
		assertEquals("1.5 MB", new Capacity(1572864).toString());
		// Swing components are built on the event thread; a failed assertion inside comes back out
		// of invokeAndWait and fails the test.
		SwingUtilities.invokeAndWait(() -> {
			JTable table = new JTable(1, 1);
			JLabel cell = (JLabel) Capacity.CapacityTableCellRenderer.getInstance()
				.getTableCellRendererComponent(table, new Capacity(3L << 40), false, false, 0, 0);
			assertEquals("3 TB", cell.getText());
			assertEquals(SwingConstants.RIGHT, cell.getHorizontalAlignment());
		});
	}

	@Test
	void unitChangesAtEachPowerOf1024()
	{
		assertEquals("0 B", new Capacity(0).toString());
		assertEquals("1,023 B", new Capacity(1023).toString());
		assertEquals("1 KB", new Capacity(1024).toString());
		// One byte below 1 << 60 still shows in PB, rounded to 1,024.
		assertEquals("1,024 PB", new Capacity((1L << 60) - 1).toString());
		assertEquals("1 XB", new Capacity(1L << 60).toString());
		// A negative count has no size and shows the report's NA string.
		assertEquals(ReportConstants.NA_STRING, new Capacity(-1).toString());
		assertEquals(Capacity.Formatter.KBYTES, new Capacity(1024).getFormatter());
	}

	@Test
	void fuzzyComparesUseTheValueAsShownWhileEqualsUsesBytes()
	{
		// 1536 is 1.5 KB and 1540 is about 1.504 KB, which also shows as 1.5 KB; 1600 is 1.5625
		// KB, which shows as 1.56 KB.
		Capacity a = new Capacity(1536), b = new Capacity(1540), c = new Capacity(1600);
		assertTrue(a.fuzzyEquals(b));
		assertNotEquals(a, b);
		// compareTo uses exact bytes, so 1536 is below 1540.
		assertEquals(-1, a.compareTo(b));
		// Shown as equal, so neither counts as less.
		assertFalse(a.fuzzyLess(b));
		assertTrue(b.fuzzyLess(c));
		assertTrue(c.fuzzyGreater(a));
		assertEquals("1.56 KB", c.toString());
	}

	@Test
	void valuesInOtherUnitsAreStoredAsWholeBytes()
	{
		// 1.5 KB becomes 1.5 × 1024 = 1536 bytes.
		Capacity c = new Capacity(1.5, Capacity.Formatter.KBYTES);
		assertEquals(1536, c.getValue());
		c.setValue(3, Capacity.Formatter.MBYTES);
		assertEquals("3 MB", c.toString());
		assertEquals(3072.0, c.getValue(Capacity.Formatter.KBYTES));
		// 0.0001 KB is about 0.1 byte, which is stored as 0.
		assertEquals(0, new Capacity(0.0001, Capacity.Formatter.KBYTES).getValue());
	}
}
