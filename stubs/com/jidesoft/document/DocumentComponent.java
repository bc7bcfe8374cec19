// Stand-in for JIDE document's DocumentComponent (commercial, not served): one tab of a
// DocumentPane - a component under a unique name, with title, icon and tooltip.
package com.jidesoft.document;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.BiConsumer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class DocumentComponent {
    private final String name;
    private JComponent component;
    private String title;
    private Icon icon;
    private String tooltip;
    private boolean allowClosing = true;
    private final EventListenerList listeners = new EventListenerList();
    /** What the pane shows in the tab; the component sits in it. */
    final JPanel holder = new JPanel(new BorderLayout());
    DocumentPane pane;

    public DocumentComponent(JComponent component, String name) {
        this.name = name;
        this.title = name;
        holder.putClientProperty(DocumentComponent.class, this);
        setComponent(component);
    }

    public String getName() {
        return name;
    }

    public JComponent getComponent() {
        return component;
    }

    /** Replaces the shown component; null leaves the tab empty. */
    public void setComponent(JComponent component) {
        this.component = component;
        holder.removeAll();
        if (component != null) {
            holder.add(component);
        }
        holder.revalidate();
        holder.repaint();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        changed();
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
        changed();
    }

    public boolean isAllowClosing() {
        return allowClosing;
    }

    public void setAllowClosing(boolean allowClosing) {
        this.allowClosing = allowClosing;
    }

    private void changed() {
        if (pane != null) {
            pane.updateTab(this);
        }
    }

    public void addDocumentComponentListener(DocumentComponentListener listener) {
        listeners.add(DocumentComponentListener.class, listener);
    }

    /** Tells every listener, e.g. fire(DocumentComponentListener::documentComponentOpened). */
    void fire(BiConsumer<DocumentComponentListener, DocumentComponentEvent> call) {
        DocumentComponentEvent e = new DocumentComponentEvent(this);
        for (DocumentComponentListener l : listeners.getListeners(DocumentComponentListener.class)) {
            call.accept(l, e);
        }
    }

    static DocumentComponent of(Component holder) {
        return holder instanceof JComponent ? (DocumentComponent) ((JComponent) holder).getClientProperty(DocumentComponent.class) : null;
    }
}
