/*
 * Drives WizardDialog with a DefaultWizardController through its buttons on the event thread. It
 * covers next, back and finish, an invalid page blocking next, skipped pages, when finish is
 * enabled, and the controller's bounds. Page records activation as "+" and deactivation as "-",
 * and its valid and skip fields answer checkValid and canSkip. wizard() builds the controller, the
 * dialog and the pages in order. onEdt runs each body with invokeAndWait and rethrows its failures
 * on the test thread.
 */
package telnerex.cte.component.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.NoSuchElementException;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A wizard over a DefaultWizardController: next, back, finish, and what stops or skips a page. */
public class WizardDialogTest
{
	static class Page extends AbstractWizardPage
	{
		/**
		 * While false, next leaves the wizard on this page and does not deactivate it.
		 */
		boolean valid = true;
		/**
		 * A page whose canSkip is true is passed over in both directions and never activated.
		 */
		boolean skip;
		String events = "";

		Page(WizardDialog wizard, String title)
		{
			super(wizard);
			setTitle(title);
		}

		public void activated()
		{
			events += "+";
		}

		public void deactivated()
		{
			events += "-";
		}

		public boolean checkValid()
		{
			return valid;
		}

		@Override
		public boolean canSkip()
		{
			return skip;
		}
	}

	interface Body
	{
		void run() throws Exception;
	}

	/**
	 * Catching inside the runnable lets the body's exception or assertion failure reach the test
	 * thread as itself rather than wrapped in the InvocationTargetException that invokeAndWait
	 * would raise.
	 */
	private static void onEdt(Body body) throws Exception
	{
		Exception[] failure = new Exception[1];
		AssertionError[] error = new AssertionError[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				body.run();
			} catch (Exception e) {
				failure[0] = e;
			} catch (AssertionError e) {
				error[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	/**
	 * Fills the caller's pages array in place so the test can reach each Page, so the array must
	 * be at least as long as titles.
	 */
	private static WizardDialog wizard(int mode, Page[] pages, String... titles)
	{
		DefaultWizardController controller = new DefaultWizardController(mode, "policy");
		WizardDialog dialog = new WizardDialog(null, "New policy", controller);
		for (int i = 0; i < titles.length; i++) {
			pages[i] = new Page(dialog, titles[i]);
			controller.addPage(pages[i]);
		}
		// A non-modal dialog keeps showWizard from blocking the body running on the event thread.
		dialog.setModal(false);
		return dialog;
	}

	@Test
	void movesNextBackAndFinishesButAnInvalidPageStopsNext() throws Exception
	{
		onEdt(() -> {
			Page[] p = new Page[3];
			WizardDialog dialog = wizard(IWizardController.CREATE, p, "Name", "Schedule", "Summary");
			IWizardController controller = dialog.getWizardController();
			dialog.showWizard();
			assertArrayEquals(new String[] { "Name", "Schedule", "Summary" }, controller.getSteps());
			// On the first page back is off, and in CREATE mode finish stays off until something
			// allows it.
			assertFalse(dialog.backButton.isEnabled());
			assertFalse(dialog.finishButton.isEnabled());

			p[0].valid = false;
			dialog.nextButton.doClick();
			// checkValid returned false, so next left the current page unchanged.
			assertSame(p[0], controller.getCurrentPage());

			p[0].valid = true;
			dialog.nextButton.doClick();
			assertSame(p[1], controller.getCurrentPage());
			// Only the current page is in the dialog's component tree, so moving swaps the page
			// out.
			assertTrue(SwingUtilities.isDescendingFrom(p[1], dialog));
			assertFalse(SwingUtilities.isDescendingFrom(p[0], dialog));
			dialog.backButton.doClick();
			assertEquals(0, controller.getCurrentIndex());
			dialog.nextButton.doClick();
			dialog.nextButton.doClick();
			// On the last page next turns off and finish turns on.
			assertFalse(dialog.nextButton.isEnabled());
			assertTrue(dialog.finishButton.isEnabled());
			dialog.finishButton.doClick();

			assertTrue(dialog.isFinished());
			assertFalse(dialog.isDisplayable());
			// Page 0 was activated at show, left on next, activated again by back and left again.
			// Page 2 was activated once and deactivated by finish.
			assertEquals("+-+-", p[0].events);
			assertEquals("+-+-", p[1].events);
			assertEquals("+-", p[2].events);
			// getData returns the object given to the controller's constructor.
			assertEquals("policy", controller.getData());
		});
	}

	@Test
	void skippedPagesArePassedOverBothWays() throws Exception
	{
		onEdt(() -> {
			Page[] p = new Page[3];
			WizardDialog dialog = wizard(IWizardController.CREATE, p, "Name", "Advanced", "Summary");
			p[1].skip = true;
			dialog.showWizard();
			dialog.nextButton.doClick();
			assertSame(p[2], dialog.getWizardController().getCurrentPage());
			dialog.backButton.doClick();
			assertSame(p[0], dialog.getWizardController().getCurrentPage());
			// The skipped page was never activated or deactivated.
			assertEquals("", p[1].events);
			dialog.dispose();
		});
	}

	@Test
	void finishIsOfferedWhenAPageAllowsItOrWhenModifying() throws Exception
	{
		onEdt(() -> {
			Page[] p = new Page[2];
			WizardDialog dialog = wizard(IWizardController.CREATE, p, "Name", "Summary");
			dialog.showWizard();
			JTextField name = new JTextField();
			// The listener from WizardListeners ties edits in this field to page 0's finish state.
			name.getDocument().addDocumentListener(WizardListeners.getDocumentListener(p[0]));
			p[0].setIsFinishAllowed(true);
			// Allowing finish alone does not enable the button. The document edit that follows
			// does.
			assertFalse(dialog.finishButton.isEnabled());
			name.setText("daily");
			assertTrue(dialog.finishButton.isEnabled());
			dialog.dispose();

			// The same array is refilled with new pages for the MODIFY dialog.
			WizardDialog modify = wizard(IWizardController.MODIFY, p, "Name", "Summary");
			modify.showWizard();
			// In MODIFY mode finish is available from the first page.
			assertTrue(modify.finishButton.isEnabled());
			modify.cancelButton.doClick();
			// Cancel closes the wizard without marking it finished.
			assertFalse(modify.isFinished());
			// The link ends with the dialog's simple class name, then the page's binary class name
			// with dots turned into underscores and the $ kept.
			assertEquals("english-en-us-main-nt-NO_TOCHEADINGS.txt-WizardDialog-"
					+ "telnerex_cte_component_wizard_WizardDialogTest$Page", p[0].getHelpLink());
		});
	}

	@Test
	void controllerRefusesToMoveOutsideItsPages()
	{
		// The no-argument controller starts in CREATE mode with no pages.
		DefaultWizardController controller = new DefaultWizardController();
		assertEquals(IWizardController.CREATE, controller.getMode());
		// With no pages, both setCurrentIndex(0) and prevPage throw NoSuchElementException,
		// hasNext is false and there are no steps.
		assertThrows(NoSuchElementException.class, () -> controller.setCurrentIndex(0));
		assertThrows(NoSuchElementException.class, controller::prevPage);
		assertFalse(controller.hasNext());
		assertEquals(0, controller.getSteps().length);
	}
}
