package telnerex.datamasking;

import archive.Controller;

import telnerex.parquet.AvroField;
import telnerex.parquet.ColumnBackupSetter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.apache.avro.generic.GenericRecord;

/**
 * ColumnBackupSetter for DECIMAL/NUMERIC columns. The value is stored as the big-endian
 * two's-complement bytes of its unscaled value at the effective scale: as Avro bytes in variable
 * bytes mode, otherwise as a fixed of AvroField.getDecimalSize bytes, sign-extended. When
 * scrambled, the value is encrypted with format-preserving encryption.
 */
public class DecimalBackupSetter extends ColumnBackupSetter {
	
	protected int precision;
	protected int scale;
	protected boolean variableBytesDecimalMode;
	
	/**
	 * A negative scale (Oracle NUMBER(p,-s), or NUMBER without scale, reported as -127) is stored
	 * as whole numbers: scale 0. Backup and restore both go through this, so they agree.
	 */
	public static int getEffectiveScale( int scale )
	{
		return scale < 0 ? 0 : scale;
	}
	
	
	public DecimalBackupSetter( Controller controller, String schemaName, String name, int precision, int scale,
			boolean scrambled, boolean variableBytesDecimalMode )
	throws Exception
	{
		super( name );
		this.precision = precision;
		this.scale = scale;
		this.variableBytesDecimalMode = variableBytesDecimalMode;
		if ( scrambled )
		{
			encrypted = true;
			masker = new FPEDecimalMasker( schemaName + "." + name, precision, getEffectiveScale( scale ) );
		}
	}
	
	
	public int getPrecision()
	{
		return precision;
	}
	
	
	/**
	 * Numeric masking of a decimal works in units of the column's scale, e.g. a range "1.50" to
	 * "2.75" on numeric(5,2).
	 */
	@Override
	public void setNInfo( List<String> ninfo ) throws Exception
	{
		if ( ninfo == null )
			return;
		setMasker( new NumericMasker( name, ninfo, scale ) );
	}
	
	
	/**
	 * Any number, or its string form, becomes a BigDecimal at the effective scale. Digits that the
	 * scale cannot hold are refused, not rounded away.
	 */
	@Override
	protected Object transform( Object obj ) throws Exception
	{
		BigDecimal bd;
		if ( obj instanceof BigDecimal )
			bd = (BigDecimal) obj;
		else if ( obj instanceof BigInteger )
			bd = new BigDecimal( (BigInteger) obj );
		else
			bd = new BigDecimal( obj.toString() );
		try
		{
			return bd.setScale( getEffectiveScale( scale ) );
		}
		catch( ArithmeticException ae )
		{
			throw new Exception( "Value " + bd + " of decimal column " + name + " does not fit scale " + getEffectiveScale( scale ) );
		}
	}
	
	
	/**
	 * The masked value goes through transform again, as a masker may return another scale or a
	 * fixed string.
	 */
	@Override
	public void set( AvroField field, GenericRecord rec, Object obj ) throws Exception
	{
		Object masked = masker.mask( transform( obj ) );
		BigDecimal bd = (BigDecimal) transform( masked );
		byte [] b = bd.unscaledValue().toByteArray();
		if ( variableBytesDecimalMode )
			AvroField.putBinary( rec, ename, b );
		else
			AvroField.putFixed( field, rec, ename, b, AvroField.getDecimalSize( field ), (byte) ( bd.signum() < 0 ? 0xFF : 0x00 ) );
	}
}
