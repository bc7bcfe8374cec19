package telnerex.datamasking;

/**
 * One entry of a dictionary: the values of one row, e.g. one line of a CSV dictionary.
 */
public class DictionaryItem<T extends Comparable<T>> {

    private ComparableList<T> values;

    public DictionaryItem(ComparableList<T> values) {
        this.values = values;
    }

    public ComparableList<T> getValues() {
        return values;
    }
}
