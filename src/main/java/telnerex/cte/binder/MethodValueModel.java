/*
 * Read-only value model whose value is the result of a public method called through reflection,
 * either on a given object or statically on a class, or simply a fixed value given up front. The
 * method is called lazily on the first getValue and its result is cached for all later calls.
 * setValue ignores what it is given.
 */
package telnerex.cte.binder;

import com.jgoodies.binding.value.AbstractValueModel;

import java.lang.reflect.InvocationTargetException;

public class MethodValueModel extends AbstractValueModel {

	private Class clazz;

	private String methodName;

	private Object[] args;

	private Object object;

	private Object value;

	private boolean valueInitialised;

	public MethodValueModel(Class clazz, String methodName, Object... args) {
		this.clazz = clazz;
		this.methodName = methodName;
		this.args = args;
	}

	/**
	 * The method is looked up on the runtime class of the object, not on a declared type.
	 */
	public MethodValueModel(Object object, String methodName, Object... args) {
		this(object.getClass(), methodName, args);
		this.object = object;
	}

	public MethodValueModel(Object value) {
		this.value = value;
		this.valueInitialised = true;
	}

	@Override
	public Object getValue() {
		if (valueInitialised)
			return value;
		// args alternate type and value, so (String.class, "x", Integer.class, 5) gives types
		// [String, Integer] and values ["x", 5].
		try {
			// args alternate parameter type and parameter value
			Class[] paramTypes = null;
			Object[] paramValues = null;
			if (args != null) {
				paramTypes = new Class[args.length / 2];
				paramValues = new Object[args.length / 2];

				for (int i = 0; i < args.length; i = i + 2) {
					paramTypes[i / 2] = (Class) args[i];
					paramValues[i / 2] = args[i + 1];
				}
			}
			// The flag is set before the call, so a failing call is not retried and later reads
			// keep returning null.
			valueInitialised = true;
			// With the Class constructor object is null, so only a static method can be invoked
			// this way.
			value = clazz.getMethod(methodName, paramTypes).invoke(this.object, paramValues);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void setValue(Object newValue) {

	}

}
