/*
 * Classifies class names as entity, binary or file types, and pulls a display string out of a
 * workflow XML value according to its class attribute. Qualified names become class names by
 * joining the namespace and local part with a dot. Entity values are reduced to the child that
 * names the entity. getDefaultValue tries entity handling first, then binary, then falls back to
 * the whole XML string or the plain text.
 */
package telnerex.cte.common.schema;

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

import javax.xml.namespace.QName;

import workflow.types.Binary;
import workflow.types.File;
import workflow.types.XML;

public class EncoderUtils {
	public static boolean isTypeFlattend(QName qname) {
		// A null name is never flattened. Otherwise namespace "a.b" and local part "Client", for
		// example, give the class name "a.b.Client" to compare.
		if (qname == null)
			return false;
		else
			return isTypeFlattend(qname.getNamespaceURI() + "." + qname.getLocalPart());
	}

	public static boolean isTypeFlattend(String clsName) {
		// Flattened types are the entity types plus Binary and File.
		return isEntityType(clsName) || clsName.equals(Binary.class.getName())
				|| clsName.equals(File.class.getName());
	}

	public static boolean isEntityType(QName qname) {
		if (qname == null)
			return false;
		else
			return isEntityType(qname.getNamespaceURI() + "." + qname.getLocalPart());
	}

	public static boolean isEntityType(String clsName) {
		// Null is not an entity. Otherwise the name must exactly equal one of the twelve listed
		// entity class names.
		if (clsName == null)
			return false;
		else
			return clsName.equals(ClientEntity.class.getName()) || clsName.equals(ClientGroupEntity.class.getName())
					|| clsName.equals(CommCellEntity.class.getName())
					|| clsName.equals(LibraryEntity.class.getName())
					|| clsName.equals(CredentialEntity.class.getName())
					|| clsName.equals(MediaAgentEntity.class.getName())
					|| clsName.equals(StoragePolicyEntity.class.getName())
					|| clsName.equals(SchedulePolicyEntity.class.getName())
					|| clsName.equals(ExternalGroupEntity.class.getName())
					|| clsName.equals(UserEntity.class.getName())
					|| clsName.equals(UserGroupEntity.class.getName())
					|| clsName.equals(WorkflowEntity.class.getName());
	}

	public static String getDefaultValue(XML x) {
		if (isEntityType(x.getAttributeValue("class")))
			return getEntityValue(x);
		else if (isBinaryType(x.getAttributeValue("class"))) {
			return getBinaryValue(x);
		} else if (x.getChildren().size() > 0) {
			return x.toString();
		} else {

			return x.getText();
		}
	}

	private static boolean isBinaryType(String name) {
		if (name == null) {
			return false;
		}
		return name.equals(Binary.class.getName());
	}

	private static String getBinaryValue(XML x) {
		if (x == null)
			return null;
		// A binary value without children is its own text. Otherwise the result is its name
		// child's text, or null when that child is missing.
		if (x.getChildren().size() == 0)
			return x.getText();
		XML child = x.getChild("name");
		if (child != null)
			return child.getText();
		return null;
	}

	public static String getEntityValue(XML x) {
		if (x == null)
			return null;
		// A leaf value is returned as text without checking the class. Only values with children
		// are looked up by their identifier child.
		if (x.getChildren().size() == 0) {
			return x.getText();
		}
		String type = x.getAttributeValue("class");
		// Each entity class maps to the child holding its name; for example, a client entity
		// yields the text of clientName. An unlisted class or a missing child gives null.
		String identifier = null;
		if (type.equals(ClientEntity.class.getName())) {
			identifier = "clientName";
		} else if (type.equals(ClientGroupEntity.class.getName())) {
			identifier = "clientGroupName";
		} else if (type.equals(CommCellEntity.class.getName())) {
			identifier = "commCellName";
		} else if (type.equals(LibraryEntity.class.getName())) {
			identifier = "libraryName";
		} else if (type.equals(CredentialEntity.class.getName())) {
			identifier = "credentialName";
		} else if (type.equals(MediaAgentEntity.class.getName())) {
			identifier = "mediaAgentName";
		} else if (type.equals(StoragePolicyEntity.class.getName())) {
			identifier = "storagePolicyName";
		} else if (type.equals(SchedulePolicyEntity.class.getName())) {
			identifier = "schedulePolicyName";
		} else if (type.equals(ExternalGroupEntity.class.getName())) {
			identifier = "externalGroupName";
		} else if (type.equals(UserEntity.class.getName())) {
			identifier = "userName";
		} else if (type.equals(UserGroupEntity.class.getName())) {
			identifier = "userGroupName";
		} else if (type.equals(WorkflowEntity.class.getName())) {
			identifier = "workflowName";
		}
		if (identifier != null) {
			XML child = x.getChild(identifier);

			if (child != null)
				return child.getText();
		}
		return null;
	}
}
