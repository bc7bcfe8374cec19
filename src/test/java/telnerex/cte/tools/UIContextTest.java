/*
 * Checks that UIContext offers exactly five named GridBagConstraints and that OGNL expressions
 * passed to getValue read them, including a path into one field of a constraint.
 */
package telnerex.cte.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** Layout constraints read through OGNL expressions. */
public class UIContextTest
{
	@Test
	void constraintsAreReadByName()
	{
		// Comparing sets ignores the order getConstraints returns.
		assertEquals(new HashSet<>(Arrays.asList("#gb.left", "#gb.right", "#gb.next", "#gb.left_fill", "#gb.last")),
				new HashSet<>(UIContext.getConstraints()));
		GridBagConstraints left = (GridBagConstraints) UIContext.getInstance().getValue("#gb.left");
		GridBagConstraints right = (GridBagConstraints) UIContext.getInstance().getValue("#gb.right");
		assertEquals(GridBagConstraints.RELATIVE, left.gridwidth);
		assertEquals(GridBagConstraints.REMAINDER, right.gridwidth);
		assertEquals(GridBagConstraints.HORIZONTAL, right.fill);
		// The path continues past the constraint into its weighty field and gives a Double.
		assertEquals(1.0, (Double) UIContext.getInstance().getValue("#gb.last.weighty"));
	}
}
