/*
 * Represents a built-in type known only by its qualified name: it has no XML element, base type,
 * properties, annotation or enumerations. Its Java class is looked up in TypeMap by the name's
 * local part.
 */
package telnerex.cte.common.schema;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.jdom2.Element;

public class GenericType extends SchemaType implements java.io.Serializable {
	private QName name;

	public GenericType(QName name) {
		this.name = name;
	}

	protected void parse() throws Exception {
		// Generic types are never built from XML, so parsing always fails with a SchemaException.
		throw new SchemaException("cannot parse a generic type [" + name + "]");
	}

	public QName getName() {
		return name;
	}

	public SchemaType getBaseType() {
		return null;
	}

	public List<SchemaProperty> getProperties() {
		return null;
	}

	public Class getJavaClass() {
		return TypeMap.getJavaClass(name.getLocalPart());
	}

	public boolean isAbstract() {
		return false;
	}

	public boolean isAny() {
		return false;
	}

	public Element getElement() {
		return null;
	}

	public Vector<String> getEnumerations() {

		return null;
	}

	public SchemaAnnotation getAnnotation() {
		return null;
	}

	public boolean isComplex() {
		return false;
	}
}
