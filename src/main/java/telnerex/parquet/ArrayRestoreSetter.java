/*
 * Restores an array column from bytes written by ArrayBackupSetter: it deserializes the
 * SerialArray with Protostuff, rebuilds a JDBC Array through the connection and binds it to this
 * setter's parameter of the prepared statement.
 */
package telnerex.parquet;

import telnerex.serializer.protostuff.ProtostuffSerializer;

import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.sql.rowset.serial.SerialArray;

import utilities.SystemOut;

/**
 * ColumnRestoreSetter handles an array, which was serialized with Protostuff
 */
class ArrayRestoreSetter extends ColumnRestoreSetter {
   private ProtostuffSerializer ser = new ProtostuffSerializer();
   private Connection connection = null;
   private String typeName;
   
   public ArrayRestoreSetter(int subscript, PreparedStatement ps, int targetType, Connection connection, String typeName) {
      super(subscript, ps, targetType);
      this.connection = connection;
      // A leading underscore is dropped so that createArrayOf gets the element type name, e.g.
      // "_int4" becomes "int4"; other names are kept as they are.
      this.typeName = typeName.startsWith("_") ? typeName.substring(1) : typeName;
   }
   
   @Override
   public long set(Object obj) throws Exception {
      if (obj == null) {
         setNull();
         return 0;
      } else if (obj instanceof ByteBuffer) {
         ByteBuffer bb = (ByteBuffer) obj;
         byte[] b = AvroField.toArray(bb);
         SystemOut.println("Deserialized size: " + b.length);
         SerialArray sarr = ser.deserialize(b, SerialArray.class);
         // The returned serialized length is added to numBytesProcessed, which restoreRecord
         // compares with batchSizeBytes to decide when to execute the batch.
         Array arr = connection.createArrayOf(typeName, (Object[]) sarr.getArray());
         ps.setArray(subscript, arr);
         return b.length;
      } else {
         throw new Exception("Unexpected object type " + obj.getClass().getName() + " for (array) subscript " + subscript);
      }
   }

}
