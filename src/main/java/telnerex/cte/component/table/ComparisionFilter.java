package telnerex.cte.component.table;

import java.util.ArrayList;

import org.jdesktop.swingx.decorator.Filter;

/**
 * Passes rows whose value in the column equals key by toString, ignoring case. A null value never
 * passes.
 */
public class ComparisionFilter extends Filter {
    private ArrayList<Integer> toPrevious;
    private String key;

    public ComparisionFilter(String key, int column) {
        super(column);
        this.key = key;
    }
    /**
     * Get the size
     *
     * @return the size
     */
    @Override
    public int getSize() {
        return toPrevious.size();
    }
    /**
     * Initialize and allocate resources for the filter. 
     * 
     */
    @Override
    protected void init() {
        toPrevious = new ArrayList<Integer>();
    }
    /**
     * Reset the filter. 
     */
    @Override
    protected void reset() {
        // -1 in fromPrevious marks an input row that was filtered out.
        toPrevious.clear();
        int size = getInputSize();
        fromPrevious = new int[size];
        for (int i = 0; i < size; i++) {
            fromPrevious[i] = -1;
        }
    }
    /**
     * Apply the filter.
     */
    @Override
    protected void filter() {
        // Example: with inputs 0 to 3 where rows 1 and 3 pass, toPrevious=[1,3] and
        // fromPrevious=[-1,0,-1,1].
        int size = getInputSize();
        int index = 0;
        for (int i = 0; i < size; i++) {
            if (test(i)) {
                toPrevious.add(new Integer(i));
                fromPrevious[i] = index++;
            }
        }
    }

    /**
     * Test an individual item to see if it passes the filter
     * 
     * @param row
     * @return - true, if the item passes the filter.
     */
    private boolean test(int row) {
        Object value = getInputValue(row, getColumnIndex());
        if (value == null) {
            return false;
        } else if (value.toString().equalsIgnoreCase(key)) {
            return true;
        } else {
            return false;
        }
    }

    protected int mapTowardModel(int viewIndex) {
        return toPrevious.get(viewIndex);
    }
}
