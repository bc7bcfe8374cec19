/*
 * Masks the decimal digits of strings, BigIntegers and BigDecimals with the inherited encrypt and
 * decrypt, handling each digit as an int from 0 to 9. mapObject strips the sign, checks the
 * digits, pads them, and records the sign and input type in flags. unmapIntegers reads those flags
 * to rebuild the output, so the two calls for one value must pair up on the same instance. The
 * BigInteger overloads work on the digit string of the absolute value and put the sign back
 * themselves.
 */
package telnerex.datamasking;

import java.math.BigDecimal;
import java.math.BigInteger;

public class FPEDecimalDigits extends FPEBase {

	/**
	 * Round-trips two digit strings through an unlimited-precision instance, and a positive and a
	 * negative BigInteger through a 12-digit instance. Exceptions inside the try are printed
	 * rather than thrown.
	 */
	public static void test() throws Exception
	{
		FPEDecimalDigits dd0 = new FPEDecimalDigits();
		FPEDecimalDigits dd1 = new FPEDecimalDigits( 12, 0 );
		String input1 = "123456789";
		String input2 = "987654321";
		
		try
		{
			String o1 = (String) dd0.encrypt( input1 );
			String i1p = (String) dd0.decrypt( o1 );
			String o2 = (String) dd0.encrypt( input2 );
			String i2p = (String) dd0.decrypt( o2 );
			String o1p = (String) dd0.encrypt( input1 );
			String o2p = (String) dd0.encrypt( input2 );
			
			BigInteger bi1 = new BigInteger( input1 );
			BigInteger bi2 = new BigInteger( "-" + input2);
			BigInteger enc1 = dd1.encrypt( bi1 );
			BigInteger enc2 = dd1.encrypt( bi2 );
			BigDecimal bde1 = new BigDecimal( enc1, 2 );
			BigInteger dec1 = dd1.decrypt( enc1 );
			BigInteger dec2 = dd1.decrypt( enc2 );
			int junk = 1;
			
		} catch( Exception e ) { e.printStackTrace(); }
	}
	
	
	protected int precision = 0;  // use int for both arguments so We can use zero to indicate unlimited precision
	protected int scale = 0;  // Scale is mandatory here, as the database column needs it for BigDecimal values
	
	
	protected FPEDecimalDigits()
	{
		super( 10, 16 );
	}
	
	
	public int getPrecision()
	{
		return precision;
	}
	
	
	public int getScale()
	{
		return scale;
	}
	
	
	
	/**
	 * A precision of zero or below means no fixed length, since mapObject only acts when precision
	 * is greater than zero. A negative scale throws.
	 */
	public FPEDecimalDigits( int precision, int scale) throws Exception
	{
		this();
		this.precision = precision;
		if ( scale < 0 )
			throw new Exception( "Invalid scale: " + scale );
		this.scale = scale;
	}
	
	
	public BigInteger encrypt( BigInteger bi ) throws Exception
	{
		BigInteger absBi = bi.abs();
		String s1 = absBi.toString();
		String s2 = (String) encrypt( s1 );
		if ( bi.signum() < 0 )
		{
			return new BigInteger( "-" + s2 );
		}
		// new BigInteger drops any leading zeros of s2, so the result may have fewer digits than
		// the cipher string.
		return new BigInteger( s2 );
	}
	
	
	public BigInteger decrypt( BigInteger bi ) throws Exception
	{
		BigInteger absBi = bi.abs();
		String s1 = absBi.toString();
		String s2 = (String) decrypt( s1 );
		if ( bi.signum() < 0 )
		{
			return new BigInteger( "-" + s2 );
		}
		return new BigInteger( s2 );
	}

	
	/**
	 * Every mapObject call resets and sets these flags, and unmapIntegers reads them to choose the
	 * sign and the return type.
	 */
	protected boolean bigDecimalFlag = false;
	protected boolean bigIntegerFlag = false;
	protected boolean negativeFlag   = false;
	
	
	
	protected int [] mapObject(Object obj)
	throws Exception
	{
		negativeFlag   = false;
		bigIntegerFlag = false;
		bigDecimalFlag = false;
		
		String digits = null;
		if ( obj instanceof BigDecimal )
		{
			bigDecimalFlag = true;
			BigDecimal bd = (BigDecimal) obj;
			// Digits are the unscaled value at the configured scale. A smaller scale is
			// right-padded, e.g. 1.5 (unscaled 15, scale 1) at scale 3 gives "1500"; a larger
			// scale throws.
			if ( bd.scale() == scale )
				digits = bd.unscaledValue().abs().toString();
			else
			{
				if ( bd.scale() > scale )
					throw new Exception( "Invalid scale " + bd.scale() + " > " + scale + " for value " + bd );
				StringBuffer sb = new StringBuffer( bd.unscaledValue().abs().toString() );
				for( int i=bd.scale(); i<scale; ++i )
					sb.append('0');
				digits = sb.toString();
			}
			negativeFlag = bd.signum() < 0;
		}
		else if ( obj instanceof BigInteger )
		{
			bigIntegerFlag = true;
			BigInteger bi = (BigInteger) obj;
			digits = bi.abs().toString();
			negativeFlag = bi.signum() < 0;
		}
		else
		{
			digits = obj.toString();
			if ( digits.startsWith("-") )
			{
				digits = digits.substring( 1 );
				negativeFlag = true;
			}
		}
		int len = digits.length();
		int excess = 0;
		int counter = 0;
		// For example, "42" with precision 5 gives excess 3 and digits 0,0,0,4,2. Only a leading
		// minus is stripped, so inputs such as "+7" or "12.5" throw in the loop below.
		if ( precision > 0 )  // use fixed non-zero length
		{
			if ( len > precision )
				throw new Exception( "Precision " + precision + " is inadequate for digits length " + len );
			if ( precision > len )
			{
				excess = precision - len;
				len = precision;  // i.e., same as precision
			}
		}
		
		int [] result = new int[len];
		
		for(; counter<excess; ++counter )  // prepend zeros as necessary
			result[counter] = 0;
		
		for(; counter<len; ++counter )
		{
			char c = digits.charAt( counter - excess );
			if ( ( c < '0' ) || ( c > '9' ) )
				throw new Exception( "The input string is not valid as decimal digits" );
			int offset = c - '0';
			result[counter] = offset;
		}
		return result;
	}
	
	
	/**
	 * Builds a digit string that keeps its leading zeros, prefixed with a minus if negativeFlag is
	 * set. Based on the flags, it returns that string as is, as a BigInteger, or as a BigDecimal
	 * using the string as the unscaled value and the scale from
	 * DecimalBackupSetter.getEffectiveScale. An int outside 0 to 9 throws.
	 */
	protected Object unmapIntegers( int [] ints )
	throws Exception
	{
		StringBuffer sb = new StringBuffer();
		if ( negativeFlag )
			sb.append("-");
		for( int i=0; i<ints.length; ++i )
		{
			int ival = ints[i];
			if ( ( ival < 0 )||( ival > 9 ) )
				throw new Exception( "Internal error: integer " + ival + " has invalid radix for decimal");
			char c = (char) ( '0' + ival );
			sb.append(c);
		}
		String s = sb.toString();
		if ( bigDecimalFlag )
		{
			BigInteger bi = new BigInteger(s);
			return new BigDecimal( bi, DecimalBackupSetter.getEffectiveScale( scale ) );
		}
		if ( bigIntegerFlag )
		{
			return new BigInteger(s);
		}
		return s;
	}	
}
