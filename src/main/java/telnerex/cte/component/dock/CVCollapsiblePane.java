/*
 * Extends a JIDE CollapsiblePane with an integer id and a stored height. The id constructors also
 * set the title and make the pane collapsible with an expand button, optionally with a listener.
 */
package telnerex.cte.component.dock;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.event.CollapsiblePaneListener;

import javax.swing.JComponent;

/**
 * CVCollapsiblePane is an enhanced CollapsiblePane with an id as an extra
 * property.
 * 
 */
public class CVCollapsiblePane extends CollapsiblePane {
    private int id;
    /**
     * Stored only through its getter and setter here, and zero until set.
     */
    private int tmpHeight = 0;

    /**
     * Leaves id at 0 and applies none of the settings made by the id constructors.
     */
    public CVCollapsiblePane(String title) {
        super(title);
    }

    public CVCollapsiblePane(int id, String title, JComponent contentPane, CollapsiblePaneListener listener) {
        this(id, title, contentPane);
        addCollapsiblePaneListener(listener);
    }

    public CVCollapsiblePane(int id, String title, JComponent contentPane) {
        this.id = id;
        // A null content pane means this constructor sets no content pane.
        if (contentPane != null) {
            setContentPane(contentPane);
        }
        setTitle(title);
        setStyle(1);
        setTitlePaneOpaque(false);
        setCollapsible(true);
        setShowExpandButton(true);
        setFocusPainted(false);
        setStepDelay(100);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTmpHeight(int tmpHeight) {
        this.tmpHeight = tmpHeight;
    }

    public int getTmpHeight() {
        return tmpHeight;
    }

}
