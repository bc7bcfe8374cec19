/*
 * Holds one global factory: each subclass construction replaces it, and getInstance returns null
 * until the first is built.
 */
package telnerex.cte.component.dock;

public abstract class FeatureLoaderFactory {
    private static FeatureLoaderFactory factory = null;
    
    public static FeatureLoaderFactory getInstance() {
        return factory;
    }
    
    protected FeatureLoaderFactory() {
        factory = this;
    }
    
    public abstract FeatureLoader createFeatureLoader(Feature.FeatureType type);
    
}
