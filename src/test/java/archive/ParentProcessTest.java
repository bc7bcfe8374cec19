/*
 * Checks the -port mode, where the job takes its arguments from a parent process over a socket and
 * reports log lines, progress and status back to it. underParent starts parent.StandInParent in a
 * separate JVM on a free port with the job's arguments, waits for its first output line, runs the
 * tool in this JVM with only -port and -localhost, and then returns the rest of the parent's
 * output after asserting that it exited with 0.
 */
package archive;

import static archive.Jobs.pg;
import static archive.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A job started with -port gets its arguments from the parent and reports back to it. */
public class ParentProcessTest
{
	@TempDir
	Path dir;

	/** Starts the stand-in parent with the job's arguments, runs the tool against it and returns what the parent saw. */
	static String underParent(boolean quit, String... jobArgs) throws Exception
	{
		// Binding port 0 gets a free port, and the socket is closed right away so the parent can
		// listen on that port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), "parent.StandInParent", Integer.toString(port)));
		if (quit)
			cmd.add("--quit");
		// "--" separates the parent's own options from the job's arguments.
		cmd.add("--");
		cmd.addAll(Arrays.asList(jobArgs));
		Process parent = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// This read blocks until the parent prints its first line, and "Listening" shows that the
		// socket is open before the job connects.
		String first = new java.io.BufferedReader(new java.io.InputStreamReader(parent.getInputStream())).readLine();
		assertTrue(first.startsWith("Listening"), first);
		run("-port", Integer.toString(port), "-localhost", "127.0.0.1");
		// readAllBytes returns only when the parent closes its output, which normally happens when
		// it exits.
		String seen = new String(parent.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(0, parent.waitFor());
		return seen;
	}

	@Test
	void theJobRunsWithTheParentsArgumentsAndReportsSuccess() throws Exception
	{
		Jobs.script("/pg/shop.sql");
		String seen = underParent(false, pg("-mode", "RUN_ARCHIVE", "-sqlSelect", "select * from shop.orders", "-parquetFolder",
			dir.toString(), "-jobId", "61"));
		// The 20 arguments are the 12 connection strings from pg plus the 8 strings of the job.
		assertTrue(seen.contains("LOG | Parsing 20 args from socket"), seen);
		assertTrue(seen.contains("PROGRESS | Archiving shop.orders started"), seen);
		assertTrue(seen.contains("STATUS | SUCCESS"), seen);
		assertEquals(1, PostgresJobsTest.files(dir, ".parquet").size());
	}

	@Test
	void aQuitAnswerInterruptsTheJob() throws Exception
	{
		Jobs.script("/pg/shop.sql");
		Path config = dir.resolve("customers.xml");
		java.nio.file.Files.copy(ParentProcessTest.class.getResourceAsStream("/pg/customers.xml"), config);
		String seen = underParent(true, pg("-mode", "RUN_ARCHIVE", "-schema", "shop", "-drivingTableName", "customers", "-arConfigFile",
			config.toString(), "-queryWhereClause", "customer_id in (1,2)", "-parquetFolder", dir.resolve("pq").toString(), "-jobId", "63"));
		assertTrue(seen.contains("LOG | QUIT received"), seen);
		assertTrue(seen.contains("LOG | Job has been interrupted"), seen);
		assertTrue(seen.contains("STATUS | "), seen);
		// The Parquet folder must never have been created.
		assertTrue(!dir.resolve("pq").toFile().exists(), "nothing was archived");
	}
}
