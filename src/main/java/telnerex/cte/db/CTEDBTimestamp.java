/*
 * Column type holding a java.sql.Timestamp, read from result sets and bound to statements with a
 * Calendar built from a per-column time zone. The zone starts as the JVM default and changes only
 * through set(value, tz), after which later reads and parameter binding use the new zone.
 */
package telnerex.cte.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CTEDBTimestamp extends CTEDBColumn
{
	/**
	 * Current time to the millisecond.
	 */
	public static Timestamp getNow()
	{
		return new Timestamp(new Date().getTime());
	}
	
	/**
	 * Uses only the calendar's instant; its time zone does not change the result.
	 */
	public static Timestamp fromTimeStamp(java.util.Calendar cal)
	{
		return new Timestamp(cal.getTimeInMillis());
	}
	
	private TimeZone timezone = TimeZone.getDefault();
	
	public CTEDBTimestamp(String sName, boolean bNull, boolean bIdentity)
	{
		super(sName, bNull, bIdentity);
	}

	public CTEDBTimestamp(String sName, int size, boolean bNull, boolean bIdentity)
	{
		super(sName, size, bNull, bIdentity);
	}

	public Timestamp get()
	{
		return (Timestamp) getValue();
	}

	public void set(Timestamp value)
	{
		setValue(value);
	}
	
	/**
	 * The zone is kept for later reads and binds, not applied to this value.
	 */
	public void set(Timestamp value, TimeZone tz)
	{
		setValue(value);
		timezone = tz;
	}

	@Override
	protected void fromResult(ResultSet rset) throws CTEDBException
	{
		try
		{
			set(rset.getTimestamp(getColumnName(), Calendar.getInstance(timezone)));
		}
		catch (SQLException e)
		{
			throw new CTEDBException("error retrieving timestamp value from result set for column [" + getColumnName() + "]", e);
		}
	}
	
	@Override
	protected void fromResult(ResultSet rset, int col) throws CTEDBException
	{
		try
		{
			set(rset.getTimestamp(col, Calendar.getInstance(timezone)));
		}
		catch (SQLException e)
		{
			throw new CTEDBException("error retrieving timestamp value from result set for column index [" + col + "], col [" + getColumnName() + "]", e);
		}
	}
	
	@Override
	protected void setParameter(PreparedStatement stmt, int col) throws CTEDBException
	{
		try
		{
			stmt.setTimestamp(col, get(), Calendar.getInstance(timezone));
		}
		catch (SQLException e)
		{
			throw new CTEDBException("error adding timestamp parameter [" + get() + "] for index [" + col + "], col [" + getColumnName() + "]", e);
		}
	}
	
	/**
	 * Left empty, so zeroing a row leaves timestamp values as they were.
	 */
	@Override
	protected void zero()
	{
	}
}
