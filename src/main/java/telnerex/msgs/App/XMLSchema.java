package telnerex.msgs.App;

import java.util.ArrayList;
import java.util.List;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * One node of a form description tree: a field (or group of fields) with its type, Java class,
 * display settings, defaults and children. Text properties read as "" when unset, lists are created
 * on first access, and getParent()/getControlType() create their value when unset while the
 * overloads taking false return null instead. Some properties are only set here: they travel in the
 * fields (XMLEncoder writes fields).
 */
public class XMLSchema extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String className;
	private String inputType;
	private String inputName;
	private boolean listType;
	private boolean required;
	private boolean attribute;
	private String defaultValue;
	private List<String> defaultValues;
	private List<String> options;
	private String documentation;
	private String displayName;
	private InputControlType controlType;
	private ControlAlignment alignment;
	private boolean readOnly;
	private boolean hidden;
	private boolean searchable;
	private boolean controlHidden;
	private List<XMLSchema> children;
	private List<XMLSchema> recursiveTypes;
	private XMLSchema parent;

	public XMLSchema() {
	}

	/**
	 * Deep copy: lists are new, children and recursive types are copied too (a child whose parent
	 * was the source gets the copy as parent). The copy keeps the source's parent.
	 */
	public XMLSchema(XMLSchema schema) {
		name = schema.name;
		type = schema.type;
		className = schema.className;
		inputType = schema.inputType;
		inputName = schema.inputName;
		listType = schema.listType;
		required = schema.required;
		attribute = schema.attribute;
		defaultValue = schema.defaultValue;
		documentation = schema.documentation;
		displayName = schema.displayName;
		controlType = schema.controlType;
		alignment = schema.alignment;
		readOnly = schema.readOnly;
		hidden = schema.hidden;
		searchable = schema.searchable;
		controlHidden = schema.controlHidden;
		parent = schema.parent;
		if (schema.defaultValues != null)
			defaultValues = new ArrayList<String>(schema.defaultValues);
		if (schema.options != null)
			options = new ArrayList<String>(schema.options);
		if (schema.children != null)
			children = copy(schema.children, schema);
		if (schema.recursiveTypes != null)
			recursiveTypes = copy(schema.recursiveTypes, schema);
	}

	private List<XMLSchema> copy(List<XMLSchema> nodes, XMLSchema source) {
		List<XMLSchema> result = new ArrayList<XMLSchema>();
		for (XMLSchema node : nodes) {
			XMLSchema c = new XMLSchema(node);
			if (node.parent == source)
				c.parent = this;
			result.add(c);
		}
		return result;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public String getName() {
		return text(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return text(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return text(className);
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public boolean getListType() {
		return listType;
	}

	public void setListType(boolean listType) {
		this.listType = listType;
	}

	public boolean getRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean getAttribute() {
		return attribute;
	}

	public void setAttribute(boolean attribute) {
		this.attribute = attribute;
	}

	public String getDefaultValue() {
		return text(defaultValue);
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<String> getDefaultValues() {
		if (defaultValues == null)
			defaultValues = new ArrayList<String>();
		return defaultValues;
	}

	public List<String> getOptions() {
		if (options == null)
			options = new ArrayList<String>();
		return options;
	}

	public String getDocumentation() {
		return text(documentation);
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	public String getDisplayName() {
		return text(displayName);
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Unset: the first control type is set and returned.
	 */
	public InputControlType getControlType() {
		return getControlType(true);
	}

	public InputControlType getControlType(boolean create) {
		if (controlType == null && create)
			controlType = InputControlType.values()[0];
		return controlType;
	}

	public void setControlType(InputControlType controlType) {
		this.controlType = controlType;
	}

	public void setAlignment(ControlAlignment alignment) {
		this.alignment = alignment;
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public void setControlHidden(boolean controlHidden) {
		this.controlHidden = controlHidden;
	}

	public List<XMLSchema> getChildren() {
		if (children == null)
			children = new ArrayList<XMLSchema>();
		return children;
	}

	public List<XMLSchema> getRecursiveTypes() {
		if (recursiveTypes == null)
			recursiveTypes = new ArrayList<XMLSchema>();
		return recursiveTypes;
	}

	/**
	 * Unset: an empty parent is created and returned.
	 */
	public XMLSchema getParent() {
		return getParent(true);
	}

	public XMLSchema getParent(boolean create) {
		if (parent == null && create)
			parent = new XMLSchema();
		return parent;
	}

	public void setParent(XMLSchema parent) {
		this.parent = parent;
	}
}
