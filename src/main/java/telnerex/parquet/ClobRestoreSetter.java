/*
 * Binds restored character data to a prepared-statement parameter as a Clob created on the given
 * connection. Strings, Avro Utf8 text and UTF-8 byte buffers are all accepted. Each path creates a
 * new Clob, writes the text into it and binds it.
 */
package telnerex.parquet;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.avro.util.Utf8;

class ClobRestoreSetter extends ColumnRestoreSetter {
    /**
     * Used only to create Clob objects for binding.
     */
    private Connection connection = null;
    public ClobRestoreSetter( int subscript, PreparedStatement ps, int targetType, Connection conn ) {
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
	    Clob clob = connection.createClob();
	    // Clob positions start at 1, so this writes the whole string from the beginning.
	    clob.setString( 1L, s );
	    ps.setClob( subscript, clob );
	    return( s.length() );
	}
	if( obj instanceof Utf8 ) {
	    String s = obj.toString();
	    Clob clob = connection.createClob();
	    clob.setString( 1L, s );
	    ps.setClob( subscript, clob );
	    return( s.length() );
	}
	if( obj instanceof ByteBuffer ) {
	    ByteBuffer	bb = (ByteBuffer)obj;
	    byte[] b = AvroField.toArray( bb );
	    Clob clob = connection.createClob();
	    try {
	        String s = new String( b, "UTF-8" );
	        clob.setString( 1, s );
	    } catch( UnsupportedEncodingException ex ) {
		throw( new Exception( "Clob subscript " + subscript + " could not decode UTF8" ) );
	    }
	    ps.setClob( subscript, clob );
	    // This path returns the byte count, while the text paths return the character count, so a
	    // two-byte UTF-8 character counts 2 here and 1 there.
	    return( b.length );
	}
	throw(  new Exception( "Unexpected object type " + obj.getClass().getName() + " for (blob) subscript " + subscript ) );
    }
}
