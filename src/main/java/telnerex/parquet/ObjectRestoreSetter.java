package telnerex.parquet;

import java.sql.PreparedStatement;

/**
 * Sets a column value as a plain object of the target sql type.
 */
class ObjectRestoreSetter extends ColumnRestoreSetter {
    public ObjectRestoreSetter( int subscript, PreparedStatement ps, int targetType ) {
	super( subscript, ps, targetType );
    }
    public ObjectRestoreSetter( int subscript, PreparedStatement ps, int targetType, String targetTypeName ) {
	super( subscript, ps, targetType, targetTypeName );
    }
    /**
     * Hands the value to the driver to convert to the target type. Its size is not measured, so
     * DEFAULT_BYTES is reported.
     */
    @Override public long set( Object obj ) throws Exception {
	if( obj == null ) {
	    setNull();
	    return( 0 );
	}
	ps.setObject( subscript, obj, targetType );
	return DEFAULT_BYTES;
    }
}
