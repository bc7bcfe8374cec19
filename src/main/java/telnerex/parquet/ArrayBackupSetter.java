/*
 * Backs up a JDBC array column by copying it into a SerialArray, serializing that with Protostuff
 * and storing the bytes as one binary Avro value under ename; ArrayRestoreSetter reverses these
 * steps.
 */
package telnerex.parquet;

import telnerex.serializer.protostuff.ProtostuffSerializer;

import java.sql.Array;
import java.sql.ResultSetMetaData;

import javax.sql.rowset.serial.SerialArray;

import org.apache.avro.generic.GenericRecord;

import utilities.SystemOut;

/**
 * ColumnBackupSetter handles an array, which is serialized with Protostuff
 */
class ArrayBackupSetter extends ColumnBackupSetter {
   private ProtostuffSerializer ser = new ProtostuffSerializer();
   
   public ArrayBackupSetter(ResultSetMetaData rsmd, int sub) throws Exception {
      // JDBC column subscripts start at 1, so sub picks this column's name from the result set
      // metadata.
      super(rsmd.getColumnName(sub));
   }
   
   /**
    * Data masking is not supported on arrays
    */
   @Override
   protected Object transform(Object obj) throws Exception {
      // Throwing here makes any data masking rule that points at an array column fail.
      throw new Exception("Data masking is not implemented on arrays");
   }
   
   @Override
   public void set(AvroField field, GenericRecord rec, Object obj) throws Exception {
      // ArchivedDataFile.processResultSet calls set only for non-null column values, so obj is not
      // null when called from there.
      if (!(obj instanceof Array)) {
         throw new Exception("Cannot process column " + name + " of class " + obj.getClass().getName() + ", expecting Array");
      }
      Array arr = (Array) obj;
      String baseTypeName = arr.getBaseTypeName();
      SystemOut.println("Base type name for array: " + baseTypeName);
      SerialArray sa = new SerialArray(arr);
      byte[] ba = ser.serialize(sa);
      SystemOut.println("Serialized object size: " + ba.length);
      AvroField.putBinary(rec, ename, ba);
   }

}
