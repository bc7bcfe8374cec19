/*
 * Masks numbers with PseudoRandom in one of three modes, chosen by the constructor's ninfo list.
 * Two entries are range bounds: equal bounds make every result the constant bd, and otherwise
 * results are drawn from the range. One entry is a percentage by which each input is scaled up or
 * down at random. mask checks bd first and then varianceFlag to pick the mode.
 */
package telnerex.datamasking;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import utilities.SystemOut;

public class NumericMasker implements MaskerInterface {

	protected BigDecimal bd;
	protected String name;
	protected int scale;
	
	
	
	/**
	 * Any failure during setup is printed and replaced by one generic exception that names the
	 * column. This includes an empty ninfo list and the detailed errors thrown by the init
	 * methods.
	 */
	public NumericMasker( String name, List<String> ninfo, int scale )
	throws Exception
	{
		this.name = name;
		this.scale = scale;
		
		try
		{
			if ( ninfo.size() > 1 )
			{
				handleInitsForRandom( ninfo );
				return;
			}
			handleInitsForVariance( ninfo.get(0) );
		}
		catch( Throwable t )
		{
			SystemOut.println( "Caught " + t + " for column " + name + " and ninfo " + ninfo );
			throw new Exception( "Invalid numeric info for column " + name );
		}
		SystemOut.println("Column " + name + " will mask to " + bd );
	}
	
	
	
	
	
	@Override
	public Object mask(Object input)
	throws Exception
	{
		if ( bd != null )  // i.e., masking always gives the same number
			return bd;
		return varianceFlag ? randomVariance( input ) : randomRange( input );
	}
	

	
	
	
	
	
	protected void handleInitsForRandom( List<String> ninfo )
	throws Exception
	{
		SystemOut.println( "Column named " + name + " with scale " + scale + " has numeric info: " + ninfo );
		// The caller only sends lists of two or more entries here, so this check rejects lists of
		// three or more.
		if ( ninfo.size() != 2 )
			throw new Exception( "Invalid size " + ninfo.size() + " for ninfo for column " + name );
		
		String s1 = ninfo.get(0);
		String s2 = ninfo.get(1);
		
		BigDecimal bd1;
		try  // logic in case of botched file-based configuration
		{
			// setScale without rounding throws when a bound has more fractional digits than the
			// scale, e.g. "1.234" at scale 2, and the catch reports that as a bad field.
			bd1 = new BigDecimal( s1 );
			if ( scale >= 0 ) /* valid numerical jobs may have scale < 0 */
				bd1 = bd1.setScale( scale );
		}
		catch( Throwable t )
		{
			SystemOut.println( "Caught " + t + " for first decimal value of " + name + " and dinfo " + ninfo );
			throw new Exception( "Invalid decimal info (first field) for column " + name );
		}
		
		BigDecimal bd2;
		try  // logic in case of botched file-based configuration
		{
			bd2 = new BigDecimal( s2 );
			if ( scale >= 0 ) /* valid numerical jobs may have scale < 0 */
				bd2 = bd2.setScale( scale );
		}
		catch( Throwable t )
		{
			SystemOut.println( "Caught " + t + " for second decimal value of " + name + " and dinfo " + ninfo );
			throw new Exception( "Invalid decimal info (second field) for column " + name );
		}
		

		// With no fixed scale, both bounds are brought to the larger scale: "1.5" and "10" become
		// 1.5 and 10.0, with unscaled values 15 and 100.
		if ( scale < 0 && bd1.scale() != bd2.scale() )
		{
			int commonScale = Math.max( bd1.scale(), bd2.scale() );
			bd1 = bd1.setScale( commonScale );
			bd2 = bd2.setScale( commonScale );
		}

		// BigDecimal.equals also compares scale, so both bounds are first brought to a common
		// scale.
		if ( bd1.equals( bd2 ) )  // identical bounds mask to a constant
		{
			bd = bd1;
			return;
		}
		
		BigInteger bi1 = bd1.unscaledValue();
		BigInteger bi2 = bd2.unscaledValue();
		// longValue keeps only the low 64 bits, so turning it back into a BigInteger and comparing
		// detects unscaled bounds that do not fit in a long.
		long l1 = bi1.longValue();
		long l2 = bi2.longValue();
		BigInteger bi1Check = new BigInteger( Long.toString( l1 ) );
		BigInteger bi2Check = new BigInteger( Long.toString( l2 ) );
		
		if ( ! bi1.equals(bi1Check) )
			throw new Exception( "First unscaled value " + bi1 + " is too large for column " + name );
		
		if ( ! bi2.equals(bi2Check) )
			throw new Exception( "Second unscaled value " + bi2 + " is too large for column " + name );
		
		// Equal bounds have already returned above, so this only rejects a reversed pair.
		if ( l2 <= l1 )
			throw new Exception( "First value " + bd1 + " must be less than second value " + bd2 + " for column " + name );
		
		SystemOut.println( "Unscaled range for column " + name + " will run from " + l1 + " through " + l2 + " inclusive" );
		pr = new PseudoRandom( false ); // irreversible masking always
		minRand = l1;
		rangeScale = bd1.scale();
		// For example, bounds 1.50 and 2.00 at scale 2 give minRand 150, rangeSize 50 and
		// rangeScale 2.
		rangeSize = l2 - l1;
		
		// These values are cached, as needed in the range logic
		minRandDouble = bd1.doubleValue();
		rangeSizeDouble = bd2.doubleValue() - bd1.doubleValue();
	}
	
	
	protected long minRand = -1l;
	protected int rangeScale = 0;  // scale of the unscaled range bounds
	protected long rangeSize = -1l;
	protected double minRandDouble = -1.0;
	protected double rangeSizeDouble = -1.0;
	protected PseudoRandom pr;
	
	/**
	 * Interpolates linearly between the double bounds: bounds 1.5 and 2.0 with u = 0.4 give 1.7.
	 */
	protected double rangeDouble()
	{
		double u = pr.uniform();
		return minRandDouble + rangeSizeDouble * u;
	}
	

	/**
	 * A BigDecimal result is minRand + pr.nextLong(rangeSize) rebuilt at rangeScale. Integer and
	 * Long return that unscaled sum directly, so bounds 1.50 and 2.00 yield values offset from
	 * 150, not from 1.5. Float and Double use rangeDouble instead.
	 */
	protected Object randomRange( Object input )
	throws Exception
	{
		if ( input instanceof BigDecimal )
		{
			long l1 = pr.nextLong( rangeSize );
			long l2 = minRand + l1;
			BigInteger bi = new BigInteger( Long.toString(l2) );
			return new BigDecimal( bi, rangeScale );
		}
		if ( input instanceof BigInteger )
		{
			long l1 = pr.nextLong( rangeSize );
			long l2 = minRand + l1;
			return new BigInteger( Long.toString(l2) );
		}
		if ( input instanceof Integer )
		{
			long l1 = pr.nextLong( rangeSize );
			long l2 = minRand + l1;
			return new Integer( (int)l2 );
		}
		if ( input instanceof Long )
		{
			long l1 = pr.nextLong( rangeSize );
			long l2 = minRand + l1;
			return new Long( l2 );
		}
		if ( input instanceof Float )
		{
			float f = (float) rangeDouble();
			return new Float( f );
		}
		if ( input instanceof Double )
		{
			double d = rangeDouble();
			return new Double( d );
		}
		throw new Exception( "Unrecognized numerical type for range masking: " + input.getClass().getName() );
	}
	
	
	
	
	
	
	protected boolean varianceFlag = false;
	protected Float varianceValue = null;
		
	/**
	 * Accepts a percentage from 0 to 100 and stores it as a fraction, so "10" becomes 0.1. Setting
	 * varianceFlag is what sends mask down the variance path.
	 */
	protected void handleInitsForVariance( String ninfo )
	throws Exception
	{
		
		/* Use PseudoRandom for compatibility with range masking.
		 * Non-reverse masking anyway, so need to use PseudoRandom */
		
		varianceValue = null;
		
		try
		{
			varianceValue = Float.parseFloat(ninfo);
		}
		catch( Exception ex )
		{
			SystemOut.println( "Caught " + ex + " while parsing variance string " + ninfo );
			throw new Exception( "Invalid variance string " + ninfo );
		}
		
		if ( (varianceValue > 100.0) || (varianceValue < 0.0) )
			throw new Exception( "Invalid variance value " + varianceValue );
		
		varianceFlag = true;
		varianceValue /= 100.0f;
		pr = new PseudoRandom(false);		
	}
	
	
	protected Object randomVariance( Object input )
	throws Exception
	{
		double d = pr.uniform();
		double inputDouble = Double.parseDouble( input.toString() );
		double ratio;
		// Values of d above 0.5 scale the input up and the rest scale it down. With varianceValue
		// 0.1, d = 0.75 gives ratio 1.05 and d = 0.25 gives 0.95, so 200 becomes 210 or 190.
		if ( d > 0.5 )
			ratio = 1.0 + 2.0 * ( d - 0.5 ) * varianceValue;
		else
			ratio = 1.0 - 2.0 * d * varianceValue;
		
		double resultDouble = inputDouble * ratio;
		Double dObj = new Double( resultDouble );
		
		if ( input instanceof BigDecimal )
		{
			BigDecimal inputBd = (BigDecimal) input;
			// The result is shifted left by the input's scale, truncated by longValue and rebuilt
			// at that scale: 12.34 at ratio 1.05 gives 12.957, then 1295.7, then 1295, so 12.95.
			for( int i=0; i<inputBd.scale(); ++i )
				dObj = new Double( dObj * 10.0 );
			long lval = dObj.longValue();
			return new BigDecimal( new BigInteger( Long.toString(lval)), inputBd.scale() );
		}
		
		if ( input instanceof BigInteger )
		{
			long lval = dObj.longValue();
			return new BigInteger( Long.toString(lval) );
		}

		// intValue and longValue truncate toward zero.
		if ( input instanceof Integer )
		{
			int ival = dObj.intValue();
			return new Integer( ival );
		}
		
		if ( input instanceof Long )
		{
			long lval = dObj.longValue();
			return new Long( lval );
		}
		
		if ( input instanceof Float )
		{
			return new Float( dObj.floatValue() );
		}
		
		if ( input instanceof Double )
		{
			return dObj;
		}
		
		throw new Exception( "Unrecognized numerical type for variance masking: " + input.getClass().getName() );
	}
}
