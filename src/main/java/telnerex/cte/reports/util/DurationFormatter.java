package telnerex.cte.reports.util;

/**
 * Duration units for a value given in seconds. ReportUtilities.getDurationFormatter scans
 * _formats from the largest unit down and takes the first whose factor the value reaches.
 */
public class DurationFormatter {

    public final static DurationFormatter SECONDS = new DurationFormatter(1, "sec");
    public final static DurationFormatter MINUTES = new DurationFormatter(60, "min");
    public final static DurationFormatter HOURS   = new DurationFormatter(60 * 60, "hr");
    public final static DurationFormatter DAYS    = new DurationFormatter(24 * 60 * 60, "days");

    /** Ascending by factor. */
    public final static DurationFormatter[] _formats = new DurationFormatter[] {
            SECONDS,
            MINUTES,
            HOURS,
            DAYS,
    };

    private final double _minfactor;
    private final String _units;

    /**
     * @param minfactor seconds in one unit
     * @param units unit label
     */
    protected DurationFormatter(double minfactor, String units) {
        _minfactor = minfactor;
        _units = units;
    }

    /** Seconds in one unit. */
    public double getMinFactor() {
        return _minfactor;
    }

    @Override
    public String toString() {
        return _units;
    }
}
