package telnerex.msgs.App;

/**
 * Kind of input control a form field is shown with. The constant name is what an XSD appinfo
 * controlType child holds (SchemaEncoder writes name() and reads it back with valueOf). The first
 * constant is the default a field gets when it has none.
 */
public enum InputControlType {
	TextBox,
	TextArea,
	Password,
	CheckBox,
	ComboBox,
	ListBox,
	RadioButton
}
