package telnerex.cte.reports.util;

import telnerex.cte.util.ChartUnitConverter;

/**
 * Count units as powers of 1000, from ones up to trillions. ReportUtilities.getCountFormatter
 * scans _formats from the largest unit down and takes the first whose value the count reaches.
 */
public final class CountFormatter implements ChartUnitConverter {

    public final static CountFormatter ONES      = new CountFormatter(1L, "", "Ones");
    public final static CountFormatter THOUSANDS = new CountFormatter(1000L, "K", "Thousands");
    public final static CountFormatter MILLIONS  = new CountFormatter(1000L * 1000, "M", "Millions");
    public final static CountFormatter BILLIONS  = new CountFormatter(1000L * 1000 * 1000, "B", "Billions");
    public final static CountFormatter TRILLIONS = new CountFormatter(1000L * 1000 * 1000 * 1000, "T", "Trillions");

    /** Ascending by unit value. */
    public final static CountFormatter[] _formats = new CountFormatter[] {
            ONES,
            THOUSANDS,
            MILLIONS,
            BILLIONS,
            TRILLIONS,
    };

    private final long _unitValue;
    private final String _units;
    private final String _displayName;

    private CountFormatter(long unitValue, String units, String displayName) {
        _unitValue = unitValue;
        _units = units;
        _displayName = displayName;
    }

    @Override
    public long getUnitValue() {
        return _unitValue;
    }

    @Override
    public String getUnitString() {
        return _units;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    public String toString() {
        return _units;
    }
}
