/*
 * Starts CVMonitor and reads its console output for the port and login it prints. It then connects
 * over JMX to check that the login is required, that the MBean and its thread-dump operation are
 * registered, and that platform MBeans of this same JVM are served. It also checks that no
 * non-loopback address accepts a connection on the port and that available rejects 10001.
 * printedBy captures System.out around a call, and the monitor is exited after every test.
 */
package telnerex.cte.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The monitor MBean published over JMX through an RMI registry on a free loopback port. */
public class CVMonitorTest
{
	private static String printedBy(Callable<?> call) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush writes each println into the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			call.call();
		} finally {
			// Restored in finally, so a failing call does not leave output captured.
			System.setOut(out);
		}
		return printed.toString();
	}

	@AfterEach
	void closeTheConsole()
	{
		// Runs after each test, also when an assertion failed.
		CVMonitor.exit();
	}

	@Test
	void startPublishesTheMonitorOnALoopbackPortReadableOverJmx() throws Exception
	{
		String printed = printedBy(() -> {
			// start returns 0 when it succeeds.
			assertEquals(0, CVMonitor.start());
			return null;
		});
		Matcher m = Pattern.compile("RMI registry on port (\\d+)").matcher(printed);
		assertTrue(m.find(), printed);
		int port = Integer.parseInt(m.group(1));
		assertTrue(port >= 1000);

		Matcher login = Pattern.compile("Connect as user (\\S+) with password (\\S+)").matcher(printed);
		assertTrue(login.find(), printed);
		// The standard JMX-over-RMI address, looked up under the registry name jmxrmi.
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
		// Connecting with no credentials, or with a wrong password, is rejected with
		// SecurityException.
		assertThrows(SecurityException.class, () -> JMXConnectorFactory.connect(url));
		assertThrows(SecurityException.class, () -> JMXConnectorFactory.connect(url,
			Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] {login.group(1), "wrong"})));
		try (JMXConnector connector = JMXConnectorFactory.connect(url,
			Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] {login.group(1), login.group(2)}))) {
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			ObjectName monitor = new ObjectName("telnerex.cte.util:type=CVMonitor");
			assertTrue(connection.isRegistered(monitor));
			// The operation is looked up by its exact name, spelling included.
			assertTrue(Arrays.stream(connection.getMBeanInfo(monitor).getOperations())
				.anyMatch(op -> op.getName().equals("createThreadDummp")));
			// The dump lists live threads by id, one a line, leaving out the RMI and JMX threads.
			List<String> dump = Arrays.asList(printedBy(() -> connection.invoke(monitor, "createThreadDummp", null, null))
				.replaceFirst("(?s).*dumpThread: ", "").trim().split("\n"));
			// After "(?s)" lets the pattern run across lines, everything up to "dumpThread: " is
			// dropped and the remaining lines are thread ids. The test thread waiting in invoke
			// must be listed.
			assertTrue(dump.contains(String.valueOf(Thread.currentThread().getId())), dump.toString());
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Threads whose names start with RMI must not appear in the dump.
				if (t.getName().startsWith("RMI")) assertFalse(dump.contains(String.valueOf(t.getId())), t.getName());
			}
			// The Runtime MBean's name equals this JVM's, so the connection reaches this same
			// process.
			assertEquals(ManagementFactory.getRuntimeMXBean().getName(),
				connection.getAttribute(new ObjectName("java.lang:type=Runtime"), "Name"));
		}

		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(nic.getInetAddresses())) {
				// Loopback and link-local addresses are skipped; every other local address must
				// refuse the port or time out within 2 s.
				if (address.isLoopbackAddress() || address.isLinkLocalAddress()) continue;
				assertThrows(IOException.class, () -> {
					try (Socket s = new Socket()) {
						s.connect(new InetSocketAddress(address, port), 2000);
					}
				}, address.toString());
			}
		}
		// available rejects 10001 with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CVMonitor.available(10001));
	}
}
