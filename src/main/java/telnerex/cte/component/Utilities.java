package telnerex.cte.component;

import telnerex.cte.util.Application;
import telnerex.cte.util.IconSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Static helpers of the component library: form rows, message dialogs, icons and small file and
 * text utilities.
 */
public class Utilities {

	/**
	 * Font size chosen by the user; the host sets it. Items that hold text grow with it.
	 */
	public static int userDefinedFont = 12;

	private static final String ERROR_TITLE = "Error";

	private Utilities() {
	}

	/**
	 * Button that, while default-on, becomes the default button of the root pane it is added to
	 * (if that root pane has none yet), so Enter presses it.
	 */
	public static class DefaultCapableButton extends JButton {

		private boolean defaultOn = true;

		public DefaultCapableButton(String text) {
			super(text);
		}

		public void setDefaultOn(boolean defaultOn) {
			this.defaultOn = defaultOn;
			setDefaultCapable(defaultOn);
			JRootPane root = getRootPane();
			if (root != null) {
				if (defaultOn) {
					root.setDefaultButton(this);
				} else if (root.getDefaultButton() == this) {
					root.setDefaultButton(null);
				}
			}
		}

		@Override
		public void addNotify() {
			super.addNotify();
			JRootPane root = getRootPane();
			if (defaultOn && root != null && root.getDefaultButton() == null) {
				root.setDefaultButton(this);
			}
		}
	}

	/**
	 * Adds a row to a GridBagLayout container: label (if any) on the left, comp stretched over the
	 * rest of the row.
	 */
	public static void addRow(Container container, Component label, Component comp) {
		addRow(container, label, comp, true);
	}

	public static void addRow(Container container, Component label, Component comp, boolean fill) {
		addRowWith(container, label, comp, LayoutUtils.getRightConstraints(GridBagConstraints.WEST, fill, 0));
	}

	/**
	 * Adds a row whose comp keeps its natural size at anchor (a GridBagConstraints anchor).
	 */
	public static void addRow(Container container, Component label, Component comp, int anchor) {
		addRowWith(container, label, comp, LayoutUtils.getRightConstraints(anchor, false, 0));
	}

	private static void addRowWith(Container container, Component label, Component comp, GridBagConstraints compConstraints) {
		if (label != null) {
			container.add(label, LayoutUtils.getLeftConstraints());
		}
		container.add(comp, compConstraints);
	}

	public static GridBagConstraints getRightConstraints(int anchor, boolean fill, int indent) {
		return LayoutUtils.getRightConstraints(anchor, fill, indent);
	}

	public static void fillRemaining(Container container) {
		LayoutUtils.fillRemaining(container);
	}

	/**
	 * Adds comp as a row taking all remaining space; a row of natural height may follow it.
	 */
	public static void fillRemaining(Container container, Component comp) {
		GridBagConstraints c = LayoutUtils.fillRemainingConstr();
		c.gridheight = 1;
		container.add(comp, c);
	}

	/**
	 * Sets every field of gbc and returns it.
	 */
	public static GridBagConstraints getConstraints(GridBagConstraints gbc, int gridx, int gridy, int gridwidth, int gridheight,
			double weightx, double weighty, int anchor, int fill, Insets insets) {
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.anchor = anchor;
		gbc.fill = fill;
		gbc.insets = insets;
		return gbc;
	}

	/**
	 * Enables (disable false) or disables comp and everything inside it.
	 */
	public static void disableComponent(Component comp, boolean disable) {
		if (comp instanceof Container) {
			for (Component child : ((Container) comp).getComponents()) {
				disableComponent(child, disable);
			}
		}
		comp.setEnabled(!disable);
	}

	/**
	 * Lets a JTree size each row from its renderer, so larger fonts and icons fit.
	 */
	public static void resetRowHeight(JTree tree) {
		tree.setRowHeight(0);
	}

	/**
	 * The icon of that name from the host's icon source; null while the host has set none.
	 */
	public static Icon getIcon(String name) {
		IconSource source = Application.instance().getIconSource();
		return source == null ? null : source.getIcon(name);
	}

	/**
	 * Shows an error message; see {@link #showErrorMessage(Component, String, String)}.
	 */
	public static void showErrorMessage(String message) {
		showErrorMessage(null, message, ERROR_TITLE);
	}

	public static void showErrorMessage(String message, String title) {
		showErrorMessage(null, message, title);
	}

	public static void showErrorMessage(Component parent, String message) {
		showErrorMessage(parent, message, ERROR_TITLE);
	}

	/**
	 * Shows a modal error message over parent (the host's frame when null). On the event thread
	 * this returns once the message is closed; from any other thread it is queued there and this
	 * returns at once.
	 */
	public static void showErrorMessage(Component parent, String message, String title) {
		showMessage(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the help mapping details that non-release builds give instead of help.
	 */
	public static void showHelpErrorDialog(Component parent, String message) {
		showMessage(parent, message, "Help", JOptionPane.WARNING_MESSAGE);
	}

	private static void showMessage(Component parent, String message, String title, int type) {
		Component owner = parent != null ? parent : Application.instance().getApplicationFrame();
		Runnable show = () -> JOptionPane.showMessageDialog(owner, message, title, type);
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeLater(show);
		}
	}

	/**
	 * The library is built for release.
	 */
	public static boolean isRTMBuild() {
		return true;
	}

	/**
	 * Whether a table of rowClass objects can show the column name: rowClass has a public getter
	 * get&lt;Name&gt;() (the column reads its values through it).
	 */
	public static boolean isUIField(Class rowClass, String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		try {
			rowClass.getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * The model as CSV text: a line of column names, then one line per row (null as empty),
	 * fields holding the delimiter, quotes or line breaks quoted.
	 */
	public static String buildCSVDataFromTableModel(TableModel model, char delimiter) {
		StringBuilder out = new StringBuilder();
		try (CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT.builder().setDelimiter(delimiter).build())) {
			int columns = model.getColumnCount();
			for (int c = 0; c < columns; c++) {
				printer.print(model.getColumnName(c));
			}
			printer.println();
			for (int r = 0; r < model.getRowCount(); r++) {
				for (int c = 0; c < columns; c++) {
					printer.print(model.getValueAt(r, c));
				}
				printer.println();
			}
		} catch (IOException e) {
			// a StringBuilder does not fail
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	/**
	 * The items joined with separator; "" for null.
	 */
	public static String join(String[] items, String separator) {
		return items == null ? "" : String.join(separator, items);
	}

	/**
	 * The whole file as UTF-8 text.
	 */
	public static String getFileContent(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}

	/**
	 * Writes content to the file as UTF-8, replacing what it held.
	 */
	public static void writeToFile(String content, String path) throws IOException {
		Files.write(Paths.get(path), content.getBytes("UTF-8"));
	}
}
