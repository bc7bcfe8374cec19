/*
 * Serves as the base Swing panel for wizard pages and keeps a reference to the owning WizardDialog
 * for its controller. A subclass calls addComponents to stack the title, header, component and
 * footer panels in a GridBagLayout. Edits inside the page reach registered ChangeListeners through
 * fireStateChanged, which WizardListeners attaches to Swing events. The page also holds flags for
 * activation and for allowing Finish, and builds a default help link on first request.
 */
package telnerex.cte.component.wizard;

import telnerex.cte.component.Utilities;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class  AbstractWizardPage extends JPanel implements IWizardPage
{
	protected WizardDialog wizard;
	/**
	 * Null until the first listener is added; as a HashSet it ignores a duplicate listener and
	 * notifies in no fixed order.
	 */
	Collection changeListeners = null;
	public static final Font TITLE_FONT = new Font("Dialog", Font.BOLD | Font.ITALIC, 16);
	protected JLabel titleLabel = new JLabel();
	protected JPanel headerPanel = new JPanel();
	protected JPanel componentPanel = new JPanel();
	private boolean isActivatedAlreadyCalled = false;
	protected JPanel footerPanel = new JPanel();
	private String helpLink;
	private boolean isFinishAllowed = false;
	public static int isNotifyOwners;

	public AbstractWizardPage(WizardDialog wizard)
	{
		this.wizard = wizard;
	}

	public String getTitle()
	{
		return titleLabel.getText();
	}

	public void setTitle(String sValue)
	{
		titleLabel.setText(sValue);
	}

	public JComponent getPanel()
	{
		return this;
	}

	/**
	 * Delegates to the wizard, so a page built with a null wizard fails here.
	 */
	public IWizardController getWizardController()
	{
		return wizard.getWizardController();
	}

	public void addChangeListener(ChangeListener listener)
	{
		if (changeListeners == null)
			changeListeners = new HashSet();
		changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		if (changeListeners != null)
			changeListeners.remove(listener);
	}

	/**
	 * A single event, with this page as its source, is built only when at least one listener is
	 * registered.
	 */
	protected void fireStateChanged()
	{
		if ((changeListeners != null) && (changeListeners.size() != 0))
		{
			ChangeEvent e = new ChangeEvent(this);
			for (Iterator it = changeListeners.iterator(); it.hasNext();)
			{
				((ChangeListener) it.next()).stateChanged(e);
			}
		}
	}

	public void help()
	{
		throw new UnsupportedOperationException(
				"not implemented");

	

	}

	/*
	 * Places Title, Header, Components and Footer on the Wizard Page
	 */
	protected void addComponents()
	{
		// The layout is installed before any row is added, and the calls then add the four parts
		// in this order.
		setLayout(new GridBagLayout());
		addTitle();
		addHeaderPanel();
		addComponentsPanel();
		addFooterPanel();
	}

	protected void addTitle()
	{
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		// A one-pixel bottom border in the label's text colour underlines the title.
		titleLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				titleLabel.getForeground()));
		Utilities.getRightConstraints(GridBagConstraints.NORTHWEST, true, 0);
		Utilities.addRow(this, null, titleLabel  , true);
	}

	protected void addHeaderPanel()
	{
		Utilities.addRow(this, null, headerPanel  , true);
	}

	protected void addFooterPanel()
	{
	       Utilities.addRow(this, null, footerPanel, true);
	}

	protected void addComponentsPanel()
	{
		Utilities.fillRemaining(this, componentPanel);
	}

	public boolean canSkip()
	{
		return false;
	}

	public String getHelpLink()
	{
		if(helpLink == null)
		{
			// Built once from the wizard's simple class name and this page's full class name, with
			// each dot replaced by an underscore; for example, page a.b.Page becomes "a_b_Page".
			// setHelpLink(null) makes the link rebuild on the next call.
			helpLink = "english-en-us-main-nt-NO_TOCHEADINGS.txt-"+wizard.getClass().getSimpleName()+"-" +getClass().getName().replaceAll("\\.", "_");
		}
		return helpLink;
	}

	public void setHelpLink(String helpLink)
	{
		this.helpLink = helpLink;
	}

	public boolean isActivatedAlreadyCalled()
	{
		return isActivatedAlreadyCalled;
	}

	/**
	 * @param isActivatedAlreadyCalled
	 *            the isActivatedAlreadyCalled to set
	 */
	public void setActivatedAlreadyCalled(boolean isActivatedAlreadyCalled)
	{
		this.isActivatedAlreadyCalled = isActivatedAlreadyCalled;
	}

	public boolean isFinishAllowed()
	{
		return isFinishAllowed;
	}

	public boolean finishOverrideModify(){
		return true;
	}
	/**
	 * @param isFinishAllowed the isFinishAllowed to set
	 */
	public void setIsFinishAllowed(boolean isFinishAllowed)
	{
		this.isFinishAllowed = isFinishAllowed;
	}
}
