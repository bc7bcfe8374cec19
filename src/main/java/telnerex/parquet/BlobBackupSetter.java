package telnerex.parquet;

import java.io.InputStream;
import java.sql.Blob;

import org.apache.avro.generic.GenericRecord;
import org.apache.commons.io.IOUtils;

/**
 * ColumnBackupSetter handles a LOB, which is put in the avro record as bytes
 */
class BlobBackupSetter extends ColumnBackupSetter {
   /**
    * Used only in the masking error message. BfileBackupSetter sets it to "bfiles".
    */
   protected String kind = "blobs";
   
   public BlobBackupSetter(String name) {
      super(name);
   }
   
   protected void set(GenericRecord rec, InputStream is) throws Exception {
      // The entire LOB is read into memory before it is stored in the record.
      byte[] bytes = IOUtils.toByteArray(is);
      AvroField.putBinary(rec, ename, bytes);
   }
   
   @Override
   public void set(AvroField field, GenericRecord rec, Object obj) throws Exception {
      if (!(obj instanceof Blob)) {
         throw new Exception("Cannot process column " + name + " of class " + obj.getClass().getName() + ", expecting Blob");
      }
      Blob blob = (Blob) obj;
      try (InputStream is = blob.getBinaryStream()) {
         set(rec, is);
      } finally {
         blob.free();
      }
   }
   
   /**
    * Data masking rules pointing to one of these columns are rejected
    */
   @Override
   protected Object transform(Object obj) throws Exception {
      throw new Exception("Data masking is not implemented on " + kind);
   }
   
}
