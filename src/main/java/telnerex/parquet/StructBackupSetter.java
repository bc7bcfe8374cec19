/*
 * Backs up a JDBC Struct column as bytes. The struct is copied into a SerialStruct, serialized
 * with Protostuff and stored in the record's binary field. Any non-Struct value throws, and so
 * does masking through transform. writeShuffled calls set only for non-null values.
 */
package telnerex.parquet;

import telnerex.serializer.protostuff.ProtostuffSerializer;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.Struct;

import javax.sql.rowset.serial.SerialStruct;

import org.apache.avro.generic.GenericRecord;

import utilities.SystemOut;

class StructBackupSetter extends ColumnBackupSetter {

	private Connection conn;
	private ProtostuffSerializer ser = new ProtostuffSerializer();
	
	public StructBackupSetter(ResultSetMetaData rsmd, Connection conn, int sub) throws Exception {
		super(rsmd.getColumnName(sub));
		this.conn = conn;
	}

	@Override
	protected Object transform(Object obj) throws Exception {
		throw new Exception("Data masking is not implemented on structs");
	}
	
    @Override
    public void set(AvroField field, GenericRecord rec, Object obj) throws Exception {
    	if (!(obj instanceof Struct)) {
    		throw new Exception("Cannot process column " + name + " of class " + obj.getClass().getName() + ", expecting Struct");
    	}
    	Struct str = (Struct)obj;
    	// Attributes are mapped through the connection's type map, so the connection must still be
    	// open when set is called.
    	SerialStruct sstr = new SerialStruct(str, conn.getTypeMap());
    	byte [] ba = ser.serialize(sstr);
    	SystemOut.println("Serialized object size: " + ba.length);
    	AvroField.putBinary(rec, ename, ba);
    }
    
}
