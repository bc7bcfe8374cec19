package telnerex.cte.common.schema;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Represents an XML Schema type (simple or complex).
 */
public abstract class SchemaType implements Serializable
{

    /**
     * Set by subclasses, and links the type to the document that defines it.
     */
    protected SchemaDocument schemaDocument;

    /**
     * Parses this type.
     * 
     * @throws Exception
     *         if an error occurs.
     */
    protected abstract void parse() throws Exception;

    /**
     * Returns the fully-qualified type name (e.g. namespace:name), or <code>null</code> if this is an embedded type.
     * 
     * @return name
     */
    public abstract QName getName();

    /**
     * Returns the base type (if any) that this type extends.
     * 
     * @return base type
     */
    public abstract SchemaType getBaseType();

    /**
     * Returns the attribute and element properties in this type.
     * 
     * @return properties
     */
    public abstract List<SchemaProperty> getProperties();

    /**
     * Returns the property in this type whose local name matches the given name, ignoring case.
     * 
     * @param name
     *        property name
     * 
     * @return prop property, or <code>null</code> if not found
     */
    public SchemaProperty getProperty(String name)
    {
        if (getProperties() == null)
        {
            return null;
        }

        // The first property whose local name matches, ignoring case, wins. A null name never
        // matches.
        for (SchemaProperty prop : getProperties())
        {
            if (prop.getName().getLocalPart().equalsIgnoreCase(name))
            {
                return prop;
            }
        }
        return null;
    }

    /**
     * Returns <code>true</code> if this type is complex (composite), <code>false</code> if it is a simple type.
     * 
     * @return boolean.
     */
    public abstract boolean isComplex();

    /**
     * Returns <code>true</code> if this type is an any type.
     * 
     * @return boolean
     */
    public abstract boolean isAny();

    /**
     * Returns the document in which this type is defined.
     * 
     * @return schema document
     */
    public SchemaDocument getSchemaDocument()
    {
        return this.schemaDocument;
    }

    /**
     * Returns the Java class for this type, or <code>null</code> if none.
     * 
     * @return Java class
     */
    public abstract Class getJavaClass();

    /**
     * Returns the Java name that corresponds to this type.
     * 
     * @return Java name
     */
    public String getJavaName()
    {
        Class javaClass = getJavaClass();
        if (javaClass != null)
        {
            return javaClass.getName();
        }
        // A type without a mapped Java class gets a name built from its XML name.
        return buildClassName();
    }

    /**
     * Builds the Java class name that corresponds to this type.
     * 
     * @return Java class name
     */
    private String buildClassName()
    {
        if (getName() != null)
        {
            // Example: namespace "a.b" and local name "Item" give "a.b.Item". lookupType(String)
            // splits such names at the last dot, so they round-trip only when the local name has
            // no dot.
            return getName().getNamespaceURI() + "." + getName().getLocalPart();
        }
        // Anonymous types have no Java name.
        return null;
    }

    /**
     * Returns <code>true</code> if this type is abstract.
     * 
     * @return boolean
     */
    public abstract boolean isAbstract();

    /**
     * Returns the XML of this type.
     * 
     * @return XML
     */
    public abstract Element getElement();

    /**
     * Returns the XML text form of this type, with trimmed text content.
     * 
     * @return XML
     */
    public String getXml()
    {
        if (getElement() != null)
        {
            try
            {
                XMLOutputter output = new XMLOutputter();
                // TRIM strips leading and trailing whitespace from text content, so indentation in
                // the tree does not reach the output.
                output.setFormat(output.getFormat().setTextMode(Format.TextMode.TRIM));
                StringWriter sw = new StringWriter();
                output.output(getElement(), sw);
                sw.close();
                return sw.toString();
            }
            catch (IOException e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the enumeration values for this type.
     * 
     * @return enumerations
     */
    public abstract Vector<String> getEnumerations();

    /**
     * Returns the annotation for this type.
     * 
     * @return annotation
     */
    public abstract SchemaAnnotation getAnnotation();

    @Override
    public String toString()
    {
        if (getName() == null)
        {
            // Anonymous types fall back to Object's identity form.
            return super.toString();
        }
        return getName().toString();
    }
}
