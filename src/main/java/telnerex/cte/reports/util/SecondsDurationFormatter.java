package telnerex.cte.reports.util;

/**
 * Units for short durations given in seconds: up to hours, and with _microFormats also below a
 * second (milliseconds and microseconds). ReportUtilities.getSecondsDurationFormatter scans the
 * chosen table from the largest unit down.
 */
public final class SecondsDurationFormatter extends DurationFormatter {

    public final static SecondsDurationFormatter MICROSECONDS = new SecondsDurationFormatter(0.000001, "us");
    public final static SecondsDurationFormatter MILLISECONDS = new SecondsDurationFormatter(0.001, "ms");
    public final static SecondsDurationFormatter SECONDS      = new SecondsDurationFormatter(1, "sec");
    public final static SecondsDurationFormatter MINUTES      = new SecondsDurationFormatter(60, "min");
    public final static SecondsDurationFormatter HOURS        = new SecondsDurationFormatter(60 * 60, "hr");

    /** Ascending by factor. */
    public final static SecondsDurationFormatter[] _formats = new SecondsDurationFormatter[] {
            SECONDS,
            MINUTES,
            HOURS,
    };

    /** Ascending by factor. */
    public final static SecondsDurationFormatter[] _microFormats = new SecondsDurationFormatter[] {
            MICROSECONDS,
            MILLISECONDS,
            SECONDS,
            MINUTES,
            HOURS,
    };

    private SecondsDurationFormatter(double minfactor, String units) {
        super(minfactor, units);
    }
}
