package telnerex.cte.component;

import java.util.Vector;

import javax.swing.ListModel;

/**
 * IList which uses SortedListModel
 */
public class SList extends IList {

    /**
     * Constructor for SList
     */
    public SList() {
        this(true);
    }

    /**
     * Constructor for SList
     *
     * @param doSort if true items should be put in sort order
     */
    public SList(boolean doSort) {
        // Sorting here comes from the model itself, not from IList.
        super(new SortedListModel(doSort));
    }

    /**
     * Constructor for SList taking in a ListModel which
     * is assumed to be a SortedListModel
     *
     * @param lm ListModel to be used
     */
    public SList(ListModel lm) {
        // This model is used as given; nothing here checks its type or sorts it.
        super(lm);
    }

    /**
     * Constructor for SList
     *
     * @param items array of items to be list
     */
    public SList(Object[] items) {
        // Sorting is on by default, as with the Vector and no-argument constructors.
        this(items, true);
    }

    /**
     * Constructor for SList
     *
     * @param items array of items to be list
     * @param doSort if true items should be put in sort order
     */
    public SList(Object[] items, boolean doSort) {
        // The array goes to SortedListModel, which sorts it in place when doSort is true.
        super(new SortedListModel(items, doSort));
    }

    /**
     * Constructor for SList
     *
     * @param items vector of items to be list
     */
    public SList(Vector items) {
        this(items, true);
    }

    /**
     * Constructor for SList
     *
     * @param items vector of items to be list
     * @param doSort if true items should be put in sort order
     */
    public SList(Vector items, boolean doSort) {
        super(new SortedListModel(items, doSort));
    }

}
