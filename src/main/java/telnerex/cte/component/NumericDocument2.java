package telnerex.cte.component;

/**
 * The NumericDocument of the long-valued fields (NumericTextField2, JNumericTextField2).
 * NumericDocument already keeps its numbers and range as longs.
 */
public class NumericDocument2 extends NumericDocument {

	public NumericDocument2(long minValue, long maxValue) {
		super(minValue, maxValue);
	}
}
