package telnerex.cte.component;

/**
 * Units of a data size, in ascending order: each unit is 1024 times the one before it
 * (ReportUtilities.getSizeString relies on this order). A size string prints the unit through
 * toString: the constant's name, "B" for bytes.
 */
public enum ByteDataSizeEnum {
    BYTES {
        @Override
        public String toString() {
            return "B";
        }
    },
    KB,
    MB,
    GB,
    TB,
    PB,
    EB
}
