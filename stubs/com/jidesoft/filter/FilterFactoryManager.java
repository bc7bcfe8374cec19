// Stand-in for JIDE's FilterFactoryManager (com.jidesoft.filter, commercial, not served), written
// from its callers (NTableFilterHeader, FilterUtils, NTable): filter factories by value class. The
// default instance holds "equals" and "not equals" for strings, numbers, dates and booleans, and
// "greater than" and "less than" for the comparable ones of them.
package com.jidesoft.filter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterFactoryManager {

    private static final FilterFactoryManager DEFAULT = new FilterFactoryManager();

    static {
        Class<?>[] types = {String.class, Integer.class, Long.class, Short.class, Byte.class, Double.class,
                Float.class, Date.class, Boolean.class};
        for (Class<?> type : types) {
            DEFAULT.registerEqualityFactories(type);
            if (type != Boolean.class) {
                DEFAULT.registerOrderFactories(type);
            }
        }
    }

    private final Map<Class<?>, List<FilterFactory>> factories = new HashMap<Class<?>, List<FilterFactory>>();

    public static FilterFactoryManager getDefaultInstance() {
        return DEFAULT;
    }

    public synchronized void registerFilterFactory(Class<?> type, FilterFactory factory) {
        List<FilterFactory> list = factories.get(type);
        if (list == null) {
            list = new ArrayList<FilterFactory>();
            factories.put(type, list);
        }
        list.add(factory);
    }

    /** The factories of the class and of its superclasses (Object has none); empty when there are none. */
    public synchronized List<FilterFactory> getFilterFactories(Class<?> type) {
        List<FilterFactory> found = new ArrayList<FilterFactory>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (factories.containsKey(c)) {
                found.addAll(factories.get(c));
            }
        }
        return found;
    }

    /** Registers "equals" and "not equals" (by equals) for the class. */
    public void registerEqualityFactories(Class<?> type) {
        registerFilterFactory(type, new FilterFactory("equals", new FilterFactory.Condition() {
            public boolean matches(Object value, Object operand) {
                return value.equals(operand);
            }
        }));
        registerFilterFactory(type, new FilterFactory("not equals", new FilterFactory.Condition() {
            public boolean matches(Object value, Object operand) {
                return !value.equals(operand);
            }
        }));
    }

    /** Registers "greater than" and "less than" (by compareTo) for a Comparable class. */
    public void registerOrderFactories(Class<?> type) {
        registerFilterFactory(type, new FilterFactory("greater than", new FilterFactory.Condition() {
            public boolean matches(Object value, Object operand) {
                return compare(value, operand) > 0;
            }
        }));
        registerFilterFactory(type, new FilterFactory("less than", new FilterFactory.Condition() {
            public boolean matches(Object value, Object operand) {
                return compare(value, operand) < 0;
            }
        }));
    }

    /** compareTo of value with operand, or 0 (neither greater nor less) when they do not compare. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object value, Object operand) {
        try {
            return ((Comparable) value).compareTo(operand);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
