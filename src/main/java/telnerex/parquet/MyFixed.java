/*
 * An Avro fixed value whose schema comes from parsing the field's JSON. The input bytes are
 * right-aligned in an array of the given size, and the leading slots are set to the fill byte.
 */
package telnerex.parquet;

import java.util.Arrays;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericFixed;

/**
 * GenericFixed holding a byte array left-padded with a fill byte to a fixed size.
 */
class MyFixed implements GenericFixed {
    private byte[] b;
    public MyFixed( AvroField field, byte[] in, int size, byte fill) throws Exception {
	String fieldJson = field.toJSON(); 
	avroSpecificSchema = new Schema.Parser().parse( fieldJson );
        if (in.length == size){
            b = in;
        }
        if (in.length > size) {
                // Input longer than the fixed size fails rather than being truncated.
                throw( new Exception( "Array size " + in.length + " is larger than specified size " + size ) );
        }
        b = new byte[size];
        
        Arrays.fill(b, fill);
        // For input {5}, size 4 and fill F, the result is {F, F, F, 5}.
        System.arraycopy(in, 0, b, size - in.length, in.length);
    }
    @Override
    public byte[] bytes() {
        return b;
    }
    @Override
    public Schema getSchema() {
	if( avroSpecificSchema != null )
	    return( avroSpecificSchema );
	throw new UnsupportedOperationException( "Not supported yet." );
    }
    protected Schema avroSpecificSchema = null;
}
