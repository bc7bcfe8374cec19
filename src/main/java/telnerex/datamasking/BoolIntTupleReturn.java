/*
 * Carries a flag saying whether compareVal should replace the normal table comparison.
 */
package telnerex.datamasking;

class BoolIntTupleReturn {
    public boolean useMe = false;
    public int compareVal;

    public BoolIntTupleReturn() {
        super();
    }
}
