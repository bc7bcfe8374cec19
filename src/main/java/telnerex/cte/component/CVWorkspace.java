package telnerex.cte.component;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The documents in the centre of the main frame (CVFrame.getWorkspace()), one per feature key, and
 * the title bar actions the feature frames share.
 */
public class CVWorkspace extends DocumentPane {
	/**
	 * Size of the last frame maximized or removed; a popped out frame opens at this size.
	 */
	public Dimension lastFloatingWindowDimension;

	/**
	 * Shared by every frame's title bar; each acts on the docked frame whose button was pressed. A
	 * frame that is in no docking manager (the frame of a document) is left as it is.
	 */
	public final Action popOutAction = new FrameAction("Pop out", "InternalFrame.icon") {
		@Override
		void perform(DockingManager manager, DockableFrame frame) {
			manager.floatFrame(frame.getKey(),
					lastFloatingWindowDimension != null ? lastFloatingWindowDimension : frame.getSize());
		}
	};
	public final Action maximizeAction = new FrameAction("Maximize", "InternalFrame.maximizeIcon") {
		@Override
		void perform(DockingManager manager, DockableFrame frame) {
			manager.toggleMaximizeState(frame.getKey());
		}
	};
	public final Action minimizeAction = new FrameAction("Minimize", "InternalFrame.iconifyIcon") {
		@Override
		void perform(DockingManager manager, DockableFrame frame) {
			manager.autohideFrame(frame.getKey());
		}
	};

	private String lastActiveSummaryWindow;

	public String getLastActiveSummaryWindow() {
		return lastActiveSummaryWindow;
	}

	public void setLastActiveSummaryWindow(String key) {
		lastActiveSummaryWindow = key;
	}

	/**
	 * Closes the document of that key unless it vetoes; closing the last active summary window
	 * forgets it.
	 */
	public void closeSingleDocument(String key) {
		if (closeDocument(key) && key.equals(lastActiveSummaryWindow)) {
			lastActiveSummaryWindow = null;
		}
	}

	/**
	 * Closes every document that lets itself be closed.
	 */
	public void closeAll() {
		for (String key : getDocumentNames()) {
			closeSingleDocument(key);
		}
	}

	private abstract static class FrameAction extends AbstractAction {
		FrameAction(String name, String iconKey) {
			super(name, UIManager.getIcon(iconKey));
			putValue(SHORT_DESCRIPTION, name);
		}

		abstract void perform(DockingManager manager, DockableFrame frame);

		@Override
		public void actionPerformed(ActionEvent e) {
			DockableFrame frame = e.getSource() instanceof Component ? (DockableFrame) SwingUtilities
					.getAncestorOfClass(DockableFrame.class, (Component) e.getSource()) : null;
			if (frame != null && frame.getDockingManager() != null) {
				perform(frame.getDockingManager(), frame);
			}
		}
	}
}
