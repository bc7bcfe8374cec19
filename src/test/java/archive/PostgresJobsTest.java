/*
 * Runs the modes that read the live shop schema: schema listing, archive and masking
 * configurations, script preview and prediction, simplified archive to Parquet and Avro, and
 * restore. Each test reloads shop.sql, runs one or more jobs in this JVM through Jobs.run with the
 * connection options from Jobs.pg, and checks the files the job wrote or row counts in PostgreSQL.
 * The helpers files and parquetRows are also used by the other job tests to find and read archived
 * Parquet files.
 */
package archive;

import static archive.Jobs.count;
import static archive.Jobs.failed;
import static archive.Jobs.pg;
import static archive.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.avro.generic.GenericRecord;
import org.apache.parquet.avro.AvroParquetReader;
import org.apache.parquet.hadoop.ParquetReader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs that read the PostgreSQL schema shop (regions <- customers <- orders <- order_items). */
public class PostgresJobsTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void loadShop() throws Exception
	{
		Jobs.script("/pg/shop.sql");
	}

	static String read(Path p) throws Exception
	{
		return new String(Files.readAllBytes(p), "UTF-8");
	}

	static List<Path> files(Path root, String suffix) throws Exception
	{
		// Files.walk includes root itself and every level below it; the stream is closed by the
		// try because it holds directories open, and sorting makes get(0) repeatable when several
		// files match.
		try (Stream<Path> s = Files.walk(root)) {
			return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
		}
	}

	static List<GenericRecord> parquetRows(Path file) throws Exception
	{
		List<GenericRecord> rows = new ArrayList<GenericRecord>();
		// The Parquet file is opened through a Hadoop Path built from the local path string, and
		// read returns null at end of file, which ends the loop.
		try (ParquetReader<GenericRecord> r = AvroParquetReader.<GenericRecord>builder(new org.apache.hadoop.fs.Path(file.toString())).build()) {
			for (GenericRecord rec = r.read(); rec != null; rec = r.read())
				rows.add(rec);
		}
		return rows;
	}

	@Test
	void schemaListNamesTheSchemaAndItsTables() throws Exception
	{
		Path out = dir.resolve("schemas.xml");
		run(pg("-mode", "SCHEMA_LIST", "-outFile", out.toString()));
		assertFalse(failed());
		String xml = read(out);
		assertTrue(xml.contains("<schemaTableMapping schema=\"shop\">"), xml);
		for (String t : new String[] { "customers", "order_items", "orders", "regions" })
			assertTrue(xml.contains("<table val=\"" + t + "\"/>"), t);
		assertFalse(xml.contains("pg_catalog"), "system schemas are left out");
	}

	@Test
	void wrongPasswordFailsWithTheDriversError()
	{
		String[] args = pg("-mode", "SCHEMA_LIST", "-outFile", dir.resolve("x.xml").toString());
		// Index 11 is the password value, because pg puts -dbType, POSTGRESQL, -host, host,
		// -sourcePort, port, -dbName, name, -user, user and -password at indexes 0 to 10; this
		// test depends on that order.
		args[11] = "wrong";
		String log = run(args);
		assertTrue(failed());
		assertTrue(log.contains("password authentication failed"), log);
	}

	@Test
	void arConfigHoldsTheDrivingTableWithChildrenAndParents() throws Exception
	{
		Path out = dir.resolve("cust.xml");
		run(pg("-mode", "AR_CONFIG", "-schema", "shop", "-drivingTableName", "customers", "-arConfigFile", out.toString(),
			"-queryWhereClause", "customer_id in (1,2)", "-addChildren", "Y", "-addParent", "Y", "-jobId", "1"));
		assertFalse(failed());
		String xml = read(out);
		assertTrue(xml.contains("name=\"shop.customers\" query=\"customer_id in (1,2)\""), xml);
		// (?s) lets . match newlines, and the pattern also fixes the order of the attributes in
		// the output.
		assertTrue(xml.matches("(?s).*isChild=\"1\" isParent=\"0\" name=\"shop.orders\" parentTable=\"shop.customers\".*"), xml);
		assertTrue(xml.matches("(?s).*name=\"shop.order_items\" parentTable=\"shop.orders\".*"), xml);
		assertTrue(xml.matches("(?s).*isChild=\"0\" isParent=\"1\" name=\"shop.regions\".*"), xml);
		assertTrue(xml.contains("constraintName=\"orders_customer_id_fkey\""), xml);
	}

	@Test
	void dmSchemaWritesTablesColumnsKeysAndForeignKeys() throws Exception
	{
		Path out = dir.resolve("dm.xml");
		run(pg("-mode", "DM_SCHEMA", "-schema", "shop", "-dmSchemaFile", out.toString(), "-includeIndices", "-jobId", "1"));
		assertFalse(failed());
		String xml = read(out);
		assertTrue(xml.contains("<table name=\"shop.orders\">"), xml);
		assertTrue(xml.matches("(?s).*<column name=\"order_id\" primaryKey=\"true\" required=\"true\".*"), xml);
		assertTrue(xml.matches("(?s).*<column name=\"balance\"[^>]*size=\"12\" scale=\"2\".*"), xml);
		assertTrue(xml.matches("(?s).*<foreign-key foreignTable=\"shop.customers\" name=\"orders_customer_id_fkey\">\\s*<reference local=\"customer_id\" foreign=\"customer_id\"/>.*"), xml);
		assertTrue(xml.contains("orders_placed_idx"), "indices with -includeIndices");

		Path none = dir.resolve("none.xml");
		run(pg("-mode", "DM_SCHEMA", "-schema", "nosuch", "-dmSchemaFile", none.toString(), "-jobId", "1"));
		assertFalse(failed());
		// An unknown schema must not fail the job; it only produces a file with no table elements.
		assertFalse(read(none).contains("<table"), "an unknown schema gives an empty model");
	}

	@Test
	void arColumnsOfTheWholeSchema() throws Exception
	{
		Path out = dir.resolve("cols.xml");
		// "." as the driving table name covers the whole schema, so all four tables are expected.
		run(pg("-mode", "AR_COLUMNS", "-schema", "shop", "-drivingTableName", ".", "-arConfigFile", out.toString(), "-jobId", "1"));
		assertFalse(failed());
		String xml = read(out);
		for (String t : new String[] { "customers", "order_items", "orders", "regions" })
			assertTrue(xml.contains("<table name=\"shop." + t + "\">"), t);
	}

	@Test
	void scriptPreviewAndPredictionFollowTheConfiguration() throws Exception
	{
		Path config = dir.resolve("cust.xml");
		Files.copy(getClass().getResourceAsStream("/pg/customers.xml"), config);
		Path preview = dir.resolve("preview.txt");
		String log = run(pg("-mode", "FETCH_SCRIPT_PREVIEW", "-schema", "shop", "-drivingTableName", "customers", "-arConfigFile",
			config.toString(), "-queryWhereClause", "customer_id in (1,2)", "-outFile", preview.toString(), "-jobId", "1"));
		assertFalse(failed(), log);
		String steps = read(preview);
		// Preview steps are checked as whole lines joined by \n.
		assertTrue(steps.contains("Table name: shop.customers\nCriteria: WHERE customer_id in (1,2)"), steps);
		assertTrue(steps.contains("Table name (F): shop.order_items\nParent name (T): shop.orders"), steps);
		assertTrue(steps.contains("Table name (T): shop.regions\nChild name (F): shop.customers"), steps);

		Path prediction = dir.resolve("prediction.txt");
		run(pg("-mode", "FETCH_PREDICTION", "-schema", "shop", "-drivingTableName", "customers", "-arConfigFile",
			config.toString(), "-queryWhereClause", "customer_id in (1,2)", "-outFile", prediction.toString(), "-jobId", "2"));
		assertFalse(failed());
		String counts = read(prediction);
		assertTrue(counts.contains("Table name: shop.customers\nCriteria: WHERE customer_id in (1,2)\nNumber of rows: 2"), counts);
		// The step numbers show the order: orders follows customers from step 1, and items follow
		// orders from step 3. Customers 1 and 2 have 3 orders, and those orders have 4 items.
		assertTrue(counts.contains("Table name (F): shop.orders\nParent name (T): shop.customers (archived in step 1)\nCriteria: WHERE T.customer_id = F.customer_id\nNumber of rows: 3"), counts);
		assertTrue(counts.contains("Table name (F): shop.order_items\nParent name (T): shop.orders (archived in step 3)\nCriteria: WHERE T.order_id = F.order_id\nNumber of rows: 4"), counts);
		// Only the map may remain among the cvcollect tables.
		assertEquals(0, count("select count(*) from pg_tables where tablename like 'cvcollect%' and tablename <> 'cvcollecttablemap'"),
			"the prediction drops its collect tables");
	}

	@Test
	void simplifiedArchiveWritesTheSelectedRowsToParquetAndAvro() throws Exception
	{
		run(pg("-mode", "RUN_ARCHIVE", "-sqlSelect", "select * from shop.customers where customer_id < 5", "-parquetFolder",
			dir.toString(), "-jobId", "11"));
		assertFalse(failed());
		List<Path> parquet = files(dir, ".parquet");
		assertEquals(1, parquet.size());
		// Expected path: the upper-case table folder, a folder of four digits, an underscore and
		// two digits, job id 11 padded to 18 digits, and the file 1.parquet.
		assertTrue(parquet.get(0).toString().matches(".*/SHOP.CUSTOMERS/\\d{4}_\\d{2}/000000000000000011/1.parquet"), parquet.toString());
		List<GenericRecord> rows = parquetRows(parquet.get(0));
		assertEquals(4, rows.size());
		// Rows come back in the source's order, so the first name is customer 1's.
		assertEquals("Ada Lovelace", rows.get(0).get("name").toString());

		// -drivingTable takes a table name instead of a query, and -avro writes .avro files
		// instead of Parquet.
		run(pg("-mode", "RUN_ARCHIVE", "-drivingTable", "shop.orders", "-parquetFolder", dir.toString(), "-jobId", "12", "-avro"));
		assertFalse(failed());
		assertEquals(1, files(dir.resolve("SHOP.ORDERS"), ".avro").size());
	}

	@Test
	void simplifiedArchiveWithoutAFolderFails()
	{
		// Without -parquetFolder, the simplified archive is refused.
		String log = run(pg("-mode", "RUN_ARCHIVE", "-sqlSelect", "select * from shop.customers", "-jobId", "13"));
		assertTrue(failed());
		assertTrue(log.contains("Simplified archiving is not supported for this archiver"), log);
	}

	@Test
	void restoreCreatesTheTableAndMergesASecondFile() throws Exception
	{
		Path a = dir.resolve("a"), b = dir.resolve("b");
		// a holds customers 1 to 3 and b holds 3 to 5, so row 3 is in both files.
		run(pg("-mode", "RUN_ARCHIVE", "-sqlSelect", "select * from shop.customers where customer_id <= 3", "-parquetFolder", a.toString(), "-jobId", "21"));
		run(pg("-mode", "RUN_ARCHIVE", "-sqlSelect", "select * from shop.customers where customer_id >= 3", "-parquetFolder", b.toString(), "-jobId", "22"));

		String fileA = files(a, ".parquet").get(0).toString(), fileB = files(b, ".parquet").get(0).toString();
		// -restoreUser rest makes the table appear as rest.customers.
		run(pg("-mode", "RUN_RESTORE", "-parquetRestore", fileA, "-restoreUser", "rest", "-jobId", "23"));
		assertFalse(failed());
		assertEquals(3, count("select count(*) from rest.customers"));
		Jobs.script("/pg/shop.sql");
		String log = run(pg("-mode", "RUN_RESTORE", "-parquetRestore", fileA, "-parquetRestore", fileB, "-restoreUser", "rest", "-jobId", "24"));
		assertFalse(failed());
		// 2 merged rows plus 3 existing give the 5 asserted next: rows 4 and 5 come from b, and
		// row 3 is already present.
		assertTrue(log.contains("2 rows were merged"), log);
		assertEquals(5, count("select count(*) from rest.customers"), "the shared row 3 is not duplicated");
		// Each EXCEPT yields the rows found only on its side, and a full join on true of the two
		// is empty only if both are empty, so zero means the tables hold the same rows.
		assertEquals(0, count("select count(*) from (select * from rest.customers except select * from shop.customers) d"
			+ " full join (select * from shop.customers except select * from rest.customers) e on true"), "same rows as the source");
	}

	@Test
	void numericAndArrayColumnsComeBackUnchanged() throws Exception
	{
		Jobs.script("/pg/types.sql");
		run(pg("-mode", "RUN_ARCHIVE", "-sqlSelect", "select * from shop.measures", "-parquetFolder", dir.toString(), "-jobId", "31"));
		assertFalse(failed());
		run(pg("-mode", "RUN_RESTORE", "-parquetRestore", files(dir, ".parquet").get(0).toString(), "-restoreUser", "rest", "-jobId", "32"));
		assertFalse(failed());
		// is not distinct from treats two nulls as equal, so null small or tags values still count
		// as unchanged; all 4 rows must match.
		assertEquals(4, count("select count(*) from rest.measures r join shop.measures s on r.id = s.id"
			+ " and r.amount = s.amount and r.small is not distinct from s.small and r.tags is not distinct from s.tags"));
	}

	@Test
	void aRealColumnIsArchivedAsAFloat() throws Exception
	{
		try (Connection c = Jobs.connect(); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE shop.gauges (id int PRIMARY KEY, level real)");
			st.execute("INSERT INTO shop.gauges VALUES (1, 1.5), (2, NULL)");
		}
		String log = run(pg("-mode", "RUN_ARCHIVE", "-sqlSelect", "select * from shop.gauges", "-parquetFolder", dir.toString(), "-jobId", "33"));
		assertFalse(failed(), log);
		for (GenericRecord rec : parquetRows(files(dir, ".parquet").get(0))) {
			// equals(1) compares with the Integer 1, so id must come back as an Integer; the real
			// value 1.5 must come back as the Float 1.5f, and null must stay null.
			if (rec.get("id").equals(1))
				assertEquals(1.5f, rec.get("level"));
			else
				assertNull(rec.get("level"));
		}
	}
}
