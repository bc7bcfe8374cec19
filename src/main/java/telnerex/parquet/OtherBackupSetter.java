/*
 * Converts a column value that arrives as a PostgreSQL PGobject by taking its text value and
 * logging it. set stores that text in the Avro record under ename, while transform returns it to
 * the caller. Any other class throws an exception naming the column.
 */
package telnerex.parquet;

import org.apache.avro.generic.GenericRecord;
import org.postgresql.util.PGobject;

import utilities.SystemOut;

class OtherBackupSetter extends ColumnBackupSetter
{
	public OtherBackupSetter(String nameI)
	{
		super(nameI);
	}

	@Override
	public void set(AvroField afield, GenericRecord rec, Object obj) throws Exception
	{
		if ( obj instanceof PGobject )
		{
			PGobject pgo = (PGobject) obj;
			String value = pgo.getValue();
			SystemOut.println("PGobject " + name + " of class " + obj.getClass().getName() + ", toString=" + value);
			rec.put(ename, value);
		}
		else
			throw new Exception("Cannot process column " + name + " of class " + obj.getClass().getName()
					+ ", expecting PGobject");
	}

	/**
	 * Does the same conversion as set, but returns the text instead of putting it into a record.
	 */
	@Override
	protected Object transform(Object obj) throws Exception
	{
		if ( obj instanceof PGobject )
		{
			PGobject pgo = (PGobject) obj;
			String value = pgo.getValue();
			SystemOut.println("PGobject " + name + " of class " + obj.getClass().getName() + ", toString=" + value);
			return value;
		}
		else
			throw new Exception("Cannot process column " + name + " of class " + obj.getClass().getName()
					+ ", expecting PGobject");
	}
}
