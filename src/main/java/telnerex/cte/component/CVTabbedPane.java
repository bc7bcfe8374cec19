package telnerex.cte.component;

import javax.swing.JTabbedPane;

/**
 * The library's tabbed pane. PropertyDialog recognises it as content and takes its help id from
 * the selected tab.
 */
public class CVTabbedPane extends JTabbedPane {
}
