/*
 * Converts a backup value to a Double, passing Doubles through and parsing any other value from
 * its string form.
 */
package telnerex.parquet;

class DoubleBackupSetter extends ColumnBackupSetter {
    public DoubleBackupSetter( String name ) {
	super( name );
    }
    protected Object transform( Object obj ) throws Exception {
	if( obj instanceof Double ) {
	    return obj;
	}
	try {
	    return( Double.parseDouble( obj.toString() ) );
	} catch( Exception ex ) {
	    // Parse failures are rethrown with the column, class and raw value.
	    throw( new Exception( "Cannot process DOUBLE column " + name + " of class " + obj.getClass().getName() + ", exception: " + ex.toString() + ", value '" + obj.toString() + "'" ) );
	}
	
    }
}
