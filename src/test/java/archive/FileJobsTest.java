/*
 * Runs the modes that only touch files (Parquet retention cleanup, dump prune and dump cleanup),
 * along with the graph comparison, on files created in the temporary directory. age() sets a
 * file's modification time back, and the 30-day retention is checked against that time: files set
 * 40 days back are expected to be deleted and fresh ones kept. Each job runs in this JVM through
 * Jobs.run and is judged by Jobs.failed and by which files remain.
 */
package archive;

import static archive.Jobs.failed;
import static archive.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs that work on files only. */
public class FileJobsTest
{
	@TempDir
	Path dir;

	/**
	 * Sets the modification time to now minus the given days; with 40 days and a 30-day retention,
	 * the file is 10 days past the limit.
	 */
	static void age(Path p, int days) throws Exception
	{
		Files.setLastModifiedTime(p, FileTime.from(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days), TimeUnit.MILLISECONDS));
	}

	/** ARCHIVE_CLEANUP of a Parquet folder with a 30-day retention. */
	static String cleanup(Path folder)
	{
		// A subclient of its own: archiving jobs of other tests mark theirs as in progress.
		return run("-mode", "ARCHIVE_CLEANUP", "-dbType", "POSTGRESQL", "-nDaysToRetain", "30", "-parquetFolder", folder.toString(),
			"-jobId", "9", "-subClientId", Long.toString(System.nanoTime() % 100000 + 1));
	}

	@Test
	void archiveCleanupDeletesFilesOlderThanTheRetention() throws Exception
	{
		// Both files follow the table, period folder, padded job id layout; only oldFile has its
		// time set back below.
		Path oldFile = dir.resolve("SHOP.ORDERS/2026_01/000000000000000007/1.parquet");
		Path newFile = dir.resolve("SHOP.CUSTOMERS/2026_12/000000000000000008/1.parquet");
		for (Path p : new Path[] { oldFile, newFile }) {
			Files.createDirectories(p.getParent());
			Files.write(p, new byte[] { 1 });
		}
		age(oldFile, 40);
		String log = cleanup(dir);
		assertFalse(failed(), log);
		assertFalse(Files.exists(oldFile), log);
		assertTrue(Files.exists(newFile));
	}

	@Test
	void archiveCleanupKeepsItsRootAndTheFoldersAboveIt() throws Exception
	{
		Path root = dir.resolve("archive");
		// Deleting the only file leaves SHOP.ORDERS empty; the test asserts only that root, the
		// folder given to the job, still exists.
		Path stale = root.resolve("SHOP.ORDERS/1.parquet.in_progress");
		Files.createDirectories(stale.getParent());
		Files.write(stale, new byte[] { 1 });
		age(stale, 40);
		String log = cleanup(root);
		assertFalse(failed(), log);
		assertFalse(Files.exists(stale), log);
		assertTrue(Files.exists(root), log);
	}

	@Test
	void compareReportsEqualGraphsAndNamesADifferentRelation() throws Exception
	{
		Path a = dir.resolve("a.xml"), b = dir.resolve("b.xml");
		Files.copy(getClass().getResourceAsStream("/pg/customers.xml"), a);
		String xml = new String(Files.readAllBytes(a), "UTF-8");
		// b copies a but changes one relation's local column from order_id to sku, so the edge
		// names stay equal while their column references differ.
		Files.write(b, xml.replace("foreignColumnName=\"order_id\" localColumnName=\"order_id\"",
			"foreignColumnName=\"order_id\" localColumnName=\"sku\"").getBytes("UTF-8"));

		// Comparing a file with itself must report equivalent schemas.
		String same = run("-mode", "AR_COMPARE", "-dbType", "POSTGRESQL", "-arConfigFile", a.toString(), "-arConfigOther", a.toString());
		assertFalse(failed());
		assertTrue(same.contains("The two graphs show equivalent schemas"), same);

		String differ = run("-mode", "AR_COMPARE", "-dbType", "POSTGRESQL", "-arConfigFile", a.toString(), "-arConfigOther", b.toString());
		// The difference message names the edge by its constraint name followed by the parent and
		// child tables.
		assertTrue(differ.contains("both named order_items_order_id_fkey.shop.orders.shop.order_items, have different column references"), differ);
		assertTrue(differ.contains("The two graphs differ in the edges"), differ);
	}

	@Test
	void dumpPruneDeletesTheJobsDumpsAndDumpCleanupTheOldOnes() throws Exception
	{
		// Job 7's export dump and log must be deleted. CVEX70 shares the prefix and CVIM7 has
		// another prefix, so the prune must match the id exactly. The files under old/ are set
		// back for the cleanup, and other.DMP, which lacks the CV prefix, must survive it.
		String[] names = { "CVEX7_01.DMP", "CVEX7.log", "CVEX70_01.DMP", "CVEX70.log", "CVIM7_01.DMP", "old/CVEX8_01.DMP", "old/CVEX8.log", "old/other.DMP" };
		for (String n : names) {
			Files.createDirectories(dir.resolve(n).getParent());
			Files.write(dir.resolve(n), new byte[] { 1 });
			if (n.startsWith("old/"))
				age(dir.resolve(n), 40);
		}
		Path config = dir.resolve("customers.xml");
		Files.copy(getClass().getResourceAsStream("/pg/customers.xml"), config);
		// Each job writes its log to its own subfolder, w1 or w2, of the dump folder.
		Files.createDirectories(dir.resolve("w1"));
		String log = run(Jobs.pg("-mode", "DUMP_PRUNE", "-dumpFolder", dir.toString(), "-jobIdToPrune", "7", "-arConfigFile", config.toString(),
			"-logFile", dir.resolve("w1/run.log").toString()));
		assertFalse(failed(), log);
		assertFalse(Files.exists(dir.resolve("CVEX7_01.DMP")) || Files.exists(dir.resolve("CVEX7.log")));
		assertTrue(Files.exists(dir.resolve("CVEX70_01.DMP")) && Files.exists(dir.resolve("CVEX70.log")) && Files.exists(dir.resolve("CVIM7_01.DMP")));

		Files.createDirectories(dir.resolve("w2"));
		// The cleanup uses the ORACLE database type with no connection options and selects files
		// by age and name alone.
		log = run("-mode", "DUMP_CLEANUP", "-dbType", "ORACLE", "-dumpFolder", dir.toString(), "-nDaysToRetain", "30",
			"-logFile", dir.resolve("w2/run.log").toString());
		assertFalse(failed(), log);
		assertFalse(Files.exists(dir.resolve("old/CVEX8_01.DMP")) || Files.exists(dir.resolve("old/CVEX8.log")));
		// other.DMP is old but kept, and the CVEX70 files are recent, so both must remain.
		assertTrue(Files.exists(dir.resolve("old/other.DMP")) && Files.exists(dir.resolve("CVEX70_01.DMP")));
	}
}
