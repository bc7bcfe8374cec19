/*
 * Wraps an appinfo XML element and exposes its child elements as typed settings for a schema item,
 * such as display name, control type, visibility and a list of user options. The constructor
 * caches each known child. Each setter either creates the child on first use and updates it in
 * place, or removes it, so the XML remains the only stored form. Boolean getters return a default
 * when the child is missing or blank. Several flags are written only when they differ from that
 * default.
 */
package telnerex.cte.common.schema;

import java.util.List;
import java.util.Vector;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class ApplicationInfo {
	private Element appInfoElement;
	private Element autoLink;
	private Element userType;
	private Element linkDisabled;
	private Element displayName;
	private Element controlType;
	private Element readOnly;
	private Element searchable;
	private Element visible;
	/**
	 * Texts of the userOptions children in document order. It stays null when there are none, and
	 * getOptions passes that null on.
	 */
	private List<String> options;
	private Element controlAlignment;
	private Element controlHidden;

	/**
	 * Starts an empty appinfo element in the given namespace.
	 */
	protected ApplicationInfo(Namespace ns) {
		this(new Element("appinfo", ns));
	}

	/**
	 * Wraps an existing element. Children absent at this point stay null and are created later by
	 * the setters.
	 */
	protected ApplicationInfo(Element e) {
		appInfoElement = e;
		autoLink = getChild("autoLink");
		readOnly = getChild("readOnly");
		searchable = getChild("searchable");
		userType = getChild("userType");
		linkDisabled = getChild("linkDisabled");
		displayName = getChild("displayName");
		controlType = getChild("controlType");
		visible = getChild("visible");
		searchable = getChild("searchable");
		controlAlignment = getChild("controlAlignment");
		controlHidden=getChild("controlHidden");
		
		// Each userOptions child adds one entry. With no such child the list is left null rather
		// than empty.
		List<Element> l = getChildren("userOptions");
		if (l != null && l.size() > 0) {
			options = new Vector<String>();
			for (Element e1 : l) {
				options.add(e1.getText());
			}
		}
	}

	/**
	 * Looks for the child in no namespace first, then in the appinfo element's namespace, so both
	 * unqualified and qualified documents are read. Returns null when neither lookup finds it.
	 */
	private Element getChild(String name) {
		Element e = appInfoElement.getChild(name);
		if (e != null) {
			return e;
		} else {
			return appInfoElement.getChild(name, appInfoElement.getNamespace());
		}
	}

	@SuppressWarnings("unchecked")
	private List<Element> getChildren(String name) {
		List<Element> l = appInfoElement.getChildren(name);
		if (l != null && l.size() > 0) {
			return l;
		} else {
			return appInfoElement.getChildren(name, appInfoElement.getNamespace());
		}
	}

	public void setDisplayName(String displayName) {
		if (this.displayName == null) {
			// New children are created without a namespace, and the first lookup in getChild finds
			// them again.
			this.displayName = new Element("displayName");
			appInfoElement.addContent(this.displayName);
		}
		this.displayName.setText(displayName);
	}

	public String getDisplayName() {
		// A missing child reads as an empty string rather than null.
		if (this.displayName == null)
			return "";
		return displayName.getText();
	}

	public void setControlType(String controlType) {
		if (this.controlType == null) {
			this.controlType = new Element("controlType");
			appInfoElement.addContent(this.controlType);
		}
		this.controlType.setText(controlType);
	}

	public String getControlType() {
		if (this.controlType == null)
			return "";
		return controlType.getText();
	}

	public void setLinkDisabled(boolean linkDisabled) {

		// Stored only when true. Passing false removes the child, so a missing child means not
		// disabled.
		if (linkDisabled) {
			if (this.linkDisabled == null) {
				this.linkDisabled = new Element("linkDisabled");
				appInfoElement.addContent(this.linkDisabled);
			}
			this.linkDisabled.setText(String.valueOf(linkDisabled));
		} else {
			if (this.linkDisabled != null) {
				appInfoElement.removeContent(this.linkDisabled);
				this.linkDisabled = null;
			}
		}
	}

	public boolean getLinkDisabled() {
		// Missing or blank text means false. Otherwise only text equal to true, ignoring case,
		// gives true.
		if (this.linkDisabled == null || this.linkDisabled.getTextTrim().length() == 0)
			return false;
		return Boolean.valueOf(this.linkDisabled.getText());
	}

	public void setVisible(boolean visible) {

		// Works the other way round from setLinkDisabled: the child is kept only for false,
		// because a missing child reads as visible.
		if (!visible) {
			if (this.visible == null) {
				this.visible = new Element("visible");
				appInfoElement.addContent(this.visible);
			}
			this.visible.setText(String.valueOf(visible));
		} else {
			if (this.visible != null) {
				appInfoElement.removeContent(this.visible);
				this.visible = null;
			}
		}
	}

	public boolean isVisible() {
		// Defaults to true. For example, no visible child or the text "  " gives true, while
		// "false" gives false.
		if (this.visible == null || this.visible.getTextTrim().length() == 0)
			return true;
		return Boolean.valueOf(this.visible.getText());
	}

	public void setAutoLink(boolean autoLink) {
		// Same scheme as visible: only false is written, and true drops the child.
		if (!autoLink) {
			if (this.autoLink == null) {
				this.autoLink = new Element("autoLink");
				appInfoElement.addContent(this.autoLink);
			}
			this.autoLink.setText(String.valueOf(autoLink));
		} else {
			if (this.autoLink != null) {
				appInfoElement.removeContent(this.autoLink);
				this.autoLink = null;
			}
		}
	}

	public boolean getAutoLink() {
		if (autoLink == null || autoLink.getTextTrim().length() == 0)
			return true;
		return Boolean.parseBoolean(autoLink.getText());
	}

	public void setReadOnly(boolean readOnly) {
		// Written for both values, unlike the default-only flags, so readOnly=false appears
		// explicitly once it has been set.
		if (this.readOnly == null) {
			this.readOnly = new Element("readOnly");
			appInfoElement.addContent(this.readOnly);
		}
		this.readOnly.setText(String.valueOf(readOnly));
	}

	public boolean getReadOnly() {
		// A missing or blank child defaults to false.
		if (readOnly == null || readOnly.getTextTrim().length() == 0)
			return false;
		return Boolean.parseBoolean(readOnly.getText());
	}

	public void setSearchable(boolean searchable) {
		if (this.searchable == null) {
			this.searchable = new Element("searchable");
			appInfoElement.addContent(this.searchable);
		}
		this.searchable.setText(String.valueOf(searchable));
	}

	public boolean getSearchable() {
		if (searchable == null || searchable.getTextTrim().length() == 0)
			return false;
		return Boolean.parseBoolean(searchable.getText());
	}

	public void setUserType(boolean userType) {
		// Only false is stored, because getUserType treats a missing child as true.
		if (!userType) {
			if (this.userType == null) {
				this.userType = new Element("userType");
				appInfoElement.addContent(this.userType);
			}
			this.userType.setText(String.valueOf(userType));
		} else {
			if (this.userType != null) {
				appInfoElement.removeContent(this.userType);
				this.userType = null;
			}
		}

	}

	public boolean getUserType() {
		if (userType == null || userType.getTextTrim().length() == 0)
			return true;
		return Boolean.parseBoolean(userType.getText());
	}

	public String[] getOptions() {

		// Copies the cached list into a new array. Returns null, not an empty array, when no
		// options were read or set.
		if (options != null)
			return options.toArray(new String[0]);
		return null;
	}

	public void setOptions(List<String> options) {
		// Keeps the caller's list as the cache, then rebuilds the XML. Old userOptions children in
		// both namespaces are removed, and one child per entry is appended in list order. A null
		// or empty list leaves none.
		this.options = options;
		appInfoElement.removeChildren("userOptions");
		appInfoElement.removeChildren("userOptions", appInfoElement.getNamespace());
		if (options != null && options.size() > 0) {
			for (String option : options) {
				Element e = new Element("userOptions");
				e.setText(option);
				appInfoElement.addContent(e);
			}
		}
	}

	public Element getElement() {
		return appInfoElement;
	}

	public void setControlAlignment(String controlAlignment) {
		if (this.controlAlignment == null) {
			this.controlAlignment = new Element("controlAlignment");
			appInfoElement.addContent(this.controlAlignment);
		}
		this.controlAlignment.setText(controlAlignment);

	}

	public String getControlAlignment() {

		if (controlAlignment == null)
			return "";
		return controlAlignment.getText();
	}

	public void setControlHidden(boolean controlHidden){
		// Always stored, so a later false is written as text rather than removing the child.
		if (this.controlHidden == null) {
			this.controlHidden = new Element("controlHidden");
			appInfoElement.addContent(this.controlHidden);
		}
		this.controlHidden.setText(String.valueOf(controlHidden));
		
	}
	
	public boolean getControlHidden(){
		// A missing or blank child defaults to false.
		if (this.controlHidden == null || this.controlHidden.getTextTrim().length() == 0)
			return false;
		return Boolean.parseBoolean(this.controlHidden.getText());
	}
}
