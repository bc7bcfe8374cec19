/*
 * Exercises NTable end to end through its Swing parts. Header clicks sort, the header box filters,
 * and the column chooser menu hides and shows columns. Typed keys and the find bar select rows, a
 * layout save handler carries a layout to new tables, and the Save action writes the shown rows to
 * a text file. animals() gives five rows with a repeated name, press() sends one full left click,
 * and every window is disposed after each test.
 */
package telnerex.cte.component.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telnerex.cte.component.table.SwingDriver.get;
import static telnerex.cte.component.table.SwingDriver.run;
import static telnerex.cte.component.table.SwingDriver.show;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jidesoft.combobox.ListChooserPanel;
import com.jidesoft.grid.AutoFilterTableHeader;

import telnerex.cte.common.ActionType;

class NTableTest
{
	static DefaultTableModel animals()
	{
		// The two "bee" rows have different counts, so filtering by name and sorting by count can
		// be told apart.
		return new DefaultTableModel(new Object[][] {
				{"cat", 3}, {"ant", 1}, {"bee", 2}, {"dog", 5}, {"bee", 4}}, new Object[] {"name", "count"}) {
			@Override
			public Class<?> getColumnClass(int column) {
				// Declaring Integer for the count column makes it sort as numbers rather than
				// text.
				return column == 0 ? String.class : Integer.class;
			}
		};
	}

	static void press(JComponent c, int x, int y)
	{
		// Pressed, released and clicked in turn make one left click at x, y, which is the sequence
		// the header's sorting responds to.
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		SwingDriver.disposeAll();
	}

	@Test
	void sortsOnATitleClickAndFiltersThroughTheHeaderBox() throws Exception
	{
		NTable table = show(get(() -> new NTable(animals())));
		JTableHeader header = table.getTable().getTableHeader();
		run(() -> {
			// Aims 5 pixels inside the count header so the click lands on the title, not on a
			// border.
			Rectangle count = header.getHeaderRect(1);
			press(header, count.x + 5, count.y + 5);
		});
		// One click sorts count ascending, so ant with 1 comes first.
		assertEquals("ant", get(() -> table.getTable().getValueAt(0, 0)));

		// Choosing bee in the name box leaves the two bee rows, still in count order: 2, then 4.
		run(() -> ((ListChooserPanel) ((AutoFilterTableHeader) header).getAutoFilterBox(0).showPopup()).getList()
				.setSelectedValue("bee", false));
		assertEquals(2, (int) get(() -> table.getTable().getRowCount()));
		assertEquals(2, get(() -> table.getTable().getValueAt(0, 1)));
		run(() -> table.getTable().setRowSelectionInterval(1, 1));
		// View row 1 is the bee with count 4, which is model row 4, so the mapping goes back
		// through both the filter and the sort.
		assertEquals(4, (int) get(table::getUnsortedSelectedRow));
	}

	@Test
	void columnChooserHidesAndShowsAColumn() throws Exception
	{
		NTable table = get(() -> new NTable(animals()));
		JCheckBoxMenuItem count = get(() -> {
			JPopupMenu popup = new JPopupMenu();
			// The test expects the column chooser submenu at index 2 of the header popup, with the
			// count column as its first entry.
			new NTableHeaderPopupMenuInstaller(table, new ActionButtonFactory(table)).new NTableColumnChooserPopupMenuCustomizer(true)
					.customizePopupMenu(table.getTable().getTableHeader(), popup, 0);
			JMenu chooser = (JMenu) popup.getComponent(2);
			return (JCheckBoxMenuItem) chooser.getMenuComponent(0);
		});
		assertEquals("count", count.getText());
		// Unticking hides count and leaves one column. Ticking again brings it back at index 1.
		run(count::doClick);
		assertEquals(1, (int) get(() -> table.getTable().getColumnCount()));
		run(count::doClick);
		assertEquals("count", get(() -> table.getTable().getColumnName(1)));
	}

	@Test
	void typedKeysSelectTheFirstMatchingRow() throws Exception
	{
		NTable table = show(get(() -> new NTable(animals())));
		run(() -> {
			// A KEY_TYPED 'd' selects dog, the only name holding a d, at view row 3.
			table.getTable().dispatchEvent(new KeyEvent(table.getTable(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'd'));
		});
		assertEquals(3, (int) get(() -> table.getTable().getSelectedRow()));
	}

	@Test
	void findBarSelectsTheFirstRowHoldingTheTextInAnyColumn() throws Exception
	{
		NTable table = show(get(() -> new NTable(animals())));
		run(() -> {
			table.setFindBarVisible(true);
			// "4" occurs only in the second bee's count, so row 4 being chosen shows the search
			// covers the Integer column too.
			SwingDriver.find(table, javax.swing.JTextField.class).setText("4");
		});
		assertEquals(4, (int) get(() -> table.getTable().getSelectedRow()));
	}

	@Test
	void savedLayoutIsRestoredInANewTable() throws Exception
	{
		Map<String, Object[]> saved = new HashMap<>();
		// An in-memory handler. saveLayout stores the table's setting and settings, and
		// applyLayout puts them on any table that is given this handler.
		ITableLayoutSaveHandler handler = new ITableLayoutSaveHandler() {
			public void saveLayout(JComponent com) {
				NTable t = (NTable) com;
				saved.put("layout", new Object[] {t.getTableSetting(), t.getTableSettings()});
			}
			public void applyLayout(NTable com) {
				if (saved.containsKey("layout")) {
					com.applyTableSetting((NTableSetting) saved.get("layout")[0]);
					com.applyTableSettings((NTableSettings) saved.get("layout")[1]);
				}
			}
			public boolean isEnabled() { return true; }
			public void deleteLayout(JComponent com) { saved.clear(); }
			public void updateDeletedInfo() {}
			public boolean isTableLayoutSet(JComponent com) { return !saved.isEmpty(); }
		};
		NTable first = get(() -> new NTable(animals()));
		run(() -> {
			first.setITableLayoutSaveHandler(handler);
			// Moving count to the front and turning auto filtering off gives two parts of the
			// layout to check later.
			first.getTable().getColumnModel().moveColumn(1, 0);
			first.setAutoFilterEnabled(false);
			// The Save_Table_Layout action is what fills the handler's map.
			new ActionButtonFactory(first).getActionMenuItem(ActionType.Save_Table_Layout).doClick();
		});
		NTable second = get(() -> new NTable(animals()));
		// Setting the handler applies the stored layout at once, because the column order is read
		// right after.
		run(() -> second.setITableLayoutSaveHandler(handler));
		assertEquals("count", get(() -> second.getTable().getColumnName(0)));
		assertFalse(get(second::isAutoFilterEnabled));

		run(() -> {
			// Hiding a column and calling saveTablePreference stores the layout again through the
			// same handler, so third sees one column.
			com.jidesoft.grid.TableColumnChooser.hideColumn(first.getTable(), 0);
			first.saveTablePreference();
		});
		NTable third = get(() -> new NTable(animals()));
		run(() -> third.setITableLayoutSaveHandler(handler));
		assertEquals(1, (int) get(() -> third.getTable().getColumnCount()));
		assertArrayEquals(new boolean[] {false, true}, get(() -> third.getTableSetting().getInit()));
	}

	@Test
	void saveActionWritesTheShownRowsToTheChosenFile(@TempDir Path dir) throws Exception
	{
		NTable table = show(get(() -> new NTable(animals())));
		run(() -> table.getTable().getRowSorter().toggleSortOrder(0));
		// The chooser is found afterwards with await, so the test does not depend on it being
		// shown when the click returns.
		run(() -> new ActionButtonFactory(table).getActionMenuItem(ActionType.Save).doClick());
		CVFileChooser chooser = SwingDriver.await(CVFileChooser.class);
		File target = dir.resolve("animals").toFile();
		run(() -> {
			// The chosen name has no extension, yet the file checked below is animals.txt.
			chooser.setSelectedFile(target);
			chooser.approveSelection();
		});
		Path written = dir.resolve("animals.txt");
		// The file can appear some time after approval, so this polls for it and then waits 200 ms
		// more before reading.
		for (int i = 0; i < 100 && !Files.exists(written); i++) Thread.sleep(50);
		Thread.sleep(200);
		assertTrue(Files.exists(written));
		// The header row comes first, then the rows in the view's name-sorted order, with fields
		// split by spaces.
		assertEquals("name count\nant 1\nbee 2\nbee 4\ncat 3\ndog 5\n", Files.readString(written, StandardCharsets.UTF_8));
	}
}
