package workflow.types;

/**
 * Types associated with sending certain web post request.
 */
public enum WebPostType {
    /**
     * Type that takes a form.
     */
    Form(0),
    /**
     * Type that takes raw data.
     */
    Raw(1);

    private int typeCode;

    /**
     * Create an enum entry.
     *
     * @param enumCode The integer code value of the enum.
     */
    private WebPostType(int enumCode) {
        typeCode = enumCode;
    }

    /**
     * Get this enum entry's integer value.
     *
     * @return The enum's value as an integer type.
     */
    public int getEnumValue() {
        return typeCode;
    }

    /**
     * Get the right enum based on the integer value.
     *
     * @param enumValue
     *            The integer code.
     * @return The matching enum.
     */
    public static WebPostType fromEnumValue(int enumValue) {
        // Only 0 maps to Form; every other code, including negative or unknown ones, falls back to
        // Raw, so this never throws for any input.
        return enumValue == 0 ? Form : Raw;
    }
}
