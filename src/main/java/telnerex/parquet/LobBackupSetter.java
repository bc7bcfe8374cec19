/*
 * Shared backup step for large-object columns, which reads a whole stream as UTF-8 text into the
 * record field.
 */
package telnerex.parquet;

import java.io.InputStream;

import org.apache.avro.generic.GenericRecord;
import org.apache.commons.io.IOUtils;

import utilities.SystemOut;

abstract class LobBackupSetter extends ColumnBackupSetter {
    public LobBackupSetter( String name ) {
	super( name );
    }
    protected void set( GenericRecord rec, InputStream is ) throws Exception {
	try {
	    String s = IOUtils.toString( is, "UTF-8" );
	    rec.put( ename, s );
	} catch( Exception ex ) {
	    // Logs which column failed, then rethrows so the caller still sees the error.
	    SystemOut.println(  "Caught exception for LOB column " + name );
	    throw ex;
	}
    }

}
