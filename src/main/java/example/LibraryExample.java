package example;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.util.Collections;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import telnerex.cte.component.CVFrame;
import telnerex.cte.component.PropertyDialog;
import telnerex.cte.component.StatusBar;
import telnerex.cte.component.dock.AbstractFeature;
import telnerex.cte.component.dock.CVDockableFrameManager;
import telnerex.cte.component.dock.Feature;
import telnerex.cte.component.dock.FeatureFrame;
import telnerex.cte.component.table.NTable;
import telnerex.cte.util.Application;
import telnerex.cte.util.IconSource;

/**
 * The Swing library as a host program uses it: the main frame with its workspace, a feature holding
 * an NTable over a few rows, the status bar with a message, and a PropertyDialog. Closing the main
 * frame ends the program.
 */
public class LibraryExample {

	/** A feature showing a table of jobs. */
	static class JobsFeature extends AbstractFeature {

		JobsFeature() {
			super(Feature.FeatureType.JOB_HISTORY, "Jobs");
		}

		@Override
		public Component createFeatureUI() {
			DefaultTableModel model = new DefaultTableModel(new Object[] { "Job", "Client", "Status" }, 0);
			model.addRow(new Object[] { 101, "alpha", "Completed" });
			model.addRow(new Object[] { 102, "beta", "Running" });
			model.addRow(new Object[] { 103, "gamma", "Failed" });
			return new NTable(model);
		}

		public Map<String, Action[]> getActionGroups() {
			return Collections.emptyMap();
		}
	}

	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The host supplies the icons; this one has none.
			Application.instance().setIconSource(new IconSource() {
				public ImageIcon getIcon(String name) {
					return null;
				}

				public Image getImage(String name) {
					return null;
				}
			});
			CVFrame frame = new CVFrame("Library example");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			Application.instance().setApplicationFrame(frame);
			StatusBar statusBar = new StatusBar();
			frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
			frame.setSize(800, 500);
			frame.setVisible(true);

			CVDockableFrameManager.getInstance().showFrame(new FeatureFrame(new JobsFeature()));
			statusBar.setUserName("admin");
			statusBar.setStatusMessage("3 jobs loaded");
		});
		SwingUtilities.invokeLater(() -> PropertyDialog.showInDialog(CVFrame.instance().getContentPane(),
				new JLabel("Properties of the selected job"), "Job properties"));
	}
}
