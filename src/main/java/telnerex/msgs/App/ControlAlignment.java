package telnerex.msgs.App;

/**
 * How the controls of a form field (e.g. the buttons of its options) are lined up. The constant
 * name is what an XSD appinfo controlAlignment child holds.
 */
public enum ControlAlignment {
	Horizontal,
	Vertical
}
