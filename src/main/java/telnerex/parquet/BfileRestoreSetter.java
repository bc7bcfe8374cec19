/*
 * Restores a BFILE column from a serialized BfileInfo message; only its contents are bound, as a
 * Blob or, when lobCanceled is set, as raw bytes.
 */
package telnerex.parquet;

import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * ColumnRestoreSetter restores the contents of a BFILE, stored as a serialized BfileInfo message
 */
class BfileRestoreSetter extends ColumnRestoreSetter {
   private Connection connection = null;
   /**
    * When true, the bytes are passed to setObject with targetType instead of going through a Blob
    * created on the connection.
    */
   private boolean lobCanceled = false;

   
   public BfileRestoreSetter(boolean lobCanceled, int subscript, PreparedStatement ps, int targetType, Connection conn) {
      super(subscript, ps, targetType);
      this.lobCanceled = lobCanceled;
      connection = conn;
   }
   
   @Override
   public long set(Object obj) throws Exception {
      if (obj == null) {
         setNull();
         return 0;
      } else if (obj instanceof ByteBuffer) {
         ByteBuffer bb = (ByteBuffer) obj;
         byte[] b = AvroField.toArray(bb);
         OracleBfile.BfileInfo ob = OracleBfile.BfileInfo.parseFrom(b);
         byte[] blobData = ob.getBlob().toByteArray();
         int len = blobData.length;
         if (lobCanceled) {
            ps.setObject(subscript, blobData, targetType);
         } else {
            Blob blob = connection.createBlob();
            blob.setBytes(1, blobData);
            ps.setBlob(subscript, blob);
         }
         // The contents length is returned so that restoreRecord counts it toward batchSizeBytes;
         // the parsed name and directory alias do not affect the result.
         return len;
      } else {
         throw new Exception("Unexpected object type " + obj.getClass().getName() + " for (bfile) subscript " + subscript);
      }
   }

}
