/*
 * Masks a table in place. It reads the result set in blocks, transforms the column values with
 * UpdateWorker threads or on the calling thread, and writes each row back through a batched
 * prepared UPDATE. A DataMaskingManager created in startUpdateInPlace records how many rows have
 * been committed, so a rerun skips blocks that are already done. processResultSet calls
 * alterAllTriggers with false before the loop and with true afterwards. endUpdate flushes the
 * final batch. The inherited avro schema and write methods throw, because nothing is written to a
 * file.
 */
package telnerex.datamasking;

import archive.Config;
import archive.Controller;

import telnerex.parquet.AvroField;
import telnerex.parquet.ResultSetHandler;

import dao.DBModelInterface;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.apache.avro.generic.GenericRecord;

import utilities.SystemOut;

public class ResultSetUpdateInPlace extends ResultSetHandler
{
    protected Config config;
    protected DBModelInterface srcDB;
    private String nameToUpdate;
    
    public ResultSetUpdateInPlace(Controller controller,DBModelInterface srcDB)
    {
        super(controller);
        this.config = controller.getConfig();
        this.srcDB = srcDB;
    }
    
    @Override
    protected GenericRecord readOneRowForSchema() throws Exception
    {
        throw new UnsupportedOperationException("readOneRowForSchema is not supported in update-in-place logic");
    }

    @Override
    public void write(GenericRecord rec) throws IOException
    {
        throw new UnsupportedOperationException("write is not supported in update-in-place logic");
    }

    @Override
    public void close() throws IOException
    {
    }
    
    @Override
    public long processResultSet(String fullName,String modifiedFullName,Connection connection, ResultSet rs, int rows,DMTable dmTable) throws Exception
    {
        // Column metadata shared by all workers, which use it to map each result column to its
        // schema field.
        ResultSetMetaData rsmd = rs.getMetaData();
        long numWritten = 0;
        boolean exceptionCaught = false;
        
        // True if scrambling encrypted text columns
        boolean scrambled = controller.getConfig().countFPEAlphanumericColumns(dmTable) > 0;
        // One worker per processor, reduced to one below unless alphanumeric FPE columns exist.
        int cores = Runtime.getRuntime().availableProcessors();
        ArrayList<UpdateWorker> workers = new ArrayList<UpdateWorker>();
        
        // Must run before the isFullyMasked check, because it creates dmm.
        startUpdateInPlace(connection,fullName);
        
        // Returning here happens before triggers are altered or workers are created, so no cleanup
        // is needed.
        if (dmm.isFullyMasked())
        {
            SystemOut.println("Table " + nameToUpdate + " has already been fully masked");
            return 0L;
        }

        // Setup workers for multi-processing
        if (!scrambled)
        {
            // Don't scramble unencrypted columns using multiprocessing
            cores = 1;
        }
        
        // Rows per worker slice. For example, a fetchSize of 1003 over 4 cores gives 250, so the
        // slices are 0-250, 250-500 and 500-750, and the last slice is 750-1003.
        int numPerWorker = fetchSize / cores;
        
        // Workers are built with startThread false and started per block below.
        for (int i = 0; i < cores; i++)
        {
            UpdateWorker w = new UpdateWorker(rsmd,avroSchema,false);
            workers.add(w);
        }
        
        // Establish the DBMS type
        dbms = connection.getMetaData().getDatabaseProductName();
        
        rs.setFetchSize(fetchSize);
        
        this.srcDB.alterAllTriggers(modifiedFullName, false);
        
        try
        {
            while (true)
            {
                // numWritten counts only rows written in this run, not rows skipped as already
                // masked.
                ArrayList<Object[]> rowsBlock = getBlockOfRows(connection,rs,numWritten,rows);
                
                if (rowsBlock == null || rowsBlock.size() == 0)
                {
                    break;
                }
                
                // Offset of the block's last row from the start of the table. For example, with
                // 2000 rows already counted and a block of 1000, the offset 3000 is checked.
                long restartOffsetToCheck = this.totalProcessed + rowsBlock.size();
                
                if (dmm.isMasked(restartOffsetToCheck))
                {
                    // Masked already
                    this.totalProcessed += rowsBlock.size();
                    continue;
                }
                
                // The whole block is shuffled before any column transformation.
                shuffle(fullName,rowsBlock,rs,dmTable);
                
                // Only a full block is split across threads. A short final block, or a run with
                // one core, is handled on this thread by worker 0.
                if (rowsBlock.size() == fetchSize && cores > 1)
                {
                    int start = 0;
                    int finish = numPerWorker;
                    
                    for (int i = 0; i < cores; i++)
                    {
                        UpdateWorker w = workers.get(i);
                        // The slice end is clamped so a worker never reads past the block, and the
                        // last worker also takes any remainder rows.
                        int actualFinish = (i == cores - 1 || finish > rowsBlock.size()) ? rowsBlock.size() : finish; 
                        w.setup(start,actualFinish,rowsBlock);
                        w.start();
                        w.startWork(null);
                        start += numPerWorker;
                        finish += numPerWorker;
                    }
                    
                    for (int i = 0; i < cores; i++)
                    {
                        UpdateWorker w = workers.get(i);
                        
                        // A true result from waitForCompletion is treated as a failed worker and
                        // aborts the run.
                        if (w.waitForCompletion())
                        {
                            throw new Exception("Worker failed");
                        }
                    }
                }
                else
                {
                    UpdateWorker w = workers.get(0);
                    w.setup(0, rowsBlock.size(), rowsBlock);
                    w.doItNow();
                }
                
                // Rows are written one at a time on this thread only after every slice is
                // finished, since all of them share the one prepared statement.
                for (int rownum = 0; rownum < rowsBlock.size(); rownum++)
                {
                    Object[] objs = rowsBlock.get(rownum);
                    
                    // Save the updated record
                    updateRecord(objs,modifiedFullName);
                    numWritten++;
                }
            }
        }
        catch (Throwable t)
        {
            SystemOut.println("Caught exception during updating in place: " + t);
            SystemOut.printStackTrace(t,true);
            exceptionCaught = true;
        }
        
        // Invoke endUpdate in any case to release resources
        try
        {
            // The nested finally blocks restore triggers and stop the workers even if endUpdate
            // throws.
            endUpdate(exceptionCaught);
        }
        finally
        {
            try
            {
                this.srcDB.alterAllTriggers(modifiedFullName, true);
            }
            finally
            {
                // Stop workers
                for (int i = 0; i < cores; i++)
                {
                    UpdateWorker w = workers.get(i);
                    w.stop();
                }
            }
        }
        
        return numWritten;
    }
    
    /**
     * Schema positions of the columns bound in the SET part and the key part of the UPDATE, filled
     * on the first updateRecord.
     */
    private ArrayList<Integer> updateSubscripts = new ArrayList<Integer>();
    private ArrayList<Integer> pkSubscripts = new ArrayList<Integer>();
    private DataMaskingManager dmm = null;
    
    /**
     * Resets the counters and subscript lists for a new table, and arranges for the statement to
     * be prepared again on the next updateRecord.
     */
    public void startUpdateInPlace(Connection conn,String nameToUpdate) throws Exception
    {
        this.numProcessed = 0;
        this.totalProcessed = 0;
        this.numBytesProcessed = 0;
        this.totalBytesProcessed = 0;
        this.rowsToProcess = 0;
        tableNameCallback = null;
        temporaryTable = false;
        this.connection = conn;
        this.nameToUpdate = nameToUpdate;
        updateSubscripts.clear();
        pkSubscripts.clear();
        firstBlockProcessed = true;
        dmm = new DataMaskingManager(config,srcDB,nameToUpdate);
    }
    
    protected boolean firstBlockProcessed = true;
    
    /**
     * The statement is prepared on the first call rather than at the start, because workers set
     * isToUpdate only while encrypting the first block. Parameters bind the updated columns first,
     * then the primary key columns, in schema order. For example, with fields id (pk), name and
     * salary (both updated), the bindings are 1=objs[1], 2=objs[2], 3=objs[0].
     * updateStatementToPrepare must list its columns in that same order.
     */
    public void updateRecord(Object[] objs,String modifiedFullName) throws Exception
    {
        if (firstBlockProcessed)
        {
            if (this.avroSchema == null)
            {
                throw new Exception("There is no schema");
            }
            
            if (connection == null)
            {
                throw new Exception("There is no DBMS connection");
            }
            
            String updateStmt = this.avroSchema.updateStatementToPrepare(nameToUpdate,modifiedFullName);
            SystemOut.println("Raw update statement:\n" + updateStmt);
            ps = connection.prepareStatement(updateStmt);
            int subscript = 0;

            for (AvroField field : this.avroSchema.getFields())
            {
                if (field.isPrimaryKey())
                {
                    pkSubscripts.add(subscript);
                }
                
                if (field.isToUpdate())
                {
                    updateSubscripts.add(subscript);
                }
                
                subscript++;
            }
        }
        
        this.numProcessed++;
        this.totalProcessed++;
        firstBlockProcessed = false;
        
        int subscript = 1;
        
        for (Integer ival : updateSubscripts)
        {
            Object obj = objs[ival];
            ps.setObject(subscript, obj);
            subscript++;
        }
        
        for (Integer ival : pkSubscripts)
        {
            Object obj = objs[ival];
            ps.setObject(subscript,obj);
            subscript++;
        }
        
        ps.addBatch();
        
        // When a batch fills, the parent is polled first. An interruption is flagged and rethrown,
        // so the pending batch is not executed.
        if (numProcessed >= batchSize)
        {
            if (controller != null)
            {
                try
                {
                    controller.pollParent();
                }
                catch (InterruptedException iex)
                {
                    SystemOut.println("Parquet/avro updates interrupted after updating " + totalProcessed + " rows");
                    interrupted = true;
                    throw iex;
                }
            }
            
            executeBatchAndCommit();
        }
        
        if ((totalProcessed % printInterval) == 0)
        {
            SystemOut.println("" + totalProcessed + " rows updated");
        }
    }
    
    /**
     * The restart offset is recorded only after the commit, so a rerun never skips uncommitted
     * rows.
     */
    protected void executeBatchAndCommit() throws Exception
    {
        ps.executeBatch();
        
        if (!connection.getAutoCommit())
        {
            connection.commit();
        }
        
        dmm.addRestartInfo(this.totalProcessed);
        this.numProcessed = 0;
    }
    
    /**
     * After a failure with no rows updated, the method returns at once and ps is left open. After
     * a failure with rows updated, the pending batch is committed and its offset recorded, but the
     * table is not marked as fully masked.
     */
    public void endUpdate(boolean exceptionThrown) throws Exception
    {
        if (exceptionThrown)
        {
            if (totalProcessed == 0)
            {
                SystemOut.println("endUpdate logic is skipped due to an exception");
                return;
            }
            else
            {
                SystemOut.println("endUpdate logic is executed despite an exception, because at least one row was updated");
            }
        }
        
        SystemOut.println("Total rows updated: " + totalProcessed);

        if (ps != null)
        {
            if (totalProcessed != 0)
            {
                // Flush the updates remaining in the last batch
                executeBatchAndCommit();
            }
            
            ps.close();
        }
        
        if (!exceptionThrown)
        {
            SystemOut.println("Table " + nameToUpdate + " has been fully masked");
            // Recording offset 0 follows the fully masked message.
            dmm.addRestartInfo(0);
        }
    }
    
}
