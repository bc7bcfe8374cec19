package telnerex.cte.component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * PlainDocument for whole numbers between a minimum and a maximum. Input that is not a number, or
 * that no further typing could bring into the range, is refused; a number below a positive
 * minimum is let in while it is being typed (isValidValue tells), and resetToValidValue puts back
 * the last valid number.
 */
public class NumericDocument extends PlainDocument {

	private long minValue;
	private long maxValue;
	private long validValue;
	/** -1: no limit. */
	private int maxChars = -1;
	private boolean allowNonNumericValue;

	public NumericDocument(long minValue, long maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.validValue = minValue;
	}

	@Override
	public void insertString(int offset, String string, AttributeSet set) throws BadLocationException {
		if (string == null) {
			return;
		}
		if (allowNonNumericValue) {
			super.insertString(offset, string, set);
			return;
		}
		String content = getContentText();
		String candidate = content.substring(0, offset) + string + content.substring(offset);
		if (maxChars != -1 && candidate.length() > maxChars) {
			return;
		}
		if (candidate.equals("-")) {
			if (minValue < 0) {
				super.insertString(offset, string, set);
			}
			return;
		}
		Long value = parse(candidate);
		// Typing more digits only moves a number away from zero: one above the maximum (or a
		// negative one below the minimum) can never come back into range.
		if (value == null || (value > maxValue && value >= 0) || (value < minValue && value < 0)) {
			return;
		}
		super.insertString(offset, string, set);
		if (value >= minValue && value <= maxValue) {
			validValue = value;
		}
	}

	private String getContentText() {
		try {
			return getText(0, getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The number the text holds, null if it is not one (an optional '-' and digits only).
	 */
	private static Long parse(String text) {
		if (!text.matches("-?\\d+")) {
			return null;
		}
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The number in the document; the minimum when it holds none.
	 */
	public long getLongValue() {
		Long value = parse(getContentText());
		return value == null ? minValue : value;
	}

	public int getIntValue() {
		return (int) getLongValue();
	}

	/**
	 * Whether the document holds a number within the range. Text that is not a number counts as
	 * valid only while non-numeric values are allowed.
	 */
	public boolean isValidValue() {
		Long value = parse(getContentText());
		if (value == null) {
			return allowNonNumericValue;
		}
		return value >= minValue && value <= maxValue;
	}

	public boolean isMaxValueReached() {
		return getLongValue() >= maxValue;
	}

	public boolean isMinValueReached() {
		return getLongValue() <= minValue;
	}

	/**
	 * Replaces the text with the last valid number (kept within the current range).
	 */
	public void resetToValidValue() {
		long value = Math.max(minValue, Math.min(maxValue, validValue));
		try {
			super.remove(0, getLength());
			super.insertString(0, Long.toString(value), null);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getMaxValue() {
		return maxValue;
	}

	public long getMinValue() {
		return minValue;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(long minValue) {
		this.minValue = minValue;
	}

	public void setMaxChars(int maxChars) {
		this.maxChars = maxChars;
	}

	public void setAllowNonNumericValue(boolean allowNonNumericValue) {
		this.allowNonNumericValue = allowNonNumericValue;
	}

	public boolean isAllowNonNumericValue() {
		return allowNonNumericValue;
	}
}
