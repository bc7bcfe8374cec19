package telnerex.cte.component.wizard;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * All the Wizard Pages must implement <code>IWizardPage</code>. Each page
 * provides its title, its panel and the methods called while the wizard
 * navigates through it.
 */
public interface IWizardPage
{
    /**
     * Use this method to get the title of the action step
     */
    public String getTitle();

    /**
     * The UI components of wizard step will be placed in the
     * returned JComponent
     */
    public JComponent getPanel();

    /**
     * Returns the wizard controller of this page.
     */
    public IWizardController getWizardController();

    /**
     * Called when the page becomes active. The implementer does its
     * initialization here.
     */
    public void activated() ;

    /**
     * Called when the page is no longer active. The implementer can use
     * this to clean up.
     */
    public void deactivated() ;

    /**
     * Checks the fields of the currently active page before moving on.
     * @return if all fields are valid then return true
     * else return false.
     */
    public boolean checkValid();

    /**
     * Adds a listener that is notified when the state of the page changes.
     */
    public void addChangeListener(ChangeListener listener);

    /**
     * Removes a listener added with addChangeListener.
     */
    public void removeChangeListener(ChangeListener cl);

    /** Use this method to launch the help for a particular wizard step
     */
    public void help();
    /**
     * Use this method to set help page link
     * @param sLink The link to the help page
     */
    public void setHelpLink(String sLink);
    
    /**
     * Use this method to get help page link
     * @return The link to the help page
     */
    public String getHelpLink();

    /**
     * Use this method to skip the page for special condition and
     * continue with the other pages
     */
    public boolean canSkip();

    /**
     * Returns true if you want Finish button to be allowed on this page
     */
    public boolean isFinishAllowed();
}
