package telnerex.cte.component.wizard;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Linear page list navigated by index. The mode defaults to CREATE.
 */
public class DefaultWizardController implements IWizardController
{
	private Object data = null;
	WizardDialog wizard = null;
	Vector pages = new Vector();
	protected int currentIndex = 0;
	private int mode = CREATE;

	public DefaultWizardController(){}

	public DefaultWizardController(int iMode, Object objData)
	{
		data = objData;
		mode = iMode;
	}

	public void addPage(IWizardPage page)
	{
		pages.add(page);
	}

	public void addMultiplePages(List listPages){
	    pages.addAll(listPages);
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public void removePage(IWizardPage page)
	{
		pages.remove(page);
	}

	public void removeAllPages()
	{
		pages.removeAllElements();
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public IWizardPage getCurrentPage()
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException when no pages are added.
		return (IWizardPage) pages.elementAt(currentIndex);
	}

	public void setCurrentIndex(int index)
	{
		// Valid indexes are 0 to size - 1.
		if (index < 0 || index >= pages.size())
			throw new NoSuchElementException();

		currentIndex = index;
	}

	public String[] getSteps()
	{
		// steps[i] is the title of page i.
		String[] steps = new String[pages.size()];
		for (int i = 0; i < pages.size(); i++)
		{
			steps[i] = ((IWizardPage) pages.elementAt(i)).getTitle();
		}
		return steps;
	}

	public boolean hasNext()
	{
		// False on the last page and when the list is empty, since 0 < -1 fails.
		return (currentIndex < pages.size() - 1);
	}

	public boolean hasPrevious()
	{
		return (currentIndex > 0);
	}

	/**
	 * Tells whether the next page is active. This default returns false;
	 * subclasses can override it.
	 */
	public boolean hasActiveNextPage()
	{
		return false;
	}

	/**
	 * Moves to the next page. Subclasses can override this to change the
	 * flow of pages.
	 */
	public synchronized void nextPage()
	{

		if (currentIndex >= pages.size() - 1)
			throw new NoSuchElementException();
		currentIndex++;

	}

	/**
	 * This method can be overriden to handle any special conditions for going
	 * back in wizard
	 */
	public synchronized void prevPage()
	{
		// Throws NoSuchElementException on the first page.
		if (currentIndex <= 0)
			throw new NoSuchElementException();
		currentIndex--;

	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;

	}

}
