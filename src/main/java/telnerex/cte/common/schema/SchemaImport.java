package telnerex.cte.common.schema;

import java.io.Serializable;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Represents an XML Schema import, as a namespace and location reference.
 */
public class SchemaImport implements Serializable
{
    /** Element */
    protected Element element;

    /**
     * Creates a new import from the given namespace and schema location.
     * 
     * @param namespace
     *        schema namespace
     * @param namespaceUri
     *        schema namespace URI
     * @param schemaLocation
     *        schema location, or <code>null</code> to use the namespace URI
     */
    protected SchemaImport(Namespace namespace, String namespaceUri, String schemaLocation)
    {
        this.element = new Element("import", namespace);
        this.element.setAttribute("namespace", namespaceUri);
        // Without an explicit location, the namespace URI is written as the location. Import
        // retrieval then tries it as a URL and then as a file path.
        if (schemaLocation != null)
        {
            this.element.setAttribute("schemaLocation", schemaLocation);
        }
        else
        {
            this.element.setAttribute("schemaLocation", namespaceUri);
        }
    }

    /**
     * Creates a new import from the given XML element.
     * 
     * @param element
     *        XML element
     */
    protected SchemaImport(Element element)
    {
        // The parsed element is wrapped, not copied. The getters read its attributes directly and
        // return null for any that are absent.
        this.element = element;
    }

    /**
     * Returns the schema namespace for this import.
     * 
     * @return schema namespace
     */
    public String getNamespace()
    {
        return this.element.getAttributeValue("namespace");
    }

    /**
     * Returns the schema location for this import, or <code>null</code> if none.
     * 
     * @return schema location
     */
    public String getSchemaLocation()
    {
        return this.element.getAttributeValue("schemaLocation");
    }

    @Override
    public String toString()
    {
        return "import for [" + getNamespace() + "], location [" + getSchemaLocation() + "]";
    }
}
