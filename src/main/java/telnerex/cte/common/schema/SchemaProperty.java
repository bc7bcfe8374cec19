package telnerex.cte.common.schema;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

import org.jdom2.Element;

/**
 * Represents an XML schema property, which is either an attribute or an element.
 */
public abstract class SchemaProperty implements Serializable
{
    /** Schema document */
    protected SchemaDocument schemaDocument;

    /** Element */
    protected Element element;

    /** Type */
    protected SchemaType type;

    /** Annotation */
    protected SchemaAnnotation annotation;

    /**
     * Creates a new property.
     * 
     * @param element
     *        XML element
     * @param schemaDocument
     *        schema document
     */
    protected SchemaProperty(Element element, SchemaDocument schemaDocument)
    {
        this.element = element;
        this.schemaDocument = schemaDocument;
    }

    /**
     * Parses this property.
     * 
     * @throws Exception
     *         if an error occurs.
     */
    protected void parse() throws Exception
    {
        // The type attribute is resolved before the children are parsed, so an inline type found
        // among the children replaces it.
        if (this.element.getAttribute("type") != null)
        {
            QName qname = this.schemaDocument.buildName(this.element.getAttributeValue("type"), this.element.getNamespacesInScope());
            this.type = this.schemaDocument.getSchemaTypeSystem().lookupType(qname);
            // An unresolved type is only logged. Parsing continues and the property keeps a null
            // type.
            if (this.type == null)
            {
                System.err.println("could not find type for [" + qname + "] in namespace [" + this.schemaDocument.getTargetNamespace() +
                                   "]");
            }
        }
        parse(this.element.getChildren());
    }

    /**
     * Parses this property's children.
     * 
     * @param children
     *        children
     * @throws Exception
     *         if an error occurs
     */
    protected abstract void parse(List<Element> children) throws Exception;

    /**
     * Returns <code>true</code> if this is an attribute property.
     * 
     * @return boolean
     */
    public abstract boolean isAttribute();

    /**
     * Returns <code>true</code> if this is a global property.
     * 
     * @return boolean
     */
    public abstract boolean isGlobal();

    /**
     * Returns <code>true</code> if this is a required property.
     * 
     * @return boolean
     */
    public boolean isRequried()
    {
        // Because minOccurs defaults to 1, a property without that attribute counts as required.
        return getMinOccurs() > 0;
    }

    /**
     * Sets whether or not the property is required.
     * 
     * @param isRequired
     *        is required
     */
    public abstract void setRequired(boolean isRequired);

    /**
     * Returns <code>true</code> if this is a list property.
     * 
     * @return boolean
     */
    public boolean isList()
    {
        // An absent maxOccurs means 1, so only an explicit bound above 1 or "unbounded" makes a
        // list.
        return getMaxOccurs() > 1;
    }

    /**
     * Sets whether or not the property is a list property.
     * 
     * @param isList
     *        is list
     */
    public abstract void setList(boolean isList);

    /**
     * Returns the minimum number of occurrences.
     * 
     * @return minOccurs.
     */
    public abstract int getMinOccurs();

    /**
     * Returns the maximum number of occurrences.
     * 
     * @return maxOccurs.
     */
    public abstract int getMaxOccurs();

    /**
     * Returns the annotation for this property.
     * 
     * @return annotation
     */
    public SchemaAnnotation getAnnotation()
    {
        // Created on first access as the first child, so even reading the annotation adds an
        // empty annotation element to the schema.
        if (this.annotation == null)
        {
            this.annotation = new SchemaAnnotation(this.element.getNamespace());
            this.element.addContent(0, this.annotation.getElement());
        }
        return this.annotation;
    }

    /**
     * Returns the property XML element.
     * 
     * @return XML element
     */
    public Element getElement()
    {
        return this.element;
    }

    /**
     * Returns the property name.
     * 
     * @return the name
     */
    public QName getName()
    {
        // The namespace is always the document's target namespace. A missing name attribute makes
        // the QName constructor throw IllegalArgumentException.
        return new QName(this.schemaDocument.getTargetNamespace(), this.element.getAttributeValue("name"));
    }

    /**
     * Returns the property datatype.
     * 
     * @return property datatype
     */
    public SchemaType getType()
    {
        return this.type;
    }

    /**
     * Returns the type name for this property.
     * 
     * @return name
     * @throws Exception
     *         if an error occurs.
     */
    protected QName getTypeName() throws Exception
    {
        // Requires a non-null type. Anonymous types have no name, so null is returned for them.
        if (this.type.getName() != null)
        {
            QName typeName = this.type.getName();
            // Uses the prefix this document maps to the type's namespace, so the name can be
            // written as a prefixed reference.
            return new QName(typeName.getNamespaceURI(), typeName.getLocalPart(), this.schemaDocument.lookupPrefix(typeName.getNamespaceURI()));
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////
    //
    // Utility
    //
    // ////////////////////////////////////////////////////////////////

    /**
     * Returns the property's default value.
     * 
     * @return default value
     */
    public String getDefaultValue()
    {
        return this.element.getAttributeValue("default");
    }

    /**
     * Sets the default value for this property.
     * 
     * @param defaultValue
     *        default value
     */
    public void setDefaultValue(String defaultValue)
    {
        this.element.setAttribute("default", defaultValue);
    }

    /**
     * Sets the type for this property.
     * 
     * @param type
     *        type
     * @throws Exception
     *         if an error occurs
     */
    public abstract void setType(SchemaType type) throws Exception;

    /**
     * Returns the document which contains this property.
     * 
     * @return schema document
     */
    public SchemaDocument getSchemaDocument()
    {
        return this.schemaDocument;
    }

    @Override
    public String toString()
    {
        return String.valueOf(getName());
    }
}
