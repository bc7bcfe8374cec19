/*
 * Builds the main menu bar as a fixed, stretched command bar that cannot float or be hidden, along
 * with helpers that create JIDE menus and plain menu items.
 */
package telnerex.cte.component.dock;

import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.swing.JideMenu;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * CVMenuBar is the main menu bar of the user interface.
 */
public class CVMenuBar extends CommandMenuBar {

	public CVMenuBar() {
		super("MenuBar");
		setInitSide(1);
		setInitIndex(0);
		setPaintBackground(false);
		setStretch(true);
		setFloatable(false);
		setHidable(false);
	}

	public JMenu createMenu(String name) {
		return new JideMenu(name);
	}
	
	public static JMenuItem createSubManu(String name, KeyStroke accelerator, ActionListener listener) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(listener);
		// A null accelerator leaves the item without a keyboard shortcut.
		if(accelerator != null) {
			item.setAccelerator(accelerator);
		}
		return item;
	}
}
