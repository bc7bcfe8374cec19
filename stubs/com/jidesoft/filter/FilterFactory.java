// Stand-in for a JIDE filter factory (com.jidesoft.filter, commercial, not served), written from
// the callers of FilterFactoryManager (FilterUtils, CustomFilterEditor): a named condition, such as
// "equals", that makes a Filter for an operand.
package com.jidesoft.filter;

public class FilterFactory {

    /** The condition a shown value meets for an operand. */
    public interface Condition {
        boolean matches(Object value, Object operand);
    }

    private final String name;
    private final Condition condition;

    public FilterFactory(String name, Condition condition) {
        this.name = name;
        this.condition = condition;
    }

    public String getName() {
        return name;
    }

    /** A filter keeping the values that meet the condition for operand; null values are filtered out. */
    public Filter<Object> createFilter(final Object operand) {
        return new Filter<Object>() {
            public boolean isValueFiltered(Object value) {
                return value == null || !condition.matches(value, operand);
            }
        };
    }

    public String toString() {
        return name;
    }
}
