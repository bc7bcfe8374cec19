/*
 * Binds a restored string value to one statement parameter with the target SQL type and returns
 * its size. String and Utf8 values return their character count. ByteBuffer values are decoded as
 * UTF-8 and return their byte count, so 'é' counts 1 as a String but 2 as bytes. Null goes through
 * setNull and counts 0, and any other type throws.
 */
package telnerex.parquet;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.PreparedStatement;

import org.apache.avro.util.Utf8;

class StringRestoreSetter extends ColumnRestoreSetter {

	public StringRestoreSetter(int subscript, PreparedStatement ps, int targetType) {
		super(subscript, ps, targetType);
	} 
	
	public StringRestoreSetter(int subscript, PreparedStatement ps, int targetType, String targetTypeName) {
		super(subscript, ps, targetType, targetTypeName);
	}
	
	@Override
	public long set(Object obj) throws Exception {
		if (obj == null) {
			setNull();
			return 0;
		}
		// Empty String values are bound as they are; only Utf8 values get the placeholder below.
		if (obj instanceof String) {
    		String s = (String)obj;
        	ps.setObject(subscript, s, targetType);
        	return s.length();
		} else if (obj instanceof Utf8) {
    		String s = obj.toString();
    		if (s.isEmpty()) {
    			//empty strings are replaced by a placeholder value
    			s = "empty";
    		}
        	ps.setObject(subscript, s, targetType);
        	return s.length();
		} else if (obj instanceof ByteBuffer) {
			ByteBuffer bb = (ByteBuffer)obj;
	        byte [] b = AvroField.toArray(bb);
	        try {
	        	String s = new String(b, "UTF-8");
	        	ps.setObject(subscript, s, targetType);
	        	return b.length;
	        } catch (UnsupportedEncodingException ex) {
	        	throw new Exception("String subscript " + subscript + " could not decode UTF8");
	        }
		}
        throw new Exception("Unexpected object type " + obj.getClass().getName() + " for (string) subscript " + subscript);
	}
}
