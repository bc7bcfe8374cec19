/*
 * Converts a backup value to a Float, passing Floats through and parsing any other value from its
 * string form.
 */
package telnerex.parquet;

class FloatBackupSetter extends ColumnBackupSetter {
    public FloatBackupSetter( String name ) {
	super( name );
    }
    protected Object transform( Object obj ) throws Exception {
	if( obj instanceof Float )
	    return obj;
	try {
	    // An out-of-range string such as 1e40 parses to infinity rather than failing.
	    return( Float.parseFloat( obj.toString() ) );
	} catch( Exception ex ) {
	    throw( new Exception( "Cannot process FLOAT column " + name + " of class " + obj.getClass().getName() + ", exception: " + ex.toString() + ", value '" + obj.toString() + "'" ) );
	}
	
    }
}
