/*
 * Models an XML Schema complexType on top of a JDOM element, both reading an existing declaration
 * and building or editing one. Parsing walks the element's children and records each element and
 * attribute declaration in maps keyed by local name and in an ordered property list. Edits update
 * these collections and the XML together. Two pointers into the tree steer edits: the property
 * parent receives attributes and is either the complexType itself or its extension element, and
 * the sequence element receives element declarations and is created on demand. A type wrapped from
 * XML has empty collections until parse runs, as build does.
 */
package telnerex.cte.common.schema;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class ComplexType extends SchemaType implements java.io.Serializable {
	protected Element element;
	private SchemaType baseType;

	/**
	 * Entry point for existing declarations: wraps the element and parses it at once, so the
	 * returned type already lists its properties.
	 */
	protected static SchemaType build(Element e, SchemaDocument schemaDocument) throws Exception {

		ComplexType t = new ComplexType(e, schemaDocument);
		t.parse();
		return t;
	}

	/**
	 * Set when the sequence holds an any wildcard. While it is set, adding elements or attributes
	 * throws.
	 */
	private boolean any = false;
	private SchemaAnnotation annotation;
	/**
	 * Lookup by local name. The properties list keeps declaration order and holds both kinds of
	 * property.
	 */
	private final Map<String, SchemaElement> elementProperties = new HashMap<String, SchemaElement>();
	private final Map<String, SchemaAttribute> attributeProperties = new HashMap<String, SchemaAttribute>();
	private final List<SchemaProperty> properties = new ArrayList<SchemaProperty>();
	/**
	 * Where attribute declarations are added and searched: the complexType element or, for derived
	 * types, its extension element.
	 */
	private Element propertyParentElement;
	/**
	 * Holds element declarations. It is null for a parsed type with no sequence until
	 * getSequenceElement creates one.
	 */
	private Element sequenceElement;

	/**
	 * Anonymous type with an empty sequence directly under complexType.
	 */
	protected ComplexType(SchemaDocument schemaDocument) {

		this.element = new Element("complexType", schemaDocument.getNamespace());

		this.schemaDocument = schemaDocument;
		propertyParentElement = element;

		sequenceElement = new Element("sequence", schemaDocument.getNamespace());
		element.addContent(sequenceElement);
	}

	protected ComplexType(String name, SchemaType baseType, boolean isAbstract, SchemaDocument schemaDocument)
			throws Exception {

		element = new Element("complexType", schemaDocument.getNamespace());
		element.setAttribute("name", name);

		this.schemaDocument = schemaDocument;
		this.baseType = baseType;

		sequenceElement = new Element("sequence", schemaDocument.getNamespace());
		if (baseType == null) {
			propertyParentElement = element;
		} else {
			Element complexContent = new Element("complexContent", schemaDocument.getNamespace());
			element.addContent(complexContent);
			propertyParentElement = new Element("extension", schemaDocument.getNamespace());
			propertyParentElement.setAttribute("base", schemaDocument.getReferenceName(baseType.getName()));
			complexContent.addContent(propertyParentElement);
		}
		propertyParentElement.addContent(sequenceElement);

		setAbstract(isAbstract);
	}

	/**
	 * Only wraps the element. parse must run afterwards to fill the property collections.
	 */
	protected ComplexType(Element e, SchemaDocument schemaDocument) {
		this.element = e;
		propertyParentElement = e;
		this.schemaDocument = schemaDocument;
	}

	protected void parse() throws Exception {
		if (element != null) {
			for (@SuppressWarnings("unchecked")
			Iterator<Element> i = element.getChildren().iterator(); i.hasNext();) {
				Element e = i.next();

				// Dispatches on the local name only, so namespace prefixes do not matter.
				// anyAttribute is accepted and ignored, and any other child stops parsing with a
				// SchemaException naming the element and the target namespace.
				if (e.getName().equals("complexContent"))
					parseComplexContent(e);
				else if (e.getName().equals("simpleContent"))
					parseSimpleContent(e);
				else if (e.getName().equals("sequence"))
					parseSequence(e);
				else if (e.getName().equals("attribute"))
					parseAttribute(e);
				else if (e.getName().equals("annotation"))
					annotation = new SchemaAnnotation(e);
				else if (e.getName().equals("anyAttribute"))
					;
				else
					throw new SchemaException("unknown schema element [" + e.getName() + "] under ["
							+ element.getName() + "], namespace [" + schemaDocument.getTargetNamespace() + "]");
			}
		}
	}

	private void parseSimpleContent(Element e) throws Exception {

		for (@SuppressWarnings("unchecked")
		Iterator<Element> i = e.getChildren().iterator(); i.hasNext();) {
			Element e1 = i.next();
			// Only an extension may appear under simpleContent, and it is handled exactly as under
			// complexContent.
			if (e1.getName().equals("extension"))
				parseExtension(e1);
			else
				throw new SchemaException("unknown schema element [" + e1.getName() + "] under [" + e.getName()
						+ "], namespace [" + schemaDocument.getTargetNamespace() + "]");
		}

	}

	private void parseComplexContent(Element e) throws Exception {

		for (@SuppressWarnings("unchecked")
		Iterator<Element> i = e.getChildren().iterator(); i.hasNext();) {
			Element e1 = i.next();
			if (e1.getName().equals("extension"))
				parseExtension(e1);
			else
				throw new SchemaException("unknown schema element [" + e1.getName() + "] under [" + e.getName()
						+ "], namespace [" + schemaDocument.getTargetNamespace() + "]");
		}
	}

	private void parseExtension(Element e) throws Exception {
		// From here on attributes belong to the extension, so later adds and removes target it
		// instead of the complexType.
		propertyParentElement = e;
		setBaseType(e);
		for (@SuppressWarnings("unchecked")
		Iterator<Element> i = e.getChildren().iterator(); i.hasNext();) {
			Element e1 = i.next();

			if (e1.getName().equals("sequence"))
				parseSequence(e1);
			else if (e1.getName().equals("attribute"))
				parseAttribute(e1);
			else
				throw new SchemaException("unknown schema element [" + e1.getName() + "] under [" + e.getName()
						+ "], namespace [" + schemaDocument.getTargetNamespace() + "]");
		}
	}

	private void setBaseType(Element e) throws Exception {
		// Resolves the prefixed base name against the namespaces in scope on the extension
		// element.
		QName qname = schemaDocument.buildName(e.getAttributeValue("base"), e.getNamespacesInScope());

		baseType = schemaDocument.getSchemaTypeSystem().lookupType(qname);

		// A missing base type is only reported on standard error. Parsing continues with baseType
		// null.
		if (baseType == null)
			System.err.println("could not find type for [" + qname + "] in namespace ["
					+ schemaDocument.getTargetNamespace() + "]");
	}

	private void parseSequence(Element e) throws Exception {
		// The last sequence parsed becomes the target for later element additions.
		sequenceElement = e;
		for (@SuppressWarnings("unchecked")
		Iterator<Element> i = e.getChildren().iterator(); i.hasNext();) {
			Element e1 = i.next();
			// An any child only sets the flag, and no property is recorded for it.
			if (e1.getName().equals("element"))
				parseElement(e1);
			else if (e1.getName().equals("any"))
				any = true;
			else
				throw new SchemaException("unknown schema element [" + e1.getName() + "] under [" + e.getName()
						+ "], namespace [" + schemaDocument.getTargetNamespace() + "]");
		}
	}

	private void parseAttribute(Element e) throws Exception {
		SchemaAttribute a = SchemaAttribute.parse(e, schemaDocument);
		putAttribute(a, a.element);
	}

	private void parseElement(Element e) throws Exception {
		SchemaElement se = SchemaElement.parse(e, schemaDocument);
		// Declarations for which SchemaElement.parse returns null are skipped.
		if (se != null)
			putElement(se, se.element);
	}

	private void putElement(SchemaElement se, Element e) {

		// A repeated local name replaces the map entry, while the list appends again.
		elementProperties.put(se.getName().getLocalPart(), se);
		properties.add(se);
	}

	private void putAttribute(SchemaAttribute a, Element e) {

		attributeProperties.put(a.getName().getLocalPart(), a);

		properties.add(a);
	}

	public QName getName() {
		// Anonymous types have no name attribute and yield null. Named ones are placed in the
		// document's target namespace.
		if (element.getAttributeValue("name") == null)
			return null;

		return new QName(schemaDocument.getTargetNamespace(), element.getAttributeValue("name"));
	}

	public SchemaType getBaseType() {
		return baseType;
	}

	public List<SchemaProperty> getProperties() {
		return properties;
	}

	/**
	 * Complex types have no Java class mapping.
	 */
	public Class getJavaClass() {
		return null;
	}

	public boolean isAbstract() {

		// A missing abstract attribute means false. Otherwise its text is parsed as a boolean.
		if (element.getAttribute("abstract") == null)
			return false;
		return Boolean.parseBoolean(element.getAttributeValue("abstract"));
	}

	public void setAbstract(boolean isAbstract) {
		// False removes the attribute instead of writing abstract="false".
		if (!isAbstract)
			element.removeAttribute("abstract");
		else
			element.setAttribute("abstract", Boolean.valueOf(isAbstract).toString());
	}

	public boolean isAny() {
		return any;
	}

	public void setAny(boolean any) {

		// Turning any on first discards all properties, then appends an any element to the
		// sequence, creating the sequence if needed. Turning it off removes any children only when
		// a sequence exists.
		if (any) {
			clear();

			Element e = new Element("any", schemaDocument.getNamespace());
			getSequenceElement().addContent(e);
		} else if (sequenceElement != null) {
			sequenceElement.removeChildren("any", schemaDocument.getNamespace());
		}

		this.any = any;
	}

	public void addElement(SchemaElement element) throws Exception {
		if (any)
			throw new SchemaException("cannot add elements to type any [" + getName() + "]");

		// Only global elements can be referenced. If an element with the same local name is
		// already present, nothing is added and no error is raised.
		if (element.isGlobal()) {
			if (!this.elementProperties.containsKey(element.getName().getLocalPart())) {
				String referenceName = schemaDocument.getReferenceName(element.getName());

				Element e = new Element("element", schemaDocument.getNamespace());
				getSequenceElement().addContent(e);

				e.setAttribute("ref", referenceName);
				putElement(element, e);
			}
		} else {
			throw new SchemaException(
					"cannot reference a non global element [" + element.getName() + "] in type [" + getName() + "]");
		}
	}

	public SchemaElement addElement(String name) throws Exception {
		// Uses the generic string type for the new element.
		return addElement(name, GenericTypes.STRING.getType());
	}

	public SchemaElement addElement(String name, SchemaType type) throws Exception {
		if (any)
			throw new SchemaException("cannot add elements to type any [" + getName() + "]");

		// A duplicate name throws here instead of being ignored as in the reference variant.
		if (!elementProperties.containsKey(name)) {
			SchemaElement se = SchemaElement.newInstance(name, type, schemaDocument);

			getSequenceElement().addContent(se.element);
			putElement(se, se.element);

			return se;
		} else {
			throw new SchemaException("type [" + getName() + "] already contains element named [" + name + "]");
		}
	}

	public boolean removeElement(String name) {
		return removeElement(elementProperties.get(name));
	}

	public boolean removeElement(SchemaElement se) {
		// Removes the property from both collections, then removes the matching XML declaration
		// from the sequence. Returns false for a null argument.
		if (se != null) {
			elementProperties.remove(se.getName().getLocalPart());
			properties.remove(se);
			Element e = getSchemaElementElement(se.getName().getLocalPart());

			return sequenceElement.removeContent(e);
		}

		return false;
	}

	public boolean removeAttribute(String name) {
		return removeAttribute(attributeProperties.get(name));
	}

	public boolean removeAttribute(SchemaAttribute sa) {
		// Same steps as removeElement, but the XML declaration is searched and removed under the
		// property parent.
		if (sa != null) {
			attributeProperties.remove(sa.getName().getLocalPart());
			properties.remove(sa);
			Element e = getSchemaAttributeElement(sa.getName().getLocalPart());

			return propertyParentElement.removeContent(e);
		}

		return false;
	}

	public void addAttribute(SchemaAttribute attribute) throws Exception {
		if (any)
			throw new SchemaException("cannot add attributes to type any [" + getName() + "]");

		if (attribute.isGlobal()) {
			if (!this.attributeProperties.containsKey(attribute.getName().getLocalPart())) {
				String referenceName = schemaDocument.getReferenceName(attribute.getName());

				Element e = new Element("attribute", schemaDocument.getNamespace());
				propertyParentElement.addContent(e);

				e.setAttribute("ref", referenceName);
				putAttribute(attribute, e);
			}
		} else {
			throw new SchemaException("cannot reference a non global attribute [" + attribute.getName()
					+ "] in type [" + getName() + "]");
		}
	}

	public SchemaAttribute addAttribute(String name) throws Exception {
		if (any)
			throw new SchemaException("cannot add attributes to type any [" + getName() + "]");

		if (!attributeProperties.containsKey(name)) {
			SchemaAttribute sa = SchemaAttribute.newInstance(name, schemaDocument);

			// The new declaration goes under the property parent, so for derived types it lands in
			// the extension.
			propertyParentElement.addContent(sa.element);
			putAttribute(sa, sa.element);

			return sa;
		} else
			throw new SchemaException("type [" + getName() + "] already contains attribute named [" + name
					+ "]");
	}

	/**
	 * Only the sequence's content is removed from the XML, and the sequence is created first if
	 * absent.
	 */
	private void clear() {
		elementProperties.clear();
		attributeProperties.clear();
		properties.clear();
		getSequenceElement().removeContent();
	}

	private Element getSequenceElement() {
		if (sequenceElement == null) {
			sequenceElement = new Element("sequence", schemaDocument.getNamespace());
			Element ann = propertyParentElement.getChild("annotation", schemaDocument.getNamespace());
			// Inserts the new sequence right after an annotation child of the property parent, or
			// first when there is none. For example, with the annotation at index 0 the sequence
			// goes to index 1.
			propertyParentElement.addContent(ann == null ? 0 : propertyParentElement.indexOf(ann) + 1, sequenceElement);
		}
		return sequenceElement;
	}

	public String toString() {
		try {
			// Serializes the whole complexType. On an IOException it falls back to the name text,
			// which is "null" for anonymous types.
			XMLOutputter out = new XMLOutputter();
			StringWriter sw = new StringWriter();
			out.output(element, sw);
			sw.close();
			return sw.toString();
		} catch (IOException e) {
			return String.valueOf(getName());
		}
	}

	public Element getElement() {
		return element;
	}

	public Vector<String> getEnumerations() {

		return null;
	}

	/**
	 * Creates an annotation as the first child on first call, so even reading it changes the XML.
	 */
	public SchemaAnnotation getAnnotation() {
		if (annotation == null) {
			// The annotation takes the complexType element's namespace and goes directly under it,
			// even when properties live under an extension.
			annotation = new SchemaAnnotation(element.getNamespace());
			element.addContent(0, annotation.getElement());
		}
		return annotation;

	}

	/**
	 * Attributes are direct children of the property parent. Returns null when no name or ref
	 * attribute matches.
	 */
	private Element getSchemaAttributeElement(String name) {
		for (@SuppressWarnings("unchecked")
		Iterator<Element> i = propertyParentElement.getChildren("attribute", schemaDocument.getNamespace()).iterator(); i.hasNext();) {
			Element e = i.next();
			String ref = e.getAttributeValue("ref");
			// A ref matches on the part after the first colon, so name "size" matches
			// ref="tns:size". A ref without a colon is compared whole.
			if (name.equals(e.getAttributeValue("name")) || (ref != null && name.equals(ref.substring(ref.indexOf(':') + 1))))
				return e;
		}
		return null;
	}

	// element declarations live under the sequence, not directly under the property parent
	private Element getSchemaElementElement(String name) {
		for (@SuppressWarnings("unchecked")
		Iterator<Element> i = sequenceElement.getChildren("element", schemaDocument.getNamespace()).iterator(); i.hasNext();) {
			Element e = i.next();
			String ref = e.getAttributeValue("ref");
			if (name.equals(e.getAttributeValue("name")) || (ref != null && name.equals(ref.substring(ref.indexOf(':') + 1))))
				return e;
		}
		return null;
	}

	/**
	 * Generic types answer false here.
	 */
	public boolean isComplex() {
		return true;
	}
}
