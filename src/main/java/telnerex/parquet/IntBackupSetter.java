/*
 * Converts a backup value to an Integer. It widens Short and Byte, maps Boolean to 1 or 0, and
 * parses any other value from its string form.
 */
package telnerex.parquet;

class IntBackupSetter extends ColumnBackupSetter {
    public IntBackupSetter( String name ) {
	super( name );
    }
    protected Object transform( Object obj ) throws Exception {
	if( obj instanceof Integer )
	    return obj;
	if( obj instanceof Short ) {
	    Short s = (Short)obj;
	    return( s.intValue() );
	}
	if( obj instanceof Byte ) {
	    Byte b = (Byte)obj;
	    return( b.intValue() );
	}
	if( obj instanceof Boolean ) {
	    Boolean b = (Boolean)obj;
	    return( b ? 1 : 0 );
	}
	try {
	    // A string such as "42" parses, but "4.2" or a value beyond the int range fails.
	    return( Integer.parseInt(  obj.toString() ) );
	} catch( NumberFormatException nfe ) {
	    throw( new Exception( "Cannot process integer column " + name + " of class " + obj.getClass().getName() + " with value '" + obj.toString() + "'" ) );
	}
    }

}
