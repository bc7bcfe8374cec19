/*
 * Callback that receives FeatureEvent notifications about feature lifecycle changes.
 */
package telnerex.cte.component.dock;

import java.util.EventListener;

public interface FeatureListener extends EventListener{    
    void applyFeatureChange(FeatureEvent event);
}
