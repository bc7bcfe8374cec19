package telnerex.cte.reports.util;

import telnerex.cte.component.table.EvenOddTableCellRenderer;
import telnerex.cte.util.Logger;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Byte count with a lazily cached display string. Ordering and equality use exact bytes; the fuzzy
 * methods compare the value as displayed, rounded to two decimals.
 */
public class Capacity extends Number implements Comparable {

    private long _value = -1L;
    private double _fuzzyValue = 0;
    private String _text = null;

    /**
     * Initialize capacity to any non-negative number represented as BYTES.
     * If you want to specify other units, use other constructor.
     */
    public Capacity(long n) {
        _value = n;
    }

    /**
     * Initialize capacity, and denote the units the value is based on, using
     * one of the Capacity.Formatter.* constants (such as Capacity.Formatter.KBYTES).
     */
    public Capacity(long n, Formatter form) {
        setValue(n, form);
    }

    /**
     * Initialize capacity, and denote the units the value is based on, using
     * one of the Capacity.Formatter.* constants (such as Capacity.Formatter.KBYTES).
     */
    public Capacity(double n, Formatter form) {
        setValue(n, form);
    }

    /**
     * Initialize capacity to a "null" or NA value.
     */
    public Capacity() {
    }


    /**
     * Set the capacity to a value specifed in BYTES.
     * If you want to specify other units, use other method.
     */
    public void setValue(long n) {
        _value = n;
        // Clearing the cached text makes the next toString reformat from the new value.
        _text = null;
    }

    public long getValue() {
    	return _value;
    }


    /**
     * Set the capacity, and denote the units the value is based on, using
     * one of the Capacity.Formatter.* constants (such as Capacity.Formatter.KBYTES).
     */
    public void setValue(long n, Formatter form) {
        // Example: n = 3 with KBYTES stores 3072 bytes.
        _value = n * form.getMinFactor();
        _text = null;
    }

    /**
     * Set the capacity, and denote the units the value is based on, using
     * one of the Capacity.Formatter.* constants (such as Capacity.Formatter.KBYTES).
     */
    public void setValue(double n, Formatter form) {
        // Fractions of a byte are truncated toward zero: 1.5 KB stores 1536, and 0.0001 KB stores
        // 0.
        _value = (long) (n * form.getMinFactor());
        _text = null;
    }

    /**
     * Return the value, but using the requested units.
     * E.g., if this.getValue() returns 2048 (BYTES), then calling this.getValue(KBYTES)
     * would return 2.0.
     */
    public double getValue(Formatter form) {
        // Example: 3,145,728 bytes with MBYTES gives 3.0.
        return (doubleValue() / form.getMinFactor() );
    }


    /**
     * Return the formatted string value (e.g., "1.2 GB").
     */
    protected String getText() {
        return _text;
    }


    /**
     * Set the formatted string value directly (not recommended).
     */
    protected void setText(String s) {
        _text = s;
    }


    /**
     * Return 0 if equal, 1 if this > o, or -1 if this < o.
     */
    public final int compareTo(Object o) {
        if (this == o)
            return 0;
        // Throws ClassCastException when o is not a Capacity.
        Capacity i = (Capacity) o;
        if (this._value < i._value)
            return -1;
        else if (this._value > i._value)
            return 1;
        else
            return 0;
    }


    @Override
    public String toString() {
        // Formats once and caches. The second check inside the lock stops two threads that both
        // saw null from formatting twice. formatValue also sets _fuzzyValue, so the fuzzy
        // comparisons depend on this call.
        if (_text == null) {
            synchronized (this) {
                if (_text == null) {
                    // NA values leave _fuzzyValue as it was, 0 unless set earlier.
                    _text = (isNA()) ? ReportConstants.NA_STRING : formatValue();
                }
            }
        }
        return _text;
    }


    /**
     * Is this an NA or null value?
     */
    public boolean isNA() {
        // Only negative byte counts are NA. A Capacity built with no arguments holds a negative
        // value.
        return (longValue() < 0L);
    }


    @Override
    public final int hashCode() {
        // Folds the high 32 bits into the low 32 bits. After the cast this equals
        // Long.hashCode(_value), so it agrees with equals.
        return (int) (_value ^ (_value >> 32));
    }


    @Override
    public final boolean equals(Object o) {
        return ((this == o) ||
                ((o instanceof Capacity) && (this._value == ((Capacity) o)._value))
               );
    }


    /**
     * Compare this Capacity to the other via formatted values (instead
     * of using the actual BYTES values).  Thus
     * "1.2625 TB" fuzzy equals "1.26 TB".
     */
    public boolean fuzzyEquals(Capacity o) {
        this.toString();  // ensure this capacity's fuzzy value is populated
        o.toString();  // ensure other capacity's fuzzy value is populated
        // Example: 1536 and 1540 bytes both display as "1.5 KB", so both fuzzy values are 1536 and
        // they are fuzzy equal.
        return ((this == o) ||
                (this._fuzzyValue == o._fuzzyValue)
               );
    }


    /**
     * Compare this Capacity to the other via formatted values (instead
     * of using the actual BYTES values).  Thus
     * "1.2625 TB" fuzzy equals "1.26 TB".
     */
    public boolean fuzzyLess(Capacity o) {
        this.toString();  // ensure this capacity's fuzzy value is populated
        o.toString();  // ensure other capacity's fuzzy value is populated
        return (this == o)
                ? false
                : (this._fuzzyValue < o._fuzzyValue);
    }


    /**
     * Compare this Capacity to the other via formatted values (instead
     * of using the actual BYTES values).  Thus
     * "1.2625 TB" fuzzy equals "1.26 TB".
     */
    public boolean fuzzyGreater(Capacity o) {
        this.toString();  // ensure this capacity's fuzzy value is populated
        o.toString();  // ensure other capacity's fuzzy value is populated
        return (this == o)
                ? false
                : (this._fuzzyValue > o._fuzzyValue);
    }


    /**
     * Return the number of BYTES as a long (if you want KB, MB, etc use getValue(Formatter))
     */
    public final long asLong() {  // same as longValue()
        return _value;
    }

    protected double getFuzzyValue() {
		return _fuzzyValue;
	}

	protected void setFuzzyValue(double value) {
		this._fuzzyValue = value;
	}

	/**
     * Scale the value according to the magnitude, and format and return the result,
     * using the correct unit (e.g., "1.2 GB").  The default behavior is to
     * round to 2 decimal places.
     */
    private final String formatValue() {
        // Scans units from largest to smallest and takes the first whose factor does not exceed
        // the value. Example: 1,572,864 bytes gives "1.5 MB", and the fuzzy value is 1.5 ×
        // 1,048,576 = 1,572,864.
        Formatter form    = null;
        Formatter tmpform = null;

        long   tmpmin;
        double rawvalue;
        double value = 0.0;
        String valStr;
        String ret;
        
        
        // Uses the default locale's separators. The same instance parses the text back on the
        // parse line, so the round trip matches.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        
        

        for (int ii = Formatter._formats.length - 1; ii >= 0; --ii) {
            tmpform  = Formatter._formats[ii];
            tmpmin   = tmpform.getMinFactor();

            if (this._value >= tmpmin) {

                rawvalue = this._value;
                value = rawvalue / tmpmin;
                
                valStr = nf.format(value);
                ret = valStr + " " + tmpform.getUnits();

                try {
                    // Parsing the displayed text makes the fuzzy value carry the rounding: 1540
                    // bytes shows "1.5", which gives a fuzzy value of 1536.
                    this._fuzzyValue = nf.parse(valStr).doubleValue();
                    this._fuzzyValue *= tmpmin;
                } catch (ParseException pe) {
                    this._fuzzyValue = value;
                    Logger.instance().println(new Object[] { "Error. Determining capacity fuzzy value." + pe });
                }
                return ret;
            }
        }

        // Only reached for 0 bytes, since toString skips negative values. Produces "0 B" with a
        // fuzzy value of 0.
        form = Formatter._formats[0];
        valStr = nf.format(this._value);
        this._fuzzyValue = this._value;
        ret = valStr + " " + form.getUnits();
        return ret;
    }

    /**
     * Get the most appropriate formatter for this value
     */
    public final Formatter getFormatter() {
        Formatter form = null;
        Formatter tmpform = null;
        long tmpmin;

        for (int ii = Formatter._formats.length -1; ii >= 0; --ii) {
            tmpform = Formatter._formats[ii];
            tmpmin  = tmpform.getMinFactor();

            if (this._value >= tmpmin) {
                return tmpform;
            }
        }

        return Formatter._formats[0];
    }
    
    
    @Override
    public double doubleValue() {
        return this._value;
    }


    @Override
    public float floatValue() {
        // float keeps 24 bits of precision, so large byte counts are rounded.
        return this._value;
    }


    @Override
    public int intValue() {
        // Keeps only the low 32 bits. Values above Integer.MAX_VALUE (about 2 GB) wrap around,
        // possibly to negative.
        return (int) this._value;
    }


    @Override
    public long longValue() {
        return this._value;
    }


    // TTD: These should be converted from public final static Formatter BYTES = new Formatter(0, "B");
    // to enum types (and define methods to return from String => enum)
    public final static class Formatter {
        private final static long MULTIPLIER      = 1024;

        public final static Formatter BYTES  = new Formatter(0, "B");
        public final static Formatter KBYTES = new Formatter(1, "KB");
        public final static Formatter MBYTES = new Formatter(2, "MB");
        public final static Formatter GBYTES = new Formatter(3, "GB");
        public final static Formatter TBYTES = new Formatter(4, "TB");
        public final static Formatter PBYTES = new Formatter(5, "PB");
        public final static Formatter EBYTES = new Formatter(6, "XB");

        /**
         * Must stay in ascending factor order: formatValue and getFormatter scan from the end and
         * take the first unit that fits.
         */
        public final static Formatter[] _formats = new Formatter[] {
                BYTES,
                KBYTES,
                MBYTES,
                GBYTES,
                TBYTES,
                PBYTES,
                EBYTES,
        };

        private long _minfactor = 1;
        private final String _units;

        /**
         * @param power exponent of 1024 giving the unit's factor
         * @param units unit label
         */
        public Formatter(int power, String units) {
            // 1024^6 = 2^60 is the largest factor, and it is exact as a double and fits in a long.
            this._minfactor = (long) Math.pow(MULTIPLIER, power);
            this._units = units;
        }

        public long getMinFactor() {
            return this._minfactor;
        }

        public String getUnits() {
            return this._units;
        }

        public String toString() {
            return this._units;
        }
    }


    public final static class CapacityTableCellRenderer extends EvenOddTableCellRenderer {

    	private static CapacityTableCellRenderer _singleton = null;
    	
    	public static TableCellRenderer getInstance() {
    		if ( _singleton == null ) {
    			synchronized ( CapacityTableCellRenderer.class ) {
    				// Re-checked under the lock so two threads that both saw null create only one
    				// renderer.
    				if ( _singleton == null ) {
    					_singleton = new CapacityTableCellRenderer();
    				}
    			}
    		}
    		return _singleton;
    	}
    	
    	private CapacityTableCellRenderer() {
    		super();
    		// Right alignment keeps digits lined up in the column.
    		this.setHorizontalAlignment(SwingConstants.RIGHT);
    	}
	}
}
