/*
 * Describes an XML element node that can be walked through its parent and named children, and
 * edited through its attributes, its text and added or removed content.
 */
package workflow.types;

import java.util.List;

public interface XML extends XPathQuery{

	public String getAttributeValue(String name);
	public void setAttribute(String name, String value);
	public XML getChild(String name);
	public List<XML> getChildren(String name);
	public List<XML> getChildren();
	public XML getParent();

	public String getName();
	public String getText();
	public void setText(String text);
	public void removeContent(XML content);
	public void addContent(List contents);
	public void addContent(XML content);
	
}
