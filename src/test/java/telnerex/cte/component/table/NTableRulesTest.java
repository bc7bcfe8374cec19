/*
 * Checks rules of NTable's helpers without showing windows. The registry refreshes only the tables
 * of a changed model, and NTableSetting reads its flags one per character. CVTableModel maps the
 * selection through sorting and moves rows as a block. SaveAction strips characters a file name
 * cannot hold.
 */
package telnerex.cte.component.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static telnerex.cte.component.table.SwingDriver.get;
import static telnerex.cte.component.table.SwingDriver.run;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class NTableRulesTest
{
	@Test
	void registryRefreshesOnlyTheTablesOfTheChangedModel() throws Exception
	{
		DefaultTableModel changed = NTableTest.animals();
		DefaultTableModel other = NTableTest.animals();
		NTable a = get(() -> new NTable(changed));
		NTable b = get(() -> new NTable(other));
		run(() -> {
			// Both tables are sorted first because a sorter keeps its own row count. The added row
			// then shows only in a table whose sorter hears of the change.
			a.getTable().getRowSorter().toggleSortOrder(0);
			b.getTable().getRowSorter().toggleSortOrder(0);
			// Adding to the data vector directly fires no model event, so only the registry call
			// can reach a table.
			changed.getDataVector().add(new Vector<>(List.of("eel", 6)));
			other.getDataVector().add(new Vector<>(List.of("eel", 6)));
			NTableRegistry.fireTableChanged(changed);
		});
		assertEquals(6, (int) get(() -> a.getTable().getRowCount()));
		// Model b was never passed to the registry, so its sorter still reports five rows.
		assertEquals(5, (int) get(() -> b.getTable().getRowCount()));
	}

	@Test
	void settingFlagsAreReadOnePerCharacter()
	{
		NTableSetting setting = new NTableSetting();
		setting.setInit("1x0");
		// '1' reads as true, '0' as false, and 'x' also reads as true.
		assertArrayEquals(new boolean[] {true, true, false}, setting.getInit());
		setting.setInit((String) null);
		// A null string leaves the flags from the previous call in place.
		assertArrayEquals(new boolean[] {true, true, false}, setting.getInit());
	}

	@Test
	void beanModelRowsFollowTheUnsortedSelectionAndMoveAsABlock() throws Exception
	{
		List<Object> beans = new ArrayList<>();
		for (String name : new String[] {"r0", "r1", "r2", "r3", "r4", "r5", "r6"}) beans.add(name);
		List<CVColumn<Object>> columns = new ArrayList<>();
		columns.add(new CVColumn<Object>("text") {
			public Object getDisplayValue(Object row) { return row; }
			public void setValue(Object row, Object value) {}
		});
		CVTableModel<Object> model = new CVTableModel<>(columns);
		model.setDatas(beans, false);
		NTable table = get(() -> new NTable(model));
		run(() -> {
			table.getTable().getRowSorter().toggleSortOrder(0);
			// A second toggle gives descending order, so view rows 0 and 1 hold r6 and r5.
			table.getTable().getRowSorter().toggleSortOrder(0);
			table.getTable().setRowSelectionInterval(0, 1);
		});
		// getSelectedRows maps the view selection back through the sorter to the beans.
		assertEquals(List.of("r6", "r5"), model.getSelectedRows(table));

		// Takes the block r2..r3 out, leaving r0 r1 r4 r5 r6, then inserts it at index 5: r0 r1 r4
		// r5 r6 r2 r3.
		run(() -> model.moveRow(2, 3, 5));
		assertEquals(List.of("r0", "r1", "r4", "r5", "r6", "r2", "r3"), model.getDatas());
	}

	@Test
	void savedFileNamesLoseTheCharactersFilesCannotHold()
	{
		// Colon, backslash, question mark, star and bar each become an underscore. A null table is
		// enough for this call.
		assertEquals("a_b_c_d_e_f", new SaveAction(null).escapeDisallowedChars("a:b\\c?d*e|f"));
	}
}
