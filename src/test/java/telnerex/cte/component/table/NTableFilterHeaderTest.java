/*
 * Drives NTable's auto-filter header on the event thread through SwingDriver. It checks which
 * entries each column's filter popup lists, how custom filters are switched off, how the header
 * box shows a formatted title and tooltip, and how a typed custom value filters a DateOnlyItem
 * column. table() builds a three-row model with a String, a Color and a DateOnlyItem column.
 * header() and entries() reach into the JIDE header and popup list. Windows opened by show() are
 * disposed after each test.
 */
package telnerex.cte.component.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static telnerex.cte.component.table.SwingDriver.get;
import static telnerex.cte.component.table.SwingDriver.run;
import static telnerex.cte.component.table.SwingDriver.show;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.combobox.ListChooserPanel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.filter.ValueEditor;
import com.jidesoft.grid.AutoFilterBox;
import com.jidesoft.grid.AutoFilterTableHeader;

class NTableFilterHeaderTest
{
	/** Columns: a String, a Color (no filters for its class) and a DateOnlyItem. */
	static NTable table() throws Exception
	{
		// Every column of a plain DefaultTableModel reports Object, so the override is needed for
		// the header to see String, Color and DateOnlyItem classes.
		return get(() -> new NTable(new DefaultTableModel(new Object[][] {
				{"a", Color.RED, new DateOnlyItem(1600000000L, "13 Sep")},
				{"b", Color.RED, new DateOnlyItem(1600003600L, "13 Sep later")},
				{"c", Color.BLUE, new DateOnlyItem(1700000000L, "14 Nov")}}, new Object[] {"s", "color", "day"}) {
			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? String.class : column == 1 ? Color.class : DateOnlyItem.class;
			}
		}));
	}

	static AutoFilterTableHeader header(NTable table)
	{
		return (AutoFilterTableHeader) table.getTable().getTableHeader();
	}

	static List<Object> entries(PopupPanel panel)
	{
		List<Object> entries = new ArrayList<>();
		// The cast holds only when the popup is a ListChooserPanel, which every test here relies
		// on.
		javax.swing.ListModel<Object> model = ((ListChooserPanel) panel).getList().getModel();
		for (int i = 0; i < model.getSize(); i++) entries.add(model.getElementAt(i));
		return entries;
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		SwingDriver.disposeAll();
	}

	@Test
	void popupOffersCustomFiltersOnlyWhenAllowedAndTheClassHasFilters() throws Exception
	{
		NTable table = show(table());
		PopupPanel strings = get(() -> header(table).getAutoFilterBox(0).showPopup());
		// After All and Custom come the column's distinct values: a, b, c.
		assertEquals(List.of(AutoFilterBox.ALL, AutoFilterBox.CUSTOM, "a", "b", "c"), entries(strings));
		assertFalse(strings.isStretchToFit());
		// The popup keeps a fixed 400 by 200 size instead of stretching to the column width.
		assertEquals(new Dimension(400, 200), strings.getPreferredSize());
		// Color has no filters for its class, so no Custom entry appears, and the two RED cells
		// give a single entry.
		assertEquals(List.of(AutoFilterBox.ALL, Color.BLUE, Color.RED),
				entries(get(() -> header(table).getAutoFilterBox(1).showPopup())));

		// With custom filters disallowed, Custom disappears even from the String column.
		run(() -> table.setAllowCustomFilter(false));
		assertEquals(List.of(AutoFilterBox.ALL, "a", "b", "c"),
				entries(get(() -> header(table).getAutoFilterBox(0).showPopup())));

		run(() -> table.setAutoFilterEnabled(false));
		// With auto filtering off, the header hands out no filter box at all.
		assertNull(get(() -> header(table).getAutoFilterBox(0)));
	}

	@Test
	void boxTakesTheTablesTitleFormatterAndHeaderTooltip() throws Exception
	{
		NTable table = show(table());
		run(() -> {
			// The formatter receives the column title and the current filter and returns the text
			// the box shows.
			table.filterModel.setFilterTitleFormatter(0, (title, filter) -> title + " = " + filter);
			table.getTable().setTableHeaderToolTipText(0, "letters");
			((ListChooserPanel) header(table).getAutoFilterBox(0).showPopup()).getList().setSelectedValue("b", false);
		});
		JTableHeader header = header(table);
		// Row -1 asks the header renderer for the title cell of column 0, which here comes back as
		// the AutoFilterBox.
		AutoFilterBox box = get(() -> (AutoFilterBox) header.getDefaultRenderer()
				.getTableCellRendererComponent(table.getTable(), "s", false, false, -1, 0));
		// After "b" was chosen, the centre label shows the formatter's output, "s = b".
		assertEquals("s = b", ((JLabel) ((BorderLayout) box.getLayout()).getLayoutComponent(BorderLayout.CENTER)).getText());
		assertEquals("letters", box.getToolTipText());
	}

	@Test
	void typedCustomFilterValueIsReadAsTheColumnsSortableValue() throws Exception
	{
		NTable table = show(table());
		// Posted with invokeLater so the test thread stays free to await the ValueEditor that
		// choosing Custom brings up.
		SwingUtilities.invokeLater(() -> ((ListChooserPanel) header(table).getAutoFilterBox(2).showPopup()).getList()
				.setSelectedValue(AutoFilterBox.CUSTOM, false));
		ValueEditor editor = SwingDriver.await(ValueEditor.class);
		run(() -> {
			// The typed text is a time and a label joined by a bar. 1600001000 lies between the
			// times of the first two rows, which compareTo counts as one day, so those two rows
			// match.
			SwingDriver.find(editor, JComboBox.class).getEditor().setItem("1600001000|typed");
			// Setting OK as the option pane's value ends the dialog as if OK were pressed.
			SwingDriver.find(SwingUtilities.getWindowAncestor(editor), JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		});
		// Filtering can land some time after the dialog closes, so this polls up to 100 times at
		// 50 ms while the row count is still 3.
		for (int i = 0; i < 100 && get(() -> table.getTable().getRowCount()) == 3; i++) Thread.sleep(50);
		assertEquals(2, (int) get(() -> table.getTable().getRowCount()));
	}
}
