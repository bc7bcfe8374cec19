/*
 * Binds restored national character data to a prepared-statement parameter as an NClob created on
 * the given connection. Strings, Avro Utf8 text and UTF-8 byte buffers are all accepted. Each path
 * creates a new NClob, writes the text into it and binds it.
 */
package telnerex.parquet;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;

import org.apache.avro.util.Utf8;

class NClobRestoreSetter extends ColumnRestoreSetter {
    /**
     * Used only to create NClob objects for binding.
     */
    private Connection connection = null;
    public NClobRestoreSetter( int subscript, PreparedStatement ps, int targetType, Connection conn ) {
	super( subscript, ps, targetType );
	connection = conn;
    }
    public long set( Object obj ) throws Exception {
	if( obj == null ) {
	    setNull();
	    return( 0 );
	}
	if( obj instanceof String ) {
	    String s = (String)obj;
	    NClob nclob = connection.createNClob();
	    // NClob positions start at 1, so this writes the whole string from the beginning.
	    nclob.setString( 1L, s );
	    ps.setNClob( subscript, nclob );
	    return( s.length() );
	}
	if( obj instanceof Utf8 ) {
	    String s = obj.toString();
	    NClob nclob = connection.createNClob();
	    nclob.setString( 1L, s );
	    ps.setNClob( subscript, nclob );
	    return( s.length() );
	}
	if( obj instanceof ByteBuffer ) {
	    ByteBuffer	bb = (ByteBuffer)obj;
	    byte[] b = AvroField.toArray( bb );
	    NClob nclob = connection.createNClob();
	    try {
	        String s = new String( b, "UTF-8" );
	        nclob.setString( 1, s );
	    } catch( UnsupportedEncodingException ex ) {
		throw( new Exception( "Clob subscript " + subscript + " could not decode UTF8" ) );
	    }
	    ps.setNClob( subscript, nclob );
	    // This path returns the byte count, while the text paths return the character count, so a
	    // two-byte UTF-8 character counts 2 here and 1 there.
	    return( b.length );
	}
	throw(  new Exception( "Unexpected object type " + obj.getClass().getName() + " for (blob) subscript " + subscript ) );
    }

}
