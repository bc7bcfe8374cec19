package telnerex.cte.component;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * List model that ensures items are always in sort order
 * This list will take in any object which will be compared 
 * using compareTo for Comparable objects, otherwise using toString
 */
public class SortedListModel extends CVListModel<Object> implements Comparator {
  
  private boolean doSort = true;

  /**
   * Constructor for the SortedListModel object
   * 
   * @param items vector of items to be sorted
   */
  public SortedListModel(Vector items) {
    this(items, true);
  }

  /**
   * Constructor for the SortedListModel object
   * 
   * @param items vector of items to be sorted
   * @param doSort if true items will be placed in sort order
   */
  public SortedListModel(Vector items, boolean doSort) {
     super();
     
     // With null items the method returns before doSort is assigned, so the model stays in sort
     // mode whatever was passed.
     if(items == null) {
         return;
     }
     
     this.doSort = doSort;
     if(doSort) {
         // Sorts the caller's vector in place.
         Collections.sort(items, this);
     }
     super.addAll(items);
  }

  /**
   * Constructor for the SortedListModel object
   */
  public SortedListModel() {
    super();
    doSort = true;
  }

  /**
   * Constructor for the SortedListModel object
   * 
   * @param sort if true items will be placed in sort order
   */
  public SortedListModel(boolean sort) {
    super();
    doSort = sort;
  }

  /**
   * Constructor for the SortedListModel object
   * 
   * @param items array of items to be sorted
   */
  public SortedListModel(Object[] items) {
    this(items, true);
  }

  /**
   * Constructor for the SortedListModel object
   * 
   * @param items array of items to be sorted
   * @param doSort if true items will be placed in sort order
   */
  public SortedListModel(Object[] items, boolean doSort) {
    super();
    
    if(items == null) {
        return;
    }
    
    this.doSort = doSort;
    if(doSort) {
        Arrays.sort(items, this);
    }
    
    // The sorted array is wrapped in a new Vector, because the base addAll takes a Vector.
    super.addAll(new Vector<Object>(Arrays.asList(items)));
  }

  /**
   * Add the object to the model; will be placed
   * in the correct position if doSort is true
   * 
   * @param obj object to be added
   */
  @Override
  public void addElement(Object obj) {
    if(!doSort) {
        super.addElement(obj);
        return;
    }
    
    // Binary search requires listData to already be in this comparator's order. A miss returns
    // -(insertion point)-1, so ["a","c"] plus "b" gives -2, and the item is inserted at 1.
    int index = Collections.binarySearch(listData, obj, this);
    if (index < 0) {
      // Insert Here
      super.add(-index-1, obj);
    } else {
      super.add(index, obj);
    }
    return;
  }

  /**
   * Remove the given object from the model. If sorting is off
   * a normal remove is called, otherwise the object is located
   * by binary search and removed
   * 
   * @param obj the object to be removed
   * @return true if removed
   */
  @Override
  public boolean removeElement(Object obj) {
      if(!doSort) {
          return super.removeElement(obj);
      }
      
      // This removes whichever element compares equal to obj, which may be a different object.
      int index = Collections.binarySearch(listData, obj, this);
      boolean found = index >= 0;
      if (found) {
          listData.removeElementAt(index);
          // listData is changed directly, so the removal event must be fired here for views to
          // update.
          fireIntervalRemoved(this, index, index);
      }
      return found;

  }

  /**
   * compare method used to place objects in correct order
   * 
   * @param obj1 first object
   * @param obj2 second object
   */
  public int compare(Object obj1, Object obj2) {
    // A Comparable object uses its own compareTo, which is case-sensitive for Strings and throws
    // ClassCastException for mismatched types. Only other objects use case-insensitive toString.
    if ((obj1 != null)&&(obj2 != null)) {
        // compare using Comparable method
        if(obj1 instanceof Comparable) {
            return ((Comparable)obj1).compareTo(obj2);
        }
        // compare using toString
        return obj1.toString().compareToIgnoreCase(obj2.toString());
    } else {
        // check for nulls to avoid error, but will still be in incorrect order
        return 0;
    }
  }

  /**
   * Adds all the vector items to the model
   * 
   * @param items items to be added
   */
  @Override
  public void addAll(Vector items) {
      if(items == null) {
          return;
      }
      // Sorts the caller's vector in place, then places each item through this class's addElement.
      if(doSort) {
        Collections.sort(items, this);
      }
      for(Object item : items) {
          addElement(item);
      }
  }

  /**
   * Add all the array items to the model
   * 
   * @param items items to be added
   */
  @SuppressWarnings("unchecked")
  public void addAll(Object[] items) {
    if(items == null) {
        return;
    }
    if(doSort) {
        Arrays.sort(items, this);
    }
    // Calls this class's addElement, so each item is placed in sort order among the existing items
    // when sorting is on.
    for(Object item : items) {
        addElement(item);
    }
  }
}
