/*
 * Builds a three-level chain of TreeTableRow objects and checks getPath, column access and
 * equality. getValueAt(0) returns the row object itself, not its name string. Rows with the same
 * name but different detail compare equal.
 */
package telnerex.cte.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class TreeTableRowTest
{
	static TreeTableRow row(String name, String detail)
	{
		// Column 0 is the name and column 1 is the detail.
		return new TreeTableRow(new Vector<>(java.util.List.of(name, detail)));
	}

	@Test
	void pathRunsFromTheTopRowAndTheFirstColumnIsTheRowItself()
	{
		TreeTableRow top = row("top", "1");
		TreeTableRow middle = row("middle", "2");
		TreeTableRow leaf = row("leaf", "3");
		top.addChild(middle);
		middle.addChild(leaf);
		assertArrayEquals(new TreeTableRow[] {top, middle, leaf}, leaf.getPath());
		assertSame(leaf, leaf.getValueAt(0));
		assertEquals("3", leaf.getValueAt(1));
		// Equal even though the detail column differs.
		assertEquals(row("leaf", "other"), leaf);
	}
}
