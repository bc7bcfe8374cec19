/*
 * Dispatches a left-button press and release near the title of a plain JXTaskPane and of a
 * RigidTaskPanel. The plain pane collapses while the rigid one stays expanded.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telnerex.cte.component.table.SwingDriver.get;
import static telnerex.cte.component.table.SwingDriver.run;
import static telnerex.cte.component.table.SwingDriver.show;

import java.awt.event.MouseEvent;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.jupiter.api.Test;

class RigidTaskPanelTest
{
	@Test
	void aClickOnTheTitleCollapsesATaskPaneButNotARigidOne() throws Exception
	{
		JXTaskPane plain = show(get(JXTaskPane::new));
		RigidTaskPanel rigid = show(get(RigidTaskPanel::new));
		run(() -> {
			// Each pane gets a press then a release at (10, 5), one click, sent directly with
			// dispatchEvent, so no focus or Robot is needed.
			for (JXTaskPane pane : new JXTaskPane[] { plain, rigid })
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
					pane.dispatchEvent(new MouseEvent(pane, id, 0, 0, 10, 5, 1, false, MouseEvent.BUTTON1));
		});
		assertFalse(get(plain::isExpanded));
		assertTrue(get(rigid::isExpanded));
	}
}
