/*
 * Converts schema model types (SchemaType, SchemaProperty, ComplexType) into XMLSchema message
 * trees and back, and renders those trees as JDOM elements or input forms. Schema to XMLSchema
 * goes through setSchema for a node's own settings and createChildren for the recursive property
 * walk. SchemaUtils.clearParent then drops the parent links that createChildren needed only for
 * cycle detection. encodeForm and encodeEntry copy a tree into form entries seeded with default
 * values from XML data, and updateForm refreshes those defaults. The write methods emit elements
 * carrying class and _list_ attributes, and parsing goes through createBuilder.
 */
package telnerex.cte.common.schema.util;

import telnerex.cte.common.schema.ComplexType;
import telnerex.cte.common.schema.EncoderUtils;
import telnerex.cte.common.schema.SchemaAttribute;
import telnerex.cte.common.schema.SchemaElement;
import telnerex.cte.common.schema.SchemaProperty;
import telnerex.cte.common.schema.SchemaType;
import telnerex.cte.common.schema.XmlElement;
import telnerex.msgs.App.ControlAlignment;
import telnerex.msgs.App.InputControlType;
import telnerex.msgs.App.XMLSchema;
import telnerex.msgs.Workflow.ActivitySchema;
import telnerex.msgs.Workflow.InputForm;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import workflow.types.XML;

public class SchemaEncoder 
{
	/**
	 * Walks the given type and then each base type in turn, merging the children of every property
	 * named inputs or outputs (case-insensitive) into the two fixed lists. A base type's children
	 * are appended after the derived type's and duplicates are not removed.
	 */
	public static ActivitySchema encodeActivity(SchemaType schemaType)
	{
		ActivitySchema schema = new ActivitySchema(); 
		schema.getInputs().setName("inputs");
		schema.getOutputs().setName("outputs");
		
		SchemaType type = schemaType;
		
		while(type != null)
		{
			if(type.getProperties() != null)
			{
				for(SchemaProperty property : type.getProperties())
				{
					if(property.getName().getLocalPart().equalsIgnoreCase("inputs"))
					{
						XMLSchema input = encode(property);
						if(input != null)
							schema.getInputs().getChildren().addAll(input.getChildren());
					}
					else if(property.getName().getLocalPart().equalsIgnoreCase("outputs"))
					{
						XMLSchema output = encode(property);
						if(output != null)
							schema.getOutputs().getChildren().addAll(output.getChildren());
					}
				}
			}
			
			type = type.getBaseType();
		}
		
		return schema;
	} 	

	/**
	 * Parent links set by createChildren are used only while recursing, to spot a type that
	 * repeats an ancestor's type. Clearing them afterwards leaves the returned tree without
	 * back-references.
	 */
	public static XMLSchema encode(String name, SchemaType type)
	{
		XMLSchema xmlschema = new XMLSchema();
		xmlschema.setName(name);
		
		//publish the types properties
		setSchema(xmlschema, type);
		
		//create the child properties;
		createChildren(xmlschema, type);		
		
		//clear the parent;
		SchemaUtils.clearParent(xmlschema);
	
		return xmlschema;	
	}
	
	/**
	 * Unlike the type variant, the property's own list, required, attribute and annotation
	 * settings are applied before its type's settings.
	 */
	public static XMLSchema encode(String name, SchemaProperty property)
	{
		XMLSchema xmlschema = new XMLSchema();
		xmlschema.setName(name);
		
		//publish the types properties
		setSchema(xmlschema, property);
		
		//create the child properties;
		createChildren(xmlschema, property.getType());		
		
		//clear the parent;
		SchemaUtils.clearParent(xmlschema);
	
		return xmlschema;	
	}
	
	public static XMLSchema encode(SchemaProperty property)
	{
		return encode(property.getName().getLocalPart(), property);
	}

	public static XMLSchema encode(Element element)
	{
		return encode(element.getName(), element);
	}
	
	/**
	 * Reads a tree of elements whose optional class attribute names a Java class. A class that
	 * cannot be loaded keeps className and inputType but leaves type unset. Children are merged by
	 * name with replace=false, so for <a><b/><b/></a> only the first b shape is kept.
	 */
	public static XMLSchema encode(String name, Element element)
	{
		XMLSchema xmlschema = new XMLSchema();
		xmlschema.setName(name);
		
		String classname = element.getAttributeValue("class");
		if(classname != null)
		{
			//set the class name
			xmlschema.setClassName(classname);
			xmlschema.setInputType(classname);
			
			try 
			{
				Class clazz = Class.forName(classname);
				xmlschema.setType(SchemaUtils.buildType(clazz));
			} 
			catch (ClassNotFoundException e) { }
		}
		
		
		//create the child properties, keeping the first one of each name;
		for(Element child : element.getChildren())
			SchemaUtils.addChild(xmlschema, encode(child), false);		
		
		return xmlschema;	
	}
	
	/**
	 * A node with a non-empty type becomes a simple element carrying required, list, annotation,
	 * display, control, option and default settings. An empty type marks a complex element, whose
	 * children are encoded into a new ComplexType created on the property.
	 */
	public static void encode(SchemaElement property, XMLSchema schema) throws Exception
	{
		if(schema.getType().length() > 0)
		{
			QName type = QName.valueOf(schema.getType());
			if(type.getLocalPart() != null)
			{
				property.setType(property.getSchemaDocument().buildType(type));
				property.setRequired(schema.getRequired());
				property.setList(schema.getListType());
				
				property.getAnnotation().setDocumentation(schema.getDocumentation());	
				property.getAnnotation().getAppInfo().setReadOnly(schema.getReadOnly());
				property.getAnnotation().getAppInfo().setVisible(!schema.getHidden());
				
				//display properties
				property.getAnnotation().getAppInfo().setDisplayName(schema.getDisplayName());
				
				if(schema.getControlType(false) != null)
					property.getAnnotation().getAppInfo().setControlType(schema.getControlType().name());
				if(schema.getOptions().size() > 0)
					property.getAnnotation().getAppInfo().setOptions(schema.getOptions());
				
				// set default value
				property.setDefaultValue(schema.getDefaultValue());
			}
		}
		else
		{
			//create a complex child
			encode(property.createComplexType(), schema);			
		}
	}
	
	/**
	 * Children flagged as attributes become SchemaAttributes whose type comes from QName.valueOf,
	 * so "{ns}int" gives namespace ns and local part int. All other children become elements and
	 * are encoded recursively.
	 */
	public static void encode(ComplexType type, XMLSchema schema) throws Exception
	{
		for(XMLSchema child : schema.getChildren())
		{
			if(child.getAttribute())
			{
				QName name = QName.valueOf(child.getType());
				SchemaAttribute atribute = type.addAttribute(child.getName());
				atribute.setType(name);
				atribute.setRequired(child.getRequired());
				atribute.getAnnotation().setDocumentation(child.getDocumentation());
				atribute.setDefaultValue(child.getDefaultValue());
			}
			else
				encode(type.addElement(child.getName()), child);	
		}
	}
	
	/**
	 * Annotation values are copied only when set (non-empty strings, true flags), so values
	 * already on the schema are never cleared here. Control type and alignment names go through
	 * enum valueOf, which throws IllegalArgumentException for a name outside the enum. Type
	 * information is applied last.
	 */
	private static void setSchema(XMLSchema schema, SchemaProperty property)
	{
		schema.setListType(property.isList());
		schema.setRequired(property.isRequried());
		schema.setAttribute(property.isAttribute());
		schema.setDefaultValue(property.getDefaultValue());

		if(property.getAnnotation() != null)
		{
			if(property.getAnnotation().getAppInfo().getOptions() != null)
				schema.getOptions().addAll(Arrays.asList(property.getAnnotation().getAppInfo().getOptions()));
			
			if(property.getAnnotation().getDocumentation().length() > 0)
				schema.setDocumentation(property.getAnnotation().getDocumentation());	
			
			if(property.getAnnotation().getAppInfo().getDisplayName().length() > 0)
				schema.setDisplayName(property.getAnnotation().getAppInfo().getDisplayName());
			
			if(property.getAnnotation().getAppInfo().getControlType().length() > 0)
				schema.setControlType(InputControlType.valueOf(property.getAnnotation().getAppInfo().getControlType()));
			
			if(property.getAnnotation().getAppInfo().getControlAlignment().length() > 0)
				schema.setAlignment(ControlAlignment.valueOf(property.getAnnotation().getAppInfo().getControlAlignment()));
			
			if(property.getAnnotation().getAppInfo().getReadOnly())
				schema.setReadOnly(true);
			
			if(!property.getAnnotation().getAppInfo().isVisible())
				schema.setHidden(true);
			
			if(property.getAnnotation().getAppInfo().getSearchable())
				schema.setSearchable(true);
			
			if(property.getAnnotation().getAppInfo().getControlHidden())
				schema.setControlHidden(true);
		}
		
		setSchema(schema, property.getType());	
	}
	
	/**
	 * A type with a Java class uses that class. Otherwise the type's QName string is used, and
	 * namespace + "." + local part is tried as a class name, for example {a.b}C gives a.b.C, which
	 * is kept only if it loads. A null type falls back to Object.
	 */
	private static void setSchema(XMLSchema schema, SchemaType type)
	{
		if(type != null)
		{
			if(type.getJavaClass() != null)
			{
				schema.setClassName(type.getJavaClass().getName());
				schema.setInputType(type.getJavaClass().getName());
				schema.setType(SchemaUtils.buildType(type.getJavaClass()));
			}
			else if(type.getName() != null)
			{
				schema.setType(type.getName().toString());
				QName qname = QName.valueOf(type.getName().toString());
				String className = qname.getNamespaceURI() + "." + qname.getLocalPart();
				try {
					Class.forName(className);
					schema.setClassName(className);
					schema.setInputType(className);
				} catch (ClassNotFoundException e) { }
			}
			
			if(type.getEnumerations() != null)
				schema.getOptions().addAll(type.getEnumerations());
		}
		else
		{
			schema.setClassName(Object.class.getName());
			schema.setType(SchemaUtils.buildType(Object.class));
		}
	}
	
	/**
	 * Each property becomes a child node. If the child's type matches, case-insensitively, the
	 * type of this node or any ancestor, the child goes into recursiveTypes and is not expanded;
	 * this stops infinite recursion on self-referencing types. Base type properties are appended
	 * to the same node after the type's own.
	 */
	private static void createChildren(XMLSchema schema, SchemaType type)
	{
		if(type != null)
		{
			List<SchemaProperty> properties = type.getProperties();
			if(properties != null && properties.size() > 0)
			{
				for(SchemaProperty property : properties)
				{
					XMLSchema child = new XMLSchema();
					child.setName(property.getName().getLocalPart());
					
					setSchema(child, property);
	
					//check to see we are not in an infinite loop
					if(SchemaUtils.containsParentType(child.getType(), schema))
						schema.getRecursiveTypes().add(child);
					else
					{
						schema.getChildren().add(child);
						// The parent link must be set before recursing so that containsParentType
						// can walk up from the grandchildren.
						child.setParent(schema);
						//create all children for this property
						createChildren(child, property.getType());
					}
				}
			}
			
			createChildren(schema, type.getBaseType()); //add the child properties for the base type
		}
	}
	
	/**
	 * Does nothing for null or empty xml; otherwise each form entry is matched by name against the
	 * top-level children of the parsed root.
	 */
	public static void updateForm(InputForm inputForm, String xml) throws Exception
	{
		if(xml == null || xml.length() == 0)
			return;
		
		workflow.types.XML xmlData = XmlElement.load(parseXml(xml));
		
		for(XMLSchema schema : inputForm.getEntries())
			updateEntry(schema, xmlData.getChildren(schema.getName()));
	}
	
	/**
	 * Resets the defaults, then takes the first non-empty text as defaultValue and collects every
	 * non-empty text. Entries with texts "", "x", "y" give default "x" and list [x, y]. Each child
	 * is updated from the same-named children gathered across all entries.
	 */
	private static void updateEntry(XMLSchema schema, List<XML> entries)
	{
		boolean defaultSet = true;
	
		schema.setDefaultValue("");
		schema.getDefaultValues().clear();
		
		for(XML xmlEntry : entries)
		{
			String text = EncoderUtils.getDefaultValue(xmlEntry);
			if(text != null && text.length() > 0)
			{
				if(defaultSet)
					schema.setDefaultValue(text);
				defaultSet = false;
				schema.getDefaultValues().add(text);
			}
		}
		
		for(XMLSchema child : schema.getChildren())
		{
			List<XML> childEntries = new ArrayList<XML>();
			for(XML xmlEntry : entries)
				childEntries.addAll(xmlEntry.getChildren(child.getName()));
			updateEntry(child, childEntries);
		}
	}
	
	public static InputForm encodeForm(XMLSchema schema)
	{
		return encodeForm(schema, (XML)null);
	}
	
	public static InputForm encodeForm(XMLSchema schema, Element xml)
	{
		return encodeForm(schema, XmlElement.load(xml));
	}
	
	/**
	 * Builds one entry per top-level schema child. With xml null, each entry is built from null
	 * entries, which keeps the schema's own default value.
	 */
	public static InputForm encodeForm(XMLSchema schema, XML xml)
	{
		InputForm form = new InputForm();
		
		for(XMLSchema child : schema.getChildren())
		{
			if(xml == null)
				form.getEntries().add(encodeEntry(child, null));
			else
				form.getEntries().add(encodeEntry(child, xml.getChildren(child.getName())));	
		}
		
		return form;
	}

	/**
	 * Copies the node, then replaces its defaults: the schema default when there are no entries,
	 * otherwise the entry texts as in updateEntry. Children are rebuilt unless the class is
	 * flattened. With a non-null list, each entry yields its own copy of each child, so two
	 * entries and two children give four children, grouped child by child. An empty list yields no
	 * children.
	 */
	private static XMLSchema encodeEntry(XMLSchema schema, List<XML> entries)
	{
		XMLSchema newSchema = new XMLSchema(schema);
		newSchema.setInputName(schema.getName());
		newSchema.setDefaultValue(null);
		newSchema.getDefaultValues().clear();
		
		if(entries == null || entries.size() == 0) //make sure the default value is added even if no entries are present
		{
			if(schema.getDefaultValue().length() > 0)
			{
				newSchema.setDefaultValue(schema.getDefaultValue());
				newSchema.getDefaultValues().add(schema.getDefaultValue());
			}
		}
		else
		{
			boolean defaultSet = true;
			for(XML xmlEntry : entries)
			{
				String text = EncoderUtils.getDefaultValue(xmlEntry);
				if(text != null && text.length() > 0)
				{
					if(defaultSet)
						newSchema.setDefaultValue(text);
					defaultSet = false;
					newSchema.getDefaultValues().add(text);
				}
			}
		}
		
		newSchema.getChildren().clear();
		
		if(!EncoderUtils.isTypeFlattend(schema.getClassName()))
		{
			for(XMLSchema child : schema.getChildren())
			{
				if(entries == null)
					newSchema.getChildren().add(encodeEntry(child, null));
				else
				{
					for(XML xmlEntry : entries)
						newSchema.getChildren().add(encodeEntry(child, xmlEntry.getChildren(child.getName())));	
				}
			}
		}
		
		return newSchema;
	}
	
	/**
	 * Writes the root and then its children recursively. Attribute children become attributes on
	 * their parent, set to their default value.
	 */
	public static Element write(XMLSchema schema)
	{
		Element result = createSchemaElement(schema, schema.getDefaultValue());
		writeChildren(result, schema);
		return result;
	}
	
	private static void writeChildren(Element element, XMLSchema schema)
	{
		for(XMLSchema child : schema.getChildren())
		{
			if(child.getAttribute())
			{
				element.setAttribute(child.getName(), child.getDefaultValue());
			}
			else
			{
				Element childElement = writeChild(element, child, child.getDefaultValue());
				writeChildren(childElement, child);
			}
		}
	}
	
	
	public static Element write(XMLSchema schema, Element inputElement)
	{
		return write(schema.getChildren(), schema.getName(), inputElement);
	}
	
	/**
	 * Merges input data into the schema shape. Each element child gets one output element per
	 * same-named input child, with that child's text, or a single element with the schema default
	 * when none exist. Deeper levels use schema defaults only. Attributes are copied only when
	 * present on the input.
	 */
	public static Element write(List<XMLSchema> children, String name, Element inputElement)
	{
		Element result = new Element(name);
		writeChildren(result, children, inputElement);
		return result;
	}
	
	private static void writeChildren(Element element, List<XMLSchema> entries, Element input)
	{
		for(XMLSchema schema : entries)
		{
			if(schema.getAttribute())
			{
				String value = input.getAttributeValue(schema.getName());
				if(value != null)
					element.setAttribute(schema.getName(), value);
			}
			else
			{
				List inputEntries = input.getChildren(schema.getName());
				
				if(inputEntries.size() > 0)
				{
					for(Object obj : inputEntries)
					{
						Element inputEntry = (Element) obj;
						Element childElement = writeChild(element, schema, inputEntry.getText());
						writeChildren(childElement, schema);
					}
				}
				else
				{
					Element childElement = writeChild(element, schema, schema.getDefaultValue());
					writeChildren(childElement, schema);
				}
			}
		}
	}

	private static Element writeChild(Element element, XMLSchema schema, String text)
	{
		Element result = createSchemaElement(schema, text);
		element.addContent(result);
		return result;
	}
	
	/**
	 * An empty name produces an element named "root". The class attribute is written only for a
	 * non-empty class name, while _list_ is always written as "true" or "false".
	 */
	private static Element createSchemaElement(XMLSchema schema, String text)
	{
		Element result;
		
		if(schema.getName().length() > 0)
			result = new Element(schema.getName());
		else
			result = new Element("root");
		
		if(schema.getClassName().length() > 0)
			result.setAttribute("class", schema.getClassName());
		result.setAttribute("_list_", String.valueOf(schema.getListType()));
		result.setText(text);
		return result;
	}
	
	/**
	 * Returns null for null or empty input; otherwise returns the root of the parsed document, and
	 * parse errors propagate to the caller.
	 */
	public static Element parseXml(String xml) throws Exception
	{
		if(xml != null && xml.length() > 0)
			return createBuilder().build(new StringReader(xml)).getRootElement();
		else
			return null;
	}
	
	//builder that does not resolve external entities or DTDs
	static SAXBuilder createBuilder()
	{
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
}
