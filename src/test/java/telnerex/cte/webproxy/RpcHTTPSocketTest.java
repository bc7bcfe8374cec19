/*
 * Runs RpcHTTPSocket over HTTP through a WebProxyStandIn service to loopback servers. start makes
 * a static echo server once, with a daemon accept thread and one daemon copy thread per
 * connection, so every byte is sent back. The shared proxy points at the echo server's port, and
 * stop shuts both down. Each test opens the socket with the target host and port plus the service
 * URL, then checks the round trip of written bytes, the end of stream and a failed connect.
 */
package telnerex.cte.webproxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import webproxy.WebProxyStandIn;

/** A socket tunnelled through the web-proxy service (stand-in) to a local echo server. */
public class RpcHTTPSocketTest
{
	private static ServerSocket echo;
	private static WebProxyStandIn proxy;

	@BeforeAll
	static void start() throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back with getLocalPort; binding
		// to loopback keeps the server local.
		echo = new ServerSocket(0, 10, java.net.InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			try {
				// The loop ends only when closing echo makes accept throw.
				while (true) {
					Socket s = echo.accept();
					Thread t = new Thread(() -> {
						try (Socket c = s) {
							c.getInputStream().transferTo(c.getOutputStream());
						} catch (IOException e) {
							// the peer went away
						}
					});
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				// closed
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		proxy = new WebProxyStandIn(0, echo.getLocalPort());
		proxy.start();
	}

	@AfterAll
	static void stop() throws IOException
	{
		proxy.stop();
		echo.close();
	}

	private static String url(WebProxyStandIn service)
	{
		return "http://127.0.0.1:" + service.getPort() + "/";
	}

	@Test
	void bytesWrittenAndFlushedComeBackAndCloseEndsTheSession() throws Exception
	{
		RpcHTTPSocket socket = new RpcHTTPSocket("127.0.0.1", echo.getLocalPort(), url(proxy));
		OutputStream out = socket.getOutputStream();
		InputStream in = socket.getInputStream();
		out.write(200);
		out.write(new byte[] { 9, 7, -1, 5 }, 1, 2);
		// Writes are sent on flush: after close, the write of 1 still succeeds and only the flush
		// throws.
		out.flush();

		assertEquals(200, in.read(), "read() gives the byte unsigned");
		byte[] b = new byte[4];
		int n = 0;
		// A read may return fewer bytes than asked, so this loops until both bytes land at offsets
		// 1 and 2, leaving b[0] and b[3] zero.
		while (n < 2)
			n += in.read(b, 1 + n, 3 - n);
		assertArrayEquals(new byte[] { 0, 7, -1, 0 }, b);

		socket.close();
		out.write(1);
		assertThrows(IOException.class, out::flush, "the session is gone after close");
	}

	@Test
	void readGivesMinusOneOnceTheFarEndHasClosed() throws Exception
	{
		try (ServerSocket once = new ServerSocket(0, 10, java.net.InetAddress.getLoopbackAddress())) {
			Thread sender = new Thread(() -> {
				try (Socket c = once.accept()) {
					c.getOutputStream().write(42);
				} catch (IOException e) {
					// the test fails on the read below
				}
			});
			sender.setDaemon(true);
			sender.start();
			WebProxyStandIn service = new WebProxyStandIn(0, once.getLocalPort());
			service.start();
			try {
				RpcHTTPSocket socket = new RpcHTTPSocket("127.0.0.1", once.getLocalPort(), url(service));
				InputStream in = socket.getInputStream();
				assertEquals(42, in.read());
				// The preemptive timeout turns a read that blocks, instead of reporting end of
				// stream, into a failure after ten seconds.
				assertEquals(-1, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> in.read()));
				assertEquals(-1, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> in.read(new byte[4], 0, 4)));
				socket.close();
			} finally {
				service.stop();
			}
		}
	}

	@Test
	void connectFailsWhereNothingListens() throws Exception
	{
		int deadPort;
		// The port is taken and closed again, so nothing listens on it.
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		// the service answers session id 0 when it cannot reach the cell
		WebProxyStandIn unreachable = new WebProxyStandIn(0, deadPort);
		unreachable.start();
		try {
			IOException e = assertThrows(IOException.class,
				() -> new RpcHTTPSocket("127.0.0.1", deadPort, url(unreachable)));
			assertEquals("Connection failed", e.getMessage());
		} finally {
			unreachable.stop();
		}
	}
}
