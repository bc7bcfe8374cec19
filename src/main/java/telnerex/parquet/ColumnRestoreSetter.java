/*
 * Base for setters that bind one restored value to a fixed parameter index of a prepared
 * statement. Subclasses implement set, which returns a size figure for the value and can call
 * setNull for null input.
 */
package telnerex.parquet;

import java.sql.PreparedStatement;

/**
 * Base class for setting one column of a prepared statement during restore.
 */
public abstract class ColumnRestoreSetter {
    protected int targetType = -1;
    protected String targetTypeName = null;
    /**
     * Common code to set a sql null.
     */
    protected void setNull() throws Exception {
	// The overload that takes a type name is used only when a name was given, which JDBC uses for
	// user-defined and named SQL types.
	if( targetTypeName == null )
	    ps.setNull( subscript, targetType );
	else
	    ps.setNull( subscript, targetType, targetTypeName );
    }
    public ColumnRestoreSetter( int subscript, PreparedStatement ps, int targetType, String targetTypeName ) {
	this.subscript = subscript;
	this.ps = ps;
	this.targetType = targetType;
	this.targetTypeName = targetTypeName;
    }
    public ColumnRestoreSetter( int subscript, PreparedStatement ps, int targetType ) {
	this( subscript, ps, targetType, null );
    }
    protected int subscript = -1;
    protected PreparedStatement ps = null;

    /**
     * Size returned when a setter does not measure its value.
     */
    static final long DEFAULT_BYTES = 32L;

    public abstract long set( Object obj ) throws Exception;
    public int getSubscript() { return subscript; }
    public void setSubscript( int subscript ) { this.subscript = subscript; }
    public PreparedStatement getPs() { return ps; }
    public void setPs( PreparedStatement ps ) { this.ps = ps; }
}
