/*
 * Event object carrying a lifecycle kind (closed, opened, activated, refresh or after refresh)
 * alongside its source.
 */
package telnerex.cte.component.dock;

import java.util.EventObject;

public class FeatureEvent extends EventObject{
    
    public static enum Type{
        CLOSED, OPENED, ACTIVATED, AFTER_REFRESH, REFRESH
    };

    private Type type;
    public FeatureEvent(Object source, Type type) {
        super(source);
        this.type = type;
    }
    
    public Type getType(){
        return type;
    }
}
