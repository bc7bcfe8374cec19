/*
 * Tests that SList and SComboBox keep their models sorted as items are added and removed, and that
 * sorting can be switched off.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/** Sorted lists and combo boxes keep their items in order as items come and go. */
public class SortedListTest
{
	/**
	 * Copies the model into a List so a whole order can be compared with one assertEquals.
	 */
	private static List<Object> items(ListModel<?> model)
	{
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++) items.add(model.getElementAt(i));
		return items;
	}

	@Test
	void listAndComboModelsKeepOrder()
	{
		SList list = new SList(new Object[] { "pear", "apple", "fig" });
		SortedListModel model = (SortedListModel) list.getModel();
		// Each added item lands in its sorted place, not at the end.
		model.addElement("banana");
		model.addElement("kiwi");
		model.addElement("cherry");
		assertEquals(Arrays.asList("apple", "banana", "cherry", "fig", "kiwi", "pear"), items(model));
		assertTrue(model.removeElement("fig"));
		// Removing an item that is not there returns false and leaves the list unchanged.
		assertFalse(model.removeElement("plum"));
		assertEquals(Arrays.asList("apple", "banana", "cherry", "kiwi", "pear"), items(model));
		list.setSelectedIndex(1);
		assertEquals("banana", list.getSelectedValue());

		// With the second argument false, added items are appended in arrival order.
		SList unsorted = new SList(new Object[] { "pear", "apple" }, false);
		((SortedListModel) unsorted.getModel()).addElement("fig");
		assertEquals(Arrays.asList("pear", "apple", "fig"), items(unsorted.getModel()));

		SComboBox combo = new SComboBox(new Object[] { "Pear", "apple", "Fig" });
		combo.addItem("banana");
		// The combo orders regardless of case: plain String order would put "Fig" and "Pear"
		// before "apple".
		assertEquals(Arrays.asList("apple", "banana", "Fig", "Pear"), items(combo.getModel()));
	}
}
