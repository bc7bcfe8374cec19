/*
 * Tests how AlertCriteria parses an item name into text entries and CriteriaInput entries, one
 * input per angle-bracketed list of numbers. It also tests how setValueAt fills an input and how
 * toString renders the sentence. The criteria helper wraps the name in an IdNameItem with id 7.
 */
package telnerex.cte.alert.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import telnerex.cte.alert.model.AlertCriteria.CriteriaInput;
import telnerex.cte.net.IdNameItem;

/** An alert-criteria sentence split into text and number inputs. */
public class AlertCriteriaTest
{
	private static AlertCriteria criteria(String name)
	{
		IdNameItem item = new IdNameItem(7, name);
		return new AlertCriteria(() -> item);
	}

	@Test
	void sentenceIsSplitAndAValuePutBack()
	{
		AlertCriteria c = criteria("Alert when <1,2,10,1,60> jobs");
		List parsed = c.getParsedName();
		assertEquals(3, parsed.size());
		assertEquals("Alert when ", parsed.get(0));
		CriteriaInput in = (CriteriaInput) parsed.get(1);
		// The five numbers in "<1,2,10,1,60>" are, in order, type, unit, default, minimum and
		// maximum. The value starts at 0, not at the default of 10.
		assertEquals(List.of(1, 2, 10, 1, 60, 0),
			List.of(in.getType(), in.getUnit(), in.getDefaulValue(), in.getMinValue(), in.getMaxValue(), in.getValue()));
		assertEquals(" jobs", parsed.get(2));
		assertTrue(c.isCompositeCriteria());

		// Index 0 counts inputs, not list entries, so it addresses the single input at list
		// position 1. The expected text keeps toString's exact spacing, including the leading
		// blank.
		c.setValueAt(0, 5);
		assertEquals(" Alert when  5  jobs", c.toString());
	}

	@Test
	void rowsCountInputsOnlyAndShortInputsAreZeroFilled()
	{
		AlertCriteria c = criteria("<0,1><0, 2> left <0>");
		List parsed = c.getParsedName();
		assertEquals(5, parsed.size(), "no text between adjacent inputs, an empty last part after a final '>'");
		assertEquals("", parsed.get(4));
		// "<0, 2>" still yields unit 2 despite the space. "<0>" gives only the type, and its
		// missing fields read as 0.
		assertEquals(2, ((CriteriaInput) parsed.get(1)).getUnit());
		assertEquals(0, ((CriteriaInput) parsed.get(3)).getMaxValue());
		assertFalse(c.isCompositeCriteria(), "all inputs of type 0");

		// Index 2 is the third input, which renders as 9. Index 3 names no input and leaves the
		// output unchanged.
		c.setValueAt(2, 9);
		c.setValueAt(3, 4);
		assertEquals(" 0 0  left  9 ", c.toString());
	}

	@Test
	void unclosedInputIsRefused()
	{
		// An opening '<' without a closing '>' makes the constructor throw
		// StringIndexOutOfBoundsException.
		assertThrows(StringIndexOutOfBoundsException.class, () -> criteria("Alert when <1,2"));
	}
}
