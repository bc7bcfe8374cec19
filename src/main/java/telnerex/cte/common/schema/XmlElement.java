package telnerex.cte.common.schema;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

import workflow.types.XML;

/**
 * The workflow XML element interface over a JDOM element. Wrappers are made on demand, so two
 * wrappers of one element are not the same object; content added must be XmlElements.
 */
public class XmlElement implements XML
{
    /** Wrapped element */
    private final Element element;

    private XmlElement(Element element)
    {
        this.element = element;
    }

    /**
     * Wraps the given element.
     * 
     * @param element
     *        JDOM element, or <code>null</code>
     * @return XML, or <code>null</code> for <code>null</code>
     */
    public static XML load(Element element)
    {
        return element == null ? null : new XmlElement(element);
    }

    private static List<XML> wrap(List<Element> elements)
    {
        List<XML> result = new ArrayList<XML>();
        for (Element e : elements)
        {
            result.add(new XmlElement(e));
        }
        return result;
    }

    public String getAttributeValue(String name)
    {
        return this.element.getAttributeValue(name);
    }

    public void setAttribute(String name, String value)
    {
        this.element.setAttribute(name, value);
    }

    public XML getChild(String name)
    {
        return load(this.element.getChild(name));
    }

    public List<XML> getChildren(String name)
    {
        return wrap(this.element.getChildren(name));
    }

    public List<XML> getChildren()
    {
        return wrap(this.element.getChildren());
    }

    /**
     * Returns the parent element, or <code>null</code> for a root or detached element.
     */
    public XML getParent()
    {
        return load(this.element.getParentElement());
    }

    public String getName()
    {
        return this.element.getName();
    }

    public String getText()
    {
        return this.element.getText();
    }

    public void setText(String text)
    {
        this.element.setText(text);
    }

    public void removeContent(XML content)
    {
        this.element.removeContent(((XmlElement) content).element);
    }

    public void addContent(List contents)
    {
        for (Object content : contents)
        {
            addContent((XML) content);
        }
    }

    public void addContent(XML content)
    {
        this.element.addContent(((XmlElement) content).element);
    }

    /**
     * Returns the element as XML text.
     */
    @Override
    public String toString()
    {
        try
        {
            StringWriter sw = new StringWriter();
            new XMLOutputter().output(this.element, sw);
            return sw.toString();
        }
        catch (IOException e)
        {
            return this.element.toString();
        }
    }
}
