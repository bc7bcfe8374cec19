// Stand-in for JIDE document's DocumentPane (commercial, not served): documents as tabs of a
// JTabbedPane, one per name, telling them when they open, activate, close.
package com.jidesoft.document;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DocumentPane extends JPanel {
    private final JTabbedPane tabs = new JTabbedPane();
    private final Map<String, DocumentComponent> documents = new LinkedHashMap<String, DocumentComponent>();
    private DocumentComponent active;
    private boolean adding;

    public DocumentPane() {
        super(new BorderLayout());
        add(tabs);
        tabs.addChangeListener(e -> {
            if (!adding) {
                activateSelected();
            }
        });
    }

    /** Opens the document and makes it active; a name already open is only made active. */
    public void openDocument(DocumentComponent document) {
        if (!documents.containsKey(document.getName())) {
            documents.put(document.getName(), document);
            document.pane = this;
            adding = true;
            try {
                tabs.addTab(document.getTitle(), document.getIcon(), document.holder, document.getTooltip());
            } finally {
                adding = false;
            }
            document.fire(DocumentComponentListener::documentComponentOpened);
        }
        setActiveDocument(document.getName());
    }

    /**
     * Asks the document's listeners first; when one of them disallowed closing the document stays.
     * 
     * @return whether the document was closed (false also for a name not open)
     */
    public boolean closeDocument(String name) {
        DocumentComponent document = documents.get(name);
        if (document == null) {
            return false;
        }
        document.fire(DocumentComponentListener::documentComponentClosing);
        if (!document.isAllowClosing()) {
            return false;
        }
        documents.remove(name);
        if (active == document) {
            active = null;
        }
        tabs.remove(document.holder);
        document.pane = null;
        document.fire(DocumentComponentListener::documentComponentClosed);
        return true;
    }

    public DocumentComponent getDocument(String name) {
        return documents.get(name);
    }

    /** The open names in opening order. */
    public List<String> getDocumentNames() {
        return new ArrayList<String>(documents.keySet());
    }

    public void setActiveDocument(String name) {
        DocumentComponent document = documents.get(name);
        if (document != null) {
            tabs.setSelectedComponent(document.holder);
            activateSelected();
        }
    }

    private void activateSelected() {
        DocumentComponent selected = DocumentComponent.of(tabs.getSelectedComponent());
        if (selected != active) {
            active = selected;
            if (selected != null) {
                selected.fire(DocumentComponentListener::documentComponentActivated);
            }
        }
    }

    void updateTab(DocumentComponent document) {
        int i = tabs.indexOfComponent(document.holder);
        if (i >= 0) {
            tabs.setTitleAt(i, document.getTitle());
            tabs.setIconAt(i, document.getIcon());
            tabs.setToolTipTextAt(i, document.getTooltip());
        }
    }
}
