package telnerex.cte.db;

import java.sql.SQLException;

/**
 * A failure of the table-row layer, with the SQLException that caused it when there is one.
 */
public class CTEDBException extends Exception
{
	public CTEDBException(String message)
	{
		super(message);
	}

	public CTEDBException(String message, SQLException cause)
	{
		super(message, cause);
	}
}
