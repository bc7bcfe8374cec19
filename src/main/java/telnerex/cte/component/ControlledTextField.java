package telnerex.cte.component;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field whose text is checked against rules (isValidText) and may be limited in length.
 */
public class ControlledTextField extends JTextField {

	/**
	 * A condition on the text; the identifier tells which rule failed.
	 */
	public interface Rule {

		boolean isValid(String text);

		String getIdentifier();
	}

	private final List<Rule> rules = new ArrayList<Rule>();

	private String lastRuleIdentifier;

	private int maximumChars = -1;

	public ControlledTextField() {
		this(null, 0);
	}

	public ControlledTextField(String text) {
		this(text, 0);
	}

	public ControlledTextField(int columns) {
		this(null, columns);
	}

	public ControlledTextField(String text, int columns) {
		super(text, columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new MaximumCharsFilter());
	}

	/**
	 * Rules are checked in the order they were added.
	 */
	public void addRule(Rule rule) {
		rules.add(rule);
	}

	/**
	 * True when the text passes every rule; otherwise the first failing rule is recorded (see
	 * getLastRuleIdentifier) and false returned.
	 */
	public boolean isValidText() {
		String text = getText();
		for (Rule rule : rules) {
			if (!rule.isValid(text)) {
				lastRuleIdentifier = rule.getIdentifier();
				return false;
			}
		}
		return true;
	}

	/**
	 * The identifier of the rule that failed in the last isValidText; null before any failure.
	 */
	public String getLastRuleIdentifier() {
		return lastRuleIdentifier;
	}

	/**
	 * Limits the text to max characters; input beyond it is cut off. A negative value removes the
	 * limit.
	 */
	public void setMaximumChars(int max) {
		maximumChars = max;
	}

	private class MaximumCharsFilter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
			replace(fb, offset, 0, text, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			if (text != null && maximumChars >= 0) {
				int room = maximumChars - (fb.getDocument().getLength() - length);
				text = text.substring(0, Math.max(0, Math.min(room, text.length())));
			}
			fb.replace(offset, length, text, attrs);
		}
	}
}
