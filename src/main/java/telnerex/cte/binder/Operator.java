/*
 * Comparison kinds that the converter in ValueModelUtil applies between a model's value and a
 * fixed value.
 */
package telnerex.cte.binder;

public enum Operator {
	EQUAL, NOT_EQUAL, LESS_THAN, LESS_THAN_EQUAL, GREATER_THAN, GREATER_THAN_EQUAL
}
