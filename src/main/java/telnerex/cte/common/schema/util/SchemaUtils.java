/*
 * Helper routines over XMLSchema trees: name checking and cleanup, type names built from Java
 * classes, prebuilt schemas for plain classes and entity messages, name-based child lookup and
 * replacement, and tagging XML data with class and _list_ attributes. getActivitySchema parses
 * schema XML with SchemaEncoder's builder and hands the inputs and outputs properties to
 * SchemaEncoder.encode. SchemaEncoder's recursive walk relies on containsParentType to stop,
 * walking the parent links that clearParent later removes. Child names are compared
 * case-insensitively throughout.
 */
package telnerex.cte.common.schema.util;

import telnerex.cte.common.schema.GenericTypes;
import telnerex.cte.common.schema.SchemaProperty;
import telnerex.cte.common.schema.SchemaType;
import telnerex.cte.common.schema.SchemaTypeSystem;
import telnerex.cte.common.schema.XmlElement;
import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.App.XMLSchema;
import telnerex.msgs.CvEntities.ClientEntity;
import telnerex.msgs.CvEntities.ClientGroupEntity;
import telnerex.msgs.CvEntities.CommCellEntity;
import telnerex.msgs.CvEntities.CredentialEntity;
import telnerex.msgs.CvEntities.ExternalGroupEntity;
import telnerex.msgs.CvEntities.LibraryEntity;
import telnerex.msgs.CvEntities.MediaAgentEntity;
import telnerex.msgs.CvEntities.SchedulePolicyEntity;
import telnerex.msgs.CvEntities.StoragePolicyEntity;
import telnerex.msgs.CvEntities.UserEntity;
import telnerex.msgs.CvEntities.UserGroupEntity;
import telnerex.msgs.CvEntities.WorkflowEntity;
import telnerex.msgs.Workflow.ActivitySchema;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.jdom2.Element;

import workflow.types.XML;

public class SchemaUtils
{
	/**
	 * Uses the JDOM Element constructor as the check; any Throwable from it, such as a name
	 * rejected as illegal XML, gives false.
	 */
	public static boolean isValidName(String value)
	{
		try 
		{
			new Element(value);
			return true;
		}
		catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Keeps only ASCII letters and digits, turns spaces and underscores into "_", and drops
	 * everything else. A digit in first position gets an "A" prefix, so "1st item!" becomes
	 * "A1st_item". Empty input returns an empty string.
	 */
	public static String formatName(String value)
	{
		StringBuffer buffer = new StringBuffer();
				
		char[] chars = value.toCharArray();
		
		for(char c : chars)
		{
			if(c == 32 || c == 95) //found a space or underline
				buffer.append("_");
			else if((c >= 65 && c <= 90) || (c >= 97 && c <= 122)) // found a letter
			{
				buffer.append(c);
			}
			else if(c >= 48 && c <= 57) // digit
			{
				//a name can't start with a digit, so prefix it with an A
				if(buffer.length() == 0)
					buffer.append("A");
				
				buffer.append(c);
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Uses the GenericTypes name when the class is mapped; otherwise builds a QName from the
	 * package and simple name, whose string form is "{package}Name".
	 */
	public static String buildType(Class clazz)
	{
		GenericTypes type = GenericTypes.fromClass(clazz);
		
		if(type != null)
			return type.getName().toString();
		else
			return new QName(clazz.getPackage().getName(), clazz.getSimpleName()).toString();
	}
	
	/**
	 * Returns an empty ActivitySchema for empty XML or an unknown type name. Only the type's own
	 * properties are read, not its base types. If several properties match inputs or outputs, the
	 * last one wins.
	 */
	public static ActivitySchema getActivitySchema(String schemaXml, String type, SchemaTypeSystem schemaSystem) throws Exception
	{
		ActivitySchema activeSchema = new ActivitySchema();
		if(schemaXml == null || schemaXml.length() == 0)
			return activeSchema;
			
		telnerex.cte.common.schema.SchemaDocument typeSystem = SchemaTypeSystem.parse(SchemaEncoder.createBuilder().build(new StringReader(schemaXml)).getRootElement(), schemaSystem);
		SchemaType operation = typeSystem.getType(type);
		
		if(operation == null)
			return activeSchema;
				
		//get all of the inputs and outputs
		if(operation.getProperties() != null)
		{
			for(SchemaProperty property : operation.getProperties())
			{
				if(property.getName().getLocalPart().equalsIgnoreCase("inputs"))
					activeSchema.setInputs(SchemaEncoder.encode(property));
				else if(property.getName().getLocalPart().equalsIgnoreCase("outputs"))
					activeSchema.setOutputs(SchemaEncoder.encode(property));
			}
		}
		
		return activeSchema;
	} 
	
	/**
	 * Compares the name case-insensitively against this node and then each ancestor. An empty name
	 * or empty type never matches, but the walk up still continues.
	 */
	public static boolean containsParentType(String typeName, XMLSchema schema)
	{
		if(typeName.length() > 0 && schema.getType().length() > 0)
		{
			if(typeName.equalsIgnoreCase(schema.getType()))
				return true;
		}
		
		if(schema.getParent(false) == null)
			return false;
		
		return containsParentType(typeName, schema.getParent());
	}

	/**
	 * Classes assignable to CTEProcessingModel go through the entity mapping; all other classes
	 * get a basic schema.
	 */
	public static XMLSchema getSchema(Class clazz)
	{
		if(CTEProcessingModel.class.isAssignableFrom(clazz))
			return getMessageSchema(clazz);
		else
			return getBasicSchema(clazz);
	}

	private static XMLSchema getBasicSchema(Class clazz)
	{
		XMLSchema schema = new XMLSchema();
		schema.setName(clazz.getSimpleName());
		schema.setClassName(clazz.getName());
		schema.setInputType(clazz.getName());
		schema.setType(SchemaUtils.buildType(clazz));
		return schema;
	}
	
	/**
	 * Each listed entity class gets a name child and an id child; any other class falls back to a
	 * basic schema.
	 */
	public static XMLSchema getMessageSchema(Class clazz)
	{
		if(clazz.equals(ClientEntity.class))
			return getEntitySchema(ClientEntity.class, "clientName", "displayName", "clientId");
		else if(clazz.equals(ClientGroupEntity.class))
			return getEntitySchema(ClientGroupEntity.class, "clientGroupName", "clientGroupId");
		else if(clazz.equals(CommCellEntity.class))
			return getEntitySchema(CommCellEntity.class, "commCellName", "commCellId");
		else if(clazz.equals(LibraryEntity.class))
			return getEntitySchema(LibraryEntity.class, "libraryName", "libraryId");
		else if(clazz.equals(CredentialEntity.class))
			return getEntitySchema(CredentialEntity.class, "credentialName", "credentialId");
		else if(clazz.equals(MediaAgentEntity.class))
			return getEntitySchema(MediaAgentEntity.class, "mediaAgentName", "mediaAgentId");
		else if(clazz.equals(StoragePolicyEntity.class))
			return getEntitySchema(StoragePolicyEntity.class, "storagePolicyName", "storagePolicyId");
		else if(clazz.equals(SchedulePolicyEntity.class))
			return getEntitySchema(SchedulePolicyEntity.class, "schedulePolicyName", "schedulePolicyId");
		else if(clazz.equals(ExternalGroupEntity.class))
			return getEntitySchema(ExternalGroupEntity.class, "externalGroupName", "groupId");
		else if(clazz.equals(UserEntity.class))
			return getEntitySchema(UserEntity.class, "userName", "userId");
		else if(clazz.equals(UserGroupEntity.class))
			return getEntitySchema(UserGroupEntity.class, "userGroupName", "userGroupId");
		else if(clazz.equals(WorkflowEntity.class))
			return getEntitySchema(WorkflowEntity.class, "workflowName", "workflowId");
		else
			return getBasicSchema(clazz);
	}
	
	public static XMLSchema getEntitySchema(Class clazz, String nameProp, String idProp)
	{
		return getEntitySchema(clazz, nameProp, null, idProp);
	}
	
	/**
	 * Children are added in the order name, optional display name, then an Integer id.
	 */
	public static XMLSchema getEntitySchema(Class clazz, String nameProp, String displayName, String idProp)
	{
		XMLSchema schema = getBasicSchema(clazz);
		
		XMLSchema name = getBasicSchema(String.class);
		name.setName(nameProp);		
		schema.getChildren().add(name);
		
		if(displayName != null)
		{
			XMLSchema display = getBasicSchema(String.class);
			display.setName(displayName);	
			schema.getChildren().add(display);
		}
		
		XMLSchema id = getBasicSchema(Integer.class);
		id.setName(idProp);		
		schema.getChildren().add(id);
		
		return schema;
	}
	
	public static void updateAttributes(Element xmlElement, XMLSchema schema)
	{
		updateAttributes(XmlElement.load(xmlElement), schema);
	}
	
	public static void updateAttributes(XML xmlElement, XMLSchema schema)
	{
		updateChildAttributes(xmlElement.getChildren(), schema);
	}
	
	/**
	 * XML children are matched by name to schema children. A Date class is written as Calendar.
	 * Unmatched elements and their subtrees are left untouched.
	 */
	private static void updateChildAttributes(List<XML> children, XMLSchema schema)
	{
		for(XML child : children)
		{
			XMLSchema childProperty = getChild(schema, child.getName());
			if(childProperty != null)
			{
				if(childProperty.getClassName().equalsIgnoreCase(Date.class.getName()))
					child.setAttribute("class", Calendar.class.getName());
				else
					child.setAttribute("class", childProperty.getClassName());
				
				child.setAttribute("_list_", String.valueOf(childProperty.getListType()));
				updateChildAttributes(child.getChildren(), childProperty);
			}
		}
	}
	
	public static void clearParent(XMLSchema schema)
	{
		schema.setParent(null);
		for(XMLSchema child : schema.getChildren())
			clearParent(child);
	}
	
	public static XMLSchema copySchema(XMLSchema schema, String name)
	{
		XMLSchema copy = new XMLSchema(schema);
		copy.setName(name);
		return copy;
	}
	
	/**
	 * Returns the first case-insensitive match, or null when none exists.
	 */
	public static XMLSchema getChild(XMLSchema schema, String name)
	{
		for(XMLSchema child : schema.getChildren())
		{
			if(child.getName().equalsIgnoreCase(name))
				return child;
		}
		
		return null;
	}
	
	/**
	 * Any existing children with the same name are removed before the new one is appended.
	 */
	public static XMLSchema addChild(XMLSchema schema, String name, Class clazz)
	{
		XMLSchema child = getSchema(clazz);
		child.setName(name);
		removeChild(schema, name);
		schema.getChildren().add(child);
		return child;
	}
	
	public static void addChild(XMLSchema schema, XMLSchema child)
	{
		addChild(schema, child, true);
	}
	
	/**
	 * With replace, all same-named children are removed and the new one goes to the end, so order
	 * can change. Without replace, the first child of a name wins and later ones are ignored.
	 */
	public static void addChild(XMLSchema schema, XMLSchema child, boolean replace)
	{
		if(replace)
		{
			removeChild(schema, child.getName());
			schema.getChildren().add(child);
		}
		else
		{
			if(getChild(schema, child.getName()) == null)
				schema.getChildren().add(child);
		}
	}
	
	/**
	 * Removes every case-insensitive match and returns true if at least one child was removed.
	 */
	public static boolean removeChild(XMLSchema schema, String name)
	{
		boolean result = false;
		Iterator<XMLSchema> itor = schema.getChildren().iterator();
		while(itor.hasNext())
		{
			XMLSchema child = itor.next();
			if(child.getName().equalsIgnoreCase(name))
			{
				itor.remove();
				result = true;
			}
		}
		
		return result;
	}

}
