/*
 * Masks BigDecimal and BigInteger column values with an FPEDecimalDigits cipher, keeping the sign
 * and, for BigDecimal, the scale; any other type throws.
 */
package telnerex.datamasking;

import java.math.BigDecimal;
import java.math.BigInteger;

public class FPEDecimalMasker implements MaskerInterface {
	
	protected FPEDecimalDigits dd = null;
	protected int scale = -1;
	protected String name;
	
	public FPEDecimalMasker( String name, int precision, int scale )
	throws Exception
	{
		dd = new FPEDecimalDigits( precision, scale );
		this.scale = scale;
		this.name = name;
	}
	
	
	public int getScale()
	{
		return scale;
	}
	
	
	public int getPrecision()
	{
		return dd.getPrecision();
	}
	
	
	public Object mask( Object input )
	throws Exception
	{
		if ( input instanceof BigDecimal )
		{
			BigDecimal bd1 = (BigDecimal) input;
			int actualScale = bd1.scale();
			BigInteger bi1 = bd1.unscaledValue();
			// Only the unscaled digits are encrypted: 12.34 at scale 2 encrypts 1234, and the
			// result is rebuilt at scale 2. Encryption runs before the scale check, so a value
			// with the wrong scale still throws.
			BigInteger bi2 = dd.encrypt(bi1);
			if ( ( scale >= 0 ) && ( actualScale != scale ) )  // scale is only mandatory for the type
			{
				throw new Exception( "Inconsistent scale " + actualScale + " (value " + input + "), with " + scale + " expected for " + name );
			}
			return new BigDecimal( bi2, scale < 0 ? actualScale : scale );
		}
		else if ( input instanceof BigInteger )
		{
			BigInteger bi1 = (BigInteger) input;
			return dd.encrypt(bi1);
		}		
		throw new Exception( "Unrecognized type for decimal masker: " + input.getClass().getName() );
	}
}
