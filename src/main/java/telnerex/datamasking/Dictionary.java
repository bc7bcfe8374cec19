package telnerex.datamasking;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement values for masking: either one fixed value for every input, or a list of items to
 * choose from.
 */
public class Dictionary {

    private String name;
    private String fixedValue;
    private List<DictionaryItem> items = new ArrayList<DictionaryItem>();

    public Dictionary() {
    }

    public String getName() {
        return name;
    }

    /**
     * Null unless the dictionary masks everything to one value.
     */
    public String getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(String fixedValue) {
        this.fixedValue = fixedValue;
    }

    public void add(DictionaryItem item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public DictionaryItem get(int index) {
        return items.get(index);
    }
}
