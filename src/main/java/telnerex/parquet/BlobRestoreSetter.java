/*
 * Restores a Blob column from the binary Avro value written at backup by building a new Blob on
 * the restore connection and binding it to this setter's parameter.
 */
package telnerex.parquet;

import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * ColumnRestoreSetter handles a Blob, which is stored as bytes
 */
class BlobRestoreSetter extends ColumnRestoreSetter {
   private Connection connection = null;
   
   public BlobRestoreSetter(int subscript, PreparedStatement ps, int targetType, Connection conn) {
      super(subscript, ps, targetType);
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
         Blob blob = connection.createBlob();
         // Blob positions start at 1, so all bytes are written from the start; the byte count
         // returned feeds the batch size check in restoreRecord.
         blob.setBytes(1, b);
         ps.setBlob(subscript, blob);
         return b.length;
      } else {
         throw new Exception("Unexpected object type " + obj.getClass().getName() + " for (blob) subscript " + subscript);
      }
   }

}
