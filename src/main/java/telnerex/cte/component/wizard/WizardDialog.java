package telnerex.cte.component.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog that walks through the pages of its controller: the steps (page titles) on the
 * left, the current page in the middle, Back / Next / Finish / Cancel / Help below. Pages that
 * can be skipped are passed over; Next and Finish leave a page only when its checkValid() agrees.
 * After the dialog closes, isFinished() tells whether the user finished it.
 */
public class WizardDialog extends JDialog
{
	private final IWizardController controller;
	private final JList steps = new JList();
	private final JPanel pageArea = new JPanel(new BorderLayout());
	protected final JButton backButton = new JButton("< Back");
	protected final JButton nextButton = new JButton("Next >");
	protected final JButton finishButton = new JButton("Finish");
	protected final JButton cancelButton = new JButton("Cancel");
	protected final JButton helpButton = new JButton("Help");
	private final ChangeListener pageListener = e -> updateButtons();
	private IWizardPage shownPage;
	private boolean finished;

	public WizardDialog(Window owner, String title, IWizardController controller)
	{
		super(owner, title, ModalityType.APPLICATION_MODAL);
		this.controller = controller;
		if (controller instanceof DefaultWizardController)
			((DefaultWizardController) controller).wizard = this;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		steps.setEnabled(false);
		steps.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane stepPane = new JScrollPane(steps);
		stepPane.setBorder(BorderFactory.createEtchedBorder());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		buttons.add(helpButton);
		getContentPane().add(stepPane, BorderLayout.WEST);
		getContentPane().add(pageArea, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		backButton.addActionListener(e -> back());
		nextButton.addActionListener(e -> next());
		finishButton.addActionListener(e -> finish());
		cancelButton.addActionListener(e -> dispose());
		helpButton.addActionListener(e -> controller.getCurrentPage().help());
	}

	public IWizardController getWizardController()
	{
		return controller;
	}

	/**
	 * Opens the first page that is not skipped and shows the dialog (which blocks while modal).
	 */
	public void showWizard()
	{
		controller.setCurrentIndex(0);
		while (controller.getCurrentPage().canSkip() && controller.hasNext())
			controller.nextPage();
		steps.setListData(controller.getSteps());
		showCurrentPage();
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public boolean isFinished()
	{
		return finished;
	}

	private void next()
	{
		if (!controller.hasNext() || !controller.getCurrentPage().checkValid())
			return;
		do
			controller.nextPage();
		while (controller.getCurrentPage().canSkip() && controller.hasNext());
		showCurrentPage();
	}

	private void back()
	{
		if (!controller.hasPrevious())
			return;
		int start = controller.getCurrentIndex();
		do
			controller.prevPage();
		while (controller.getCurrentPage().canSkip() && controller.hasPrevious());
		if (controller.getCurrentPage().canSkip())
		{
			controller.setCurrentIndex(start);
			return;
		}
		showCurrentPage();
	}

	private void finish()
	{
		if (!finishButton.isEnabled() || !controller.getCurrentPage().checkValid())
			return;
		shownPage.deactivated();
		finished = true;
		dispose();
	}

	/**
	 * Deactivates the page shown before, puts the current one in place and activates it.
	 */
	private void showCurrentPage()
	{
		IWizardPage page = controller.getCurrentPage();
		if (shownPage != null)
		{
			shownPage.removeChangeListener(pageListener);
			shownPage.deactivated();
		}
		shownPage = page;
		pageArea.removeAll();
		pageArea.add(page.getPanel());
		page.addChangeListener(pageListener);
		page.activated();
		if (page instanceof AbstractWizardPage)
			((AbstractWizardPage) page).setActivatedAlreadyCalled(true);
		steps.setSelectedIndex(controller.getCurrentIndex());
		updateButtons();
		pageArea.revalidate();
		pageArea.repaint();
	}

	/**
	 * Finish is offered on the last page, on a page that allows it, and in MODIFY mode on a page
	 * whose finishOverrideModify() agrees.
	 */
	private void updateButtons()
	{
		IWizardPage page = controller.getCurrentPage();
		backButton.setEnabled(controller.hasPrevious());
		nextButton.setEnabled(controller.hasNext());
		finishButton.setEnabled(!controller.hasNext() || page.isFinishAllowed()
				|| (controller.getMode() == IWizardController.MODIFY && page instanceof AbstractWizardPage
						&& ((AbstractWizardPage) page).finishOverrideModify()));
	}
}
