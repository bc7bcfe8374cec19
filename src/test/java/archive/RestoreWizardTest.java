/*
 * Drives the restore wizard end to end. It archives shop.orders to a Parquet file in a temporary
 * folder, runs a second setup script, then starts the controller's gui method on its own thread.
 * The test fills in the two wizard windows through their Swing components, and every component
 * change goes through the event queue. The find, shown and click helpers locate components by
 * type, frames by title and buttons by label. The test passes when the captured output names
 * PostgreSQL as the DBMS and public.orders holds six rows.
 */
package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utilities.SystemOut;

/** The restore wizard that the tool opens without arguments, driven through its components (needs a display). */
public class RestoreWizardTest
{
	@TempDir
	Path dir;

	/**
	 * Walks the component tree depth first and adds every matching descendant to found. A matching
	 * container is added and then searched too. The caller supplies the list to fill and gets that
	 * same list back.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found)
	{
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	static Window shown(String title) throws Exception
	{
		// Polls up to 100 times at 100 ms intervals, so a window has about ten seconds to appear
		// before the AssertionError. The title is matched as a substring, and String.valueOf turns
		// a null title into text instead of failing.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Frame && String.valueOf(((java.awt.Frame) w).getTitle()).contains(title))
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	static void click(Window w, String text) throws Exception
	{
		// Clicks every button whose text equals the label, not only the first. Each click is
		// queued on the event thread and not waited for, so this returns before the click runs.
		for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<AbstractButton>()))
			if (text.equals(b.getText()))
				EventQueue.invokeLater(b::doClick);
	}

	@Test
	@SuppressWarnings("unchecked")
	void theWizardRestoresTheChosenFilesIntoTheDatabase() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Jobs.script("/pg/shop.sql");
		Jobs.run(Jobs.pg("-mode", "RUN_ARCHIVE", "-sqlSelect", "select * from shop.orders", "-parquetFolder", dir.toString(), "-jobId", "71"));
		Jobs.script("/pg/wizard.sql");
		String file = PostgresJobsTest.files(dir, ".parquet").get(0).toString();

		SystemOut.reset();
		Controller controller = new Controller();
		SystemOut.setController(controller);
		// gui is not public, so it is reached by reflection. Running it on a separate thread
		// leaves the test thread free to wait for each window and fill it in.
		Method gui = Controller.class.getDeclaredMethod("gui");
		gui.setAccessible(true);
		Thread main = new Thread(() -> {
			try {
				gui.invoke(controller);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		main.start();

		Window db = shown("Select Database");
		EventQueue.invokeAndWait(() -> {
			find(db, JComboBox.class, new ArrayList<JComboBox>()).get(0).setSelectedItem("PostgreSQL");
			List<JTextField> fields = find(db, JTextField.class, new ArrayList<JTextField>());
			// Removes the text fields inside spinner editors, so the remaining fields line up in
			// component order with host, database, user and password.
			fields.removeIf(f -> f.getParent() instanceof JSpinner.DefaultEditor);
			String[] values = { Jobs.HOST, Jobs.DATABASE, Jobs.USER, Jobs.PASSWORD };
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			find(db, JSpinner.class, new ArrayList<JSpinner>()).get(0).setValue(Integer.valueOf(Jobs.PORT));
		});
		click(db, "Next >");

		Window paths = shown("Select Parquet");
		EventQueue.invokeAndWait(() -> ((DefaultListModel<String>) find(paths, JList.class, new ArrayList<JList>()).get(0).getModel()).addElement(file));
		click(paths, "Next >");
		// Waits up to one minute for the gui thread to finish the restore before the log and the
		// table are checked.
		main.join(60000);

		String log = SystemOut.getBuffer().toString();
		assertTrue(log.contains("DBMS=PostgreSQL"), log);
		assertEquals(6, Jobs.count("select count(*) from public.orders"));
	}
}
