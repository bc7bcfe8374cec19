package telnerex.parquet;

import archive.Controller;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.file.SeekableInput;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;

import utilities.SystemOut;

/**
 * AvroFile manages an Avro file: creation, write, reading, read
 *
 */
public class AvroFile extends ArchivedDataFile {
   public AvroFile (Controller controller) {
      super(controller);
   }

   private DataFileWriter<GenericRecord> dataFileWriter = null;

   @Override
   public void createFile (String fsPath, AvroSchema avroSchema, boolean removeFileIfExists) throws Exception {
      // The result of delete is not checked.
      if (removeFileIfExists) {
         File fileTest = new File(fsPath);
         if (fileTest.exists()) {
            fileTest.delete();
         }
      }
      // createCommon builds dataFileWriter, so it must run before create.
      Schema avroSpecificSchema = createCommon(avroSchema);
      File file = new File(fsPath);
      dataFileWriter.create(avroSpecificSchema, file);
   }
   
   /**
    * Creates the Avro data on an output stream instead of a file path
    * @param schema
    * @param os
    * @throws Exception
    */
   public void createFile (AvroSchema schema, OutputStream os) throws Exception {
      Schema avroSpecificSchema = createCommon(schema);
      dataFileWriter.create(avroSpecificSchema, os);
   }
   
   /**
    * Utility method called separately by createFile and the variant: they are followed
    * by invocations to dataFileWriter.create with different parameters
    * @param schema
    * @return
    * @throws Exception
    */
   private Schema createCommon(AvroSchema schema) throws Exception {
      // This replaces the schema held by the object with the argument.
      avroSchema = schema;
      String schemaString = schema.toJSON();
      SystemOut.println("JSON schema: " + schemaString);
      avroSpecificSchema = new Schema.Parser().parse(schemaString);
      DatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<GenericRecord>(avroSpecificSchema);
      dataFileWriter = new DataFileWriter<GenericRecord>(datumWriter);
      return avroSpecificSchema;
   }
   
   protected Schema avroSpecificSchema = null;
   
   /**
    * Returns the Avro schema parsed when the file was created
    * @return
    */
   public Schema getAvroSpecificSchema() {
      return avroSpecificSchema;
   }

   @Override
   public void write(GenericRecord record) throws IOException {
      // Requires a prior createFile; until then dataFileWriter is null.
      dataFileWriter.append(record);
   }
   
   @Override
   public void close() throws IOException {
      if (dataFileWriter != null) {
             dataFileWriter.close(); 
             dataFileWriter = null;
      }
      if (dataFileReader != null) {
         dataFileReader.close(); 
         dataFileReader = null;
         // readSchema is cleared so the first record of the next file rebuilds the schema.
         readSchema = null;
      }
      avroSchema = null;
   }
   
   private DataFileReader<GenericRecord> dataFileReader = null;
   
   /**
    * readFile reads a GenericRecord, or null if there are no more records to read
    * openFile opens a DataFileReader, which has a 'hasNext' method for checking the existence of the next record
    * @param fileName
    * @throws IOException
    */
   public void openFile(String fileName) throws IOException {
      DatumReader<GenericRecord> datumReader = new GenericDatumReader<GenericRecord>();
      dataFileReader = new DataFileReader<GenericRecord>(new File(fileName), datumReader);
   }
   
   /**
    * openFile opens a DataFileReader that reads from a seekable input instead of a file
    * @param is
    * @throws IOException
    */
   public void openFile(SeekableInput is) throws IOException {
      DatumReader<GenericRecord> datumReader = new GenericDatumReader<GenericRecord>();
      dataFileReader = new DataFileReader<GenericRecord>(is, datumReader);
   }
   
   /**
    * Requires a prior openFile. rec may be reused by the reader, and null is returned at end of
    * data.
    */
   public GenericRecord readFile(GenericRecord rec) throws Exception {
      if (dataFileReader.hasNext()) {
         return readFileBase(dataFileReader.next(rec));
      } else {
         return null;
      }
   }
   
   @Override
   protected GenericRecord readOneRowForSchema() throws Exception {
      // Passing null means there is no record to reuse.
      return readFile(null);
   }

}
