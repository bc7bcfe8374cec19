/*
 * Callbacks a FeatureLoader uses on the document it fills: FrameInfo holds the document key and
 * saved FeatureContext, loadFeature hands over the feature, and setLoading shows progress text.
 */
package telnerex.cte.component.dock;

public interface LoaderContext {


    public static class FrameInfo {
        private String key;
        private FeatureContext context;

        public FeatureContext getContext() {
            return context;
        }

        public String getKey() {
            return key;
        }

        public void setContext(FeatureContext context) {
            this.context = context;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    FrameInfo getFrameInfo();

    Feature loadFeature(Feature feature);

    void unloadFeature();

    void setLoading(String i18n);

    boolean isFeatureLoaded();
}
