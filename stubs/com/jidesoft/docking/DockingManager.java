// Stand-in for JIDE docking's DockingManager (commercial, not served): keeps dockable frames by key
// and shows them in plain Swing - one tabbed pane per dock side around a workspace container,
// autohidden frames as buttons on a strip, floating frames in their own window. A centre frame
// takes the workspace's place while the workspace holds nothing, and docks south otherwise.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import com.jidesoft.docking.event.DockableFrameListener;

public class DockingManager {
    /** Init modes (DockableFrame.setInitMode): how a frame shows when the layout is applied. */
    public static final int STATE_FRAMEDOCKED = 4;
    public static final int STATE_AUTOHIDE = 8;

    private final JPanel mainContainer = new JPanel(new BorderLayout());
    private final JPanel dockedArea = new JPanel(new BorderLayout());
    private final JPanel workspace = new JPanel(new BorderLayout());
    private final JToolBar autohideStrip = new JToolBar();
    private final Map<String, JTabbedPane> sides = new HashMap<String, JTabbedPane>();
    private final Map<String, DockableFrame> frames = new LinkedHashMap<String, DockableFrame>();
    private final Map<String, DockContext> contexts = new HashMap<String, DockContext>();
    private final Map<String, JDialog> floating = new HashMap<String, JDialog>();
    private DockableFrameFactory factory;
    private RootPaneContainer rootPaneContainer;
    private String activeFrameKey;
    private String maximizedFrameKey;

    public DockingManager(RootPaneContainer rootPaneContainer) {
        this.rootPaneContainer = rootPaneContainer;
        autohideStrip.setFloatable(false);
        dockedArea.add(workspace, BorderLayout.CENTER);
        mainContainer.add(dockedArea, BorderLayout.CENTER);
        mainContainer.add(autohideStrip, BorderLayout.SOUTH);
        autohideStrip.setVisible(false);
    }

    /** The panel holding the docked frames and the workspace. */
    public Container getMainContainer() {
        return mainContainer;
    }

    /** The centre area that dock sides surround; documents go here. */
    public Container getWorkspace() {
        return workspace;
    }

    public void switchRootPaneContainer(RootPaneContainer rootPaneContainer) {
        this.rootPaneContainer = rootPaneContainer;
    }

    public void setDockableFrameFactory(DockableFrameFactory factory) {
        this.factory = factory;
    }

    /** The words of a layout line: dock sides and init modes. */
    private static final Map<String, Integer> LAYOUT_WORDS = Map.of("north", DockContext.DOCK_SIDE_NORTH,
            "south", DockContext.DOCK_SIDE_SOUTH, "east", DockContext.DOCK_SIDE_EAST, "west", DockContext.DOCK_SIDE_WEST,
            "center", DockContext.DOCK_SIDE_CENTER, "docked", STATE_FRAMEDOCKED, "autohide", STATE_AUTOHIDE);

    /**
     * Reads a layout: in this stand-in, one frame a line, its key and optionally its dock side and
     * init mode (e.g. "left west docked"; '#' starts a comment). Frames not added yet are made by
     * the frame factory; a key it makes no frame for is skipped. The side and mode become the
     * frame's init side and mode.
     */
    public void loadInitialLayout(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no layout");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null;) {
                String[] words = line.trim().split("\\s+");
                String key = words[0];
                if (key.isEmpty() || key.startsWith("#")) {
                    continue;
                }
                DockableFrame frame = frames.get(key);
                boolean made = frame == null && factory != null;
                if (made) {
                    frame = factory.create(key);
                }
                if (frame == null) {
                    continue;
                }
                if (words.length > 2) {
                    frame.setInitSide(LAYOUT_WORDS.get(words[1]));
                    frame.setInitMode(LAYOUT_WORDS.get(words[2]));
                }
                if (made) {
                    addFrame(frame);
                }
            }
        }
    }

    /** Every frame goes back to its init side, index and mode. */
    public void resetToDefault() {
        for (String key : frames.keySet()) {
            restoreDocked(key);
            DockableFrame frame = frames.get(key);
            contexts.put(key, new DockContext(frame.getInitSide(), frame.getInitIndex()));
            frame.autohide = frame.getInitMode() == STATE_AUTOHIDE;
            frame.hidden = frame.getInitMode() != STATE_FRAMEDOCKED && !frame.autohide;
        }
        maximizedFrameKey = null;
        relayout();
    }

    /** Applies the layout: frames added since the last layout take their init mode. */
    public void loadLayoutData() {
        for (DockableFrame frame : frames.values()) {
            if (frame.hidden && !frame.autohide && !floating.containsKey(frame.getKey())) {
                frame.autohide = frame.getInitMode() == STATE_AUTOHIDE;
                frame.hidden = frame.getInitMode() != STATE_FRAMEDOCKED && !frame.autohide;
            }
        }
        relayout();
    }

    /**
     * Adds the frame hidden under its key; it shows through showFrame or a layout.
     * 
     * @throws IllegalArgumentException when a frame of that key is already added
     */
    public void addFrame(DockableFrame frame) {
        String key = frame.getKey();
        if (key == null || frames.containsKey(key)) {
            throw new IllegalArgumentException("a frame with key " + key + " is already added");
        }
        frames.put(key, frame);
        contexts.put(key, new DockContext(frame.getInitSide(), frame.getInitIndex()));
        frame.hidden = true;
        frame.autohide = false;
        frame.setDockingManager(this);
        frame.fire(DockableFrameListener::dockableFrameAdded);
    }

    public void removeFrame(String key) {
        removeFrame(key, false);
    }

    /**
     * Takes the frame out; an unknown key is ignored.
     * 
     * @param idle when true the frame is only taken out of the layout, to be added again (as
     *            tiling does); the stand-in removes it the same way
     */
    public void removeFrame(String key, boolean idle) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        restoreDocked(key);
        frames.remove(key);
        contexts.remove(key);
        if (key.equals(activeFrameKey)) {
            activeFrameKey = null;
        }
        if (key.equals(maximizedFrameKey)) {
            maximizedFrameKey = null;
        }
        frame.hidden = true;
        relayout();
        frame.fire(DockableFrameListener::dockableFrameRemoved);
        frame.setDockingManager(null);
    }

    public DockableFrame getFrame(String key) {
        return key == null ? null : frames.get(key);
    }

    /** A copy of the keys in the order the frames were added. */
    public List<String> getAllFrameNames() {
        return new ArrayList<String>(frames.keySet());
    }

    /** The keys of all frames, as getAllFrameNames. */
    public List<String> getAllFrames() {
        return getAllFrameNames();
    }

    public DockContext getContextOf(String key) {
        return contexts.get(key);
    }

    public String getFirstFrameKey() {
        return frames.isEmpty() ? null : frames.keySet().iterator().next();
    }

    /** The key added after the given one, or null at the end or for an unknown key. */
    public String getNextFrame(Object key) {
        List<String> keys = getAllFrameNames();
        int i = keys.indexOf(key);
        return i < 0 || i + 1 >= keys.size() ? null : keys.get(i + 1);
    }

    public String getActiveFrameKey() {
        return activeFrameKey;
    }

    public void showFrame(String key) {
        showFrame(key, true);
    }

    /** Docks a hidden or autohidden frame again; with activate it also becomes the active frame. */
    public void showFrame(String key, boolean activate) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        frame.hidden = false;
        frame.autohide = false;
        relayout();
        if (activate) {
            activateFrame(key);
        }
    }

    public void activateFrame(Object key) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        if (frame.hidden || frame.autohide) {
            showFrame((String) key, false);
        }
        activeFrameKey = (String) key;
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, frame);
        if (tabs != null) {
            tabs.setSelectedComponent(frame);
        }
        frame.requestFocusInWindow();
    }

    public void hideFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        restoreDocked(key);
        frame.hidden = true;
        frame.autohide = false;
        if (key.equals(activeFrameKey)) {
            activeFrameKey = null;
        }
        relayout();
    }

    /** Moves the frame to the autohide strip; its button docks it again. */
    public void autohideFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        restoreDocked(key);
        frame.autohide = true;
        frame.hidden = false;
        if (key.equals(activeFrameKey)) {
            activeFrameKey = null;
        }
        relayout();
    }

    /** Shows the frame alone in the whole dock area; the next call (any key) restores the sides. */
    public void toggleMaximizeState(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        if (maximizedFrameKey != null) {
            maximizedFrameKey = null;
            relayout();
            return;
        }
        showFrame(key, true);
        maximizedFrameKey = key;
        relayout();
        frame.fire(DockableFrameListener::dockableFrameMaximized);
    }

    /** Puts the frame in a window of its own; closing the window docks it again. */
    public void floatFrame(String key, Dimension size) {
        DockableFrame frame = frames.get(key);
        if (frame == null || floating.containsKey(key)) {
            return;
        }
        frame.hidden = false;
        frame.autohide = false;
        Window owner = rootPaneContainer instanceof Window ? (Window) rootPaneContainer : null;
        final JDialog window = new JDialog(owner, frame.getTitle());
        floating.put(key, window);
        relayout();
        window.getContentPane().add(frame);
        window.setSize(size);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                restoreDocked(key);
                relayout();
            }
        });
        window.setVisible(true);
    }

    private void restoreDocked(String key) {
        JDialog window = floating.remove(key);
        if (window != null) {
            window.getContentPane().removeAll();
            window.dispose();
        }
    }

    /** Marks the frame as asking for attention. */
    public void notifyFrame(Object key) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            frame.setNotified(true);
        }
    }

    void frameTitleChanged(DockableFrame frame) {
        relayout();
    }

    /**
     * Places every shown frame on its side in index order, autohidden ones on the strip; centre
     * frames take the workspace's place while it holds nothing, and dock south otherwise.
     */
    private void relayout() {
        for (JTabbedPane tabs : sides.values()) {
            tabs.removeAll();
            dockedArea.remove(tabs);
        }
        autohideStrip.removeAll();
        dockedArea.remove(workspace);
        List<String> keys = getAllFrameNames();
        keys.sort(Comparator.comparingInt((String k) -> contexts.get(k).getInitIndex()));
        if (maximizedFrameKey != null) {
            JTabbedPane tabs = sideTabs(BorderLayout.CENTER);
            tabs.addTab(frames.get(maximizedFrameKey).getTabTitle(), frames.get(maximizedFrameKey));
            dockedArea.add(tabs, BorderLayout.CENTER);
        } else {
            for (String key : keys) {
                final DockableFrame frame = frames.get(key);
                if (floating.containsKey(key) || frame.hidden) {
                    continue;
                }
                if (frame.autohide) {
                    JButton button = new JButton(frame.getTabTitle(), frame.getFrameIcon());
                    button.addActionListener(e -> showFrame(key, true));
                    autohideStrip.add(button);
                    continue;
                }
                String side = borderPosition(contexts.get(key).getCurrentDockSide());
                if (side.equals(BorderLayout.CENTER) && workspace.getComponentCount() > 0) {
                    side = BorderLayout.SOUTH;
                }
                JTabbedPane tabs = sideTabs(side);
                tabs.addTab(frame.getTabTitle(), frame.getFrameIcon(), frame);
                dockedArea.add(tabs, side);
            }
            if (((BorderLayout) dockedArea.getLayout()).getLayoutComponent(BorderLayout.CENTER) == null) {
                dockedArea.add(workspace, BorderLayout.CENTER);
            }
        }
        autohideStrip.setVisible(autohideStrip.getComponentCount() > 0);
        DockableFrame active = getFrame(activeFrameKey);
        JTabbedPane tabs = active == null ? null : (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, active);
        if (tabs != null) {
            tabs.setSelectedComponent(active);
        }
        mainContainer.revalidate();
        mainContainer.repaint();
    }

    private JTabbedPane sideTabs(String side) {
        JTabbedPane tabs = sides.get(side);
        if (tabs == null) {
            tabs = new JTabbedPane(JTabbedPane.BOTTOM);
            sides.put(side, tabs);
        }
        return tabs;
    }

    private static String borderPosition(int side) {
        switch (side) {
        case DockContext.DOCK_SIDE_NORTH:
            return BorderLayout.NORTH;
        case DockContext.DOCK_SIDE_WEST:
            return BorderLayout.WEST;
        case DockContext.DOCK_SIDE_EAST:
            return BorderLayout.EAST;
        case DockContext.DOCK_SIDE_CENTER: // in an empty workspace's place
            return BorderLayout.CENTER;
        default:
            return BorderLayout.SOUTH;
        }
    }
}
