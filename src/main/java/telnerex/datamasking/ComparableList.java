package telnerex.datamasking;

import java.util.ArrayList;

/**
 * A list ordered element by element, then by length, e.g. [a, b] < [a, c] < [a, c, d].
 */
public class ComparableList<T extends Comparable<T>> extends ArrayList<T> implements Comparable<ComparableList<T>> {

    private static final long serialVersionUID = 1L;

    public ComparableList(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public int compareTo(ComparableList<T> other) {
        int n = Math.min(size(), other.size());
        for (int i = 0; i < n; ++i) {
            int c = get(i).compareTo(other.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(size(), other.size());
    }
}
