/*
 * Fills a LoaderContext with a feature; DummyFeatureDocument passes itself.
 */
package telnerex.cte.component.dock;

public interface FeatureLoader {
   void loadFeature(LoaderContext context);
}
