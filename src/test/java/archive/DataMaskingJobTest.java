/*
 * Runs data masking jobs in place on the shop and people tables and compares the result, column by
 * column, with the rows read before the job. mask() wraps the given table elements in an
 * App_DBDMConfig root, writes them to mask.xml and runs job 501 with -datamasking, so each test
 * only states which columns get which masking type. Restart records and saved schemas are files
 * named DMRestart_… and DMSchema_…, written before the run into the same temporary directory that
 * holds the job's log file.
 */
package archive;

import static archive.Jobs.failed;
import static archive.Jobs.pg;
import static archive.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telnerex.datamasking.FPEAlphanumeric;

/** Data masking in place of the shop schema (-datamasking forces the DATA_MASKING mode). */
public class DataMaskingJobTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void loadShop() throws Exception
	{
		Jobs.script("/pg/shop.sql");
		Jobs.script("/pg/people.sql");
	}

	/**
	 * Each call overwrites mask.xml and reuses the log path and job id 501, so a second call in
	 * one test reruns the same job.
	 */
	String mask(String tables) throws Exception
	{
		Path xml = dir.resolve("mask.xml");
		Files.write(xml, ("<App_DBDMConfig>" + tables + "</App_DBDMConfig>").getBytes("UTF-8"));
		return run(pg("-datamasking", xml.toString(), "-jobId", "501", "-logFile", dir.resolve("run.log").toString()));
	}

	/**
	 * Returns every row as a list of column values in select order, taken with getObject; the
	 * PostgreSQL driver gives numeric columns as BigDecimal, which the casts below rely on.
	 */
	static List<List<Object>> rows(String sql) throws Exception
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try (Connection c = Jobs.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.add(rs.getObject(i));
				rows.add(row);
			}
		}
		return rows;
	}

	static String classes(String s)
	{
		// Reduces a string to its character classes, so "Ab-12" becomes "Aa-99"; other characters
		// stay as they are, so the comparison also checks length and where punctuation sits.
		return s.replaceAll("[0-9]", "9").replaceAll("[A-Z]", "A").replaceAll("[a-z]", "a");
	}

	@Test
	void masksEachColumnInPlaceKeepingItsFormat() throws Exception
	{
		// Values are read before masking and ordered by key, so row i before and row i after refer
		// to the same customer.
		List<List<Object>> customers = rows("select name, notes from shop.customers order by customer_id");
		List<List<Object>> orders = rows("select total from shop.orders order by order_id");
		// The assertions below check what each type does here: name shuffled, notes reversibly
		// encrypted, balance set within 10 to 20, total moved by at most about 10 percent, and sku
		// set to XXX.
		String log = mask("<tables database=\"dbarch\" schema=\"shop\" name=\"customers\">"
			+ "<columns name=\"name\" type=\"0\"/><columns name=\"notes\" type=\"1\"/>"
			+ "<columns name=\"balance\" type=\"2\"><arguments val=\"10\"/><arguments val=\"20\"/></columns></tables>"
			+ "<tables database=\"dbarch\" schema=\"shop\" name=\"orders\"><columns name=\"total\" type=\"3\"><arguments val=\"10\"/></columns></tables>"
			+ "<tables database=\"dbarch\" schema=\"shop\" name=\"order_items\"><columns name=\"sku\" type=\"4\"><arguments val=\"XXX\"/></columns></tables>");
		assertFalse(failed(), log);

		List<List<Object>> masked = rows("select name, notes, balance from shop.customers order by customer_id");
		List<String> before = new ArrayList<String>(), after = new ArrayList<String>();
		// The reversibility check holds only if a new default instance decrypts what the job
		// encrypted.
		FPEAlphanumeric fpe = new FPEAlphanumeric();
		for (int i = 0; i < masked.size(); i++) {
			before.add((String) customers.get(i).get(0));
			after.add((String) masked.get(i).get(0));
			String notes = (String) customers.get(i).get(1), maskedNotes = (String) masked.get(i).get(1);
			// Null or empty notes are expected back unchanged.
			if (notes == null || notes.isEmpty()) {
				assertEquals(notes, maskedNotes);
			}
			else {
				assertEquals(classes(notes), classes(maskedNotes), "FPE keeps length and character classes");
				assertEquals(notes, fpe.decrypt(maskedNotes), "FPE is reversible");
			}
			BigDecimal balance = (BigDecimal) masked.get(i).get(2);
			// The new balance must lie between 10 and 20 inclusive, whatever its old value was.
			assertTrue(balance.compareTo(BigDecimal.TEN) >= 0 && balance.compareTo(new BigDecimal(20)) <= 0, balance.toString());
		}
		// Names must differ in row order, but after both lists are sorted they must match, so the
		// column is permuted across rows and not altered.
		assertNotEquals(before, after, "names are shuffled");
		Collections.sort(before);
		Collections.sort(after);
		assertEquals(before, after, "shuffling keeps the same names");
		// At least the first customer's notes must actually change, because the FPE checks above
		// would also pass if the value were left as it was.
		assertNotEquals(customers.get(0).get(1), masked.get(0).get(1));

		List<List<Object>> totals = rows("select total from shop.orders order by order_id");
		for (int i = 0; i < totals.size(); i++) {
			BigDecimal was = (BigDecimal) orders.get(i).get(0), is = (BigDecimal) totals.get(i).get(0);
			// Bound: the absolute difference must not exceed 10 percent of the absolute old value
			// plus 0.01. For example, an old total of 50.00 allows 44.99 to 55.01.
			assertTrue(is.subtract(was).abs().compareTo(was.abs().multiply(new BigDecimal("0.1")).add(new BigDecimal("0.01"))) <= 0, was + " -> " + is);
		}
		// After masking, the distinct query returns exactly one sku value.
		assertEquals(List.of(List.of("XXX")), rows("select distinct sku from shop.order_items"));
		// Counted by name in pg_constraint, exactly one orders_customer_id_fkey must exist after
		// the run.
		assertEquals(1, Jobs.count("select count(*) from pg_constraint where conname = 'orders_customer_id_fkey'"), "constraints are back");
	}

	@Test
	void aRunAfterAnInterruptedOneResumesFromTheRestartRecord() throws Exception
	{
		// The code column gets type 1, the reversible type used on notes above.
		String table = "<tables database=\"dbarch\" schema=\"shop\" name=\"people\"><columns name=\"code\" type=\"1\"/></tables>";
		// As left by a run interrupted after its first block of 1000 rows was committed.
		Files.write(dir.resolve("DMRestart_dbarch_shop.people.txt"), "1000".getBytes());
		String log = mask(table);
		assertFalse(failed(), log);
		// Untouched codes are 'Code-' followed by the id padded to six digits. Exactly 1000 rows
		// keep that form, and none above id 1000 does, so only the rows past the restart record
		// were masked.
		assertEquals(1000, Jobs.count("select count(*) from shop.people where code = 'Code-' || lpad(id::text, 6, '0')"));
		assertEquals(0, Jobs.count("select count(*) from shop.people where id > 1000 and code = 'Code-' || lpad(id::text, 6, '0')"));
		List<List<Object>> once = rows("select code from shop.people order by id");

		// The second run with the same configuration is expected to report the table as done and
		// leave every code as the first run left it.
		log = mask(table);
		assertTrue(log.contains("has already been fully masked"), log);
		assertEquals(once, rows("select code from shop.people order by id"));
	}

	@Test
	void aSavedSchemaFileThatStartsWithTheConfigTagIsRead() throws Exception
	{
		// The file of a DM_SCHEMA job, kept from its wrapper tag on, serves as the saved schema.
		Path dm = dir.resolve("dm.xml");
		// This DM_SCHEMA job writes the schema of shop to dm.xml.
		run(pg("-mode", "DM_SCHEMA", "-schema", "shop", "-dmSchemaFile", dm.toString(), "-jobId", "1"));
		assertFalse(failed());
		String xml = new String(Files.readAllBytes(dm), "UTF-8");
		// indexOf returns -1 if the tag is missing, and substring would then throw, so this line
		// also requires the tag to be in the written file.
		Files.write(dir.resolve("DMSchema_dbarch.xml"), xml.substring(xml.indexOf("<App_DdlUtilsConfig>")).getBytes("UTF-8"));
		String log = mask("<tables database=\"dbarch\" schema=\"shop\" name=\"people\"><columns name=\"code\" type=\"1\"/></tables>");
		assertFalse(failed(), log);
		assertTrue(log.contains("Restoring DB schema from"), log);
		// No code keeps its original form, so the whole people table was masked after the schema
		// was read from the file.
		assertEquals(0, Jobs.count("select count(*) from shop.people where code = 'Code-' || lpad(id::text, 6, '0')"));
	}

	@Test
	void dictionaryMaskingEndsInTheToolsMessage() throws Exception
	{
		// Type 5 with a file argument is expected to end the job as failed, with this message in
		// the log.
		String log = mask("<tables database=\"dbarch\" schema=\"shop\" name=\"customers\"><columns name=\"name\" type=\"5\"><arguments val=\"names.csv\"/></columns></tables>");
		assertTrue(failed());
		assertTrue(log.contains("Dictionary masking is not yet implemented"), log);
	}

	@Test
	void aBrokenSavedSchemaFileLeavesLaterJobsUnchanged() throws Exception
	{
		// The failed read of the saved schema must not leave the XML mode on for the next job.
		Files.write(dir.resolve("DMSchema_dbarch.xml"), "<database name=\"dbarch\">".getBytes("UTF-8"));
		// A saved schema that stops after its opening tag makes this masking job fail.
		mask("<tables database=\"dbarch\" schema=\"shop\" name=\"people\"><columns name=\"code\" type=\"1\"/></tables>");
		assertTrue(failed());
		Path dm = dir.resolve("dm.xml");
		// An ordinary DM_SCHEMA job after that failure must still read the live database, because
		// its output has to contain the orders table.
		run(pg("-mode", "DM_SCHEMA", "-schema", "shop", "-dmSchemaFile", dm.toString(), "-jobId", "1"));
		assertFalse(failed());
		String xml = new String(Files.readAllBytes(dm), "UTF-8");
		assertTrue(xml.contains("<table name=\"shop.orders\">"), xml);
	}
}
