/*
 * Binds a Boolean Avro value to its statement parameter; a null value goes to setNull.
 */
package telnerex.parquet;

import java.sql.PreparedStatement;

/**
 * BooleanRestoreSetter sets a boolean column
 */
class BooleanRestoreSetter extends ColumnRestoreSetter {
   public BooleanRestoreSetter(int subscript, PreparedStatement ps, int targetType) {
      super(subscript, ps, targetType);
   }
   
   @Override
   public long set(Object obj) throws Exception {
      if (obj == null) {
         setNull();
         return 0;
      } else if (obj instanceof Boolean) {
         ps.setBoolean(subscript, ((Boolean) obj).booleanValue());
         // Each boolean counts as one byte toward the batchSizeBytes limit in restoreRecord; nulls
         // count as zero.
         return 1;
      } else {
         throw new Exception("Unexpected object type " + obj.getClass().getName() + " for (boolean) subscript " + subscript);
      }
   }

}
