package telnerex.parquet;

import org.apache.avro.generic.GenericRecord;

/**
 * ColumnBackupSetter handles a ResultSet object of byte[] class
 */
class BytesBackupSetter extends ColumnBackupSetter {
   public BytesBackupSetter(String name) {
      super(name);
   }
   
   @Override
   public void set(AvroField field, GenericRecord rec, Object obj) throws Exception {
      // Only byte[] values are accepted, and the bytes are stored unchanged.
      if (!(obj instanceof byte[])) {
         throw new Exception("Cannot process column " + name + " of class " + obj.getClass().getName() + ", expecting bytes");
      }
      byte[] bytes = (byte[]) obj; 
      AvroField.putBinary(rec, ename, bytes);
   }
   
   /**
    * Data masking is not supported on byte arrays
    */
   @Override
   protected Object transform(Object obj) throws Exception {
      throw new Exception("Data masking is not implemented on bytes");
   }

}
