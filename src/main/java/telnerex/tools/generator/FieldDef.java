package telnerex.tools.generator;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a generated class: its name, its type and, for a container (list, vector, map), the
 * type of its entries (the template type).
 */
public class FieldDef {

	String name;
	ClassDef type;
	ClassDef templateType;
	/** Set on each ClassDef.getAllFields call: whether the field comes from a base class */
	boolean inheritedField;
	/** Whether the field is held by reference rather than by value */
	boolean ref;
	/** Default value as written in the definition, or null */
	String defaultValue;
	private List<AnnotationDefValues> annotations = new ArrayList<AnnotationDefValues>();

	/**
	 * @param templateType type of the entries of a container, or null
	 */
	public FieldDef(String name, ClassDef type, ClassDef templateType) {
		this.name = name;
		this.type = type;
		this.templateType = templateType;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the name of the type in the target language
	 */
	public String getType() {
		return type.getSimpleName();
	}

	public ClassDef getTypeDef() {
		return type;
	}

	/**
	 * @return the class of the field's type
	 */
	public ClassDef getClassDef() {
		return type;
	}

	public ClassDef getTemplateTypeDef() {
		return templateType;
	}

	public List<AnnotationDefValues> getAnnotations() {
		return annotations;
	}

	public boolean isPrimitive() {
		return type.primitive;
	}

	public boolean isEnumType() {
		return type.isEnumType();
	}

	public boolean isList() {
		return type.equals(ClassDef.LIST) || type.equals(ClassDef.VECTOR);
	}

	public boolean isTemplate() {
		return templateType != null;
	}

	public boolean isTemplatePrimitive() {
		return templateType != null && templateType.primitive;
	}

	public boolean isTemplateEnumType() {
		return templateType != null && templateType.isEnumType();
	}

	public boolean isRef() {
		return ref;
	}

	public boolean isDefaultValueExist() {
		return defaultValue != null;
	}
}
