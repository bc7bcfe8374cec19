/*
 * Reads an NClob column during backup through its ASCII stream and hands the stream to the shared
 * LOB code, which stores it as a UTF-8 string in the Avro record.
 */
package telnerex.parquet;

import java.io.InputStream;
import java.sql.NClob;

import org.apache.avro.generic.GenericRecord;

class NClobBackupSetter extends LobBackupSetter {
    public NClobBackupSetter( String name ) {
	super( name );
    }
    public void set( AvroField field, GenericRecord rec, Object obj ) throws Exception {
	if( !(obj instanceof NClob) )
	    throw( new Exception( "Cannot process column " + name + " of class " + obj.getClass().getName() + ", expecting NClob" ) );
	NClob nclob = (NClob)obj;
	try( InputStream is = nclob.getAsciiStream() ) {
	    set( rec, is );
	}
    }
    /**
     * Masking through transform is refused for this column type.
     */
    protected Object transform( Object obj ) throws Exception {
	    throw( new Exception( "Data masking is not implemented on nclobs" ) );
    }

}
