/*
 * Docking-framework document that hosts a Feature inside a FeatureFrame and shows a centred
 * loading label until a feature is set. Static factories build DummyFeatureDocument instances
 * whose keys are kept unique against a shared static key set, which each constructor adds to. A
 * listener forwards open, closing, closed and activate events to protected hooks that notify the
 * feature. Activation is handed to a background thread and only happens once the static
 * user-preference flag is set. After a feature is set, refreshed or activated, keyboard focus
 * moves to the first table or control panel found in the component tree.
 */
package telnerex.cte.component;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentComponentAdapter;
import com.jidesoft.document.DocumentComponentEvent;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.dock.DummyFeatureDocument;
import telnerex.cte.component.dock.Feature;
import telnerex.cte.component.dock.FeatureFrame;
import telnerex.cte.component.dock.FeatureLoader;
import telnerex.cte.component.dock.FeatureLoaderFactory;
import telnerex.cte.component.dock.LoaderContext;
import telnerex.cte.component.explorer.Refreshable;
import telnerex.cte.component.table.NTable;
import telnerex.cte.util.Application;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FeatureDocument extends DocumentComponent implements Refreshable{
    protected Feature feature;
    
    /**
     * Only stored and read back through isPinned and setPinned in this class.
     */
    private boolean pinned;
   
    
    /**
     * Counter shared by all documents; createKey pre-increments it, so the first generated key
     * ends in 1.
     */
    static int lastKey = 0;
	
    /**
     * Every key passed to this constructor is recorded here, so createKey can skip numbers already
     * taken, including keys chosen by callers of the key-taking factories.
     */
    private static Set<String> keyMap = new HashSet<String>();
    
	/**
	 * Static gate: until setUserPrefFramesLoaded(true) is called, activation events are ignored by
	 * every document.
	 */
	private static boolean isUserPrefFramesLoaded = false;
	
	/**
	 * Stops a second activation from starting another thread while one is still running; it is
	 * cleared once the activation hook has run.
	 */
	private boolean isLoading = false;
	
    protected FeatureDocument(String key) {
        // The placeholder label stays until setFeature installs a FeatureFrame via setComponent.
        super(new JLabel(CteStringBank.LOADING_DOTS.getI18n(), 
        		Application.instance().getIconSource().getIcon("Progress-Blue"),
                SwingConstants.CENTER), key);

        addDocumentComponentListener(new DocumentComponentAdapter() {

            public void documentComponentClosed(DocumentComponentEvent e) {
                FeatureDocument.this.documentComponentClosed();
            }

            public void documentComponentActivated(DocumentComponentEvent e) {
                // A document activated before the flag is set gets no featureActivated call for
                // that event.
                if (isUserPrefFramesLoaded() && !isLoading) {
                	isLoading = true;
                	 new Thread() {
                         public void run() {
                        	 // Keys starting with "JOBCONTROLLER" have the hook run on the event
                        	 // dispatch thread; any other key runs it on this background thread,
                        	 // where documentComponentActivated moves only the focus change to the
                        	 // event thread.
                        	 if(loadInEventDespatch(key)) {
                        		 SwingUtilities.invokeLater(() -> {
                        			 FeatureDocument.this.documentComponentActivated();
                        			 isLoading = false;
                        		 });
                        	 }else {
                        		 FeatureDocument.this.documentComponentActivated();
                        		 isLoading = false;
                        	 }
                         }
                     }.start();
                }
            }

            public void documentComponentOpened(DocumentComponentEvent e) {
                FeatureDocument.this.documentComponentOpened();
            }

            public void documentComponentClosing(DocumentComponentEvent e) {
                FeatureDocument.this.documentComponentClosing();
            }

        });
        keyMap.add(key);
    }
    

    public static FeatureDocument createDocument(final Feature feature) {
    	// The key is built from the feature's type: for a type printing as X, the third generated
    	// key is "X$$3".
    	return createDocument1(feature, createKey(feature.getFeatureContext().getType()));
    }

    public static FeatureDocument createDocument1(final Feature feature,String key) {
    	LoaderContext.FrameInfo info = new LoaderContext.FrameInfo();
    	info.setKey(key);
    	info.setContext(feature.getFeatureContext());
    	// The loader is chosen by the feature's type; the document is returned as its
    	// FeatureDocument supertype.
    	DummyFeatureDocument document = new DummyFeatureDocument(info, FeatureLoaderFactory.getInstance().
    			createFeatureLoader(feature.getFeatureContext().getType()));
        document.setFeature(feature);

    	return document;
    }

    public static DummyFeatureDocument createDummyDocument(final LoaderContext.FrameInfo info, 
    		final FeatureLoader loader) {
    	return createDummyDocument(info, loader, createKey(info.getContext().getType()));
    }

    public static DummyFeatureDocument createDummyDocument(final LoaderContext.FrameInfo info, final FeatureLoader loader,
    		String key) {
    	// The given key overwrites any key already held by info.
    	info.setKey(key);
    	return new DummyFeatureDocument(info, loader);
    }
    
    private static String createKey(Feature.FeatureType type) {
    	// If "X$$5" is already in keyMap, the method calls itself and tries "X$$6", and so on
    	// until a free key is found; each attempt uses up a counter value.
    	String key = type.toString() + "$$" + ++lastKey;
    	
    	if (keyMap.contains(key)) {
    		key = createKey(type);
    	}

    	return key;
    }
 
 

    
    public Feature getFeature() {
        return feature;
    }
    
    public void setFeature(Feature newFeature) {
        // The old feature is kept so it can be closed after the new one is in place.
        Feature original    = feature;
        feature             = newFeature;
        setIcon((Icon) feature.getValue("Icon"));
        setTitle(getName());
        setTooltip(getRenderTitle());

        // Each call builds a new FeatureFrame and replaces whatever component the document held.
        FeatureFrame featureFrame = new FeatureFrame(newFeature);
        setIcon((Icon)newFeature.getValue("Icon"));
        featureFrame.setName(getName());
        setComponent(featureFrame);
        

        // Setting the same feature again does not close it.
        if (original != newFeature && original != null) {
            original.featureClosed();
        }
        
        // Refresh only happens when the feature's type asks for it and every link in the chain is
        // non-null.
        if (newFeature != null && newFeature.getFeatureContext() != null 
        		&& newFeature.getFeatureContext().getType() != null 
        		&& newFeature.getFeatureContext().getType().isRefreshDocFeatureChanged()) {
        	newFeature.refresh();
        }
        // Focus changes must run on the event dispatch thread, so callers on other threads are
        // deferred with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            transferFocusToTable();
        } else {
            SwingUtilities.invokeLater(this::transferFocusToTable);
        }
    }
    
       
    public String getRenderTitle() {
        if (feature == null) {
            return getTitle();
        }

        // Prefers the "Tab Title" value, then "Name"; the result is null when neither is set.
        String title    = (String) feature.getValue("Tab Title");
        if (title == null) {
            title       = (String) feature.getValue("Name");
        }

        return title;
    }
    
    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
    
	@Override
	public void refresh(Object obj) {
        feature.refresh();
        transferFocusToTable();
	}
	protected void documentComponentClosed() {
        if (feature != null) {
            feature.featureClosed();
        }

 		// Children are removed before the component is detached and the feature is cleared, so
 		// later hooks see feature as null and do nothing.
 		getComponent().removeAll();
        feature     = null;

        setComponent(null);
        
    }
    
    protected void documentComponentClosing() {
        if (feature != null) {
            // The result of featureClosing decides whether the close goes ahead; false keeps the
            // document open.
            setAllowClosing(feature.featureClosing());
        }
    }

    protected void documentComponentActivated() {
        if (feature != null) {
            feature.featureActivated();
            if (SwingUtilities.isEventDispatchThread()) {
                transferFocusToTable();
            } else {
                SwingUtilities.invokeLater(this::transferFocusToTable);
            }
        }
    }
    
    protected void transferFocusToTable() {
    	JComponent jc = (JComponent) this.getComponent();
    	setTableFocus(jc);
    }
    
    protected void setTableFocus(JComponent jc) {
    	// Null is reached when the document holds no component, as after closing.
    	if(jc == null) {
    		return;
    	}
    	Component[] comps = jc.getComponents();
    	// Depth-first: an NTable or ControlPanel ends the loop at its own level, but once a nested
    	// call returns, later siblings in the parent are still searched.
    	for(Component comp:comps) {
    		if(comp instanceof NTable) {
    			((NTable)comp).getTable().grabFocus();
    			((NTable)comp).setShowMatchingRowsOnlyState();
    			break;
    		}
    		else if(comp instanceof ControlPanel) {
    			// A ControlPanel with no focusable component still ends the loop at this level.
    			if(((ControlPanel)comp).getFirstFocusableComponent() != null)
    				((ControlPanel)comp).getFirstFocusableComponent().grabFocus();
    			break;
    		}
    		else if(comp instanceof JComponent) {
    			setTableFocus((JComponent)comp);
    		}
    	}
    	
    }
    
    protected void documentComponentOpened() {
        if (feature != null) {
            feature.featureAdded();
        }
    }


	/**
	 * Unlike documentComponentClosed, this clears the reference without calling featureClosed.
	 */
	public void resetFeatureToNull() {
		this.feature = null;
	}
	
	public static boolean isUserPrefFramesLoaded() {
		return isUserPrefFramesLoaded;
	}

	public static void setUserPrefFramesLoaded(boolean isUserPrefFramesLoaded) {
		FeatureDocument.isUserPrefFramesLoaded = isUserPrefFramesLoaded;
	}
	
	public static boolean loadInEventDespatch(String key) {
		// Null or blank keys give false.
		return (key != null && key.trim().length() > 0 && key.startsWith("JOBCONTROLLER"));
	}


}
