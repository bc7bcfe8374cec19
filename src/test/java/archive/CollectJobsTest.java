/*
 * Exercises the configuration-driven archive, prune and cleanup modes against the shop schema,
 * which is reloaded before each test. Every job is built by job() on top of the connection options
 * from Jobs.pg, pointing at a fresh copy of the customers configuration and a Parquet folder
 * inside the temporary directory, and it runs in this JVM through Jobs.run. Prune and cleanup need
 * an earlier archive, and the rows that archive leaves in public.cvcollecttablemap tie the job id
 * to its collect tables.
 */
package archive;

import static archive.Jobs.count;
import static archive.Jobs.failed;
import static archive.Jobs.pg;
import static archive.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archive by configuration (customers 1 and 2 with their orders and items, regions as parents),
 * then prune or clean up that job, through the collect tables and the collect map.
 */
public class CollectJobsTest
{
	@TempDir
	Path dir;
	/**
	 * Copy of the configuration resource, made again before each test inside that test's own
	 * temporary directory.
	 */
	Path config;

	@BeforeEach
	void loadShop() throws Exception
	{
		// The counts below assume the rows this script loads, for example 5 customers.
		Jobs.script("/pg/shop.sql");
		config = dir.resolve("customers.xml");
		Files.copy(getClass().getResourceAsStream("/pg/customers.xml"), config);
	}

	/**
	 * Builds the options of one job: mode, driving table customers, the configuration copy,
	 * Parquet folder dir/pq, job id and a 30-day retention, followed by the extra options in the
	 * order given. For example, job("RUN_CLEANUP", "301") gives the connection options, then these
	 * fixed options with -jobId 301, and nothing after them.
	 */
	String[] job(String mode, String jobId, String... more)
	{
		String[] base = pg("-mode", mode, "-schema", "shop", "-drivingTableName", "customers", "-arConfigFile", config.toString(),
			"-parquetFolder", dir.resolve("pq").toString(), "-jobId", jobId, "-nDaysToRetain", "30");
		// copyOf grows the array with null slots, and arraycopy then fills them, so base keeps its
		// order and the extra options follow it.
		String[] all = java.util.Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	void archive(String jobId)
	{
		// Only customers 1 and 2 are archived, and the log is the assertion message, so a failure
		// shows what the job printed.
		String log = run(job("RUN_ARCHIVE", jobId, "-queryWhereClause", "customer_id in (1,2)"));
		assertFalse(failed(), log);
	}

	static long mapRows(String jobId) throws Exception
	{
		return count("select count(*) from public.cvcollecttablemap where cvjobid = " + jobId);
	}

	@Test
	void archiveWritesTheRelatedTablesAndKeepsTheCollectMap() throws Exception
	{
		archive("101");
		// Each pair holds a table folder name and its expected row count: 2 customers, their 3
		// orders, 4 items and 2 regions as parents.
		for (String[] t : new String[][] { { "CUSTOMERS", "2" }, { "ORDERS", "3" }, { "ORDER_ITEMS", "4" }, { "REGIONS", "2" } }) {
			Path folder = dir.resolve("pq/SHOP." + t[0]);
			// Only the first Parquet file of each folder is read, so each table is expected to be
			// in a single file.
			assertEquals(Integer.parseInt(t[1]), PostgresJobsTest.parquetRows(PostgresJobsTest.files(folder, ".parquet").get(0)).size(), t[0]);
		}
		// One ARCHIVE_COMPLETE map row for each of the four tables written above.
		assertEquals(4, count("select count(*) from public.cvcollecttablemap where cvjobid = 101 and collecttablestatus = 'ARCHIVE_COMPLETE'"));
		assertEquals(5, count("select count(*) from shop.customers"), "archiving alone deletes nothing");
	}

	@Test
	void pruneDeletesTheArchivedRowsAndKeepsTheParents() throws Exception
	{
		archive("201");
		// The prune runs as its own job 202 and names the archived job 201 through -jobIdToPrune.
		String log = run(job("RUN_PRUNE", "202", "-jobIdToPrune", "201"));
		assertFalse(failed(), log);
		assertEquals(0, count("select count(*) from shop.customers where customer_id in (1,2)"));
		assertEquals(3, count("select count(*) from shop.customers"));
		assertEquals(3, count("select count(*) from shop.orders"), "orders 10, 11 and 12 are gone");
		assertEquals(4, count("select count(*) from shop.order_items"), "items 100 to 103 are gone");
		assertEquals(3, count("select count(*) from shop.regions"), "parents are never deleted");
		// The prune also removes the map rows of the job it pruned.
		assertEquals(0, mapRows("201"));
	}

	@Test
	void cleanupRemovesTheCollectTablesAndMapRowsOfTheJob() throws Exception
	{
		archive("301");
		assertEquals(4, mapRows("301"));
		String log = run(job("RUN_CLEANUP", "301"));
		assertFalse(failed(), log);
		assertEquals(0, mapRows("301"));
		// The pattern counts every cvcollect table except the map itself, so zero means the job's
		// collect tables were dropped while the map survived.
		assertEquals(0, count("select count(*) from pg_tables where tablename like 'cvcollect%' and tablename not like 'cvcollecttablemap'"));
		assertEquals(5, count("select count(*) from shop.customers"));
	}

	@Test
	void archiveOfADrivingTableOutsideTheConfigurationFails()
	{
		String[] args = job("RUN_ARCHIVE", "401", "-queryWhereClause", "1=1");
		// indexOf finds the first element equal to "customers", which is the value right after
		// -drivingTableName; the configuration path only ends in customers.xml and does not match
		// exactly.
		args[java.util.Arrays.asList(args).indexOf("customers")] = "nosuch";
		String log = run(args);
		assertTrue(failed());
		assertTrue(log.contains("not found in the graph restored from XML"), log);
	}
}
