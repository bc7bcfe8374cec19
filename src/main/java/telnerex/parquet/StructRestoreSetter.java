/*
 * Restores a struct column from the bytes written by StructBackupSetter. The bytes are
 * deserialized with Protostuff into a SerialStruct, recurseStruct rebuilds its attributes as
 * driver objects, and the resulting Struct is bound to the statement parameter. Nested structs and
 * arrays are created through the live connection, so it must stay open. Each step is logged.
 */
package telnerex.parquet;

import telnerex.serializer.protostuff.ProtostuffSerializer;

import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;

import javax.sql.rowset.serial.SerialArray;
import javax.sql.rowset.serial.SerialStruct;

import utilities.SystemOut;

class StructRestoreSetter extends ColumnRestoreSetter {
	
	private ProtostuffSerializer ser = new ProtostuffSerializer();
	private Connection connection;
	private String typeName;
	
	public StructRestoreSetter(int subscript, PreparedStatement ps, int targetType,  Connection connection, String typeName) throws SQLException {
		super(subscript, ps, targetType);
		this.connection = connection;
		String dbms = connection.getMetaData().getDatabaseProductName().toUpperCase();
		boolean oracle = dbms.contains("ORACLE");
		// A leading underscore is dropped from the type name, so '_ADDRESS' becomes 'ADDRESS'. The
		// stripped name is used for both createStruct and setNull.
		this.typeName = typeName.startsWith("_") ? typeName.substring(1) : typeName;
	}

	/**
	 * Returns the serialized byte count, or 0 for null. Any value that is not a ByteBuffer throws.
	 */
	@Override
	public long set(Object obj) throws Exception {
		if (obj == null) {
			SystemOut.println("Restoring null struct for " + typeName);
			ps.setNull(subscript, targetType, typeName);
			return 0;
		} else if (obj instanceof ByteBuffer) {
			ByteBuffer bb = (ByteBuffer)obj;
	        byte [] b = AvroField.toArray(bb);
	        SerialStruct sstr = ser.deserialize(b, SerialStruct.class);
	        Struct str = connection.createStruct(typeName, recurseStruct(sstr, 1));
	        SystemOut.println("Setting Struct for type " + typeName + " on subscript " + subscript + " value " + str);
	        ps.setObject(subscript, str, targetType);
	        return b.length;
		}
        throw new Exception("Unexpected object type " + obj.getClass().getName() + " for (array) subscript " + subscript);
	}
	
	/**
	 * Returns the attributes in their original order and count. Nulls and plain values are kept as
	 * they are. Each SerialArray becomes an Array of its base type, and each nested SerialStruct
	 * is rebuilt depth first into a Struct named by its own SQL type. The level starts at 1 for
	 * the top struct and only labels the log lines.
	 */
	protected Object[] recurseStruct(SerialStruct sstr, int level) throws SQLException {
		String type = sstr.getSQLTypeName();
		SystemOut.println("Type " + type + " at level " + level);
		Object [] attributes = sstr.getAttributes();
		ArrayList<Object> newAttrs = new ArrayList<Object>();
		for (Object attr : attributes) {
			if (attr == null) {
				SystemOut.println("Null attribute");
				newAttrs.add(attr);
			} else {
				SystemOut.println("Attr class " + attr.getClass().getCanonicalName() + ", value: " + attr);
				if (attr instanceof SerialArray) {
					SerialArray sarr = (SerialArray)attr;
	        		SystemOut.println("Create array of " + sarr.getBaseTypeName() + " at level " + level);
	        		// The result of getArray is cast to Object[], so the array elements must be
	        		// objects rather than primitives.
	        		Array arr = connection.createArrayOf(sarr.getBaseTypeName(), (Object [])sarr.getArray());
					newAttrs.add(arr);
				} else if (attr instanceof SerialStruct) {
		        	SerialStruct child = (SerialStruct)attr;
		        	Object [] childAttrs = recurseStruct(child, level+1);
	        		SystemOut.println("Create " + child.getSQLTypeName() + " at level " + level);
	        		Struct str = connection.createStruct(child.getSQLTypeName(), childAttrs);
					newAttrs.add(str);
				} else {
		        	SystemOut.println("Add attr of type " + attr.getClass().getCanonicalName() + " value " + attr  + " at level " + level);
					newAttrs.add(attr);
				}
			}
		}
		SystemOut.println("***** At level " + level + " there are " + newAttrs.size() + " new attrs for " + type + " *****");
		// Only logs the rebuilt attributes; the array returned below is not changed by this loop.
		for (Object newAttr : newAttrs) {
			String className = newAttr == null ? "**NULL**" : newAttr.getClass().getCanonicalName();
			SystemOut.println("At level " + level + " newAttr class " + className  + " value " + newAttr);
		}
		return newAttrs.toArray();
	}

}
