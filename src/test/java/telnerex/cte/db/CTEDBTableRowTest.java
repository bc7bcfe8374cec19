/*
 * Drives a CTEDBTableRow subclass through a full row life cycle against an in-memory H2 database
 * in SQL Server mode: insert with identity read-back, update, fill by filter, select into a list,
 * and delete. IdColumn moves an int between the row and JDBC, and TaskRow registers three columns
 * and names the Tasks table. The table is created over a plain JDBC connection before any
 * CTEDBConnection work, because every later step expects it to exist and to be empty. Each row
 * object shares one CTEDBConnection to the same named database.
 */
package telnerex.cte.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

/**
 * A table row saved, read and deleted through its SQL Server statements ([column], with(nolock),
 * identity read back), run on H2 in its SQL Server mode.
 */
public class CTEDBTableRowTest
{
	/**
	 * Names one in-memory database; DB_CLOSE_DELAY=-1 keeps it alive after the creating connection
	 * closes, so CTEDBConnection opening the same URL later still sees the table.
	 */
	private static final String URL = "jdbc:h2:mem:ctedb;MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";

	/** An int identity column, as a host defines its column types. */
	static class IdColumn extends CTEDBColumn
	{
		IdColumn(String name)
		{
			super(name, false, true);
		}

		/**
		 * Reads the column by its name; any SQLException is rethrown as CTEDBException so callers
		 * handle one exception type.
		 */
		protected void fromResult(ResultSet rset) throws CTEDBException
		{
			try { setValue(rset.getInt(getColumnName())); } catch (SQLException e) { throw new CTEDBException("id", e); }
		}

		/**
		 * Same read as above, but by result-set position instead of by name.
		 */
		protected void fromResult(ResultSet rset, int col) throws CTEDBException
		{
			try { setValue(rset.getInt(col)); } catch (SQLException e) { throw new CTEDBException("id", e); }
		}

		/**
		 * The value must already be an Integer; a null would throw NullPointerException when it is
		 * unboxed.
		 */
		protected void setParameter(PreparedStatement stmt, int col) throws CTEDBException
		{
			try { stmt.setInt(col, (Integer) getValue()); } catch (SQLException e) { throw new CTEDBException("id", e); }
		}

		protected void zero()
		{
			setValue(0);
		}
	}

	static class TaskRow extends CTEDBTableRow
	{
		final IdColumn id = new IdColumn("Id");
		final CTEDBTimestamp created = new CTEDBTimestamp("Created", true, false);
		final CTEDBXml data = new CTEDBXml("Data", true, false);

		TaskRow(CTEDBConnection conn)
		{
			super(conn);
			// Only Id gets true here, and it is the column the row is later updated and deleted
			// by.
			m_columns.add(id, true);
			m_columns.add(created, false);
			m_columns.add(data, false);
		}

		/**
		 * Returns another TaskRow on the same connection; the list from executeSelect is cast back
		 * to TaskRow.
		 */
		public CTEDBStorage newInstance()
		{
			return new TaskRow(m_conn);
		}

		public String getName()
		{
			// Must match the table created in the test, or every statement fails.
			return "Tasks";
		}

		public CTEDBStorageType getType()
		{
			return CTEDBStorageType.CTEDB_TABLE;
		}
	}

	@Test
	void rowIsInsertedUpdatedSelectedAndDeleted() throws Exception
	{
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			// INT IDENTITY on a fresh table makes the first insert's key 1, which the assertions
			// below rely on.
			c.createStatement().execute("CREATE TABLE Tasks (Id INT IDENTITY PRIMARY KEY, Created DATETIME, Data NVARCHAR(4000))");
		}
		CTEDBConnection conn = new CTEDBConnection(URL, "sa", "");
		Timestamp when = Timestamp.valueOf("2024-03-01 10:00:00");

		TaskRow row = new TaskRow(conn);
		row.created.set(when);
		row.data.set(new Element("task").setAttribute("n", "1"));
		assertTrue(row.save());
		// The insert must fetch the generated identity back into the Id column.
		assertEquals(1, row.id.getValue(), "the identity is read back");

		row.data.set(new Element("task").setAttribute("n", "2"));
		// A second save on a row whose key is set changes that row; it does not insert a new one.
		assertTrue(row.save(), "a saved row is updated by its key");

		TaskRow read = new TaskRow(conn);
		// Filling from "Id = 1" must see the updated attribute n=2 and the exact timestamp that
		// was saved.
		assertTrue(read.fill("Id = 1"));
		assertEquals("2", read.data.get().getAttributeValue("n"));
		assertEquals(when, read.created.get());

		List rows = row.executeSelect("Id > 0", "Id");
		assertEquals(1, rows.size());
		// Deleting works on a row built by executeSelect, not only on one that was saved first.
		assertTrue(((TaskRow) rows.get(0)).delete(), "a selected row is bound: delete removes it");
		// fill returns false when the filter matches no row.
		assertFalse(new TaskRow(conn).fill("Id = 1"));
	}
}
