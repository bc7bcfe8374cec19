package telnerex.cte.reports.util;

/**
 * Values shared by the report helpers.
 */
public final class ReportConstants {

    /** Text shown for a value that is not available (e.g. a negative Capacity). */
    public final static String NA_STRING = "N/A";

    private ReportConstants() {
    }
}
