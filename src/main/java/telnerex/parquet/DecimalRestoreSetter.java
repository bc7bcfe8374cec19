/*
 * Rebuilds a decimal from the unscaled two's-complement bytes of an Avro fixed or bytes value. It
 * binds the result as a BigDecimal, using the effective scale derived from the column's original
 * SQL scale.
 */
package telnerex.parquet;

import telnerex.datamasking.DecimalBackupSetter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.avro.generic.GenericFixed;

/**
 * Class to restore decimal values, also tries to restore the original sql scale
 */
class DecimalRestoreSetter extends ColumnRestoreSetter {
    private int scale = -1;
    public DecimalRestoreSetter( int subscript, PreparedStatement ps, int targetType, int scale ) {
	super( subscript, ps, targetType );
	this.scale = scale;
    }
    private int handleDecimal( byte[] b ) throws SQLException {
	// The bytes are read as big-endian two's complement, so 0x01 0x2C gives 300, which binds as
	// 3.00 when the effective scale is 2.
	BigInteger bi = new BigInteger( b );

	BigDecimal bd = new BigDecimal( bi, DecimalBackupSetter.getEffectiveScale( scale ) );
	ps.setObject( subscript, bd, targetType );
	// The returned size is the count of encoded bytes, not of digits.
	return( b.length );
    }
    public long set( Object obj ) throws Exception {
	if( obj == null ) {
	    setNull();
	    return( 0 );
	}

	if( obj instanceof GenericFixed ) {
	    GenericFixed gf = (GenericFixed)obj;
	    byte[] b = gf.bytes();
	    return( handleDecimal( b ) );
	}

	if( obj instanceof ByteBuffer ) {
	    ByteBuffer bb = (ByteBuffer)obj;
	    byte[] b = AvroField.toArray( bb );
	    return( handleDecimal( b ) );
	}

	throw(  new Exception( "Unexpected object type " + obj.getClass().getName() + " for (decimal) subscript " + subscript ) );
    }
}
