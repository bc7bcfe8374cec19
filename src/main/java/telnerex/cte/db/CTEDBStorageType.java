package telnerex.cte.db;

/**
 * What a storage maps: a table (read, saved and deleted through CTEDBTableRow) or a stored
 * procedure (its result rows only).
 */
public enum CTEDBStorageType
{
	CTEDB_TABLE,
	CTEDB_PROCEDURE
}
