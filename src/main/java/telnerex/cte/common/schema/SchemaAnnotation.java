package telnerex.cte.common.schema;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Wraps an xs:annotation element: its documentation text and its appinfo. Children are matched by
 * local name; the first of each kind is used.
 */
public class SchemaAnnotation
{
    /** Annotation element */
    private Element element;

    /** Documentation element, or <code>null</code> */
    private Element documentation;

    /** Application info, or <code>null</code> */
    private ApplicationInfo appInfo;

    /**
     * Wraps an existing annotation element.
     * 
     * @param element
     *        annotation element
     */
    protected SchemaAnnotation(Element element)
    {
        this.element = element;
        for (Element child : element.getChildren())
        {
            if (child.getName().equals("documentation") && this.documentation == null)
            {
                this.documentation = child;
            }
            else if (child.getName().equals("appinfo") && this.appInfo == null)
            {
                this.appInfo = new ApplicationInfo(child);
            }
        }
    }

    /**
     * Creates an empty annotation element in the given (XML Schema) namespace. The caller attaches
     * it.
     * 
     * @param ns
     *        namespace
     */
    protected SchemaAnnotation(Namespace ns)
    {
        this(new Element("annotation", ns));
    }

    /**
     * Returns the application info, adding an appinfo element if there is none.
     * 
     * @return application info
     */
    public ApplicationInfo getAppInfo()
    {
        if (this.appInfo == null)
        {
            this.appInfo = new ApplicationInfo(this.element.getNamespace());
            this.element.addContent(this.appInfo.getElement());
        }
        return this.appInfo;
    }

    /**
     * Returns the documentation text, trimmed, or "" if there is none.
     * 
     * @return documentation
     */
    public String getDocumentation()
    {
        return this.documentation == null ? "" : this.documentation.getTextTrim();
    }

    /**
     * Sets the documentation text, adding a documentation element if there is none.
     * 
     * @param documentation
     *        text
     */
    public void setDocumentation(String documentation)
    {
        if (this.documentation == null)
        {
            this.documentation = new Element("documentation", this.element.getNamespace());
            this.element.addContent(this.documentation);
        }
        this.documentation.setText(documentation);
    }

    /**
     * Returns the annotation element.
     * 
     * @return element
     */
    public Element getElement()
    {
        return this.element;
    }
}
