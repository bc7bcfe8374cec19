package telnerex.cte.component;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * ComboBox model that ensures items are always in sort order
 */
public class SortedComboBoxModel extends DefaultComboBoxModel {

    /**
     * When false, every addition is appended in arrival order.
     */
    private boolean doSort = true;

    /**
     * Constructor for the SortedComboBoxModel object
     */
    public SortedComboBoxModel() {
        doSort = true;
    }

    /**
     * Constructor for the SortedComboBoxModel object
     *
     * @param doSort if true items should be put in sort order
     */
    public SortedComboBoxModel(boolean doSort) {
        this.doSort = doSort;
    }

    /**
     * Helper method to sort an array of objects
     *
     * @param items array of items to be sorted
     * @return sorted array of requested items
     */
    private static Object[] sort(Object[] items) {
        // The array is sorted in place, so the caller's array is reordered; the same reference is
        // returned.
        if(items == null) {
            return null;
        }
        // Order is case-insensitive by toString. A null element compares equal to everything, so
        // its position is not fixed by the sort.
        Arrays.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                if ((o1!=null)&&(o2!=null)) {
                    return o1.toString().compareToIgnoreCase( o2.toString());
                } else {
                    return 0;
                }
            }
        });
        return items;
    }

    /**
     * Helper method to sort a vector of objects
     *
     * @param items vector of items to be sorted
     * @return sorted vector of requested items
     */
    private static Vector sort(Vector items) {
        if(items == null) {
            return null;
        }
        Collections.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                if ((o1!=null)&&(o2!=null)) {
                    return o1.toString().compareToIgnoreCase( o2.toString());
                } else {
                    return 0;
                }
            }
        });
        return items;
    }

    /**
     * Constructor for the SortedComboBoxModel object
     *
     * @param items array of items
     */
    public SortedComboBoxModel(Object[] items) {
        this(items, true);
    }

    /**
     * Constructor for the SortedComboBoxModel object
     *
     * @param items array of items
     * @param doSort if true items should be put in sort order
     */
    public SortedComboBoxModel(Object[] items, boolean doSort) {
        // The items must be sorted inside the super call, because super has to be the first
        // statement.
        super(doSort ? sort(items) : items);
        this.doSort = doSort;
    }

    /**
     * Constructor for the SortedComboBoxModel object
     *
     * @param items items in vector format
     */
    public SortedComboBoxModel(Vector items) {
        this(items, true);
    }

    /**
     * Constructor for the SortedComboBoxModel object
     *
     * @param items items in vector form
     * @param doSort if true items should be put in sort order
     */
    public SortedComboBoxModel(Vector items, boolean doSort) {
        super(doSort ? sort(items) : items);
        this.doSort = doSort;
    }

    /**
     * This method is re-implemented to insert the elements at the correct
     * position to maintain the sorted order.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addElement(Object obj) {
        if(!doSort) {
            super.addElement(obj);
            return;
        }

        // Linear scan for the first element not less than obj, so a new item goes before its
        // equals. Example: ["apple","Cherry"] plus "banana" gives index 1.
        int insertIdx = -1;
        for (int i = 0; i < super.getSize(); i++) {
            int diff = compare(obj, super.getElementAt(i));
            if (diff <= 0) {
                // Insert Here
                insertIdx = i;
                break;
            }
        }

        // -1 means obj sorts after every element, so it is appended.
        if (insertIdx == -1) {
            super.addElement(obj);
        } else {
            super.insertElementAt(obj, insertIdx);
        }
    }

    /**
     * Changes flag on sorting, subsequent additions will be placed in the
     * appropriate position if this is set
     *
     * @param sort if true items will be put in sort order
     */
    public void setSortFlag(boolean sort) {
        // Turning sorting on does not reorder existing items; only later addElement calls are
        // placed.
        doSort = sort;
    }

    /**
     * Compare method, this is used to put the objects in the
     * correct order.
     */
    public int compare(Object o1, Object o2) {
        // This must stay the same ordering as the sort helpers, or inserted items will disagree
        // with the initial order.
        if ((o1!=null)&&(o2!=null)) {
            return o1.toString().compareToIgnoreCase( o2.toString());
        } else {
            return 0;
        }
    }

    /**
     * Method to add a group of values into the combobox at once
     *
     * @param items the items to be added
     */
    @SuppressWarnings("unchecked")
    public void addAll(Object[] items) {
        // Each item goes through addElement, so it is placed in sort order among existing items.
        // Sorting also reorders the caller's array, and a null array throws
        // NullPointerException.
        if(doSort) {
            items = sort(items);
        }
        for(int i = 0; i < items.length; ++i) {
            addElement(items[i]);
        }
    }

    /**
     * Method to add a group of values into the combobox at once
     *
     * @param items the items to be added
     */
    @SuppressWarnings("unchecked")
    public void addAll(Vector items) {
        // Same as the array version: each item goes through addElement, and the
        // caller's vector is reordered.
        if(doSort) {
            items = sort(items);
        }
        for(int i = 0; i < items.size(); ++i) {
            addElement(items.get(i));
        }
    }
}
