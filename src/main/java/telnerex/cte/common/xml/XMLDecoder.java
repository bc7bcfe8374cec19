package telnerex.cte.common.xml;

import java.io.StringReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Reads what XMLEncoder writes back into beans. An element's class comes from its "class"
 * attribute, else from the field it fills (for a list, the list's item type); the root must name
 * its class. Only primitive values (EncoderUtil.isPrimitive) and CTEProcessingModel subclasses are
 * built. Unknown elements are ignored, and a field with no element keeps its initial value.
 */
public class XMLDecoder {

	public static Object decode(String xml) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// Messages never carry a DTD, so none is read (no external entities either).
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return read(builder.build(new StringReader(xml)).getRootElement(), null);
	}

	private static Object read(Element element, Class<?> fieldType) throws Exception {
		String className = element.getAttributeValue("class");
		Class<?> type = className != null ? Class.forName(className, false, XMLDecoder.class.getClassLoader()) : fieldType;
		if (type == null)
			throw new Exception("element [" + element.getName() + "] names no class");

		if (EncoderUtil.isPrimitive(type))
			return parse(type, element.getText());
		if (!CTEProcessingModel.class.isAssignableFrom(type))
			throw new Exception("class [" + type.getName() + "] of element [" + element.getName() + "] is not a message");

		Object bean = type.getDeclaredConstructor().newInstance();
		for (Field field : EncoderUtil.getFields(type)) {
			if (List.class.isAssignableFrom(field.getType())) {
				List<Element> items = element.getChildren(field.getName());
				if (!items.isEmpty()) {
					List<Object> list = new ArrayList<Object>();
					for (Element item : items)
						list.add(read(item, getItemType(field)));
					field.set(bean, list);
				}
			} else {
				Element child = element.getChild(field.getName());
				if (child != null)
					field.set(bean, read(child, field.getType()));
			}
		}
		return bean;
	}

	private static Class<?> getItemType(Field field) {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (item instanceof Class)
				return (Class<?>) item;
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object parse(Class<?> type, String text) throws Exception {
		Class<?> c = MethodType.methodType(type).wrap().returnType();
		if (c == String.class)
			return text;
		if (c == Character.class)
			return text.charAt(0);
		if (c.isEnum())
			return Enum.valueOf((Class) c, text);
		return c.getMethod("valueOf", String.class).invoke(null, text);
	}
}
