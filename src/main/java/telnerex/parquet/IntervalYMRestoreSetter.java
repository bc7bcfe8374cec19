/*
 * Binds a restored year-month interval by building an Oracle INTERVALYM from the value's string
 * form.
 */
package telnerex.parquet;

import java.sql.PreparedStatement;

import oracle.sql.INTERVALYM;

class IntervalYMRestoreSetter extends ColumnRestoreSetter {
    public IntervalYMRestoreSetter( int subscript, PreparedStatement ps, int targetType, String targetTypeName ) {
	super( subscript, ps, targetType, targetTypeName );
    }
    public IntervalYMRestoreSetter( int subscript, PreparedStatement ps, int targetType ) {
	super( subscript, ps, targetType );
    }
    public long set( Object obj ) throws Exception {
	if ( obj == null ) {
	    ps.setNull( subscript, targetType );
	    return 0;
	}
	// Any non-null value is accepted, and only its text is used.
	String s = obj.toString();
	INTERVALYM iym = new INTERVALYM( s );
	ps.setObject( subscript, iym, targetType );
	// The returned size is the length of that string.
	return  s.length();
    }
}
