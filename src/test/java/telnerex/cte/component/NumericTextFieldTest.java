/*
 * Tests whole-number and fraction text fields by feeding characters straight into their documents,
 * setting text, and clicking spinner buttons. The int spinner uses NumericDocument, the long one
 * NumericDocument2, and the fraction field FloatNumericDocument with a digit count. Each check
 * reads the field text or value back after the edit, so a refused edit shows as unchanged text.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

/** Whole-number fields: input limited to numbers in range, spinner steps kept within min and max. */
public class NumericTextFieldTest
{
	/**
	 * Inserts each character with its own insertString at the end of the document, as typing
	 * would, so the document accepts or refuses every character on its own and a refused one does
	 * not stop the ones after it.
	 */
	private static void type(Document doc, String chars) throws Exception
	{
		for (char c : chars.toCharArray()) {
			doc.insertString(doc.getLength(), String.valueOf(c), null);
		}
	}

	@Test
	void inputIsRefusedUnlessNumericAndInRange() throws Exception
	{
		JNumericTextField spinner = new JNumericTextField("", new NumericDocument(10, 60));
		NumericTextField field = spinner.getTextField();
		Document doc = field.getDocument();
		// The letter and the minus sign are refused one by one, leaving only "4".
		type(doc, "4x-");
		assertEquals("4", field.getText());
		// 4 is below the minimum but may still become 40-something; 47 is in range, 470 above it.
		assertTrue(field.isInvalidValue());
		// The 7 makes 47, which is in range; the 0 would make 470, above 60, so it is dropped.
		type(doc, "70");
		assertEquals("47", field.getText());
		assertFalse(field.isInvalidValue());
		// A whole value above the maximum is refused at once, so the old text stays.
		field.setText("75");
		assertEquals("47", field.getText());
		// An unfinished value is put back to the last valid one when the field loses focus.
		doc.remove(1, 1);
		field.focusLost(null);
		assertEquals("47", field.getText());

		// The maximum, ten billion, does not fit in an int, so the long-valued field is used;
		// appending 0 to 9000000000 would give 90000000000, above it, and is refused.
		NumericTextField2 big = new NumericTextField2("1", new NumericDocument2(1, 10000000000L));
		big.setText("9000000000");
		assertEquals(9000000000L, big.getLongValue());
		type(big.getDocument(), "0");
		assertEquals("9000000000", big.getText());
	}

	@Test
	void defaultLongSpinnerIsBuiltAndSteps() throws Exception
	{
		// The spinner and its buttons are built and clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			JNumericTextField2 spinner = new JNumericTextField2();
			spinner.setLong(5);
			spinner.incrButton.doClick();
			assertEquals(6, spinner.getLongValue());
		});
	}

	@Test
	void stepsStayWithinMinAndMax() throws Exception
	{
		JNumericTextField spinner = new JNumericTextField("58", new NumericDocument(10, 60));
		List<Object> values = new ArrayList<>();
		spinner.addPropertyChangeListener("intValue", e -> values.add(e.getNewValue()));
		// With a step of 2, the clicks go 58 to 60, then 62 is held at 60; 11 minus 2 is held at
		// the minimum 10; and a click on empty text gives 10.
		spinner.setIncrementalValue(2);
		SwingUtilities.invokeAndWait(() -> {
			spinner.incrButton.doClick();
			spinner.incrButton.doClick();
			assertEquals(60, spinner.getIntValue());
			spinner.setInt(11);
			spinner.decrButton.doClick();
			assertEquals(10, spinner.getIntValue());
			spinner.setNonNumericText("");
			spinner.incrButton.doClick();
			assertEquals(10, spinner.getIntValue());
		});
		// Only the clicks that changed the value send "intValue" events: 58 to 60 and 11 to 10;
		// setInt and the click that stayed at 60 add none.
		assertEquals(List.of(60, 10), values);

		JNumericTextField divisible = new JNumericTextField("4", new NumericDocument(1, 12));
		// In DIVISIBLE mode a single click from 4 gives 6, not 4 plus the step.
		divisible.setIncrementalMode(JNumericTextField.DIVISIBLE);
		SwingUtilities.invokeAndWait(divisible.incrButton::doClick);
		assertEquals(6, divisible.getIntValue());
	}

	@Test
	void fractionFieldKeepsTheTextItIsGiven() throws Exception
	{
		// The field is given 2 digits after the point: whole input such as "10" is kept as typed,
		// and longer fractions are cut to two places.
		FloatNumericTextField price = new FloatNumericTextField("", 2, new FloatNumericDocument(0.0, 1000000.0));
		price.setText("10");
		assertEquals("10", price.getText());
		price.setText("3.14159");
		assertEquals("3.14", price.getText());
	}
}
