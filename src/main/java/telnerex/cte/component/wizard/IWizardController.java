package telnerex.cte.component.wizard;

/**
 * The IWizardController encapsulates navigation through pages in a wizard. A
 * page must implement IWizardPage. Use <code>prevPage(), nextPage(), hasNext(), 
 * hasPrevious(), setCurrentIndex(), addPage() </code>
 * methods to navigate through pages. 
 * setCurrentIndex() is helpful in case if the current page is one of the branched
 * pages. It has the default implementations available in DefaultWizardController class. 
 * If certain customization or custom flows need to be added, the subclass of
 * the DefaultWizardController can be used.
 */

public interface IWizardController
{
    /**
     * Mode values returned by getMode. Interface fields are implicitly static and final, so these
     * are shared constants.
     */
    public int CREATE = 1;
    public int MODIFY = 2;
    public int CLONE = 3;

    /**
     * Moves the current page forward. DefaultWizardController throws NoSuchElementException once
     * the index has reached the page count.
     */
    public void nextPage();
    
    /**
     * DefaultWizardController always returns false; subclasses override this to report an active
     * next page.
     */
    public boolean hasActiveNextPage();

    /**
     * Moves back one page. DefaultWizardController throws NoSuchElementException on the first
     * page.
     */
    public void prevPage();

    /**
     * Use this method to get the current Page
     * @return Returns the current IWizardPage
     */
    public IWizardPage getCurrentPage();
    
    /**
     * Use this method to check the current index. Particularly helpful in
     * case of branched pages
     * @return Returns the current index
     */
    public int getCurrentIndex() ;

    /**
     * Use this method to set the current index. Particularly helpful in case
     *  of branched pages
     */
    public void setCurrentIndex(int index) ;  
    

    /**
     * Use this method to get all the steps of wizard
     * @return String[]
     */
    public String[] getSteps();

    /**
     * Use this method to check whether there are any more pages left to
     *  navigate to in the wizard page
     * @return true if there are any more page left
     * else returns false.
     */
    public boolean hasNext();

    /**
     *  This method is available to check whether there are any pages
     *  left to navigate back
     * @return true, if the current page is not the first page.
     * else returns false.
     */
    public boolean hasPrevious();

    /** This will return the active mode if wizard
     * @return int, CREATE/MODIFY/CLONE
     */
    public int getMode();

    /**
     * Use this method to add IWizardPage to the wizard
     */
    public void addPage(IWizardPage page);
    
    /**
     * Use this method to get the wizard data
     */
    public Object getData();
    
    /**
     * Use this method to set the wizard data
     * @param value the object to edit 
     */
    public void setData(Object value);
}
