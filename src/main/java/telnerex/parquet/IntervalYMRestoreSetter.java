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
    /**
     * Expects a String in a form the INTERVALYM constructor accepts. Returns the string length as
     * the size.
     */
    public long set( Object obj ) throws Exception {
	String s = (String)obj;
	INTERVALYM iym = new INTERVALYM( s );
	ps.setObject( subscript, iym, targetType );
	return  s.length();
    }
}
