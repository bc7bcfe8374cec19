/*
 * Shows the action groups of the feature chosen last as link buttons inside collapsible panes, and
 * gives the enclosing frame that feature's title and icon. One shared instance is created on
 * demand. setContextMenu defers its work to the event dispatch thread. Closing the feature clears
 * the shared reference, so the next instance() call builds a fresh panel.
 */
package telnerex.cte.component.dock;

import com.jidesoft.pane.CollapsiblePanes;

import telnerex.cte.CteStringBank;
import telnerex.cte.binder.builder.UIFactory;
import telnerex.cte.component.VerticalFlowLayout;
import telnerex.cte.util.Application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * CNTasks shows the result of a feature's getActionGroups() in a collapsible
 * list style. It can be put anywhere the view wants to show the task lists.
 * 
 */
public class CNTasks extends AbstractFeature {
    private static CNTasks instance;
    private CollapsiblePanes pane = null;
    private static HashMap<Integer, CNTasks> cnTasksMap = new HashMap<Integer, CNTasks>();

    /**
     * @return the shared instance, created on first use
     */
    public static synchronized CNTasks instance() {
        // Because the method is synchronized, the null check and the creation happen together for
        // threads calling instance().
        if (instance == null) {
            instance = new CNTasks();
        }
        return instance;
    }

    private CNTasks() {
        super(FeatureType.TASK, CteStringBank.Tasks.getI18n(),
                Application.instance().getIconSource().getIcon("commNetBrowserIcon12"));
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        pane = new CollapsiblePanes();
        JScrollPane panel = new JScrollPane(pane);
        add(panel);
        // The scroll pane asks for 200 by 400 pixels, and group panes taller than that scroll.
        panel.setPreferredSize(new Dimension(200, 400));
    }


    public void setContextMenu(final Feature feature) {
        // Runs later on the event dispatch thread, because setContextMenu1 rebuilds Swing
        // components and retitles the frame.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setContextMenu1(feature);
            }
        });
    }

    private void setContextMenu1(Feature feature) {
        // Requests for this panel itself or for a COMMCELL_BROWSER feature are ignored, leaving
        // the current panes and frame title as they were.
        if (this == feature || FeatureType.COMMCELL_BROWSER == feature.getFeatureContext().getType()) {
            return;
        }

        String title = (String) feature.getValue("Title");
        // Falls back to "Name" when no title was stored, for example for a feature built with a
        // constructor that passes a null title.
        if (title == null) {
            title = (String) feature.getValue("Name");
        }
        FeatureFrame frame = (FeatureFrame) SwingUtilities.getAncestorOfClass(FeatureFrame.class, this);
        // Until this panel sits inside a FeatureFrame nothing changes, not even the pane list.
        if (frame == null) {
            return;
        }
        frame.setTitle(title);
        frame.setFrameIcon((Icon) feature.getValue("Icon"));
        frame.setTitleLabelComponent(new JLabel(title, frame.getFrameIcon(), JLabel.LEFT));
        CVDockableFrameManager.getInstance().refreshFrame(frame);

        Map<String, Action[]> actionGroups = feature.getActionGroups();
        // Old panes are cleared before the empty check, so a feature with no groups leaves the
        // list empty instead of showing the previous feature's tasks.
        pane.removeAll();
        if (actionGroups == null || actionGroups.size() == 0)
            return;

        for (String taskTitle : actionGroups.keySet()) {
            Action[] actions = actionGroups.get(taskTitle);
            // A group with a null or empty action array gets no pane at all.
            if (actions == null || actions.length == 0) {
                continue;
            }
            JPanel panel = new JPanel(new VerticalFlowLayout());
            panel.setOpaque(false);
            CVCollapsiblePane collapsiblePane = new CVCollapsiblePane("More");
            // A group titled "More" gets no title bar. An empty title is shown as "More" with a
            // title bar, and any other title is shown as given.
            if (!taskTitle.equals("More")) {
                collapsiblePane.setTitle(taskTitle.equals("") ? "More" : taskTitle);
                collapsiblePane.setShowTitleBar(true);
            } else {
                collapsiblePane.setShowTitleBar(false);
            }

            collapsiblePane.setContentPane(panel);
            for (Action action : actions) {
                panel.add(UIFactory.createLinkButton(action));
            }
            pane.add(collapsiblePane);
        }
        // Called once, after the last group pane has been added.
        pane.addExpansion();
    }

    @Override
    public Map<String, Action[]> getActionGroups() {
        // CNTasks offers no groups of its own, and setContextMenu1 also refuses to show itself.
        return null;
    }

    @Override
    public void featureClosed() {
        super.featureClosed();
        // Clearing the shared reference after the close means instance() creates a new panel next
        // time.
        instance = null;
    }
}
