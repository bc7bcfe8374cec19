package telnerex.cte.component;

/**
 * The text must not begin or end with white space.
 */
public class NoSpaceRule implements ControlledTextField.Rule {

	@Override
	public boolean isValid(String text) {
		return text == null || text.equals(text.trim());
	}

	@Override
	public String getIdentifier() {
		return "NoSpaceRule";
	}
}
