/*
 * Writes Avro records to a Snappy-compressed Parquet file and reads them back as GenericRecords. A
 * writer is built by createFile and fed by write until close. A reader is opened by openFile and
 * pulled one record at a time by readFile, which also backs readOneRowForSchema. close releases
 * whichever of the two is open and clears the schema fields, so one instance can be reused. After
 * a file is created by path, setPermissionsByUmask uses libc through JNA to chmod it to 0777
 * masked by the process umask.
 */
package telnerex.parquet;

import archive.Controller;

import com.sun.jna.Native;

import java.io.File;
import java.io.IOException;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.IndexedRecord;
import org.apache.hadoop.fs.Path;
import org.apache.parquet.avro.AvroParquetReader;
import org.apache.parquet.avro.AvroSchemaConverter;
import org.apache.parquet.avro.AvroWriteSupport;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.api.WriteSupport;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import org.apache.parquet.schema.MessageType;

import utilities.SystemOut;

public class ParquetFile extends ArchivedDataFile {
	private ParquetWriter<IndexedRecord> parquetWriter = null;
	
	public ParquetFile(Controller controller) {
		super(controller);
	}
	
	protected MessageType convertSchema(final Schema schema) {
	    return new AvroSchemaConverter().convert(schema);
	}
	
	public int getBlockSize() {
		return blockSize;
	}
	
	public void setBlockSize(final int blockSize) {
		this.blockSize = blockSize;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(final int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * Parquet row group size, 256 MiB, and page size, 64 KiB. Both are read only when createFile
	 * builds the writer, so the setters must be called before that.
	 */
	private int blockSize = 256*1024*1024;
	private int pageSize = 64*1024;
	
    /**
     * With removeFileIfExists set, an existing file is deleted first, and the result of the delete
     * is not checked. Permissions are applied only after the writer has created the file.
     */
    @Override
    public void createFile(final String fsPath, final AvroSchema avroSchema, boolean removeFileIfExists) throws Exception {
    	if (removeFileIfExists) {
    		File fileTest = new File(fsPath);
			if (fileTest.exists()) {
				fileTest.delete();
			}
    	}
        final Path outputPath = new Path(fsPath);
        createFile(outputPath, avroSchema);
        setPermissionsByUmask(fsPath);
	}
    
    public void createFile(final Path outputPath, final AvroSchema avroSchema) throws Exception {
    	// Kept in avroSchema until close clears it; the Parquet schema comes from
    	// AvroSchema.generateSchema, not convertSchema.
    	this.avroSchema = avroSchema;
        final Schema schema = avroSchema.getSchema();
        final MessageType parquetSchema = avroSchema.generateSchema();

        final WriteSupport<IndexedRecord> writeSupport = new AvroWriteSupport<>(parquetSchema, schema, null);

        final CompressionCodecName compressionCodecName = CompressionCodecName.SNAPPY;
        // Replaces any earlier writer reference without closing it, so an open file must be closed
        // before createFile is called again.
        parquetWriter = new ParquetWriter<IndexedRecord>(outputPath, writeSupport, compressionCodecName, blockSize, pageSize);
    }

    /**
     * Synchronized on the instance together with close, so a write cannot interleave with the
     * writer being closed. Calling it before createFile or after close hits the null writer.
     */
    @Override
    public synchronized void write(final GenericRecord rec) throws IOException {
        parquetWriter.write(rec);
    }

    @Override
    public synchronized void close() throws IOException {
        // Each resource is nulled after closing, so a second close does nothing and openFile or
        // createFile can start fresh.
        if (parquetWriter != null) {
        	parquetWriter.close();
        	parquetWriter = null;
        }
        if (parquetReader != null) {
        	parquetReader.close();
        	parquetReader = null;
        	readSchema = null;
        }
        avroSchema = null;
    }
    
    private AvroParquetReader<GenericRecord> parquetReader = null;
    
    public void openFile(final String fsPath) throws IOException {
        final Path inputPath = new Path(fsPath);
        openFile(inputPath);
    }
    
    public void openFile(final Path inputPath) throws IOException {
    	this.inputPath = inputPath;
        parquetReader = new AvroParquetReader<GenericRecord>(inputPath);
    }
    
    public GenericRecord readFile() throws Exception {
        // ParquetReader.read returns null once every record has been read, and that null is handed
        // to readFileBase like any record.
        final GenericRecord obj = parquetReader.read();
        return readFileBase(obj);
    }
    
	@Override
	protected GenericRecord readOneRowForSchema() throws Exception {
		return readFile();
	}

    private static CLibrary libc = null;
    private static boolean libcFailed = false;
    /**
     * Fallback values, replaced by the real umask and the derived mode on the first successful
     * libc load.
     */
    private static int cachedUmask = 0022;
    private static int cachedPerm = 0755;
    /**
     * Computed once at class load. Windows returns early, and every other system takes the libc
     * path.
     */
    private static String osName = System.getProperty("os.name").toLowerCase();
    
    /**
     * Static and synchronized, so libc is loaded and the umask probed at most once across all
     * instances and threads. After a load failure, each later call only logs and returns. A
     * non-zero chmod result is logged, not thrown.
     */
    public static synchronized void setPermissionsByUmask(String path) {
    	if (osName == null || osName.contains("windows")) {
    		return;
    	}
    	if (libcFailed) {
			SystemOut.println("Not changing permissions on " + path + " as libc could not be loaded");
			return;
		}
    	if (libc == null) {
    		try {
    			libc = Native.loadLibrary("c", CLibrary.class);
    			// umask(0) both reads the current mask and clears it, so the next line restores
    			// the old value straight away. The mode is 511 (0777) with the umask bits removed:
    			// umask 0022 gives 0777 & ~0022 = 0755, and umask 0077 gives 0700.
    			cachedUmask = libc.umask(0);
    			libc.umask(cachedUmask);
    			cachedPerm = 511 & ~cachedUmask;
    			SystemOut.println("The umask is 0" + String.format("%o", cachedUmask) + ", chmod perm will be 0" + String.format("%o", cachedPerm));
    		} catch (Throwable t) {
    			SystemOut.println("Ignore when loading libc: " + t);
    			libcFailed = true;
    			return;
    		}
    	}
        int ret = libc.chmod(path, cachedPerm);
        if (ret != 0) {
        	SystemOut.println("Umask 0" + String.format("%o", cachedUmask) + ", perm 0" + String.format("%o", cachedPerm) +  ", path " + path + ", chmod ret " + ret);
        }
    }
}
