// Stand-in for JIDE docking's DockableFrame (commercial, not served): a plain Swing panel with a
// title bar (icon, title, custom components, close button) over a content pane.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.function.BiConsumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

/**
 * Shows the frame as a plain Swing panel: a title bar of label, optional component and close
 * button sits over the content pane. A frame can be set to offer autohide, floating, maximize and
 * minimize as well as close. JIDE's title bar draws a button for each offered one, but this stub
 * draws only the close button and ignores the other four.
 */
public class DockableFrame extends JPanel {
    /** Title bar buttons (bit flags of getAvailableButtons). */
    public static final int BUTTON_CLOSE = 1;
    public static final int BUTTON_AUTOHIDE = 2;
    public static final int BUTTON_FLOATING = 4;
    public static final int BUTTON_MAXIMIZE = 8;
    public static final int BUTTON_MINIMIZE = 0x10;

    private String key;
    private String title;
    private String tabTitle;
    private Icon frameIcon;
    private int initMode;
    private int initSide = DockContext.DOCK_SIDE_EAST;
    private int initIndex;
    private int availableButtons = BUTTON_CLOSE | BUTTON_AUTOHIDE | BUTTON_FLOATING | BUTTON_MAXIMIZE;
    private boolean showTitleBar = true;
    boolean hidden = true;
    boolean autohide;
    private DockingManager dockingManager;
    private final EventListenerList frameListeners = new EventListenerList();
    private final JPanel contentPane = new JPanel(new BorderLayout());
    private final JPanel titleBar = new JPanel(new BorderLayout());
    private final JLabel titleLabel = new JLabel();
    private final JButton closeButton = new JButton("x");
    private JComponent titleLabelComponent;
    private JComponent titleBarComponent;
    private Action closeAction = new AbstractAction("Close") {
        public void actionPerformed(ActionEvent e) {
            if (dockingManager != null) {
                dockingManager.hideFrame(key);
            }
        }
    };

    public DockableFrame(String key) {
        this(key, null);
    }

    public DockableFrame(String key, Icon icon) {
        super(new BorderLayout());
        this.key = key;
        this.title = key;
        this.frameIcon = icon;
        closeButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
        closeButton.addActionListener(e -> closeAction.actionPerformed(e));
        add(titleBar, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
        layoutTitleBar();
    }

    private void layoutTitleBar() {
        titleBar.removeAll();
        titleLabel.setText(title);
        titleLabel.setIcon(frameIcon);
        titleBar.add(titleLabelComponent != null ? titleLabelComponent : titleLabel, BorderLayout.WEST);
        if (titleBarComponent != null) {
            titleBar.add(titleBarComponent, BorderLayout.CENTER);
        }
        titleBar.add(closeButton, BorderLayout.EAST);
        closeButton.setVisible((availableButtons & BUTTON_CLOSE) != 0);
        titleBar.setVisible(showTitleBar);
        titleBar.revalidate();
        titleBar.repaint();
    }

    public Container getContentPane() {
        return contentPane;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        layoutTitleBar();
    }

    public String getTabTitle() {
        return tabTitle == null ? title : tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
        if (dockingManager != null) {
            dockingManager.frameTitleChanged(this);
        }
    }

    public Icon getFrameIcon() {
        return frameIcon;
    }

    public void setFrameIcon(Icon frameIcon) {
        this.frameIcon = frameIcon;
        layoutTitleBar();
    }

    /** Replaces the icon-and-title label at the left of the title bar. */
    public void setTitleLabelComponent(JComponent component) {
        titleLabelComponent = component;
        layoutTitleBar();
    }

    /** A component shown in the title bar between the title and the close button; null removes it. */
    public void setTitleBarComponent(JComponent component) {
        titleBarComponent = component;
        layoutTitleBar();
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
        titleBar.setVisible(showTitleBar);
    }

    public int getInitMode() {
        return initMode;
    }

    public void setInitMode(int initMode) {
        this.initMode = initMode;
    }

    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public int getAvailableButtons() {
        return availableButtons;
    }

    public void setAvailableButtons(int availableButtons) {
        this.availableButtons = availableButtons;
        layoutTitleBar();
    }

    /** The action of the title bar's close button; by default it hides the frame in its manager. */
    public Action getCloseAction() {
        return closeAction;
    }

    public void setCloseAction(Action closeAction) {
        this.closeAction = closeAction;
    }

    /** A notified frame (one asking for attention) shows its title highlighted. */
    public void setNotified(boolean notified) {
        titleLabel.setForeground(notified ? Color.RED : null);
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isAutohide() {
        return autohide;
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    void setDockingManager(DockingManager dockingManager) {
        this.dockingManager = dockingManager;
    }

    /** A null listener is ignored. */
    public void addDockableFrameListener(DockableFrameListener listener) {
        frameListeners.add(DockableFrameListener.class, listener);
    }

    public DockableFrameListener[] getDockableFrameListeners() {
        return frameListeners.getListeners(DockableFrameListener.class);
    }

    /** Tells every listener, e.g. fire(DockableFrameListener::dockableFrameAdded). */
    void fire(BiConsumer<DockableFrameListener, DockableFrameEvent> call) {
        DockableFrameEvent event = new DockableFrameEvent(this);
        for (DockableFrameListener l : getDockableFrameListeners()) {
            call.accept(l, event);
        }
    }

    /** Drops the listeners and the content; the frame is not to be used afterwards. */
    public void dispose() {
        for (DockableFrameListener l : getDockableFrameListeners()) {
            frameListeners.remove(DockableFrameListener.class, l);
        }
        contentPane.removeAll();
    }
}
