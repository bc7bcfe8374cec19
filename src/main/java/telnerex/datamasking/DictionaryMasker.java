package telnerex.datamasking;

/**
 * Masks with a dictionary. A fixed value replaces every input. Otherwise the input picks an item
 * by the hash of its text, so equal inputs always get the same item, and the item's values are
 * returned.
 */
public class DictionaryMasker implements MaskerInterface {

    protected String name;
    protected Dictionary dictionary;

    public DictionaryMasker(String name, Dictionary dictionary) {
        this.name = name;
        this.dictionary = dictionary;
    }

    @Override
    public Object mask(Object in) throws Exception {
        String fixedValue = dictionary.getFixedValue();
        if (fixedValue != null) {
            return fixedValue;
        }
        int size = dictionary.size();
        if (size == 0) {
            throw new Exception("Dictionary for " + name + " has no items");
        }
        int index = Math.floorMod(in.toString().hashCode(), size);
        return dictionary.get(index).getValues();
    }
}
