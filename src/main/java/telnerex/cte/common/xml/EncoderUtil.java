package telnerex.cte.common.xml;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Field rules shared by XMLEncoder and XMLDecoder (and the table's column finder).
 */
public class EncoderUtil {

	/**
	 * A field is primitive when its value is written as text: primitives and their wrappers,
	 * String and enums.
	 */
	public static boolean isPrimitive(Field field) {
		return isPrimitive(field.getType());
	}

	static boolean isPrimitive(Class<?> type) {
		return type.isPrimitive() || type == String.class || type.isEnum()
				|| MethodType.methodType(type).unwrap().returnType().isPrimitive();
	}

	public static void setAccessible(Field field) {
		field.setAccessible(true);
	}

	/**
	 * The instance fields of the class and its superclasses, superclass fields first; static,
	 * transient and synthetic fields are not part of a message.
	 */
	static List<Field> getFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			List<Field> declared = new ArrayList<Field>();
			for (Field field : c.getDeclaredFields()) {
				if (!field.isSynthetic() && (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					setAccessible(field);
					declared.add(field);
				}
			}
			fields.addAll(0, declared);
		}
		return fields;
	}
}
