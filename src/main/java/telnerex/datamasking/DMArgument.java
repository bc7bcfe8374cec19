package telnerex.datamasking;

/**
 * One argument of a masked column, read from the val attribute of an arguments element.
 * Arguments are equal when their values are.
 */
public class DMArgument {

    private String val;

    public DMArgument() {
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DMArgument)) {
            return false;
        }
        String other = ((DMArgument) obj).val;
        return (val == null) ? (other == null) : val.equals(other);
    }

    @Override
    public int hashCode() {
        return (val == null) ? 0 : val.hashCode();
    }

    @Override
    public String toString() {
        return val;
    }
}
