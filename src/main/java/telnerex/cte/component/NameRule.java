package telnerex.cte.component;

/**
 * A name must not be empty or blank.
 */
public class NameRule implements ControlledTextField.Rule {

	@Override
	public boolean isValid(String text) {
		return text != null && text.trim().length() > 0;
	}

	@Override
	public String getIdentifier() {
		return "NameRule";
	}
}
