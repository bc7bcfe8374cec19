/*
 * Base for per-column converters used during backup. Each subclass's transform turns a JDBC value
 * into its Avro form, and set then runs the result through the column's masker and stores it under
 * the encoded field name. The masker defaults to a no-op and can be replaced through setMasker or
 * setNInfo. A shuffler can be attached separately, and it counts toward isShuffled.
 */
package telnerex.parquet;

import telnerex.datamasking.MaskerInterface;
import telnerex.datamasking.NoOpMasker;
import telnerex.datamasking.NumericMasker;
import telnerex.datamasking.Shuffler;
import telnerex.datamasking.ShufflingMasker;

import java.util.List;

import org.apache.avro.generic.GenericRecord;

public abstract class ColumnBackupSetter {
    protected String name, ename;
    protected Shuffler shuffler = null;
    public ColumnBackupSetter( String name ) {
	this.name = name;
	// Record fields are written under the encoded name, while the plain name is used in messages
	// and when setting up the masker.
	this.ename = AvroField.encodeName( name );
    }
    abstract protected Object transform( Object obj ) throws Exception;
    public void setNInfo( List<String> ninfo ) throws Exception {
	// A null list leaves the current masker in place.
	if( ninfo == null )
	    return;
	NumericMasker dm = new NumericMasker( name, ninfo, 0 );
	setMasker( dm );
    }
    public void set( AvroField field, GenericRecord rec, Object obj ) throws Exception {
	Object obj1 = transform( obj );
	Object obj2 = masker.mask( obj1 );
	rec.put( ename, obj2 );
    }
    public Object mask( Object obj ) throws Exception {
	// With the default no-op masker the value is returned untouched.
	if( !(masker instanceof NoOpMasker ) )
	    return masker.mask(obj);
	return obj;
    }
    public Shuffler getShuffler() { return shuffler; }
    public void setShuffler( Shuffler shuffler ) { this.shuffler = shuffler; }
    protected MaskerInterface masker = new NoOpMasker();
    public MaskerInterface getMasker() { return masker; }
    public boolean isShuffled()	{ return( shuffler != null || masker instanceof ShufflingMasker ); }
    public boolean isMasked() { return !(masker instanceof NoOpMasker ); }
    public void setMasker( MaskerInterface masker ) { this.masker = masker; }
    protected boolean encrypted = false;
    public boolean isEncrypted() { return encrypted; }
}
