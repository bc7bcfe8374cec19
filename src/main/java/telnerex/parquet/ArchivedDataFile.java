package telnerex.parquet;

import archive.Controller;

import telnerex.datamasking.DMTable;
import telnerex.datamasking.DecimalBackupSetter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.parquet.hadoop.Footer;
import org.apache.parquet.hadoop.ParquetFileReader;
import org.apache.parquet.hadoop.metadata.FileMetaData;
import org.apache.parquet.hadoop.util.HiddenFileFilter;

import utilities.SystemOut;

/**
 *
 * Abstract class for objects writing archived data into file systems using the Avro schema,
 * such as AvroFile
 */
public abstract class ArchivedDataFile extends ResultSetHandler {
   public ArchivedDataFile (Controller controller) {
      super(controller);
   }
   
   /**
    * Creates a file
    * @param fsPath   local file system or HDFS path
    * @param avroSchema
    * @param removeFileIfExists  whether to remove file if there is one at the file path
    * @throws Exception 
    */
   public abstract void createFile (String fsPath, AvroSchema avroSchema, boolean removeFileIfExists) throws Exception;
   
   /**
    * processResultSet processes a result set by copying or shuffling rows into the Parquet/Avro file.
    * The return statement returns the number of rows written.
    * processResultSet assumes that the file is already created for writing.
    * Each column value is stored in the record by the column setter of its field.
    */
   @Override
   public long processResultSet (String fullName, String modifiedFullName, Connection connection, ResultSet resultSet,
         int rows, DMTable dmTable)
         throws Exception {
      // Any shuffling column in the configuration sends the whole result set down the shuffled
      // path, and rows are then not copied one by one here.
      if (controller != null && controller.getConfig().countShufflingColumns(null) > 0) {
         return writeShuffled(fullName, connection, resultSet, rows);
      }
      ResultSetMetaData rsmd = resultSet.getMetaData();
      int columnCount = rsmd.getColumnCount();
      long numWritten = 0;
      long numWrittenCurrentBatch = 0;
      dbms = connection.getMetaData().getDatabaseProductName();
      // requests the resultSet object to improve its performance by prefetching the specified number of rows at a time from the backend system database
      resultSet.setFetchSize(fetchSize);
      while (resultSet.next()) {
         GenericRecord rec = new GenericData.Record(avroSchema.getSchema());
         for (int i = 1; i <= columnCount; i++) {
            Object obj = resultSet.getObject(i);
            // Null column values are skipped, so the record field stays unset and no setter is
            // called for it.
            if (obj != null) {
               AvroField field = avroSchema.lookupField(rsmd.getColumnName(i));
               ColumnBackupSetter cs = field.getColumnBackupSetter();
               // A non-null value with no setter is an error; it is never silently dropped.
               if (cs == null) {
                  throw new Exception("Missing column setter for column " + field.getName());
               }
               cs.set(field, rec, obj);
            }
         }
         this.write(rec);
         numWritten++;
         // The interruption flag and the row limit are checked only when progress is printed. For
         // example, with printInterval 1000 and rows 2500, progress prints at 1000, 2000 and 2500,
         // and the method returns at 2500.
         if (numWritten % printInterval == 0 || (rows > 0 && numWritten >= rows)) {
            SystemOut.println("" + numWritten + " rows archived");
            if (interrupted) {
               SystemOut.println("Interrupted at " + numWritten + " rows");
               return numWritten;
            }
            // A rows value of 0 means no limit. Only a positive limit that has been reached stops
            // the loop.
            if (rows <= 0 || numWritten < rows) {
            } else {
               SystemOut.println("Stopping at " + numWritten + " rows");
               return numWritten;
            }
         }

         // If large objects are transferred, check for interruption after a batch
         // of rows that write a large amount of data
         numWrittenCurrentBatch++;
         // A batchSizeForInterruption of 0 or less disables polling. The counter is reset after
         // each poll, so the parent is polled once every batchSizeForInterruption rows.
         if (batchSizeForInterruption > 0 && numWrittenCurrentBatch >= batchSizeForInterruption) {
            if (controller != null) {
               try {
                  controller.pollParent();
               } catch (InterruptedException iex) {
                  SystemOut.println("Parquet/avro writing interrupted after writing " + numWritten + " rows");
                  // The flag stays set after the rethrow, so a later readFileBase call also fails.
                  interrupted = true;
                  throw iex;
               }
            }
            numWrittenCurrentBatch = 0;
         }
      }
      
      return numWritten;
   }

   /**
    * If this object restores ArchivedDataFile and no rows were archived, 
    * it can return the Avro Schema directly from the header of the (empty) Parquet file
    */
   protected Path inputPath = null;

   /**
    * Returns the current schema if there is one. Otherwise it reads the JSON stored under
    * "parquet.avro.schema" in the first footer. That only works when inputPath was set; an Avro
    * source leaves it null.
    */
   public AvroSchema getAvroSchemaDirectlyFromHeader() throws Exception {
      if (avroSchema == null) {
         if (inputPath == null) {
            throw new Exception("Creation of an empty table (no rows archived) is supported for Parquet, not for Avro");
         }        
         Configuration conf = new Configuration();
         FileSystem fs = inputPath.getFileSystem(conf);
         // Hidden files are filtered out of the listing. Only the first footer returned is used.
         List<FileStatus> statuses = Arrays.asList(fs.listStatus(inputPath, HiddenFileFilter.INSTANCE));
         List<Footer> footers =
               ParquetFileReader.readAllFootersInParallelUsingSummaryFiles(conf, statuses, false);
         Iterator<Footer> footersIterator = footers.iterator();
         if (!footersIterator.hasNext()) {
            throw new Exception("Parquet file has no footers");
         }
         Footer footer = footersIterator.next();
         FileMetaData metaData = footer.getParquetMetadata().getFileMetaData();
         String avroSchemaString = metaData.getKeyValueMetaData().get("parquet.avro.schema");
         if (avroSchemaString == null) {
            throw new Exception("Parquet file has no Avro schema in meta-data");
         }
         avroSchema = new AvroSchema(controller);
         avroSchema.fromJSON(avroSchemaString);
      }
      return avroSchema;
   }
   
   /**
    * createTable is called when processing of the first row starts,
    * or at the end of the restore if no rows were restored.
    * @throws Exception
    */
   protected String createTable() throws Exception {
      // On an empty restore no record was read, so the schema comes from the file footer instead.
      if (avroSchema == null) {
         avroSchema = getAvroSchemaDirectlyFromHeader();
      }
      String nameToUse = tableNameCallback.getLongName(avroSchema, temporaryTable);
      // A leading dot is stripped, so ".T1" becomes "T1".
      if (nameToUse.startsWith(".")) {
         SystemOut.println("Converting invalid long name " + nameToUse + " into a short name");
         nameToUse = nameToUse.substring(1);
      }
      avroSchema.setRestoreConnection(connection);
      // When createTable is false, the table must already exist. The name is still returned and
      // the restore connection is still set.
      if (createTable) {
         // For example, PRIMARY must be renamed because 'primary' is a keyword, and it cannot be used even quoted
         String restoreDBMS = AvroSchema.computeDBMS(connection);
         // Only on PostgreSQL are columns named primary or group, in any letter case, renamed.
         if (AvroSchema.isPostgreSQL(restoreDBMS)) {
            for (AvroField field : avroSchema.getFields()) {
               String name = field.getName();
               if (name.equalsIgnoreCase("primary") || name.equalsIgnoreCase("group")) {
                  renameColumn(field);
               }
            }
         }
         String createStmt = avroSchema.createTableStatement(nameToUse);
         SystemOut.println("Create table statement:\n" + createStmt);
         Statement stmt = connection.createStatement();
         try {
            stmt.execute(createStmt);
         } finally {
            stmt.close();
         }
      }
      return nameToUse;
   }
   
   /**
    * Only the effective name changes: "primary" becomes "primary_", while getName keeps the old
    * name. This reports a warning through controller, so controller must not be null.
    */
   protected void renameColumn(AvroField field) throws Exception {
      String name = field.getName();
      String newName = name + "_";
      field.setEffectiveName(newName);
      String fcn = "Column";
      String msg = "originally named " + name + " is being renamed to " + newName;
      SystemOut.println(fcn + " " + msg);
      controller.warningToParent(fcn, msg);
   }
   
   /**
    * Prepares this object to accept requests to restore rows
    * @param  connection
    * @param  tableNameCallback
    * @param  temporaryTable
    * @param  rowsToRestore
    * @param  createTable  
    * @param  printRows
    * @throws Exception
    */
   public void startRestore(Connection connection, TableNameCallback tableNameCallback, boolean temporaryTable, int rowsToRestore, boolean createTable, boolean printRows) throws Exception {
      // Counters are reset so totals from an earlier restore do not carry over.
      numProcessed = 0;
      totalProcessed = 0;
      numBytesProcessed = 0;
      totalBytesProcessed = 0;
      rowsToProcess = rowsToRestore;
      this.tableNameCallback = tableNameCallback;
      this.temporaryTable = temporaryTable;
      this.connection = connection;
      this.createTable = createTable;
      this.printRows = printRows;
   }
   
   /**
    * Restores one record: prepares the prepared statement and the column restore setters,
    * then invokes addBatch/executeBatch to process the restore data.
    * 
    * @param rec
    * @throws Exception
    */
   public void restoreRecord(GenericRecord rec) throws Exception {
      // A null record is ignored and is not counted.
      if (rec == null) {
         return;
      }
      if (printRows) {
         // The row number is 1-based because it is printed before totalProcessed is incremented.
         printRow(rec, totalProcessed+1);
      }
      // Table creation, statement preparation and setter setup run only for the first record after
      // startRestore.
      if (totalProcessed == 0) {
         if (avroSchema == null) {
            throw new Exception("There is no schema");
         }
         if (this.connection == null) {
            throw new Exception("There is no DBMS connection");
         }
         String nameToUse = createTable();
         String longNameAtArchivingTime = avroSchema.getLongName();
         if (!temporaryTable) {
            if (nameToUse.equalsIgnoreCase(longNameAtArchivingTime)) {
               controller.progressToParent("Restoring " + longNameAtArchivingTime);
            } else {
               String fcn = "Table";
               String msg = "originally named " + longNameAtArchivingTime + " is being restored to " + nameToUse;
               controller.warningToParent(fcn, msg);
               controller.progressToParent(fcn + " " + msg);
            }
        }
         String insertStmt = avroSchema.insertStatementToPrepare(nameToUse);
         SystemOut.println("Raw insert statement:\n" + insertStmt);
         ps = this.connection.prepareStatement(insertStmt);
         // JDBC parameter indexes start at 1, hence the pre-increment. Field order must match the
         // placeholders of the insert statement.
         int subscript = 0;
         for (AvroField field : avroSchema.getFields()) {
            field.setupColumnRestoreSetter(this.connection, ++subscript, ps);
         }
      }
      numProcessed++;
      totalProcessed++;
      for (AvroField field : avroSchema.getFields()) {
         // Values are read by encoded name here, while printRow reads them by getName.
         long bytesRestored = field.getColumnRestoreSetter().set(rec.get(field.getEncodedName()));
         numBytesProcessed += bytesRestored;
         totalBytesProcessed += bytesRestored;
      }
      ps.addBatch();
      // The comparison is strictly greater, so a batch holds batchSize + 1 rows. The parent is
      // polled before execution, so an interruption leaves the pending batch unexecuted.
      if (numProcessed > batchSize || numBytesProcessed > batchSizeBytes) {
         if (controller != null) {
            try {
               controller.pollParent();
            } catch (InterruptedException iex) {
               SystemOut.println("Parquet/avro restore interrupted after restoring " + totalProcessed + " rows");
               interrupted = true;
               throw iex;
            }
         }
         ps.executeBatch();
         if (!this.connection.getAutoCommit()) {
            this.connection.commit();
         }
         numBytesProcessed = 0;
         numProcessed = 0;
      }
      // The limit throws once totalProcessed reaches rowsToProcess. That row is already in the
      // batch, and endRestore(true) still executes it because totalProcessed is nonzero.
      if (rowsToProcess == 0 || totalProcessed < rowsToProcess) {
      } else {
         throw new Exception("Stopped restore at limit of " + rowsToProcess + " rows");
      }
      if (totalProcessed % printInterval == 0) {
         SystemOut.println("" + totalProcessed + " rows restored");
      }
   }
   
   /**
    * Executes the last batch and commits the transaction; creates an empty table if no rows were restored.
    * @param exceptionThrown
    * @throws Exception
    */
   public void endRestore (boolean exceptionThrown) throws Exception {
      // After an exception with no rows restored, nothing is created or committed. With at least
      // one row, the pending batch is still executed and committed.
      if (exceptionThrown) {
         if (totalProcessed == 0) {
            SystemOut.println("endRestore logic is skipped due to an exception");
            return;
         }
         SystemOut.println("endRestore logic is executed despite an exception, because at least one row was restored");
      }
      SystemOut.println("Total rows restored: " + totalProcessed);
      // With no rows, the table is created from the footer schema, which exists only for Parquet
      // input.
      if (totalProcessed == 0) {
         createTable();    // if the file does not contain any data it is critical to create even an empty table
      } else {
         if (ps != null) {
            try {
               ps.executeBatch();
               if (!connection.getAutoCommit()) {
                  connection.commit();
               }
            } finally {
               ps.close();
            }
         }
      }
   }
   
   /**
    * printRow prints the fields of a restored row
    * @param rec
    * @param rowNumber
    * @throws Exception
    */
   public void printRow(GenericRecord rec, long rowNumber) throws Exception {
      // Fields are looked up by getName, not by encoded name.
      if (avroSchema == null || avroSchema.getFields().isEmpty()) {
         throw new Exception("No schema or fields");
      }
      String s;
      for (AvroField field : avroSchema.getFields()) {
         Object obj = rec.get(field.getName());
         if (obj == null) {
            SystemOut.println("" + rowNumber + ": " + field.getName() + " not set");
            continue;
         }
         if (obj instanceof ByteBuffer) {
            ByteBuffer bb = (ByteBuffer) obj;
            byte[] b = AvroField.toArray(bb);
            if (field.getType() == AvroField.PrimitiveType.STRING) {
               try {
                  s = new String(b, "UTF-8");
                  SystemOut.println("" + rowNumber + ": " + field.getName() + "='" + s + "'");
                  continue;
               } catch (UnsupportedEncodingException ex) {
                  SystemOut.println("" + rowNumber + ": " + field.getName() + " could not decode UTF8");
                  continue;
               }
            } else if (field.getType() == AvroField.PrimitiveType.DECIMAL) {
               // The bytes are a big-endian two's-complement unscaled value. For example, bytes
               // 0x04 0xD2 give 1234, which with scale 2 prints as 12.34.
               BigInteger bi = new BigInteger(b);
               BigDecimal bd = new BigDecimal(bi, DecimalBackupSetter.getEffectiveScale(field.getScale()));
               SystemOut.println("" + rowNumber + ": " + field.getName() + "=" + bd);
            } else {
               SystemOut.println("" + rowNumber + ": " + field.getName() + " " + b.length + " binary bytes");
            }
         } else {
            SystemOut.println("" + rowNumber + ": " + field.getName() + "='" + obj + "'");
         }
      }
   }

   
   /**
    * Schema of the first record read; readFileBase builds avroSchema from it
    */
   protected Schema readSchema = null;
   
   /**
    * Only the first non-null record sets readSchema and builds avroSchema; later records leave
    * both unchanged.
    */
   protected GenericRecord readFileBase(GenericRecord rec) throws Exception {
      if (interrupted) {
         throw new Exception("Restore interrupted");
      }
      if (readSchema == null && rec != null) {
         readSchema = rec.getSchema();
         SystemOut.println("Retrieved avro schema from file:\n" + readSchema.toString(true));
         avroSchema = new AvroSchema(controller);
         avroSchema.fromJSON(readSchema.toString());
      }
      return rec;
   }
   
}
