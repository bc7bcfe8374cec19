package telnerex.cte.common.schema;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.List;

import javax.xml.namespace.QName;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * Represents an XML Schema global or local element.
 */
public class SchemaElement extends SchemaProperty implements Serializable
{
    /**
     * Creates a new element in the given schema document.
     * 
     * @param name
     *        element name
     * @param type
     *        element type reference
     * @param schemaDocument
     *        schema document
     * @return element
     * @throws Exception
     *         if an error occurs.
     */
    protected static SchemaElement newInstance(String name, SchemaType type,
                                               SchemaDocument schemaDocument) throws Exception
    {
        // The element is created in the schema's own namespace and named before the wrapper
        // exists, so setType below works on a complete element.
        org.jdom2.Element element = new org.jdom2.Element("element", schemaDocument.getSchema().getNamespace());
        element.setAttribute("name", name);
        SchemaElement schemaElement = new SchemaElement(element, schemaDocument);
        // setType first clears any content, then writes either a type attribute or an inline
        // child.
        schemaElement.setType(type);
        return schemaElement;
    }

    /**
     * Parses an element.
     * 
     * @param element
     *        element.
     * @param schemaDocument
     *        schema document.
     * @return SchemaElement.
     * @throws Exception
     *         if an error occurred.
     */
    protected static SchemaElement parse(org.jdom2.Element element, SchemaDocument schemaDocument) throws Exception
    {
        SchemaElement result;

        // A ref resolves to the global element already registered in the type system, so that
        // shared instance is returned, not a wrapper for this reference element. A ref into the
        // XML Schema namespace yields null, and an unknown one throws SchemaException.
        if (element.getAttribute("ref") != null)
        {
            QName qname = schemaDocument.buildName(element.getAttributeValue("ref"), element.getNamespacesInScope());
            result = schemaDocument.getSchemaTypeSystem().lookupElement(qname);
        }
        else
        {
            // The inherited parse resolves any type attribute before the children are visited.
            result = new SchemaElement(element, schemaDocument);
            result.parse();
        }
        return result;
    }

    /**
     * Creates a new element without a schema document.
     * 
     * @param name
     *        element name
     */
    private SchemaElement(String name)
    {
        super(new org.jdom2.Element("element"), null);
        this.element.setAttribute("name", name);
    }

    /**
     * Creates an existing element.
     * 
     * @param element
     *        XML element
     * @param schemaDocument
     *        schema document
     */
    protected SchemaElement(org.jdom2.Element element, SchemaDocument schemaDocument)
    {
        super(element, schemaDocument);
    }

    @Override
    protected void parse(List<org.jdom2.Element> children) throws Exception
    {
        for (org.jdom2.Element prop : children)
        {
            // An inline complexType or simpleType replaces any type already resolved from the type
            // attribute.
            if (prop.getName().equals("complexType"))
            {
                type = ComplexType.build(prop, this.schemaDocument);
            }
            else if (prop.getName().equals("simpleType"))
            {
                type = SimpleType.build(prop, this.schemaDocument);
            }
            else if (prop.getName().equals("annotation"))
            {
                this.annotation = new SchemaAnnotation(prop);
            }
            else
            {
                // Any other child is rejected.
                throw new SchemaException("unknown schema element [" + prop.getName() + "] under [" +
                                          this.element.getName() + "], namespace [" + this.schemaDocument.getTargetNamespace() +
                                          "]");
            }
        }
    }

    @Override
    public boolean isAttribute()
    {
        return false;
    }

    @Override
    public boolean isGlobal()
    {
        // Matches on local name only, against the global elements of this element's own document.
        return this.schemaDocument.elements.containsKey(getName().getLocalPart());
    }

    @Override
    public int getMinOccurs()
    {
        // XML Schema defaults minOccurs to 1 when it is absent. A non-numeric value makes parseInt
        // throw NumberFormatException.
        if (this.element.getAttribute("minOccurs") == null)
        {
            return 1;
        }
        return Integer.parseInt(this.element.getAttributeValue("minOccurs"));
    }

    @Override
    public int getMaxOccurs()
    {
        if (this.element.getAttribute("maxOccurs") == null)
        {
            return 1;
        }
        else if (this.element.getAttributeValue("maxOccurs").equals("unbounded"))
        {
            return Integer.MAX_VALUE;
        }
        else
        {
            return Integer.parseInt(this.element.getAttributeValue("maxOccurs"));
        }
    }

    @Override
    public void setRequired(boolean isRequired)
    {
        if (isRequired)
        {
            // Removing the attribute restores the default of 1, and any earlier value such as 2 is
            // lost.
            this.element.removeAttribute("minOccurs");
        }
        else
        {
            this.element.setAttribute("minOccurs", "0");
        }
    }

    @Override
    public void setList(boolean isList)
    {
        if (isList)
        {
            this.element.setAttribute("maxOccurs", "unbounded");
        }
        else
        {
            // Removing the attribute restores the default of 1 and drops any earlier bound.
            this.element.removeAttribute("maxOccurs");
        }
    }

    // ////////////////////////////////////////////////////////////////////
    //
    // Types
    //
    // ////////////////////////////////////////////////////////////////////

    /**
     * Removes any existing type or content.
     */
    private void removeType()
    {
        this.element.removeAttribute("type");
        // Drops every child, an annotation element included, not only an inline type.
        this.element.removeContent();
        this.type = null;
    }

    /**
     * Creates a new complex type.
     * 
     * @return complex type
     */
    public ComplexType createComplexType()
    {
        removeType();
        ComplexType complexType = new ComplexType(this.schemaDocument);
        this.element.addContent(complexType.element);
        this.type = complexType;
        return complexType;
    }

    /**
     * Sets the type of this element. If type is named, then the name reference is used. Otherwise, the type is added inline.
     */
    @Override
    public void setType(SchemaType type) throws Exception
    {
        removeType();
        // A named type is referenced through the prefix this document uses for the type's
        // namespace.
        if (type.getName() != null)
        {
            this.element.setAttribute("type", this.schemaDocument.getReferenceName(type.getName()));
        }
        else
        {
            // The anonymous type's element is attached as is, and JDOM refuses it if it already
            // has a parent.
            this.element.addContent(type.getElement());
        }
        this.type = type;
    }

    // ////////////////////////////////////////////////////////////////////
    //
    // Utility
    //
    // ////////////////////////////////////////////////////////////////////

    @Override
    public String toString()
    {
        try
        {
            XMLOutputter output = new XMLOutputter();
            StringWriter sw = new StringWriter();
            output.output(this.element, sw);
            sw.close();
            return sw.toString();
        }
        catch (IOException e)
        {
            // Falls back to the qualified name if the output fails.
            return String.valueOf(getName());
        }
    }
}
