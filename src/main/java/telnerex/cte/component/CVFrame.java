package telnerex.cte.component;

import com.jidesoft.action.DockableBarDockableHolderPanel;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.docking.DockingManager;

import java.awt.KeyboardFocusManager;

import javax.swing.JFrame;

/**
 * The host's main frame: command bars (DockableBarManager) around the docking area, whose centre
 * holds the workspace of documents. The frame built last is the one the library reaches through
 * instance(). Building it installs the library's keyboard focus manager (CXFocusManager).
 */
public class CVFrame extends JFrame {
	public static CVFrame instance;

	private final DockableBarDockableHolderPanel holder;
	private final CVWorkspace workspace;

	public CVFrame(String title) {
		super(title);
		holder = new DockableBarDockableHolderPanel(this);
		getContentPane().add(holder);
		workspace = new CVWorkspace();
		getDockingManager().getWorkspace().add(workspace);
		KeyboardFocusManager.setCurrentKeyboardFocusManager(new CXFocusManager());
		instance = this;
	}

	/**
	 * @return the main frame, null until one is built
	 */
	public static CVFrame instance() {
		return instance;
	}

	public static CVFrame getInstance() {
		return instance;
	}

	public DockingManager getDockingManager() {
		return holder.getDockingManager();
	}

	public DockableBarManager getDockableBarManager() {
		return holder.getDockableBarManager();
	}

	public CVWorkspace getWorkspace() {
		return workspace;
	}
}
