/*
 * Converts a backup value to a Long, passing Longs through and parsing any other value from its
 * string form, so an Integer 7 becomes 7L.
 */
package telnerex.parquet;

class LongBackupSetter extends ColumnBackupSetter {
    public LongBackupSetter( String name ) {
	super( name );
    }
    protected Object transform( Object obj ) throws Exception {
	if( obj instanceof Long )
	    return obj;
	try {
	    return Long.parseLong(  obj.toString() );
	} catch( NumberFormatException nfe ) {
	    throw( new Exception( "Cannot process long integer column " + name + " of class " + obj.getClass().getName() + " with value '" + obj.toString() + "'" ) );
	}
    }

}
