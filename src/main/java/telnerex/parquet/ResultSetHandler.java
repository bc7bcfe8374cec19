/*
 * Pulls JDBC result set rows, shuffles chosen columns, and turns the rows into Avro records for a
 * subclass to write. writeShuffled drives the flow. getBlockOfRows reads rows into blocks of
 * object arrays, and shuffle permutes the masked columns within each block. Each non-null value
 * then goes through its field's ColumnBackupSetter into a GenericData.Record, which is passed to
 * the abstract write. avroSchema must be set before writeShuffled runs, either by setAvroSchema or
 * lazily through getAvroSchema, because both shuffling and record building look fields up in it.
 * The block buffer carries rows from one getBlockOfRows call to the next, so an instance serves
 * one result set at a time.
 */
package telnerex.parquet;

import archive.Config;
import archive.Controller;

import telnerex.datamasking.DMTable;

import java.io.IOException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

import utilities.SystemOut;

public abstract class ResultSetHandler  {
	public ResultSetHandler(Controller controller) {
		this.controller = controller;
	}
	
	protected AvroSchema avroSchema = null;
	
	/**
	 * Lazily loads the schema by reading one row through the subclass. If that read does not set
	 * avroSchema, null is returned.
	 */
	public AvroSchema getAvroSchema() throws Exception {
		if (avroSchema == null) {
			readOneRowForSchema();
		}
		return avroSchema;
	}
	
	public void setAvroSchema(AvroSchema schema) {
		avroSchema = schema;
	}

	protected abstract GenericRecord readOneRowForSchema() throws Exception;

	public abstract void write(GenericRecord rec) throws IOException;

	
	/**
	 * Set by callers, or by an InterruptedException from pollParent. writeShuffled checks it only
	 * when it logs progress, so a stop takes effect at the next print interval or at the row
	 * limit.
	 */
	protected boolean interrupted = false;
	
	public boolean isInterrupted() {
		return interrupted;
	}
	
	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	
	protected String dbms = null;
	public static final int DEFAULT_FETCH_SIZE = 1000; 
	protected int fetchSize = DEFAULT_FETCH_SIZE;
	
	public int getFetchSize() {
		return fetchSize;
	}
	
	public void setFetchSize(final int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * Number of rows between progress lines. It is a divisor in writeShuffled, so it must not be
	 * zero.
	 */
	protected int printInterval = 50000;
	
	public int getPrintInterval() {
		return printInterval;
	}
	
	public void setPrintInterval(final int printInterval) {
		this.printInterval = printInterval;
	}
	  

    public abstract long processResultSet(final String fullName, final String otherName, final Connection connection, final ResultSet rs, final int rows, final DMTable dmTable) throws Exception;

    /**
     * Rows already read from the result set but not yet returned; it holds the held-back half
     * between getBlockOfRows calls.
     */
    protected ArrayList<Object []> block = new ArrayList<Object []>();
    
    /**
     * Returns the next block of rows, each an array of column values in column order. With
     * fetchSize 1000, it reads until 2000 rows are buffered, returns the first 1000 and keeps the
     * other 1000 for the next call, so the middle blocks have exactly fetchSize rows. When the
     * result set ends, it returns everything buffered and resets the buffer. The final block
     * therefore absorbs any short tail, and the call after that returns an empty list. A positive
     * rows limit counts from numWritten, and the whole buffer is returned as soon as the limit is
     * reached.
     */
    protected ArrayList<Object []> getBlockOfRows(final Connection connection, final ResultSet rs, final long numWritten, final int rows)
    throws SQLException
    {
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        long localWritten = numWritten;
        int twoFetch = 2*fetchSize;
        ArrayList<Object[]> ret = block;
        while (rs.next())
        {
        	Object [] objs = new Object [columnCount];
        	for (int i = 1; i <= columnCount; ++i) {
        		Object obj = rs.getObject(i);
        		objs[i-1] = obj;
        	}
        	block.add(objs);
        	++localWritten;
            if (rows > 0 && localWritten >= rows) {
            	block = new ArrayList<Object []>();
            	return ret;
            } else if (block.size() >= twoFetch) {
            	// The first half is copied and the second half moved into a new list before block
            	// is reassigned, because subList views stay tied to the old list.
            	List<Object[]> subListFirst = block.subList(0, fetchSize);
            	ArrayList<Object[]> firstHalf = new ArrayList<Object[]>();
            	firstHalf.addAll(subListFirst);
            	List<Object[]> subListSecond = block.subList(fetchSize, twoFetch);
            	block = new ArrayList<Object []>();
				block.addAll(subListSecond);
				return firstHalf;
            }
        }
        block = new ArrayList<Object []>();
        return ret;
    }

	/**
	 * Shuffles in place, within the block, each column whose setter is marked as shuffled. It does
	 * nothing when the configuration has no shuffling columns for dmTable; writeShuffled passes
	 * null. Any column without a setter throws, whether shuffled or not. Shufflers are kept on the
	 * setters and rebound to each new block with setBlock. When several are created in one call,
	 * the later ones reuse the first one's SecureRandom.
	 */
	protected void shuffle(final String fullName, final ArrayList<Object []> rowsBlock, final ResultSet rs, final DMTable dmTable) throws Exception {
    	Config config = controller.getConfig();
        if (config.countShufflingColumns(dmTable) <= 0) {
        	return;
        }
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        boolean hardCodedSeed = false;
        boolean firstOne = true;
        SecureRandom sr = null;
        for (int i = 1; i <= columnCount; ++i) {
        	AvroField field = avroSchema.lookupField(rsmd.getColumnName(i));
	        ColumnBackupSetter cs = field.getColumnBackupSetter();
	        if (cs == null) {
	        	throw new Exception("Missing column setter for column " + field.getName());
	        }
        	if (cs.isShuffled()) {
        		field.setToUpdate(true);
	        	ResultSetShuffler rss = (ResultSetShuffler)cs.getShuffler();
	        	if (rss == null) {
	        		// hardCodedSeed is never set to true here, so useHardCodedSeed is always false.
	        		boolean useHardCodedSeed = hardCodedSeed && firstOne;
	        		rss = new ResultSetShuffler(rowsBlock, i-1, useHardCodedSeed);
	        		if (firstOne) {
	        			sr = rss.getSr();
	        			firstOne = false;
	        		} else {
	        			rss.setSr(sr);
	        		}
	        		cs.setShuffler(rss);
	        	} else {
	        		rss.setBlock(rowsBlock);
	        	}
	        	rss.shuffle();
	        }
        }
	}
    
    /** Common method for writing the rows of a result set as Avro records
     * @throws Exception */
    public long writeShuffled(final String fullName, final Connection connection, final ResultSet rs, final int rows) throws Exception
    {
        // Returns the number of records written. It stops when the result set is exhausted, when a
        // positive rows limit is reached, or when interrupted is seen at a progress point.
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        long numWritten = 0;
        long numWrittenCurrentBatch = 0;
        
        dbms = connection.getMetaData().getDatabaseProductName();
        rs.setFetchSize(fetchSize);

        while (true) {
	        final ArrayList<Object []> rowsBlock = getBlockOfRows(connection, rs, numWritten, rows);
	        int rownum = 0;
	        if (rowsBlock == null || rowsBlock.size() == 0) {
	        	break;
	        }
	        shuffle(fullName, rowsBlock, rs, null);
	        
	        // Null column values are never passed to a setter, so those record fields keep the
	        // null that GenericData.Record starts with.
	        while (rownum < rowsBlock.size()) {
	        	Object [] objs = rowsBlock.get(rownum);
	        	final GenericRecord rec = new GenericData.Record(avroSchema.getSchema());
	            for (int i = 1; i <= columnCount; ++i)
	            {
	        		Object obj = objs[i-1];
	        		if (obj != null) {
		            	AvroField field = avroSchema.lookupField(rsmd.getColumnName(i));
		            	ColumnBackupSetter cs = field.getColumnBackupSetter();
		            	if (cs == null) {
		            		throw new Exception("Missing column setter for column " + field.getName());
		            	}
		            	cs.set(field, rec, obj);
	                }
	            }
	            write(rec);
	            ++numWritten;
	            ++rownum;
	            // Logs every printInterval rows and at the row limit. With printInterval 50000 and
	            // rows 120000, lines appear at 50000, 100000 and 120000, and the last one returns.
	            if ((numWritten % printInterval) == 0 || rows > 0 && numWritten >= rows) 
	            {
	                SystemOut.println("" + numWritten + " rows archived");
	                if (interrupted) {
	                	SystemOut.println("Interrupted at " + numWritten + " rows");
	                	return numWritten;
	                }
	            	if (rows > 0 && numWritten >= rows) {
	                	SystemOut.println("Stopping at " + numWritten + " rows");
	            		return numWritten;
	            	}
	            }
	            // A positive batchSizeForInterruption, set through setInterruptionInfo, polls the
	            // parent controller every that many rows; the default of -1 turns polling off. An
	            // InterruptedException from the poll sets interrupted and is rethrown, which ends
	            // the write.
	            if (batchSizeForInterruption > 0) {
	            	++numWrittenCurrentBatch;
	            	if (numWrittenCurrentBatch >= batchSizeForInterruption) {
	            		if (controller != null) {
			            	try {
								controller.pollParent();
							} catch (InterruptedException iex) {
								SystemOut.println("Parquet/avro writing interrupted after writing " + numWritten + " rows");
								interrupted = true;
								throw iex;
							}
	            		}
	            		numWrittenCurrentBatch = 0;
	            	}
	            }
	        }
        }
        return numWritten;
    }

    public abstract void close() throws IOException;
    
    protected long numProcessed = 0;
    protected long numBytesProcessed = 0;
    
    public long getNumBytesProcessed() {
		return numBytesProcessed;
	}

	public void setNumBytesProcessed(final long numBytesProcessed) {
		this.numBytesProcessed = numBytesProcessed;
	}

	public long getNumProcessed() {
        return numProcessed;
    }
	
	protected long totalProcessed = 0;
	
	public long getTotalProcessed() {
		return totalProcessed;
	}
	
	public void setTotalProcessed(final long totalProcessed) {
		this.totalProcessed = totalProcessed;
	}

	public void setNumProcessed(final long numProcessed) {
        this.numProcessed = numProcessed;
    }

	protected int rowsToProcess = 0;
	
	
	protected TableNameCallback tableNameCallback = null;
	
	protected boolean temporaryTable = false;

	protected Connection connection = null;
	
	protected boolean createTable = false;
	
	protected boolean printRows = false;
	
	/**
	 * Row and byte batch limits, defaulting to 1000 rows and 512 MiB.
	 */
	protected int batchSize = DEFAULT_BATCH_SIZE;
	public static final int DEFAULT_BATCH_SIZE = 1000;
	public static final long DEFAULT_BATCH_SIZE_BYTES = 1024*1024*512L;
	protected long batchSizeBytes = DEFAULT_BATCH_SIZE_BYTES;
	
	public long getBatchSizeBytes() {
		return batchSizeBytes;
	}
	
	public void setBatchSizeBytes(final long batchSizeBytes) {
		this.batchSizeBytes = batchSizeBytes;
	}
	
	public int getBatchSize() {
		return batchSize;
	}
	
	public void setBatchSize(final int batchSize) {
		this.batchSize = batchSize;
	}
	
	protected long totalBytesProcessed = 0;
	
	public long getTotalBytesProcessed() {
		return totalBytesProcessed;
	}
	
	protected PreparedStatement ps = null;
	protected Controller controller = null;
	/**
	 * A value at or below zero disables the periodic pollParent call in writeShuffled.
	 */
	protected int batchSizeForInterruption = -1;
	
	public void setInterruptionInfo(Controller controller, int batchSize) {
		this.controller = controller;
		batchSizeForInterruption = batchSize;
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}
}
