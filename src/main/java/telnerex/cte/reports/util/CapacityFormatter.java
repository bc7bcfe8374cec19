package telnerex.cte.reports.util;

import java.util.Arrays;

/**
 * Capacity units from bytes up to the unit labelled "XB", each 1024 times the one before; the
 * factors and labels are those of Capacity.Formatter. ReportUtilities picks one by scanning
 * _formats (values in bytes) or _formatsWithMB (values in MB) from the largest unit down.
 */
public final class CapacityFormatter {

    /** One per Capacity.Formatter unit, ascending by factor. */
    public final static CapacityFormatter[] _formats = new CapacityFormatter[Capacity.Formatter._formats.length];

    static {
        for (int i = 0; i < _formats.length; ++i) {
            _formats[i] = new CapacityFormatter(Capacity.Formatter._formats[i]);
        }
    }

    public final static CapacityFormatter BYTES  = _formats[0];
    public final static CapacityFormatter KBYTES = _formats[1];
    public final static CapacityFormatter MBYTES = _formats[2];
    public final static CapacityFormatter GBYTES = _formats[3];
    public final static CapacityFormatter TBYTES = _formats[4];
    public final static CapacityFormatter PBYTES = _formats[5];
    public final static CapacityFormatter EBYTES = _formats[6];

    /** Units for values given in MB: MBYTES and up. */
    public final static CapacityFormatter[] _formatsWithMB = Arrays.copyOfRange(_formats, 2, _formats.length);

    private final Capacity.Formatter _form;

    private CapacityFormatter(Capacity.Formatter form) {
        _form = form;
    }

    /** Bytes in one unit: 1024^power. */
    public long getMinFactor() {
        return _form.getMinFactor();
    }

    @Override
    public String toString() {
        return _form.getUnits();
    }
}
