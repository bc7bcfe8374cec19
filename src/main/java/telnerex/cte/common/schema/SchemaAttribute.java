package telnerex.cte.common.schema;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

import org.jdom2.Element;

/**
 * Represents an XML Schema global or local attribute. It occurs at most once: required (use =
 * "required") or optional.
 */
public class SchemaAttribute extends SchemaProperty implements Serializable
{
    /**
     * Creates a new, untyped attribute in the given schema document. The caller attaches its element.
     * 
     * @param name
     *        attribute name
     * @param schemaDocument
     *        schema document
     * @return attribute
     */
    protected static SchemaAttribute newInstance(String name, SchemaDocument schemaDocument)
    {
        Element element = new Element("attribute", schemaDocument.getNamespace());
        element.setAttribute("name", name);
        return new SchemaAttribute(element, schemaDocument);
    }

    /**
     * Parses an attribute. A ref resolves to the global attribute of the referenced namespace; an
     * unknown one throws.
     * 
     * @param element
     *        element
     * @param schemaDocument
     *        schema document
     * @return attribute
     * @throws Exception
     *         if an error occurs
     */
    protected static SchemaAttribute parse(Element element, SchemaDocument schemaDocument) throws Exception
    {
        if (element.getAttribute("ref") != null)
        {
            QName qname = schemaDocument.buildName(element.getAttributeValue("ref"), element.getNamespacesInScope());
            SchemaDocument owner = schemaDocument.getSchemaTypeSystem().getNamespace(qname.getNamespaceURI());
            SchemaAttribute result = owner == null ? null : owner.getAttribute(qname.getLocalPart());
            if (result == null)
            {
                throw new SchemaException("could not find attribute [" + qname.getLocalPart() + "] in namespace [" +
                                          qname.getNamespaceURI() + "]");
            }
            return result;
        }
        SchemaAttribute result = new SchemaAttribute(element, schemaDocument);
        result.parse();
        return result;
    }

    /**
     * Creates an existing attribute.
     * 
     * @param element
     *        XML element
     * @param schemaDocument
     *        schema document
     */
    protected SchemaAttribute(Element element, SchemaDocument schemaDocument)
    {
        super(element, schemaDocument);
    }

    @Override
    protected void parse(List<Element> children) throws Exception
    {
        for (Element child : children)
        {
            if (child.getName().equals("simpleType"))
            {
                this.type = SimpleType.build(child, this.schemaDocument);
            }
            else if (child.getName().equals("annotation"))
            {
                this.annotation = new SchemaAnnotation(child);
            }
            else
            {
                throw new SchemaException("unknown schema element [" + child.getName() + "] under [" + this.element.getName() +
                                          "], namespace [" + this.schemaDocument.getTargetNamespace() + "]");
            }
        }
    }

    @Override
    public boolean isAttribute()
    {
        return true;
    }

    @Override
    public boolean isGlobal()
    {
        return this.schemaDocument.attributes.get(getName().getLocalPart()) == this;
    }

    @Override
    public int getMinOccurs()
    {
        return "required".equals(this.element.getAttributeValue("use")) ? 1 : 0;
    }

    @Override
    public int getMaxOccurs()
    {
        return 1;
    }

    @Override
    public void setRequired(boolean isRequired)
    {
        if (isRequired)
        {
            this.element.setAttribute("use", "required");
        }
        else
        {
            // optional is the default
            this.element.removeAttribute("use");
        }
    }

    /**
     * An attribute cannot repeat: only false is accepted.
     */
    @Override
    public void setList(boolean isList)
    {
        if (isList)
        {
            throw new UnsupportedOperationException("attribute [" + getName() + "] cannot be a list");
        }
    }

    /**
     * Sets the type by name: a type of this type system, or else a reference to the named type.
     * 
     * @param typeName
     *        type name
     * @throws Exception
     *         if an error occurs
     */
    public void setType(QName typeName) throws Exception
    {
        setType(this.schemaDocument.buildType(typeName));
    }

    /**
     * Sets the type of this attribute: a named type by reference, an anonymous one inline.
     */
    @Override
    public void setType(SchemaType type) throws Exception
    {
        this.element.removeAttribute("type");
        this.element.removeChildren("simpleType", this.schemaDocument.getNamespace());
        if (type.getName() != null)
        {
            this.element.setAttribute("type", this.schemaDocument.getReferenceName(type.getName()));
        }
        else
        {
            this.element.addContent(type.getElement());
        }
        this.type = type;
    }
}
