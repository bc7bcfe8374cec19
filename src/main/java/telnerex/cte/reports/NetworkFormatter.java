/*
 * Defines fixed bit-rate units whose factors are powers of 1024. They are exposed both as named
 * constants and as an ordered array, and each one serves as a ChartUnitConverter by reporting its
 * label and factor.
 */
package telnerex.cte.reports;

import telnerex.cte.util.ChartUnitConverter;

public final class NetworkFormatter implements ChartUnitConverter {

    private final static long MULTIPLIER                    = 1024;

    public final static NetworkFormatter BPS  = new NetworkFormatter(0, "bps");
    public final static NetworkFormatter KBPS = new NetworkFormatter(1, "Kbps");
    public final static NetworkFormatter MBPS = new NetworkFormatter(2, "Mbps");
    public final static NetworkFormatter GBPS = new NetworkFormatter(3, "Gbps");
    public final static NetworkFormatter TBPS = new NetworkFormatter(4, "Tbps");
    public final static NetworkFormatter PBPS = new NetworkFormatter(5, "Pbps");
    public final static NetworkFormatter EBPS = new NetworkFormatter(6, "Xbps");

    
    /**
     * Entries are in ascending factor order, and each index equals the unit's power of 1024, so a
     * scan from the last entry down finds the largest unit not above a value.
     */
    public final static NetworkFormatter[] _formats = new NetworkFormatter[] {
            BPS,
            KBPS,
            MBPS,
            GBPS,
            TBPS,
            PBPS,
            EBPS,
    };

    private long _minfactor = 1;
    private final String _units;

    /**
     * @param power exponent of 1024 giving the unit's factor
     * @param units unit label
     */
    public NetworkFormatter(int power, String units) {
        // Math.pow works in double, but the cast is exact for these powers because 1024^6 is 2^60,
        // within long range; for example, power 2 gives 1,048,576.
        _minfactor = (long) Math.pow(MULTIPLIER, power);
        _units = units;
    }

    public long getMinFactor() {
        return _minfactor;
    }

    public String getUnits() {
        return _units;
    }

    @Override
    public String toString() {
        return _units;
    }

	@Override
	public String getDisplayName() {
		return _units;
	}

	@Override
	public String getUnitString() {
		return _units;
	}

	@Override
	public long getUnitValue() {
		return _minfactor;
	}
}
