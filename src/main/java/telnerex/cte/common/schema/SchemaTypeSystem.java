package telnerex.cte.common.schema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Represents an XML simple and complex type system. If a schema type is of a generic xsd simple type (e.g. string), that type is
 * not retained in the type system.
 */
public class SchemaTypeSystem implements Serializable
{
    /**
     * Parses a new schema document, with imports, in a new type system.
     * 
     * @param doc
     *        schema root element
     * @param sts
     *        schema type system to use for imports
     * @return schema document
     * @throws Exception
     *         if an error occurs
     */
    public static SchemaDocument parse(Element doc, SchemaTypeSystem sts) throws Exception
    {
        // The new system starts with the same document instances as sts, not copies, so adding a
        // namespace already present there throws.
        SchemaTypeSystem newSts = new SchemaTypeSystem(sts);
        // The document is registered before imports are checked, so an import of its own namespace
        // is not fetched again.
        SchemaDocument result = newSts.addSchema(doc);
        newSts.checkNamespaces();
        // Imports are resolved first, so every referenced namespace is present when compile parses
        // the documents. The parsed document is returned, not the new system.
        newSts.compile();
        return result;
    }

    /** Schemas */
    private Map<String, SchemaDocument> schemas = new HashMap<String, SchemaDocument>();

    /** Global elements */
    private List<SchemaElement> globalElements = new ArrayList<SchemaElement>();

    /** Global types */
    private List<SchemaType> globalTypes = new ArrayList<SchemaType>();

    /** Global attributes */
    private List<SchemaAttribute> globalAttributes = new ArrayList<SchemaAttribute>();

    /**
     * Creates a new, unlinked schema type system.
     */
    public SchemaTypeSystem()
    {
    }

    /**
     * Creates a type system that contains all the schemas in the given type system.
     * 
     * @param sts
     *        type system to use for imports
     * @throws Exception
     *         if an error occurs
     */
    public SchemaTypeSystem(SchemaTypeSystem sts) throws Exception
    {
        // Documents are shared by reference. The global lists start empty and are filled only by
        // compile.
        for (Map.Entry<String, SchemaDocument> e : sts.schemas.entrySet())
        {
            this.schemas.put(e.getKey(), e.getValue());
        }
    }

    /**
     * Creates a new schema type system from the given schema documents.
     * 
     * @param schemas
     *        schemas to use
     * @throws Exception
     *         if an error occurs
     */
    public SchemaTypeSystem(Document[] schemas) throws Exception
    {
        // A null array leaves an empty system that is never compiled.
        if (schemas == null)
        {
            return;
        }

        for (Document schema : schemas)
        {
            addSchema(schema.getRootElement());
        }

        checkNamespaces();
        compile();
    }

    /**
     * Creates a new schema type system from the given schema root elements.
     * 
     * @param schemas
     *        schemas to use
     * @throws Exception
     *         if an error occurs
     */
    public SchemaTypeSystem(Element[] schemas) throws Exception
    {
        if (schemas == null)
        {
            return;
        }

        for (Element schema : schemas)
        {
            addSchema(schema);
        }

        checkNamespaces();
        compile();
    }

    /**
     * Creates a new schema type system from the given type system, adding in the given schemas.
     * 
     * @param schemas
     *        schemas
     * @param sts
     *        schema type system
     * @throws Exception
     *         if an error occurs
     */
    public SchemaTypeSystem(Element[] schemas, SchemaTypeSystem sts) throws Exception
    {
        // For a null array this returns before copying sts, which leaves an empty system.
        if (schemas == null)
        {
            return;
        }

        for (Map.Entry<String, SchemaDocument> e : sts.schemas.entrySet())
        {
            this.schemas.put(e.getKey(), e.getValue());
        }

        for (Element schema : schemas)
        {
            addSchema(schema);
        }

        checkNamespaces();
        compile();
    }

    /**
     * Adds a new schema to this type system.
     * 
     * @param doc
     *        document's root element
     * @return schema document
     * @throws Exception
     *         if an error occurs
     */
    protected SchemaDocument addSchema(Element doc) throws Exception
    {
        SchemaDocument schema = new SchemaDocument(doc, this);
        // Each target namespace holds one document and serves as its key. The document is built
        // before this check, so its constructor runs even when the document is rejected.
        if (this.schemas.containsKey(schema.getTargetNamespace()))
        {
            throw new SchemaException("namespace [" + schema.getTargetNamespace() + "] already contains in type system");
        }
        this.schemas.put(schema.getTargetNamespace(), schema);
        return schema;
    }

    /**
     * Imports a new schema into an existing type system.
     * 
     * @param doc
     *        document's root element
     * @return schema document
     * @throws Exception
     *         if an error occurs
     */
    public SchemaDocument importSchema(Element doc) throws Exception
    {
        SchemaDocument schema = addSchema(doc);
        // Only this document's imports are fetched, and only this document is parsed. The global
        // element, type and attribute lists are not refreshed.
        checkNamespaces(schema);
        schema.parse();
        return schema;
    }

    /**
     * Imports a new schema type system into this one, including all schemas in the given type system into this type system. If a
     * namespace already exists, then the schema is merged into the existing one.
     * 
     * @param sts
     *        schema type system
     * @return array of newly added schema documents
     * @throws Exception
     *         if an error occurs
     */
    public SchemaDocument[] importSchema(SchemaTypeSystem sts) throws Exception
    {
        List<SchemaDocument> result = new ArrayList<SchemaDocument>();
        SchemaDocument[] schemas = sts.getSchemaDocuments();
        for (SchemaDocument schema : schemas)
        {
            // Documents already owned by this system are skipped.
            if (schema.sts.equals(this))
            {
                continue;
            }

            SchemaDocument mine = getNamespace(schema.getTargetNamespace());
            if (mine == null)
            {
                // The root is cloned, so the two systems never share one JDOM tree.
                result.add(addSchema(schema.getSchema().clone()));
            }
            else
            {
                // An existing namespace absorbs the other schema's content and is not reported in
                // the result.
                mine.merge(schema);
            }
        }
        // New documents are not parsed here; only their imports are fetched.
        checkNamespaces();
        return result.toArray(new SchemaDocument[0]);
    }

    /**
     * Revalidates the schema type system, forcing all schemas in the system to be parsed again.
     * 
     * @throws Exception
     *         if an error occurs
     */
    public void validate() throws Exception
    {
        for (SchemaDocument schema : getSchemaDocuments())
        {
            // Clearing the flag makes compile parse each document again instead of skipping it.
            schema.parsed = false;
        }
        compile();
    }

    /**
     * Checks the namespaces in the current schema type system, adding any imports that are found.
     */
    private void checkNamespaces() throws Exception
    {
        for (SchemaDocument doc : getSchemaDocuments())
        {
            checkNamespaces(doc);
        }
    }

    /**
     * Checks the namespaces in the given schema, adding any imports that are found.
     * 
     * @param doc
     *        schema
     */
    private void checkNamespaces(SchemaDocument doc) throws Exception
    {
        for (SchemaImport schemaImport : doc.getImports())
        {
            // A namespace already present is never fetched. This also ends the recursion when
            // schemas import each other.
            if (!this.schemas.containsKey(schemaImport.getNamespace()))
            {
                Element root = null;
                try
                {
                    root = retrieveImport(schemaImport);
                }
                catch (Exception ex)
                {
                    // A failed retrieval is logged and the import is skipped. A missing file
                    // yields null and is skipped without a message.
                    System.err.println(String.format("could not retrieve import [%s] from [%s]", schemaImport.getNamespace(),
                                                     schemaImport.getSchemaLocation()));
                }
                if (root != null)
                {
                    SchemaDocument schemaDoc = new SchemaDocument(root, this);
                    // The fetched schema must declare the namespace it was imported for, since it
                    // is stored under that key.
                    if (!schemaDoc.getTargetNamespace().equals(schemaImport.getNamespace()))
                    {
                        throw new SchemaException("target namespace [" + schemaDoc.getTargetNamespace() +
                                                  "] does not match imported namespace [" + schemaImport.getNamespace() +
                                                  "], in schema namespace [" + doc.getTargetNamespace() + "]");
                    }
                    // Registered before recursing, so a cycle such as A importing B importing A
                    // stops at the containsKey check. Fetched documents are not parsed here.
                    this.schemas.put(schemaDoc.getTargetNamespace(), schemaDoc);
                    checkNamespaces(schemaDoc);
                }
            }
        }
    }

    /**
     * Compiles all the schema definitions in this schema type system.
     */
    protected void compile() throws Exception
    {
        // All documents are parsed before the globals are collected, so the lists cover every
        // document in the system.
        for (SchemaDocument doc : this.schemas.values())
        {
            doc.parse();
        }

        // update global elements/types
        this.globalElements.clear();
        this.globalTypes.clear();
        this.globalAttributes.clear();
        for (SchemaDocument doc : this.schemas.values())
        {
            this.globalElements.addAll(doc.elements.values());
            this.globalTypes.addAll(doc.types.values());
            this.globalAttributes.addAll(doc.attributes.values());
        }
    }

    /**
     * Returns the global element for the given namespace and localname.
     * 
     * @param namespaceUri
     *        namespace URI
     * @param localName
     *        local name of element
     * @return global element
     */
    public SchemaElement getGlobalElement(String namespaceUri, String localName)
    {
        try
        {
            // An unknown namespace or element comes back as null, as does any name in the XML
            // Schema namespace.
            QName name = new QName(namespaceUri, localName);
            return lookupElement(name);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Looks up a type by name. If the name is a generic xml simple type, that is returned.
     * 
     * @param typeName
     *        type name
     * @return schema type, or <code>null</code> if not found
     */
    public SchemaType lookupType(String typeName)
    {
        if (typeName == null)
        {
            return null;
        }

        // Built-in XML Schema type names are checked first, so they never reach the dotted-name
        // split.
        GenericTypes genericType = TypeMap.fromName(typeName);
        if (genericType != null)
        {
            return genericType.getType();
        }

        // Expects the form produced by getJavaName. For example, "a.b.Item" splits at the last dot
        // into namespace "a.b" and local name "Item".
        int index = typeName.lastIndexOf('.');
        if (index == -1)
        {
            System.err.println("cannot find name [" + typeName + "] in schema type system");
            return null;
        }
        String namespaceUri = typeName.substring(0, index);
        String localName = typeName.substring(index + 1);

        SchemaDocument schemaDocument = getNamespace(namespaceUri);
        if (schemaDocument == null)
        {
            System.err.println("cannot find namespace [" + namespaceUri + "] in schema type system");
            return null;
        }

        SchemaType type = schemaDocument.getType(localName);
        if (type != null)
        {
            return type;
        }

        System.err.println("cannot find name [" + typeName + "] in schema type system");
        return null;
    }

    /**
     * Looks up an element by name.
     * 
     * @param elementName
     *        element
     * @return element, or <code>null</code> for the XML Schema namespace
     * @throws Exception
     *         if the element could not be found
     */
    protected SchemaElement lookupElement(QName elementName) throws Exception
    {
        // QName stores a null namespace URI as an empty string, so this comparison never sees
        // null. Elements in the XML Schema namespace itself are not modelled and give null.
        if (elementName.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema"))
        {
            return null;
        }

        SchemaDocument schemaDocument = this.schemas.get(elementName.getNamespaceURI());
        if (schemaDocument != null)
        {
            SchemaElement element = schemaDocument.getElement(elementName.getLocalPart());
            if (element != null)
            {
                return element;
            }
            // Unlike lookupType, a missing element or namespace throws instead of returning null.
            throw new SchemaException("could not find element [" + elementName.getLocalPart() + "] in namespace [" +
                                      elementName.getNamespaceURI() + "]");
        }
        throw new SchemaException("could not lookup namespace for element name [" + elementName + "]");
    }

    /**
     * Looks up a global type with the given name and namespace URI.
     * 
     * @param name
     *        QName
     * @return type
     */
    public SchemaType getGlobalType(QName name)
    {
        return getGlobalType(name.getNamespaceURI(), name.getLocalPart());
    }

    /**
     * Looks up a global type with the given name and namespace URI.
     * 
     * @param namespaceUri
     *        namespace URI
     * @param localName
     *        localName
     * @return type
     */
    public SchemaType getGlobalType(String namespaceUri, String localName)
    {
        try
        {
            QName name = new QName(namespaceUri, localName);
            return lookupType(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Looks up a type by name.
     * 
     * @param typeName
     *        type
     * @return schema type, or <code>null</code> if not found
     */
    protected SchemaType lookupType(QName typeName) throws Exception
    {
        if (typeName.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema"))
        {
            // Built-in types are not stored. A new GenericType is made on every call, so two
            // lookups of the same name give distinct objects.
            return new GenericType(typeName);
        }

        SchemaDocument schemaDocument = this.schemas.get(typeName.getNamespaceURI());
        if (schemaDocument != null)
        {
            SchemaType result = schemaDocument.getType(typeName.getLocalPart());
            if (result != null)
            {
                return result;
            }
            // A missing type is logged and returned as null, and callers decide whether that is
            // fatal.
            System.err.println(String.format("could not find type [%s] in namespace [%s]",
                                             typeName.getLocalPart(), typeName.getNamespaceURI()));
            return null;
        }
        System.err.println(String.format("could not lookup namespace for type name [%s]", typeName));
        return null;
    }

    /**
     * Retrieves an import element, from its schema location as a URL or else as a file.
     * 
     * @param schemaImport
     *        schema import
     * @return root element (from retrieved schema), or <code>null</code> if the file was not found
     * @throws Exception
     *         if an error occurs
     */
    private Element retrieveImport(SchemaImport schemaImport) throws Exception
    {
        try
        {
            // The location is tried as a URL first. A value without a scheme, such as a relative
            // path, makes the URL constructor throw, and the code falls back to a file path
            // resolved against the working directory.
            URL url = new URL(schemaImport.getSchemaLocation());
            return parseDom(url.openStream());
        }
        catch (MalformedURLException mue)
        {
            try
            {
                File file = new File(schemaImport.getSchemaLocation());
                return parseDom(new FileInputStream(file));
            }
            catch (FileNotFoundException fnfe)
            {
                // A missing file yields null. Other I/O failures propagate to the caller.
                return null;
            }
        }
    }

    /**
     * Parses a DOM document from the given input stream, closing the stream afterwards.
     * 
     * @param fis
     *        input stream
     * @return root element
     */
    private Element parseDom(InputStream fis) throws Exception
    {
        try
        {
            SAXBuilder parser = new SAXBuilder();
            // do not resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = parser.build(fis);
            return doc.getRootElement();
        }
        finally
        {
            // The stream is closed even when parsing fails.
            fis.close();
        }
    }

    /**
     * Returns the global elements in this type system.
     * 
     * @return elements
     */
    public List<SchemaElement> getGlobalElements()
    {
        // The live list is returned, so changes made by callers affect this system.
        return this.globalElements;
    }

    /**
     * Returns the global types in this type system.
     * 
     * @return types
     */
    public List<SchemaType> getGlobalTypes()
    {
        return this.globalTypes;
    }

    /**
     * Returns the global attributes in this type system.
     * 
     * @return attributes
     */
    public List<SchemaAttribute> getGlobalAttributes()
    {
        return this.globalAttributes;
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Utility
    //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new schema document with the given target namespace. The returned schema is added to this schema type system.
     * 
     * @param namespaceUri
     *        target namespace simple name
     * @return schema document
     * @throws Exception
     *         if an error occurs
     */
    public SchemaDocument createSchema(String namespaceUri) throws Exception
    {
        // The namespace URI doubles as the schema location.
        return createSchema(namespaceUri, namespaceUri);
    }

    /**
     * Creates a new schema document with the given target namespace. The returned schema is added to this schema type system.
     * 
     * @param namespaceUri
     *        target namespace URI
     * @param schemaLocation
     *        target namespace URL
     * @return schema document
     * @throws Exception
     *         if an error occurs
     */
    public SchemaDocument createSchema(String namespaceUri, String schemaLocation) throws Exception
    {
        // The new document is registered but not parsed or compiled. A namespace already present
        // throws.
        if (!this.schemas.containsKey(namespaceUri))
        {
            SchemaDocument schemaDocument = new SchemaDocument(namespaceUri, schemaLocation, this);
            this.schemas.put(namespaceUri, schemaDocument);
            return schemaDocument;
        }
        throw new SchemaException("namespace [" + namespaceUri + "] already exists");
    }

    /**
     * Returns the schema-document for the given namespace.
     * 
     * @param namespaceUri
     *        schema namespace
     * @return schema document
     */
    public SchemaDocument getNamespace(String namespaceUri)
    {
        return this.schemas.get(namespaceUri);
    }

    /**
     * Returns the schema documents in this type system.
     * 
     * @return schema documents
     */
    public SchemaDocument[] getSchemaDocuments()
    {
        // The order follows the map and is unspecified.
        return this.schemas.values().toArray(new SchemaDocument[0]);
    }

    /**
     * Returns the XML for the associated schemas.
     * 
     * @return schemas
     */
    public Element[] getSchemas()
    {
        Element[] result = new Element[this.schemas.size()];
        int i = 0;
        for (SchemaDocument doc : this.schemas.values())
        {
            // The live root elements are returned, not copies.
            result[i++] = doc.getSchema();
        }
        return result;
    }
}
