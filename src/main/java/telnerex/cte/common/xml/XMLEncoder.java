package telnerex.cte.common.xml;

import java.lang.reflect.Field;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Writes a message bean as XML: the root element is named after the class, every non-null field
 * is a child element named after the field, and every element carries a "class" attribute with
 * the Java class of its value. Primitive values (EncoderUtil.isPrimitive) are the element's text
 * (enums by name); a bean's fields are its children; a list is one element per non-null item,
 * each marked _list_="true". The XML declaration is written as DBXml strips it.
 */
public class XMLEncoder {

	private static final String HEADER = "<?xml version='1.0' encoding='UTF-8'?>";

	/**
	 * Classes in these packages are the messages; a subclass elsewhere (e.g. telnerex.cte.cm's
	 * folder models, which hold connections) is written as the message class it extends.
	 */
	private static final String MESSAGE_PACKAGE = "telnerex.msgs.";

	public static String encode(Object bean) throws Exception {
		Element root = write(getMessageClass(bean.getClass()).getSimpleName(), bean);
		return HEADER + new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true)).outputString(root);
	}

	private static Element write(String name, Object value) throws Exception {
		Class<?> type = getMessageClass(value.getClass());
		Element element = new Element(name);
		element.setAttribute("class", type.getName());

		if (EncoderUtil.isPrimitive(type)) {
			element.setText(value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
			return element;
		}
		for (Field field : EncoderUtil.getFields(type)) {
			Object fieldValue = field.get(value);
			if (fieldValue instanceof List) {
				for (Object item : (List<?>) fieldValue) {
					if (item != null)
						element.addContent(write(field.getName(), item).setAttribute("_list_", "true"));
				}
			} else if (fieldValue != null) {
				element.addContent(write(field.getName(), fieldValue));
			}
		}
		return element;
	}

	/**
	 * The nearest class, from the value's own class up, that is a message or an enum (an enum
	 * constant with a body has a class of its own); else the value's class.
	 */
	private static Class<?> getMessageClass(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			if (c.isEnum() || c.getName().startsWith(MESSAGE_PACKAGE))
				return c;
		}
		return type;
	}
}
