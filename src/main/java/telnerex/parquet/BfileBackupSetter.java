/*
 * Backs up an Oracle BFILE column as a serialized BfileInfo message with the file name, directory
 * alias and whole file contents; data masking stays rejected through the inherited
 * BlobBackupSetter.transform.
 */
package telnerex.parquet;

import com.google.protobuf.ByteString;

import oracle.sql.BFILE;

import org.apache.avro.generic.GenericRecord;

/**
 * BfileBackupSetter transfers a BFILE object as a BfileInfo message with its name, directory alias and contents
 *
 */
class BfileBackupSetter extends BlobBackupSetter {
   public BfileBackupSetter(String name) {
      super(name);
      // kind only changes the wording of the inherited masking error so that it says bfiles.
      kind = "bfiles";
   }
   
   @Override
   public void set(AvroField field, GenericRecord rec, Object obj) throws Exception {
      if (obj instanceof BFILE) {
         BFILE bf = (BFILE) obj;
         OracleBfile.BfileInfo.Builder pb = OracleBfile.BfileInfo.newBuilder();
         String dirAlias = bf.getDirAlias();
         String name = bf.getName();
         pb.setName(name);
         pb.setDirAlias(dirAlias);
         byte[] b;
         bf.openFile();
         try {
            // LOB offsets start at 1; the file has to be open to read it, and the finally block
            // closes it even if reading fails.
            b = bf.getBytes(1, (int) bf.length());
         } finally {
            bf.closeFile();
         }
         ByteString bs = ByteString.copyFrom(b);
         pb.setBlob(bs);
         OracleBfile.BfileInfo bi = pb.build();
         AvroField.putBinary(rec, ename, bi.toByteArray());
      } else {
         throw new Exception("BFILE object of unexpected type " + obj.getClass().getName());
      }
   }

}
