/*
 * Creates a new Feature on demand through one no-argument method.
 */
package telnerex.cte.component.dock;

public interface IFeatureFactory {
    Feature createFeature();
}
