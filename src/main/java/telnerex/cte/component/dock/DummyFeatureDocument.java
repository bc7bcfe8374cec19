/*
 * Document placeholder that can hold a feature or stand in for one until it is needed. The loaded
 * flag drives the cycle: unloadFeature saves the feature's context into FrameInfo, swaps in a
 * loading label and clears the flag. The next activation then asks the FeatureLoader to fill this
 * document through the LoaderContext callbacks, which set the feature and the flag again.
 */
package telnerex.cte.component.dock;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.CVFrame;
import telnerex.cte.component.FeatureDocument;
import telnerex.cte.util.Application;

import javax.swing.JLabel;

public class DummyFeatureDocument extends FeatureDocument implements LoaderContext {

    private FrameInfo frameInfo;
    private FeatureLoader loader;
    /**
     * Starts true, so a new document is not loaded on its first activation; setLoaded(false)
     * defers loading to activation.
     */
    private boolean loaded = true;

    public DummyFeatureDocument(FrameInfo info, FeatureLoader laoder) {
        super(info.getKey());
        this.frameInfo = info;
        this.loader = laoder;
        if(info.getContext().getIconName() != null) {
            setIcon(Application.instance().getIconSource().getIcon(info.getContext().getIconName()));
        }
        if(info.getContext().getTitle() != null) {
            setTitle(info.getContext().getTitle());
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    Feature f = null;

    @Override
    public void documentComponentActivated() {
        super.documentComponentActivated();
        // Loading happens lazily here, on activation, and only while the flag is false.
        if(!loaded) {
            loadFeature();
        }

        if(frameInfo.getContext().getType() == Feature.FeatureType.COMMCELL_SUMMARY) {
            CVFrame.getInstance().getWorkspace().setLastActiveSummaryWindow(frameInfo.getKey());
        }
    }

    public void loadFeature() {
        try {
            // On any exception the document is closed by its key rather than left showing the
            // loading label.
            loader.loadFeature(this);
            loaded = true;
        }catch (Exception e) {
            CVFrame.instance().getWorkspace().closeSingleDocument(frameInfo.getKey());
            e.printStackTrace();
        }
    }

    @Override
    public FrameInfo getFrameInfo() {
        return frameInfo;
    }

    @Override
    public void setFeature(Feature feature) {
        super.setFeature(feature);
        loaded = true;
    }

    @Override
    public boolean isFeatureLoaded() {
        return loaded;
    }

    @Override
    public Feature loadFeature(Feature newFeature) {
        // Accepts the feature only while unloaded; returns null when one is already loaded, so a
        // second hand-off is ignored.
        if(!isFeatureLoaded()) {
            setFeature(newFeature);
            return newFeature;
        }
        return null;
    }

    @Override
    public void unloadFeature() {
        // The context is saved before featureClosed, so the FrameInfo passed to the loader on the
        // next activation describes the feature being closed.
        FeatureContext oldContext = getFeature().getFeatureContext();
        frameInfo.setContext(oldContext);
        setComponent(new JLabel(CteStringBank.LOADING_DOTS.getI18n(), JLabel.CENTER));
        getFeature().featureClosed();
        loaded = false;
    }

    @Override
    public void setLoading(String loading) {
        // Only the placeholder label set by unloadFeature takes the text; any other component is
        // left untouched.
        if(getComponent() instanceof JLabel) {
            ((JLabel)getComponent()).setText(loading);
        }
    }
}
