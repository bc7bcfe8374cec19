/*
 * Binds a restored binary value to one prepared-statement parameter, copying an Avro ByteBuffer
 * into a byte array before binding it with the target SQL type.
 */
package telnerex.parquet;

import java.nio.ByteBuffer;
import java.sql.PreparedStatement;

class BytesRestoreSetter extends ColumnRestoreSetter {
    public BytesRestoreSetter( int subscript, PreparedStatement ps, int targetType ) {
	super( subscript, ps, targetType );
    }
    public long set( Object obj ) throws Exception {
	// A null value becomes an SQL null and counts as zero bytes.
	if( obj == null ) {
	    setNull();
	    return( 0 );
	}
	if( obj instanceof ByteBuffer ) {
	    ByteBuffer	bb = (ByteBuffer)obj;
	    byte[] b = AvroField.toArray( bb );
	    ps.setObject( subscript, b, targetType );
	    // The returned figure is the length of the copied array.
	    return( b.length );
	}
	throw(  new Exception( "Unexpected object type " + obj.getClass().getName() + " for (bytes) subscript " + subscript ) );
    }
    
}
