package telnerex.cte.common.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.filter.Filters;

/**
 * One XML Schema document (an xs:schema root) of a schema type system: its global elements, types
 * and attributes by local name, its imports and its prefixes. Global components are built on first
 * lookup, so they may refer to each other in any order and across documents; parse builds the rest.
 */
public class SchemaDocument implements Serializable
{
    /** XML Schema namespace URI */
    private static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;

    /** Kinds of global components */
    private static final List<String> TYPES = Arrays.asList("complexType", "simpleType");

    /** Global elements by local name */
    protected Map<String, SchemaElement> elements = new LinkedHashMap<String, SchemaElement>();

    /** Global types by local name */
    protected Map<String, SchemaType> types = new LinkedHashMap<String, SchemaType>();

    /** Global attributes by local name */
    protected Map<String, SchemaAttribute> attributes = new LinkedHashMap<String, SchemaAttribute>();

    /** Whether the document has been parsed (cleared to parse it again) */
    protected boolean parsed;

    /** Owning type system */
    protected SchemaTypeSystem sts;

    /** Root (xs:schema) element */
    private Element root;

    /** Location, or <code>null</code> if not known */
    private String location;

    /**
     * Wraps an existing schema root element. Nothing is parsed yet. A document loaded through an
     * import of a document already in the type system keeps that import's location.
     * 
     * @param root
     *        xs:schema element
     * @param sts
     *        type system
     */
    public SchemaDocument(Element root, SchemaTypeSystem sts)
    {
        this.root = root;
        this.sts = sts;
        for (SchemaDocument doc : sts.getSchemaDocuments())
        {
            for (SchemaImport schemaImport : doc.getImports())
            {
                if (Objects.equals(getTargetNamespace(), schemaImport.getNamespace()))
                {
                    this.location = schemaImport.getSchemaLocation();
                }
            }
        }
    }

    /**
     * Creates a new, empty schema with the given target namespace.
     * 
     * @param namespaceUri
     *        target namespace
     * @param location
     *        location, written in imports of this schema by other schemas
     * @param sts
     *        type system
     */
    public SchemaDocument(String namespaceUri, String location, SchemaTypeSystem sts)
    {
        this(new Element("schema", "xs", XSD), sts);
        this.root.setAttribute("targetNamespace", namespaceUri);
        this.location = location;
        this.parsed = true;
    }

    /**
     * Parses the document: builds every global element, type and attribute not built yet. A parsed
     * document is skipped; parsing again starts from scratch.
     * 
     * @throws Exception
     *         if a component is invalid, or the document holds an unknown element
     */
    protected void parse() throws Exception
    {
        if (this.parsed)
        {
            return;
        }
        this.parsed = true;
        this.elements.clear();
        this.types.clear();
        this.attributes.clear();
        for (Element e : this.root.getChildren())
        {
            String kind = e.getName();
            if (kind.equals("import") || kind.equals("annotation"))
            {
                continue;
            }
            Map<String, ?> map = getMap(kind);
            if (map == null)
            {
                throw new SchemaException("unknown schema element [" + kind + "] under [" + this.root.getName() + "], namespace [" +
                                          getTargetNamespace() + "]");
            }
            if (!map.containsKey(e.getAttributeValue("name")))
            {
                build(e);
            }
        }
    }

    /**
     * Returns the map holding the given kind of global component, or <code>null</code>.
     */
    private Map<String, ?> getMap(String kind)
    {
        if (TYPES.contains(kind))
        {
            return this.types;
        }
        if (kind.equals("element"))
        {
            return this.elements;
        }
        return kind.equals("attribute") ? this.attributes : null;
    }

    /**
     * Builds a global component. It is registered before it is parsed, so it can refer to itself.
     */
    private Object build(Element e) throws Exception
    {
        String name = e.getAttributeValue("name");
        if (TYPES.contains(e.getName()))
        {
            SchemaType type = e.getName().equals("complexType") ? new ComplexType(e, this) : new SimpleType(e, this);
            this.types.put(name, type);
            type.parse();
            return type;
        }
        SchemaProperty property = e.getName().equals("element") ? new SchemaElement(e, this) : new SchemaAttribute(e, this);
        if (property.isAttribute())
        {
            this.attributes.put(name, (SchemaAttribute) property);
        }
        else
        {
            this.elements.put(name, (SchemaElement) property);
        }
        property.parse();
        return property;
    }

    /**
     * Returns the global component of the given kinds and name, building it if needed.
     */
    private Object lookup(Map<String, ?> map, List<String> kinds, String name) throws Exception
    {
        parse();
        Object result = map.get(name);
        if (result == null)
        {
            for (Element e : this.root.getChildren())
            {
                if (kinds.contains(e.getName()) && e.getAttributeValue("name", "").equals(name))
                {
                    return build(e);
                }
            }
        }
        return result;
    }

    /**
     * Returns the global type with the given local name, or <code>null</code> if none.
     * 
     * @param name
     *        local name
     * @return type
     * @throws IllegalStateException
     *         if the document cannot be parsed
     */
    public SchemaType getType(String name)
    {
        try
        {
            return (SchemaType) lookup(this.types, TYPES, name);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Returns the global element with the given local name, or <code>null</code> if none.
     * 
     * @param name
     *        local name
     * @return element
     * @throws Exception
     *         if the document cannot be parsed
     */
    public SchemaElement getElement(String name) throws Exception
    {
        return (SchemaElement) lookup(this.elements, Arrays.asList("element"), name);
    }

    /**
     * Returns the global attribute with the given local name, or <code>null</code> if none.
     */
    SchemaAttribute getAttribute(String name) throws Exception
    {
        return (SchemaAttribute) lookup(this.attributes, Arrays.asList("attribute"), name);
    }

    /**
     * Adds a global complex type.
     * 
     * @param name
     *        type name
     * @param baseType
     *        base type, or <code>null</code>
     * @param isAbstract
     *        abstract
     * @return type
     * @throws Exception
     *         if the name is taken or an error occurs
     */
    public ComplexType createComplexType(String name, SchemaType baseType, boolean isAbstract) throws Exception
    {
        parse();
        checkNew(this.types, name);
        ComplexType type = new ComplexType(name, baseType, isAbstract, this);
        this.root.addContent(type.getElement());
        this.types.put(name, type);
        return type;
    }

    /**
     * Adds a global element of the given type.
     * 
     * @param name
     *        element name
     * @param type
     *        type
     * @return element
     * @throws Exception
     *         if the name is taken or an error occurs
     */
    public SchemaElement createElement(String name, SchemaType type) throws Exception
    {
        parse();
        checkNew(this.elements, name);
        SchemaElement element = SchemaElement.newInstance(name, type, this);
        this.root.addContent(element.getElement());
        this.elements.put(name, element);
        return element;
    }

    private void checkNew(Map<String, ?> map, String name) throws SchemaException
    {
        if (map.containsKey(name))
        {
            throw new SchemaException("namespace [" + getTargetNamespace() + "] already contains [" + name + "]");
        }
    }

    /**
     * Resolves a name of the form prefix:local (or local, in the default namespace) with the given
     * namespace declarations, then those of the schema root.
     * 
     * @param name
     *        prefixed name
     * @param namespaces
     *        namespaces declared on the element holding the name
     * @return qualified name
     * @throws SchemaException
     *         if the name is missing or its prefix is not declared
     */
    public QName buildName(String name, List<Namespace> namespaces) throws SchemaException
    {
        if (name == null)
        {
            throw new SchemaException("missing type or element name in namespace [" + getTargetNamespace() + "]");
        }
        int index = name.indexOf(':');
        String prefix = index < 0 ? "" : name.substring(0, index);
        Namespace ns = null;
        for (Namespace n : namespaces)
        {
            if (n.getPrefix().equals(prefix))
            {
                ns = n;
            }
        }
        if (ns == null)
        {
            ns = this.root.getNamespace(prefix);
        }
        if (ns == null && prefix.length() == 0)
        {
            ns = Namespace.NO_NAMESPACE;
        }
        if (ns == null)
        {
            throw new SchemaException("undeclared prefix in name [" + name + "], namespace [" + getTargetNamespace() + "]");
        }
        return new QName(ns.getURI(), name.substring(index + 1), prefix);
    }

    /**
     * Returns the type of the given name: built-in, from this type system, or else a reference to a
     * type defined elsewhere.
     * 
     * @param name
     *        type name
     * @return type
     */
    public SchemaType buildType(QName name)
    {
        if (!name.getNamespaceURI().equals(XSD))
        {
            SchemaDocument doc = this.sts.getNamespace(name.getNamespaceURI());
            SchemaType type = doc == null ? null : doc.getType(name.getLocalPart());
            if (type != null)
            {
                return type;
            }
        }
        return new GenericType(name);
    }

    /**
     * Returns the prefix this document uses for the given namespace, declaring a new one (ns1,
     * ns2, ...) on the root if there is none. No namespace has the empty prefix.
     * 
     * @param namespaceUri
     *        namespace URI
     * @return prefix
     */
    public String lookupPrefix(String namespaceUri)
    {
        if (namespaceUri.length() == 0)
        {
            return "";
        }
        for (Namespace ns : this.root.getNamespacesInScope())
        {
            if (ns.getURI().equals(namespaceUri))
            {
                return ns.getPrefix();
            }
        }
        int i = 1;
        while (this.root.getNamespace("ns" + i) != null)
        {
            i++;
        }
        this.root.addNamespaceDeclaration(Namespace.getNamespace("ns" + i, namespaceUri));
        return "ns" + i;
    }

    /**
     * Returns the name to write in a type, base or ref attribute for the given name. A namespace of
     * another schema is imported if it is not yet.
     * 
     * @param name
     *        qualified name
     * @return prefixed name
     */
    public String getReferenceName(QName name)
    {
        String uri = name.getNamespaceURI();
        if (uri.length() > 0 && !uri.equals(XSD) && !uri.equals(getTargetNamespace()) && !isImported(uri))
        {
            SchemaDocument doc = this.sts.getNamespace(uri);
            SchemaImport schemaImport = new SchemaImport(getNamespace(), uri, doc == null ? null : doc.location);
            this.root.addContent(0, schemaImport.element);
        }
        String prefix = lookupPrefix(uri);
        return prefix.length() == 0 ? name.getLocalPart() : prefix + ":" + name.getLocalPart();
    }

    private boolean isImported(String namespaceUri)
    {
        for (SchemaImport schemaImport : getImports())
        {
            if (Objects.equals(namespaceUri, schemaImport.getNamespace()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the imports of this document.
     * 
     * @return imports
     */
    public List<SchemaImport> getImports()
    {
        List<SchemaImport> result = new ArrayList<SchemaImport>();
        for (Element e : this.root.getChildren("import", getNamespace()))
        {
            result.add(new SchemaImport(e));
        }
        return result;
    }

    /**
     * Adds the content of another document of the same namespace: its imports not present here and
     * copies of its other children, except global components whose kind and name this document
     * already has. Names in the copies are rewritten to this document's prefixes. The document is
     * parsed again on its next lookup or validation.
     * 
     * @param other
     *        schema document
     * @throws Exception
     *         if a name in the other document cannot be resolved
     */
    public void merge(SchemaDocument other) throws Exception
    {
        for (Element child : other.getSchema().getChildren())
        {
            String name = child.getAttributeValue("name");
            if (child.getName().equals("import"))
            {
                if (!isImported(child.getAttributeValue("namespace")))
                {
                    this.root.addContent(0, child.clone());
                }
            }
            else if (name == null || !contains(child.getName(), name))
            {
                Element copy = child.clone();
                rewriteNames(other, copy);
                for (Element e : copy.getDescendants(Filters.element()))
                {
                    rewriteNames(other, e);
                }
                this.root.addContent(copy);
            }
        }
        this.parsed = false;
    }

    private boolean contains(String kind, String name)
    {
        for (Element e : this.root.getChildren(kind, getNamespace()))
        {
            if (name.equals(e.getAttributeValue("name")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites the type, base and ref attributes of an XML Schema element from the prefixes of the
     * given document to those of this one.
     */
    private void rewriteNames(SchemaDocument from, Element e) throws SchemaException
    {
        if (!e.getNamespaceURI().equals(XSD))
        {
            return;
        }
        List<Namespace> namespaces = new ArrayList<Namespace>();
        for (Element p = e; p != null; p = p.getParentElement())
        {
            namespaces.addAll(0, p.getAdditionalNamespaces());
        }
        for (String attribute : Arrays.asList("type", "base", "ref"))
        {
            String value = e.getAttributeValue(attribute);
            if (value != null)
            {
                e.setAttribute(attribute, getReferenceName(from.buildName(value, namespaces)));
            }
        }
    }

    /**
     * Returns the XML Schema namespace of the root, used for new schema elements.
     * 
     * @return namespace
     */
    public Namespace getNamespace()
    {
        return this.root.getNamespace();
    }

    /**
     * Returns the target namespace, or "" if the schema has none.
     * 
     * @return target namespace URI
     */
    public String getTargetNamespace()
    {
        return this.root.getAttributeValue("targetNamespace", "");
    }

    /**
     * Returns the root (xs:schema) element.
     * 
     * @return root element
     */
    public Element getSchema()
    {
        return this.root;
    }

    /**
     * Returns the type system of this document.
     * 
     * @return type system
     */
    public SchemaTypeSystem getSchemaTypeSystem()
    {
        return this.sts;
    }
}
