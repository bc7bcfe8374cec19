/*
 * Tests how features appear in the main CVFrame: as dockable FeatureFrames through
 * CVDockableFrameManager, and as workspace documents through FeatureDocument, including
 * DummyFeatureDocument loaded through a FeatureLoader. One frame, built in mainFrame, is shared by
 * all tests, so frames and documents one test leaves open are seen by the next. Every UI step runs
 * through edt, which also waits for work that step queued; await polls for results that come
 * later. TestFeature counts its action runs, records its events and can veto closing.
 */
package telnerex.cte.component.dock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideButton;

import telnerex.cte.common.IMutable;
import telnerex.cte.component.CVFrame;
import telnerex.cte.component.CVWorkspace;
import telnerex.cte.component.FeatureDocument;
import telnerex.cte.util.Application;
import telnerex.cte.util.IconSource;

/**
 * Features in the main frame's workspace: as dockable frames through CVDockableFrameManager and as
 * documents through FeatureDocument, loaded lazily through DummyFeatureDocument.
 */
public class FeatureWorkspaceTest
{
	/**
	 * Counts runs of its Refresh action, records each FeatureEvent type it receives, and answers
	 * featureClosing with closable.
	 */
	static class TestFeature extends AbstractFeature
	{
		final Action refresh = new AbstractAction("Refresh") {
			public void actionPerformed(ActionEvent e)
			{
				refreshed++;
			}
		};
		int refreshed;
		boolean closable = true;
		final List<FeatureEvent.Type> events = new ArrayList<>();

		TestFeature(FeatureType type, String name)
		{
			super(type, name);
			// The listener is added in the constructor, so events from the very first open are
			// recorded.
			addFeatureListener(e -> events.add(e.getType()));
		}

		/**
		 * One group, "Jobs", holding the Refresh action; the task pane builds its link buttons
		 * from these groups.
		 */
		public Map<String, Action[]> getActionGroups()
		{
			return Collections.singletonMap("Jobs", new Action[] { refresh });
		}

		@Override
		public boolean featureClosing()
		{
			return closable;
		}
	}

	/**
	 * Like Runnable, but the body may throw checked exceptions.
	 */
	interface Body
	{
		void run() throws Exception;
	}

	/**
	 * Shared by all tests and set once on the event thread in mainFrame.
	 */
	private static CVFrame frame;
	private static CVDockableFrameManager manager;
	private static DockingManager docking;
	private static CVWorkspace workspace;
	/** What the loader of the next lazily loaded document builds; null makes it fail. */
	private static volatile TestFeature toLoad;

	@BeforeAll
	static void mainFrame() throws Exception
	{
		edt(() -> {
			Application.instance().setIconSource(new IconSource() {
				public ImageIcon getIcon(String name)
				{
					return null;
				}

				public Image getImage(String name)
				{
					return null;
				}
			});
			frame = new CVFrame("Console");
			frame.setSize(900, 600);
			frame.setVisible(true);
			manager = CVDockableFrameManager.getInstance();
			docking = frame.getDockingManager();
			workspace = frame.getWorkspace();
			// The factory is not kept here; the lazy document test gets its loader through
			// FeatureLoaderFactory.getInstance(). The loader loads toLoad, or throws when it is
			// null.
			new FeatureLoaderFactory() {
				public FeatureLoader createFeatureLoader(Feature.FeatureType type)
				{
					return context -> {
						if (toLoad == null)
							throw new IllegalStateException("no feature");
						context.loadFeature(toLoad);
					};
				}
			};
			FeatureDocument.setUserPrefFramesLoaded(true);
		});
	}

	@AfterAll
	static void closeMainFrame() throws Exception
	{
		edt(frame::dispose);
	}

	/** Runs the body on the event thread, then the work it queued there. */
	private static void edt(Body body) throws Exception
	{
		// Anything thrown in the body is caught and rethrown on the test thread as its own type,
		// instead of wrapped by invokeAndWait, so assertion failures report normally.
		Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				body.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		// A second, empty invokeAndWait waits until events the body posted to the event thread
		// have run.
		SwingUtilities.invokeAndWait(() -> {});
		if (failure[0] instanceof Exception)
			throw (Exception) failure[0];
		if (failure[0] != null)
			throw (Error) failure[0];
	}

	private static void await(BooleanSupplier condition) throws Exception
	{
		// Polls every 20 ms for up to 5 seconds, flushes the event thread once more, then asserts,
		// so a timeout fails the test.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Depth-first search through nested containers; gives the first match or null.
	 */
	private static <T extends Component> T find(Container in, Class<T> type, java.util.function.Predicate<T> test)
	{
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void featuresShowAsDockableFramesWithTheirTasksAndMenus() throws Exception
	{
		TestFeature jobs = new TestFeature(Feature.FeatureType.JOB_HISTORY, "Jobs");
		TestFeature alerts = new TestFeature(Feature.FeatureType.EVENTVIEWER, "Alerts");
		FeatureFrame[] frames = new FeatureFrame[3];
		edt(() -> {
			frames[0] = new FeatureFrame(jobs);
			frames[1] = new FeatureFrame(alerts);
			manager.showFrame(frames[0]);
			manager.showFrame(frames[1]);
			// The CNTasks singleton is shown under the key "TASK" so it can be found by type name.
			frames[2] = new FeatureFrame(CNTasks.instance());
			frames[2].setKey(Feature.FeatureType.TASK.toString());
			manager.addFrame(frames[2]);
			manager.showFrame(frames[2]);

			CVMenuBar menuBar = new CVMenuBar();
			JMenu menu = menuBar.createMenu("Window");
			menu.add(CVMenuBar.createSubManu("Close all", null, e -> manager.closeAll()));
			menuBar.add(menu);
			// The menu bar is added as a dockable bar so the "Window" menu can later be found in
			// the frame's content pane.
			frame.getDockableBarManager().addDockableBar(menuBar);
		});
		String jobsKey = frames[0].getKey();
		String alertsKey = frames[1].getKey();
		assertTrue(jobsKey.startsWith("Jobs") && alertsKey.startsWith("Alerts"));
		assertTrue(SwingUtilities.isDescendingFrom(frames[0], frame) && !frames[0].isHidden());
		// The frame shown last is the active one.
		assertEquals(alertsKey, docking.getActiveFrameKey());

		// Activation moves in the order the frames were shown, wrapping from the task frame back
		// to the jobs frame.
		edt(manager::activateNextFrame);
		assertEquals("TASK", docking.getActiveFrameKey());
		edt(manager::activateNextFrame);
		assertEquals(jobsKey, docking.getActiveFrameKey());

		// The task frame takes the feature's name as its title and builds a link for each of its
		// actions; clicking the link runs Refresh once.
		edt(() -> CNTasks.instance().setContextMenu(jobs));
		assertEquals("Jobs", frames[2].getTitle());
		JideButton link = find(CNTasks.instance(), JideButton.class, b -> b.getAction() == jobs.refresh);
		edt(link::doClick);
		assertEquals(1, jobs.refreshed);

		edt(() -> manager.removeFrame(alertsKey));
		assertNull(docking.getFrame(alertsKey));
		// Removing a frame records its size in the workspace's lastFloatingWindowDimension.
		assertEquals(frames[1].getSize(), workspace.lastFloatingWindowDimension);

		JMenuItem closeAll = find(frame.getContentPane(), JMenu.class, m -> m.getText().equals("Window")).getItem(0);
		edt(closeAll::doClick);
		// Close all leaves only the task frame.
		assertEquals(List.of("TASK"), docking.getAllFrameNames());
	}

	@Test
	void featuresShowAsDocumentsLoadedLazilyAndPassOnTheirDirtyState() throws Exception
	{
		TestFeature summary = new TestFeature(Feature.FeatureType.COMMCELL_SUMMARY, "Summary");
		FeatureDocument[] document = new FeatureDocument[1];
		edt(() -> {
			// The document's name is the feature type followed by "$$" and more.
			document[0] = FeatureDocument.createDocument(summary);
			workspace.openDocument(document[0]);
		});
		String key = document[0].getName();
		assertTrue(key.startsWith("COMMCELL_SUMMARY$$"));
		assertTrue(document[0].getComponent() instanceof FeatureFrame);
		// The summary window becomes the last active one only after queued work has run, hence the
		// wait.
		await(() -> key.equals(workspace.getLastActiveSummaryWindow()));
		assertEquals(List.of(FeatureEvent.Type.OPENED, FeatureEvent.Type.ACTIVATED), summary.events);

		TestFeature child = new TestFeature(Feature.FeatureType.COMMCELL_SUMMARY, "Child");
		List<IMutable> told = new ArrayList<>();
		// Summary listens to the child, so the child's dirty state reaches it; the second
		// setDirty(true) changes nothing and is not passed on again.
		child.addMutableListener(summary);
		summary.addMutableListener(told::add);
		child.setDirty(true);
		child.setDirty(true);
		assertTrue(summary.isDirty());
		assertEquals(List.of(summary), told);

		LoaderContext.FrameInfo info = new LoaderContext.FrameInfo();
		// The null is cast to Context to pick that constructor.
		info.setContext(new FeatureContext(Feature.FeatureType.JOB_HISTORY, null, "History", (Context) null));
		DummyFeatureDocument lazy = FeatureDocument.createDummyDocument(info,
				FeatureLoaderFactory.getInstance().createFeatureLoader(Feature.FeatureType.JOB_HISTORY));
		toLoad = new TestFeature(Feature.FeatureType.JOB_HISTORY, "History");
		edt(() -> {
			// Marked not loaded, so opening the document runs the loader, which loads toLoad.
			lazy.setLoaded(false);
			workspace.openDocument(lazy);
		});
		await(() -> lazy.getFeature() == toLoad && lazy.isFeatureLoaded());

		edt(() -> {
			// Unloading closes the loaded feature; the summary is activated so the lazy document
			// can later be activated again.
			lazy.unloadFeature();
			workspace.setActiveDocument(key);
		});
		assertTrue(toLoad.events.contains(FeatureEvent.Type.CLOSED));
		assertFalse(lazy.isFeatureLoaded());
		// With toLoad null the loader throws on the next activation, and the workspace drops the
		// document.
		toLoad = null;
		edt(() -> workspace.setActiveDocument(lazy.getName()));
		await(() -> workspace.getDocument(lazy.getName()) == null);

		// A feature that refuses closing keeps its document open through closeAll.
		summary.closable = false;
		edt(workspace::closeAll);
		assertSame(document[0], workspace.getDocument(key));
		summary.closable = true;
		edt(() -> workspace.closeSingleDocument(key));
		// Closing the summary document clears the last active summary window.
		assertNull(workspace.getLastActiveSummaryWindow());
		assertTrue(summary.events.contains(FeatureEvent.Type.CLOSED));
	}

	@Test
	void anUnpinnedFrameTakesTheNextFeatureOfItsNameAndAFeatureCanVetoClosing() throws Exception
	{
		TestFeature first = new TestFeature(Feature.FeatureType.JOB_HISTORY, "Reports");
		TestFeature second = new TestFeature(Feature.FeatureType.JOB_HISTORY, "Reports");
		FeatureFrame[] shown = new FeatureFrame[1];
		edt(() -> {
			shown[0] = new FeatureFrame(first);
			manager.showFrame(shown[0]);
		});
		String key = shown[0].getKey();
		int frames = docking.getAllFrameNames().size();
		edt(() -> {
			// An unpinned frame is reused for the next feature of the same name instead of a new
			// frame being added, so the frame count does not change.
			shown[0].setPinned(false);
			manager.showFrame(new FeatureFrame(second));
		});
		assertSame(second, shown[0].getFeature());
		assertEquals(frames, docking.getAllFrameNames().size());

		ActionEvent close = new ActionEvent(shown[0], ActionEvent.ACTION_PERFORMED, "close");
		second.closable = false;
		// With closable false the close action leaves the frame docked; once it is true the frame
		// is removed.
		edt(() -> shown[0].getCloseAction().actionPerformed(close));
		assertSame(shown[0], docking.getFrame(key));
		second.closable = true;
		edt(() -> shown[0].getCloseAction().actionPerformed(close));
		assertNull(docking.getFrame(key));
	}

	@Test
	void aDocumentOpenedBesideAWorkspaceTypeFeatureIsShowing() throws Exception
	{
		TestFeature jobs = new TestFeature(Feature.FeatureType.JOB_HISTORY, "Job list");
		TestFeature report = new TestFeature(Feature.FeatureType.COMMCELL_SUMMARY, "Report");
		FeatureFrame[] shown = new FeatureFrame[1];
		FeatureDocument[] document = new FeatureDocument[1];
		edt(() -> {
			shown[0] = new FeatureFrame(jobs);
			manager.showFrame(shown[0]);
			document[0] = FeatureDocument.createDocument(report);
			workspace.openDocument(document[0]);
			// The frame is laid out before both the docked frame and the document are checked to
			// be showing at once.
			frame.validate();
		});
		assertTrue(shown[0].isShowing() && document[0].getComponent().isShowing());
		edt(() -> {
			// Removes both again, since the frame is shared with the other tests.
			manager.removeFrame(shown[0].getKey());
			workspace.closeSingleDocument(document[0].getName());
		});
	}
}
