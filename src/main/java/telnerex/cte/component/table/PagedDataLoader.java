package telnerex.cte.component.table;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Loads table rows on demand. getRowCount and getRowAt cover the filtered rows only, and
 * setDataAvailable names the start and length of the range to load.
 */
public interface PagedDataLoader<T> {

    /**
     * get filtered data row count
     *
     * @return
     */
    public int getRowCount();


    /**
     * get row at index
     *
     * @param index
     * @return
     */
    public T getRowAt(int index);

    /**
     * setting model
     *
     * @param model
     */
    public void setModel(AbstractTableModel model);

    /**
     * set data set range for load
     *
     * @param start
     * @param length
     * @throws Exception
     */
    public void setDataAvailable(int start, int length) throws Exception;

    /**
     * load all data
     */
    public void loadAll();

    /**
     * if there is any cached or temp data need to be cleared, do it here
     */
    public void stop();


    public List getFilterNames(String filterName);

    public void navigate(String filterName, Object navigateTo);

    public void sortBy(int column, IColumnValue<T> columnValue, boolean ascending);

    /**
     * we need this method because some loader may need some resource such as file for save content for all data.
     *
     * @return
     * @throws Exception
     */
    public PagedDataLoader<T> getSavingToFileLoader() throws Exception;


    /**
     * Pages are selected through setPage, and getNumOfPages bounds the valid page values.
     */
    public int getPage();

    public void setPage(int page);


    public int getNumOfPages();
}
