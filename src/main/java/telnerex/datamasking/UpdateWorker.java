/*
 * Transforms the column values of one slice of a shared block of rows, replacing them in each row
 * array. Decimal columns that are encrypted use the FPEDecimalDigits instance chosen per field in
 * the constructor. Other encrypted columns go through FPEAlphanumeric as text, and the rest use
 * their setter's mask. Each encrypted field is flagged for update, so the UPDATE statement
 * includes it. setup must be called before each run, either threaded or through doItNow.
 */
package telnerex.datamasking;

import telnerex.parquet.AvroField;
import telnerex.parquet.AvroSchema;
import telnerex.parquet.ColumnBackupSetter;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.TreeMap;

import utilities.WorkerThread;

/**
 * Worker that encrypts or masks the column values of a range of rows in a block
 *
 */
class UpdateWorker extends WorkerThread
{
    /**
     * The slice is the half-open range min..max of block rows, and both stay -1 until setup.
     */
    private int min = -1;
    private int max = -1;
    private ArrayList<Object[]> rowsBlock;
    private ResultSetMetaData rsmd;
    private AvroSchema avroSchema;
    private FPEAlphanumeric an;
    /**
     * One FPEDecimalDigits per precision, created with the scale of the first field seen at that
     * precision.
     */
    private TreeMap<Integer,FPEDecimalDigits> ddMap = new TreeMap<Integer,FPEDecimalDigits>();
    /**
     * Scale of the instance held in ddMap for each precision.
     */
    private TreeMap<Integer,Integer> ddScaleMap = new TreeMap<Integer,Integer>();
    /**
     * FPEDecimalDigits used for each encrypted decimal column, by field name.
     */
    private TreeMap<String,FPEDecimalDigits> fieldDdMap = new TreeMap<String,FPEDecimalDigits>();
    
    public UpdateWorker(ResultSetMetaData rsmd,AvroSchema avroSchema,boolean startThread) throws Exception
    {
        super(startThread);
        this.rsmd = rsmd;
        this.avroSchema = avroSchema;
        // Each worker has its own text cipher.
        an = new FPEAlphanumeric();
        
        for (AvroField field : avroSchema.getFields())
        {
            ColumnBackupSetter cbp = field.getColumnBackupSetter();
            
            if (cbp instanceof DecimalBackupSetter)
            {
                DecimalBackupSetter ds = (DecimalBackupSetter) cbp;
                MaskerInterface mi = ds.getMasker();
                
                if (mi instanceof FPEDecimalMasker)
                {
                    FPEDecimalMasker dm = (FPEDecimalMasker) mi;
                    int precision = dm.getPrecision();
                    int scale = dm.getScale();
                    
                    // A negative scale is rejected for every masked column.
                    if (scale < 0)
                    {
                        String msg = "Negative scale for masked column " + field.getName();
                        throw new Exception(msg);
                    }
                    
                    // Fields with equal precision and scale share an instance. A field whose scale
                    // differs gets its own instance that is not cached. For example, with columns
                    // (10,2), (10,2) and (10,4), the first two share one instance and the third
                    // gets a separate one.
                    FPEDecimalDigits dd = ddMap.get(precision);
                    
                    if (dd == null)
                    {
                        dd = new FPEDecimalDigits(precision,scale);
                        ddMap.put(precision,dd);
                        ddScaleMap.put(precision,scale);
                    }
                    else if (ddScaleMap.get(precision) != scale)
                    {
                        dd = new FPEDecimalDigits(precision,scale);
                    }
                    
                    fieldDdMap.put(field.getName(),dd);
                }
            }
        }
    }
    
    public void setup(int min,int max,ArrayList<Object[]> rowsBlock)
    {
        this.min = min;
        this.max = max;
        this.rowsBlock = rowsBlock;
    }
    
    /**
     * Runs the slice on the calling thread instead of the worker thread.
     */
    public void doItNow() throws Exception
    {
        this.workInternal(null);
    }
    
    @Override
    protected void workInternal(Object parameter) throws Exception
    {
        int columnCount = rsmd.getColumnCount();
        
        for (int rownum = min; rownum < max; rownum++)
        {
            Object[] objs = rowsBlock.get(rownum);
            
            // Result-set columns are 1-based while the row array is 0-based.
            for (int i = 1; i <= columnCount; i++)
            {
                Object obj = objs[i-1];
                
                // Null values stay null and never cause a field to be flagged for update.
                if (obj == null)
                {
                    continue;
                }
                
                // Each field is found by its result-set column name.
                AvroField field = avroSchema.lookupField(rsmd.getColumnName(i));
                ColumnBackupSetter cs = field.getColumnBackupSetter();
                
                if (cs instanceof DecimalBackupSetter && cs.isEncrypted())
                {
                    // Encrypt this column as a decimal, using the
                    // FPEDecimalDigits instance for its precision and scale
                    DecimalBackupSetter ds = (DecimalBackupSetter) cs;
                    int precision = ds.getPrecision();
                    FPEDecimalDigits dd;
                    
                    try
                    {
                        // The lookup uses the field's name, registered in the constructor.
                        dd = fieldDdMap.get(field.getName());
                    }
                    catch (Throwable t)
                    {
                        throw t;
                    }
                    
                    // The encrypted value replaces the original in the shared row array.
                    objs[i-1] = dd.encrypt(obj);
                    field.setToUpdate(true);
                }
                else if (cs.isEncrypted())
                {
                    // Encrypt the value as text
                    try
                    {
                        objs[i-1] = encrypt(obj.toString());
                    }
                    catch (Throwable t)
                    {
                        throw t;
                    }
                    
                    field.setToUpdate(true);
                }
                else
                {
                    // The masked value replaces the original, and the field's update flag is left
                    // unchanged.
                    objs[i-1] = cs.mask(obj);
                }
            }
        }
    }

    /**
     * Subclasses can override this to change how text columns are encrypted.
     */
    protected String encrypt(String input) throws Exception
    {
        return an.encrypt(input);
    }
}
