/*
 * Helpers around JGoodies value models: a converter that turns a subject value into a boolean
 * comparison with a fixed value, a shortcut to a bean property model, and converters that show a
 * list's first element or a byte array as a string. Each converter reads through
 * convertFromSubject and writes back to its subject in setValue.
 */
package telnerex.cte.binder;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ValueModelUtil {

	public static ValueModel createValueModel(ValueModel vm, Object value,
			Operator op) {
		return new OparatorValueModel(vm, value, op);
	}

	private static class OparatorValueModel extends AbstractConverter {
		private Object value;

		private Operator op;

		public OparatorValueModel(ValueModel vm, Object value, Operator op) {
			super(vm);
			this.op = op;
			this.value = value;
		}

		@Override
		public Object convertFromSubject(Object subjectValue) {
			// A null subject value gives false for every operator.
			if (subjectValue == null)
				return false;

			// EQUAL and NOT_EQUAL use equals, so Integer 5 and Long 5 differ.
			if (op == Operator.EQUAL)
				return subjectValue.equals(value);
			if (op == Operator.NOT_EQUAL)
				return !subjectValue.equals(value);

			// The ordering operators compare both values as doubles, so Integer 3 LESS_THAN Long 5
			// gives 3.0 < 5.0, true.
			if (op == Operator.LESS_THAN) {
				if (((Number) subjectValue).doubleValue() < ((Number) value).doubleValue()) {
					return true;
				} else
					return false;
			}
			if (op == Operator.LESS_THAN_EQUAL) {
				if (((Number) subjectValue).doubleValue() <= ((Number) value).doubleValue()) {
					return true;
				} else
					return false;
			}
			if (op == Operator.GREATER_THAN) {
				if (((Number) subjectValue).doubleValue() > ((Number) value).doubleValue()) {
					return true;
				} else
					return false;
			}
			if (op == Operator.GREATER_THAN_EQUAL) {
				if (((Number) subjectValue).doubleValue() >= ((Number) value).doubleValue()) {
					return true;
				} else
					return false;
			}
			// Reached only when op is null, since every Operator constant is handled above.
			return null;
		}

		@Override
		public void setValue(Object newValue) {
			// Writing true to an EQUAL model sets the subject to the fixed value, as a radio
			// button does; false and other operators leave the subject alone.
			if(op == Operator.EQUAL && newValue !=null && (Boolean) newValue)
				subject.setValue(value);
		}

	}

	public static ValueModel createValueModel(Object bean, String field) {
		// A new PresentationModel is built on each call, so models from separate calls share
		// nothing.
		PresentationModel pm = new PresentationModel(bean);
		return pm.getModel(field);
	}

	public static class ArrayListConverter extends AbstractConverter {
		/**
		 * @param subject
		 */
		public ArrayListConverter(ValueModel subject) {
			super(subject);
		}

		/*
		 * @see
		 * com.jgoodies.binding.value.AbstractConverter#convertFromSubject(java
		 * .lang.Object)
		 */
		public Object convertFromSubject(Object value) {
			// A value that is not an ArrayList reads as null, an empty list as "", otherwise the
			// first element.
			if (!(value instanceof ArrayList))
				return null;
			ArrayList list = (ArrayList) value;
			if (list == null || list.size() == 0) {
				return "";
			} else
				return list.get(0);
		}

		/**
		 * The new value is written to the subject as it is, not wrapped in a list.
		 */
		public void setValue(Object newValue) {
			if (newValue == null)
				subject.setValue(null);
			subject.setValue(newValue);
		}
	}

	public static class ByteArrayConverter extends AbstractConverter {

		/**
		 * @param subject
		 */
		public ByteArrayConverter(ValueModel subject) {
			super(subject);
		}

		/*
		 * @see
		 * com.jgoodies.binding.value.AbstractConverter#convertFromSubject(java
		 * .lang.Object)
		 */
		public Object convertFromSubject(Object value) {
			// A null array reads as an empty string; bytes are decoded as UTF-8.
			byte[] b = (byte[]) value;
			if (b == null) {
				return new String();
			} else {
				return new String(b, StandardCharsets.UTF_8);
			}
		}

		/**
		 * Writes go the other way, the text's UTF-8 bytes, and null stays null.
		 */
		public void setValue(Object newValue) {
			if (newValue == null) {
				subject.setValue(null);
				return;
			}
			subject.setValue(newValue.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

}
