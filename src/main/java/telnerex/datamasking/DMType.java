/*
 * Lists the masking types with the integer codes stored in DMColumn, and converts codes back to
 * types or to display text.
 */
package telnerex.datamasking;

public enum DMType {
    SHUFFLING(0),
    FPE_ALPHANUMERIC(1),
    NUMERIC_RANGE(2),
    NUMERIC_VARIANCE(3),
    FIXED_STRING(4),
    DICTIONARY(5);

    private int type;

    private DMType(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * Maps each code to the constant built with it. Any code outside 0 to 5 throws rather than
     * returning null.
     */
    public static DMType fromInt(int val)
        throws Exception {
        switch (val) {
        case 0: return DMType.SHUFFLING;
        case 1: return DMType.FPE_ALPHANUMERIC;
        case 2: return DMType.NUMERIC_RANGE;
        case 3: return DMType.NUMERIC_VARIANCE;
        case 4: return DMType.FIXED_STRING;
        case 5: return DMType.DICTIONARY;
        default: throw new Exception("Unknown type");
        }
    }

    /**
     * Gives lower-case display text for each code, separate from the enum names. Unknown codes
     * throw.
     */
    public static String toString(int val)
        throws Exception {
        switch (val) {
        case 0: return "shuffling";
        case 1: return "FPE alphanumeric";
        case 2: return "numeric range";
        case 3: return "numeric variance";
        case 4: return "fixed string";
        case 5: return "dictionary";
        default: throw new Exception("Unknown type");
        }
    }
}
