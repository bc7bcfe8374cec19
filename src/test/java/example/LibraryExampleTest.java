/*
 * Starts the library example's main, waits for its PropertyDialog, checks that the CVFrame
 * instance owns it, then presses Cancel and disposes every window.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import telnerex.cte.component.CVFrame;
import telnerex.cte.component.PropertyDialog;
import telnerex.cte.component.table.SwingDriver;

class LibraryExampleTest
{
	@Test
	void thePropertyDialogIsOwnedByTheMainFrame() throws Exception
	{
		LibraryExample.main(new String[0]);
		PropertyDialog dialog = SwingDriver.await(PropertyDialog.class);
		assertSame(CVFrame.instance(), dialog.getOwner());
		SwingDriver.run(dialog.getCancelButton()::doClick);
		SwingDriver.disposeAll();
	}
}
