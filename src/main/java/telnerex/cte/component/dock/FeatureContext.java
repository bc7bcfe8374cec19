/*
 * Snapshot of how to show and rebuild a feature: its type, icon name, title and a Context, or an
 * IContext instead. The feature-based constructor derives icon name and title from the feature's
 * stored values; the others take them directly.
 */
package telnerex.cte.component.dock;

import telnerex.cte.component.dock.Feature.FeatureType;

import javax.swing.ImageIcon;

public class FeatureContext {
    private String iconName;
    /**
     * Marked transient, so Java serialization skips it and a deserialized context has a null
     * IContext.
     */
    private transient IContext iContext;
    private String title = null;
    private FeatureType type = null;
    private Context context;

    public FeatureContext(){

    }

    public FeatureContext(FeatureType type, String iconName, String title, Context context) {
        this.type = type;
        this.iconName = iconName;
        this.title = title;
        this.context = context;
    }

    public FeatureContext(Feature feature, FeatureType type, Context context) {
        this.type = type;
        this.context = context;
        ImageIcon icon = null;
        if(feature.getValue(Feature.ICON) instanceof ImageIcon) {
            icon = (ImageIcon)feature.getValue(Feature.ICON);
        }
        if(icon != null) {
            // The icon's description serves as its name; an icon that is not an ImageIcon leaves
            // iconName null.
            iconName = icon.getDescription();
        }
        title = (String) feature.getValue(Feature.TAB_TITLE);
        if(title == null) {
            title = (String) feature.getValue(Feature.TITLE);
        }if(title == null) {
            title = (String) feature.getValue(Feature.NAME);
        }
    }

    /**
     * used for IContext instance.
     *
     * @param type
     * @param iconName
     * @param title
     * @param iContext
     */
    public FeatureContext(FeatureType type, String iconName, String title, IContext iContext)
    {
        // The cast picks the Context overload; a bare null would match both four-argument
        // constructors and not compile.
        this(type, iconName, title, (Context) null);
        setIContext(iContext);
    }

    public String getIconName() {
        return iconName;
    }
    public String getTitle() {
        return title;
    }
    public FeatureType getType() {
        return type;
    }

    public IContext getIContext()
    {
        return iContext;
    }

    public void setIContext(IContext iContext)
    {
        this.iContext = iContext;
    }
    
    /**
     * Same as the three-argument constructor, with the type and context arguments in swapped
     * order.
     */
    public static FeatureContext createContext(Feature feature, Context context, FeatureType type) {
        return new FeatureContext(feature, type, context);
    }

    public Context getContext() {
        return context;
    }
}
