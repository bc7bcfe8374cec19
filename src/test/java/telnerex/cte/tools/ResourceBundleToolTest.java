/*
 * Runs ResourceBundleTool end to end through its Swing UI. main runs on its own thread and shows
 * option panes that the test answers: first the two bundle paths, then one with no text. The test
 * then picks actions in the window's combo and presses Run to fill in missing keys, save the
 * second bundle, and copy a row from a sorted table. Every window is disposed after each test.
 */
package telnerex.cte.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static telnerex.cte.component.table.SwingDriver.await;
import static telnerex.cte.component.table.SwingDriver.find;
import static telnerex.cte.component.table.SwingDriver.run;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telnerex.cte.component.table.SwingDriver;

class ResourceBundleToolTest
{
	/** Answers the next shown option pane: fills its text fields in order, then presses OK. */
	static void answer(String... texts) throws Exception
	{
		// Text fields are gathered depth-first, so texts[i] goes to the i-th field in component
		// order; extra texts would overrun the list.
		JOptionPane pane = await(JOptionPane.class);
		run(() -> {
			List<JTextField> fields = new java.util.ArrayList<>();
			collect(pane, fields);
			for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
			// Setting the value is what closes a dialog created from the pane, with OK as the
			// answer.
			pane.setValue(JOptionPane.OK_OPTION);
		});
	}

	/**
	 * Recurses into every container, text fields included, appending in component order.
	 */
	static void collect(java.awt.Component c, List<JTextField> fields)
	{
		if (c instanceof JTextField) fields.add((JTextField) c);
		if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) collect(child, fields);
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		SwingDriver.disposeAll();
	}

	@Test
	void copiesTheKeysMissingInTheSecondBundleAndSavesIt(@TempDir Path dir) throws Exception
	{
		// The first bundle has three keys and the second has two, with greeting in both, so the
		// merged table has four rows.
		Path first = Files.writeString(dir.resolve("first.properties"),
				"greeting=Hello\nfarewell=Bye\nlong=" + "x".repeat(50) + "\n");
		Path second = Files.writeString(dir.resolve("second.properties"), "greeting=Hallo\nonly.second=Zwei\n");
		Path saved = dir.resolve("saved.properties");
		// main waits on dialogs, so it runs off the test thread, which answers them.
		Thread program = new Thread(() -> {
			try {
				ResourceBundleTool.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		program.start();
		answer(first.toString(), second.toString());
		// The second pane is accepted with no text entered.
		answer();
		program.join(10000);
		// The tool window is found as the top-level ancestor of its action combo.
		ResourceBundleTool tool = (ResourceBundleTool) await(JComboBox.class).getTopLevelAncestor();
		assertEquals(4, tool.table.getTableModel().getRowCount());

		JComboBox<?> actions = find(tool, JComboBox.class);
		AbstractButton runButton = SwingDriver.button(tool, "Run");
		run(() -> {
			actions.setSelectedIndex(0);
			runButton.doClick();
			actions.setSelectedItem("Save second bundle");
		});
		// Queued, not run and waited for, because the save dialog it opens would block the click
		// until the test thread answers.
		SwingUtilities.invokeLater(runButton::doClick);
		answer(saved.toString());
		// Polls for up to 100 × 50 ms for the file, then waits 200 ms more so the write can
		// finish.
		for (int i = 0; i < 100 && !Files.exists(saved); i++) Thread.sleep(50);
		Thread.sleep(200);
		// The saved second bundle has sorted "key = value" lines, including farewell and long,
		// which came from the first bundle.
		assertEquals(List.of("farewell = Bye", "greeting = Hallo", "long = " + "x".repeat(50),
				"only.second = Zwei"), Files.readAllLines(saved));

		// A selected row is copied by its model row, also when the table is sorted.
		run(() -> {
			tool.table.getTable().getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(2, SortOrder.DESCENDING)));
			tool.table.getTable().setRowSelectionInterval(0, 0);
			actions.setSelectedIndex(3);
			runButton.doClick();
		});
		// Model row 3 is read by model index, whatever order the view shows.
		assertEquals("only.second", tool.table.getTableModel().getValueAt(3, 0));
	}
}
