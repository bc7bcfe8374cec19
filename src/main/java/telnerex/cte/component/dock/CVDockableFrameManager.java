/*
 * Manages the docked frames of the main window through the JIDE docking manager taken from
 * CVFrame. Frames keyed by the AGENT_VIEW, TASK or COMMCELL_BROWSER type names are always
 * available: showFrame never renames them, removeFrame ignores them, and tiling re-adds them
 * unchanged. Other frames get a numbered key when first shown, unless an unpinned frame with the
 * same key prefix can be reused. The numbering skips the keys listed in usedKeys. Showing and
 * removing are often deferred to the event dispatch thread, so their effect may appear only after
 * the call returns.
 */
package telnerex.cte.component.dock;

import com.jidesoft.action.DockableBarManager;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;

import telnerex.cte.component.CVFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * CVDockableFrameManager sets up the workspace. It contains the logic to
 * create, update and remove features in a workspace.
 * 
 */
public class CVDockableFrameManager {
    private DockingManager dockMgr;
    private DockableBarManager dockBarMgr;
    /**
     * Counter appended to keys by createKey. It only grows, so a number is not handed out twice
     * even after its frame closes.
     */
    private int independentFrameSuffix;
    private Set<String> alwaysAvailable = new HashSet<String>();
    /**
     * Key of the frame whose dock side and index new frames copy. It is set through
     * setActiveFeature and cleared by closeAll.
     */
    private String activeFeatureId;
    /**
     * Keys that createKey must skip. addUsedKey adds entries, and removeFrame1 drops a key when
     * its frame is removed.
     */
    private ArrayList<String> usedKeys = new ArrayList<String>();
    private static CVDockableFrameManager instance;

    public CVDockableFrameManager() {
        // The constructor reads both managers from CVFrame.instance(), so CVFrame must exist
        // before getInstance is first called.
        dockMgr = CVFrame.instance().getDockingManager();
        dockBarMgr = CVFrame.instance().getDockableBarManager();
        // Keys are the enum names, so a frame counts as always available only when its key equals
        // one of these strings exactly.
        alwaysAvailable.add(Feature.FeatureType.AGENT_VIEW.toString());
        alwaysAvailable.add(Feature.FeatureType.TASK.toString());
        alwaysAvailable.add(Feature.FeatureType.COMMCELL_BROWSER.toString());
    }
    
    public static CVDockableFrameManager getInstance() {
        if (instance == null) {
            instance = new CVDockableFrameManager();
        }
        return instance;
    }
    
    public void showFrame(FeatureFrame frame) {
        showFrame(frame, true);
    }

    /**
     * Reuses an unpinned frame with the same key prefix if there is one,
     * otherwise adds the frame under a new key.
     * 
     * @param frame1
     * @param show whether to show the newly added frame
     */
    public void showFrame(final FeatureFrame frame1, boolean show) {
        String frameKey = frame1.getKey();
        String key = frameKey;
        // An always-available frame is shown at once and synchronously, skipping reuse and
        // renaming.
        if (alwaysAvailable.contains(key)) {
            dockMgr.showFrame(key);
            return;
        }

        Collection frames = dockMgr.getAllFrameNames();
        String prefix = key;
        for (Object framName : frames) {
            String name = framName.toString();
            // This is a prefix match: for key "K", the frames "K", "K0" and "K12" all match, as
            // does any other name starting with "K". The first unpinned match in the manager's
            // order is reused.
            if (name.startsWith(prefix)) {
                final FeatureFrame fr = (FeatureFrame) dockMgr.getFrame(name);
                // Pinned frames are left alone. Reuse swaps the new feature into the existing
                // frame, and frame1 itself is never added.
                if (!fr.isPinned()) {
                    // The swap is deferred to the event dispatch thread, and the method returns
                    // before it happens.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fr.setFeature(frame1.getFeature());
                            refreshFrame(fr);
                        }
                    });
                    return;
                }
            }
        }

        // Every type except USER_COMMUNICATOR gets a numbered key, which keeps frames of the same
        // feature distinct. USER_COMMUNICATOR frames keep the key they came with.
        if (frame1.getFeature().getFeatureContext().getType() != Feature.FeatureType.USER_COMMUNICATOR) {
            frame1.setKey(createKey(frameKey));
        }
        // New frames open beside the active one, copying its dock side and index. An active id
        // with no frame behind it leaves the frame's own defaults.
        if (activeFeatureId != null && dockMgr.getFrame(activeFeatureId) != null) {
            dockMgr.getFrame(activeFeatureId).grabFocus();
            DockContext con = dockMgr.getContextOf(activeFeatureId);
            frame1.setInitSide(con.getCurrentDockSide());
            frame1.setInitIndex(con.getInitIndex());
        }

        // The frame is added synchronously, while showing it goes through the deferred
        // showFrame(String).
        dockMgr.addFrame(frame1);
        if (show)
            showFrame(frame1.getKey());
    }

    private String createKey(String key) {
        // For example, key "K" with the counter at 3 yields "K3" and moves the counter to 4. If
        // "K3" is in usedKeys the call repeats and tries "K4".
        String key1 = key + independentFrameSuffix++;
        if (usedKeys.contains(key1)) {
            return createKey(key);
        }
        return key1;
    }

    /**
     * @param key
     */
    public void showFrame(final String key) {
        // Always deferred to the event dispatch thread, even when called from it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dockMgr.showFrame(key, true);
            }
        });
    }

    /**
     * @param frame
     */
    public void showFrame(DockableFrame frame) {
        DockingManager dockMgr = this.dockMgr;
        Collection frames = dockMgr.getAllFrameNames();
        // Only unknown keys are added, so showing a registered frame again does not add it a
        // second time.
        if (!frames.contains(frame.getKey())) {
            dockMgr.addFrame(frame);
        }
        showFrame(frame.getKey());
    }

    public void refreshFrame(final DockableFrame frame) {
        // Runs at once on the event dispatch thread and otherwise queues itself there, so the
        // Swing calls below always happen on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            refreshFrame1(frame);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshFrame1(frame);
                }
            });
        }
    }

    /**
     * @param frame
     */
    private void refreshFrame1(DockableFrame frame) {
        // The look and feel is reapplied first, then invalidate and validate redo the layout, and
        // finally the docking manager is notified under the frame's key.
        frame.updateUI();
        frame.invalidate();
        frame.validate();
        dockMgr.notifyFrame(frame.getKey());
    }

    /**
     * On the event dispatch thread the removal is deferred, so callers may
     * iterate the frame names while removing.
     * 
     * @param frame
     */
    public void removeFrame(final String frame) {
        if (SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    removeFrame1(frame);
                }
            });
        } else {
            removeFrame1(frame);
        }
    }

    private void removeFrame1(String frame) {
        // Always-available keys are ignored, so neither closeAll nor any other caller can remove
        // those frames this way.
        if (alwaysAvailable.contains(frame)) {
            return;
        }
        // The frame is hidden before it is removed, and its key leaves usedKeys so that createKey
        // no longer skips it.
        dockMgr.hideFrame(frame);
        usedKeys.remove(frame);
        dockMgr.removeFrame(frame);
    }

    public DockingManager getDockMgr() {
        return dockMgr;
    }

    public DockableBarManager getDockBarMgr() {
        return dockBarMgr;
    }

    /**
     * @param vertical
     */
    public void tileFrames(boolean vertical) {
        DockingManager dmgr = getDockMgr();
        // Copied, because removeFrame below changes the manager's frame list during the loop.
        Collection frames = new ArrayList<Object>(dmgr.getAllFrameNames());
        if (frames.size() > 0) {
            ArrayList<DockableFrame> tiledFrames = new ArrayList<DockableFrame>(), always = new ArrayList<DockableFrame>();

            for (Object frameName : frames) {
                String key = frameName.toString();
                if (alwaysAvailable.contains(key)) {
                    always.add(dmgr.getFrame(key));
                } else {
                    tiledFrames.add(dmgr.getFrame(key));
                }
                // Every frame, always-available ones included, is removed first so that all of
                // them can be re-added in a new order.
                dmgr.removeFrame(key, true);
            }

            // Vertical tiling docks the frames on the south side and horizontal tiling on the east
            // side, in their original order.
            if (vertical) {
                tileFrames(tiledFrames, DockContext.DOCK_SIDE_SOUTH);
            } else {
                tileFrames(tiledFrames, DockContext.DOCK_SIDE_EAST);
            }
            // Always-available frames are re-added as the same frame objects, after the tiled
            // ones.
            for (DockableFrame frame : always) {
                dmgr.addFrame(frame);
            }
            // loadLayoutData runs only after every frame has been re-added.
            dockMgr.loadLayoutData();
        }
    }

    private void tileFrames(Collection<DockableFrame> frames, int side) {
        int index = 0;
        DockingManager dmgr = getDockMgr();
        for (DockableFrame frame : frames) {
            // A FeatureFrame is disposed of and replaced by a new FeatureFrame for the same
            // feature. Other frame types are re-added as they are.
            if (frame instanceof FeatureFrame) {
                FeatureFrame dockableFrame = (FeatureFrame) frame;
                frame.dispose();
                frame = new FeatureFrame(dockableFrame.getFeature());
            }
            // Indexes count from 0 in list order, so three frames get 0, 1 and 2 on the same side.
            frame.setInitIndex(index++);
            frame.setInitSide(side);
            dmgr.addFrame(frame);
        }
    }

    /**
     * @param activeFeatureId
     */
    public void setActiveFeature(String activeFeatureId) {
        this.activeFeatureId = activeFeatureId;
    }

    public void addUsedKey(String key) {
        usedKeys.add(key);
    }

    /**
     * @param frame
     */
    public void addFrame(DockableFrame frame) {
        // Keys that are already registered are skipped. Errors from the docking manager are
        // printed and not passed on to the caller.
        if (!getDockMgr().getAllFrameNames().contains(frame.getKey())) {
            try {
                getDockMgr().addFrame(frame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Activates the next frame in the docking manager's workspace.
     */
    public void activateNextFrame() {
        // The search starts from the active frame's key, and nothing is activated when no other
        // frame qualifies.
        DockableFrame currentFrame = dockMgr.getFrame(dockMgr.getActiveFrameKey());
        DockableFrame next = getNextActiveFrame(currentFrame);
        if (next != null) {
            dockMgr.activateFrame(next.getKey());
        }
    }

    /**
     * Searches through the open frames and returns the next frame that is
     * neither autohidden nor hidden.
     * 
     * @param currentFrame
     * @return the next frame, or null if no other frame qualifies
     */
    private DockableFrame getNextActiveFrame(DockableFrame currentFrame) {
        // Trace with frames A, B and C, where A is current and B is hidden: next starts at B, B is
        // hidden so next becomes C, and C is visible and returned. The loop runs at most as many
        // times as there are frames.
        DockableFrame next = dockMgr.getFrame(dockMgr.getNextFrame(currentFrame.getKey()));
        int numFrames = dockMgr.getAllFrames().size();
        int numItems = 0;

        while (numItems++ < numFrames) {
            // Didnt find any other active frames.
            if (next == currentFrame) {
                return null;
            }
            // If end of workspace is hit then go to first page.
            if (next == null) {
                next = dockMgr.getFrame(dockMgr.getFirstFrameKey());
            }
            if (next.isAutohide() || next.isHidden()) {
                next = dockMgr.getFrame(dockMgr.getNextFrame(next.getKey()));
            } else {
                return next;
            }
        }
        // Once the count runs out, the last candidate is returned even if it is hidden or
        // autohidden.
        return next;
    }

    public ArrayList<String> getUsedKeys() {
        // The live list is returned, so a caller's changes affect which keys createKey skips.
        return usedKeys;
    }
    /**
     * Removes all open features
     */
    public void closeAll() {
        // The workspace closes its own content first, and then every frame except the
        // always-available ones is removed.
        CVFrame.instance().getWorkspace().closeAll();
        // usedKeys and the active id are reset before removal. The frame names are copied, so a
        // removal made at once (off the event dispatch thread) does not disturb the iteration.
        getUsedKeys().clear();
        activeFeatureId=null;
        Collection frames=new ArrayList<Object>(getDockMgr().getAllFrameNames());
        for (Object frame : frames) {
            if(!alwaysAvailable.contains(frame.toString())) {
                // On the event dispatch thread these removals are queued and run after closeAll
                // returns.
                removeFrame(frame.toString());
            }
        }
    }

	public Set getAlwaysAvailable() {
		// Returns the live set, so adding a key here makes that frame always available.
		return alwaysAvailable;
	}



}
