/*
 * Provides a base feature panel that serves as its own UI and keeps its name, icon and title in a
 * string-keyed property map. Lifecycle calls such as refresh, featureAdded, featureActivated and
 * featureClosed are each turned into a FeatureEvent sent to the registered FeatureListeners. It
 * also tracks a dirty flag: as a listener of other mutables it copies their dirty state, and it
 * passes the change on to its own mutable listeners only when the flag actually flips. Closing
 * walks the component tree and saves the preferences of each NTable it reaches.
 */
package telnerex.cte.component.dock;

import telnerex.cte.common.IMutable;
import telnerex.cte.common.IMutableListener;
import telnerex.cte.component.table.NTable;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public abstract class AbstractFeature extends JPanel implements Feature, IMutableListener, IMutable {
    private FeatureType type;
    private boolean dirty;
    /**
     * Notified by fireMutated. Being a HashSet, adding the same listener twice registers it once,
     * and the order of notification is unspecified.
     */
    protected Set<IMutableListener> mutableListeners = new HashSet<IMutableListener>();
    private JComponent titleBarLink = null;

    public AbstractFeature(FeatureType categoryType, String name) {
        this(categoryType, name, (Icon) null, null);
    }

    public AbstractFeature(FeatureType categoryType, String name, Icon icon) {
        this(categoryType, name, icon, null);
    }

    /**
     * properties is declared further down, but as a field initializer it is assigned before this
     * body runs, so putValue finds the map already created. A null icon or title is stored as a
     * null entry, so getValue returns null for it.
     */
    public AbstractFeature(FeatureType categoryType, String name, Icon icon, String title) {
        type = categoryType;
        putValue("Name", name);
        putValue("Icon", icon);
        putValue("Title", title);
    }

    public void setTabTitle(String tabTitle) {
        // Kept under "Tab Title" in the same map that getValue reads.
        putValue("Tab Title", tabTitle);
    }

    /**
     * Backing store for getValue and putValue. The keys are free-form strings, and a second put
     * under the same key replaces the first value.
     */
    private HashMap<String, Object> properties = new HashMap<String, Object>();
    protected EventListenerList listenerList = new EventListenerList();
    private FeatureContext context;

    @Override
    public void addFeatureListener(FeatureListener listener) {
        listenerList.add(FeatureListener.class, listener);
    }

    @Override
    public void removeFeatureListenr(FeatureListener listener) {
        listenerList.remove(FeatureListener.class, listener);
    }

    @Override
    public Component createFeatureUI() {
        // The panel is its own UI, which is why featureClosed can search this panel's children for
        // tables.
        return this;
    }

    @Override
    public Object getValue(String key) {
        return properties.get(key);
    }

    @Override
    public void putValue(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public void refresh() {
        // load runs before the REFRESH event is sent, so listeners see the reloaded state. load is
        // empty here and subclasses supply it.
        load();
        notifyEvent(new FeatureEvent(this, FeatureEvent.Type.REFRESH));
    }

    /**
     * Does nothing here, and refresh does not call it.
     */
    public void refreshReLogin(){}

    @Override
    public void load() {
    }

    /**
     * Saves the preferences of all tables in this feature's UI and notifies
     * listeners that the feature was closed.
     */
    @Override
    public void featureClosed() {
        // Preferences are saved before the CLOSED event is sent, so listeners reacting to the
        // close see tables whose settings are already stored.
        findNTable((JComponent) createFeatureUI());
        notifyEvent(new FeatureEvent(this, FeatureEvent.Type.CLOSED));
    }

    private void findNTable(JComponent component) {
        if (component == null)
            return;
        // Depth-first walk: an NTable is saved but its own children are not searched, any other
        // JComponent child is searched recursively, and children that are not JComponents are
        // skipped.
        for (int i = 0; i < component.getComponentCount(); i++) {
            Component com = component.getComponent(i);
            if (com instanceof NTable) {
                ((NTable) com).saveTablePreference();
            } else if (com instanceof JComponent) {
                findNTable((JComponent) com);
            }
        }

    }

    /**
     * @param event
     */
    protected void notifyEvent(FeatureEvent event) {
        // getListeners returns a fresh array, so a listener may add or remove listeners while the
        // loop runs without disturbing it.
        FeatureListener[] list = listenerList.getListeners(FeatureListener.class);
        for (FeatureListener l : list) {
            l.applyFeatureChange(event);
        }
    }

    @Override
    public void featureActivated() {
        notifyEvent(new FeatureEvent(this, FeatureEvent.Type.ACTIVATED));
    }

    @Override
    public void featureAdded() {
        notifyEvent(new FeatureEvent(this, FeatureEvent.Type.OPENED));
    }

    @Override
    public boolean featureClosing() {
        // The default answer is true; subclasses can override it.
        return true;
    }

    @Override
    public JComponent createTitleBarUI() {
        return null;
    }

    @Override
    public FeatureContext getFeatureContext() {
        // Created on the first call and reused afterwards, so every caller gets the same context
        // object bound to this feature's type.
        if (context == null) {
            context = new FeatureContext(this, type, null);
        }
        return context;
    }

    @Override
    public boolean supportsAutoRefresh() {
        return false;
    }

    @Override
    public void afterRefresh() {
        notifyEvent(new FeatureEvent(this, FeatureEvent.Type.AFTER_REFRESH));
    }

    @Override
    public void applyContext(FeatureContext context) {
    }

    @Override
    public void mutated(IMutable mutable) {
        // The source's dirty state is copied rather than combined. With two sources, a clean one
        // reporting last makes this feature clean even if the other is still dirty.
        setDirty(mutable.isDirty());
    }

    @Override
    public void setDirty(boolean dirty) {
        // Only a real change fires. Calling setDirty(true) twice notifies once, which also ends
        // the cycle when two features listen to each other: A turns dirty, B copies it, A is
        // called back with true and returns here.
        if(this.dirty == dirty) {
            return;
        }
        this.dirty = dirty;
        fireMutated();
    }

    private void fireMutated() {
        // This iterates the live set, so a listener that adds or removes mutable listeners during
        // the callback makes the HashSet iterator throw ConcurrentModificationException.
        for (IMutableListener listener : mutableListeners) {
            listener.mutated(this);
        }
    }

    @Override
    public void addMutableListener(IMutableListener listener) {
        mutableListeners.add(listener);
    }

    @Override
    public void removeMutableListener(IMutableListener listener) {
        mutableListeners.remove(listener);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }


    @Override
    public void save() {
    }
    
	public JComponent getTitleBarLink() {
		return titleBarLink;
	}

	public void setTitleBarLink(JComponent titleBarLink) {
		this.titleBarLink = titleBarLink;
	}

}
