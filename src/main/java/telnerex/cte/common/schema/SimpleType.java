package telnerex.cte.common.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.jdom2.Element;

/**
 * Represents an XML Schema simple type.
 */
public class SimpleType extends SchemaType implements Serializable
{
    /** Element */
    protected Element element;

    /** Restriction */
    private Element restrictionElement;

    /** Base type */
    private SchemaType baseType;

    /**
     * Builds a simple type.
     * 
     * @param element
     *        element
     * @param schemaDocument
     *        schema
     * @return simple type
     */
    protected static SchemaType build(Element element, SchemaDocument schemaDocument) throws Exception
    {
        // A simple type is parsed as soon as it is built, so a bad child or an unknown base fails
        // here.
        SimpleType type = new SimpleType(element, schemaDocument);
        type.parse();
        return type;
    }

    /** Properties */
    private List<SchemaProperty> properties = new ArrayList<SchemaProperty>();

    /** Annotation */
    private SchemaAnnotation annotation;

    /**
     * Creates a named simple type as a restriction of the given base type. Enumerations can be added to the restriction
     * afterwards.
     * 
     * @param name
     *        type name
     * @param baseType
     *        base type reference
     * @param schemaDocument
     *        schema
     * @throws Exception
     *         if the base type is missing or unnamed, or an error occurs
     */
    protected SimpleType(String name, SchemaType baseType, SchemaDocument schemaDocument) throws Exception
    {
        // The base must be named because the restriction refers to it only by name, through the
        // base attribute.
        if (baseType == null || baseType.getName() == null)
        {
            throw new SchemaException("missing or invalid base type for simple type [" + name + "]");
        }

        this.element = new Element("simpleType", schemaDocument.getNamespace());
        this.element.setAttribute("name", name);
        // The document must be set before setBaseType, which asks it for the reference prefix.
        this.schemaDocument = schemaDocument;
        this.restrictionElement = new Element("restriction", schemaDocument.getNamespace());
        this.element.addContent(restrictionElement);
        setBaseType(baseType);
    }

    /**
     * Creates a simple type from an existing element.
     * 
     * @param element
     *        existing element
     * @param schemaDocument
     *        schema
     */
    protected SimpleType(Element element, SchemaDocument schemaDocument)
    {
        super();
        this.element = element;
        // restrictionElement stays null until parse finds a restriction child, and the enumeration
        // methods depend on it.
        this.schemaDocument = schemaDocument;
    }

    @Override
    protected void parse() throws Exception
    {
        List<Element> children = this.element.getChildren();
        for (Element child : children)
        {
            // Only restriction and annotation are accepted. When there are several restriction
            // children, the last one wins.
            if (child.getName().equals("restriction"))
            {
                parseRestriction(child);
            }
            else if (child.getName().equals("annotation"))
            {
                this.annotation = new SchemaAnnotation(child);
            }
            else if (child.getName().equals("list"))
            {
                // list and union forms are rejected outright instead of being partly parsed.
                throw new SchemaException("simple type lists are not implemented in namespace [" + schemaDocument.getTargetNamespace() +
                                          "]");
            }
            else if (child.getName().equals("union"))
            {
                throw new SchemaException("simple type unions are not implemented in namespace [" + schemaDocument.getTargetNamespace() +
                                          "]");
            }
            else
            {
                throw new SchemaException("unknown schema element [" + child.getName() + "] under [" +
                                          this.element.getName() + "], namespace [" + this.schemaDocument.getTargetNamespace() +
                                          "]");
            }
        }
    }

    /**
     * Parses the restriction.
     * 
     * @param restriction
     *        restriction element
     */
    private void parseRestriction(Element restriction) throws Exception
    {
        QName qname = schemaDocument.buildName(restriction.getAttributeValue("base"), restriction.getNamespacesInScope());
        this.baseType = schemaDocument.getSchemaTypeSystem().lookupType(qname);
        if (this.baseType == null)
        {
            // An unresolved base is fatal here, whereas an unresolved property type is only
            // logged.
            throw new SchemaException("could not find type for [" + getName() + "] in namespace [" +
                                      this.schemaDocument.getTargetNamespace() + "]");

        }

        this.restrictionElement = restriction;
    }

    /**
     * Sets the base type.
     * 
     * @param baseType
     *        base type
     */
    private void setBaseType(SchemaType baseType) throws Exception
    {
        this.baseType = baseType;
        // The base is written through the prefix this document uses for the base type's namespace.
        this.restrictionElement.setAttribute("base", schemaDocument.getReferenceName(this.baseType.getName()));
    }

    @Override
    public QName getName()
    {
        // An anonymous type has no name attribute and reports a null name.
        if (this.element.getAttributeValue("name") == null)
        {
            return null;
        }
        return new QName(this.schemaDocument.getTargetNamespace(), this.element.getAttributeValue("name"));
    }

    @Override
    public SchemaType getBaseType()
    {
        return this.baseType;
    }

    @Override
    public boolean isComplex()
    {
        return false;
    }

    @Override
    public boolean isAny()
    {
        return false;
    }

    @Override
    public Vector<String> getEnumerations()
    {
        Vector<String> result = new Vector<String>();
        // Only enumeration children in the schema document's namespace count, and entries without
        // a value are skipped. A new Vector is built on each call, in document order.
        List<Element> children = this.restrictionElement.getChildren("enumeration", this.schemaDocument.getNamespace());
        for (Element child : children)
        {
            if (child.getAttributeValue("value") != null)
            {
                result.add(child.getAttributeValue("value"));
            }
        }
        return result;
    }

    /**
     * Adds the given enumeration value to the restriction.
     * 
     * @param value
     *        enumeration value
     */
    public void addEnumeration(Object value)
    {
        Element enumElement = new Element("enumeration", this.schemaDocument.getNamespace());
        // String.valueOf turns null into the text "null". Duplicate values are appended without a
        // check.
        enumElement.setAttribute("value", String.valueOf(value));
        this.restrictionElement.addContent(enumElement);
    }

    @Override
    public List<SchemaProperty> getProperties()
    {
        // Simple types have no properties, so this list stays empty.
        return this.properties;
    }

    @Override
    public Class getJavaClass()
    {
        // The lookup goes by local name alone and ignores the namespace. An anonymous type has
        // none.
        return getName() == null ? null : TypeMap.getJavaClass(getName().getLocalPart());
    }

    @Override
    public boolean isAbstract()
    {
        return false;
    }

    @Override
    public Element getElement()
    {
        return this.element;
    }

    @Override
    public SchemaAnnotation getAnnotation()
    {
        if (this.annotation == null)
        {
            // Created as the first child on first access, so reading the annotation adds one when
            // none exists.
            this.annotation = new SchemaAnnotation(this.element.getNamespace());
            this.element.addContent(0, this.annotation.getElement());
        }
        return this.annotation;
    }
}
