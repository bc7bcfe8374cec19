/*
 * A stand-in for the parent process that starts a job with -port, written from the tool's side of
 * the protocol (archive.Config getArgsFromSocket, sendArgsToStream and getArgsFromStream,
 * archive.Controller opToParent and pollParent).
 *
 * Usage: java -cp <classes> parent.StandInParent <port> [--quit] -- <job args...>
 *
 * Listens on 127.0.0.1:<port>, accepts one connection, sends the job args as one list, then prints
 * every list the tool sends and answers each POLL and FINALPOLL with an empty list, or with QUIT
 * when started with --quit. It exits when the tool closes the connection.
 *
 * Framing (both ways): each string is an 8-byte UTF-8 decimal byte length padded with trailing
 * spaces, then the bytes; a length of -1 ends the list.
 *
 * When CV_DBARCH_AUTH_KEY is set (in this process's environment, as for the tool), the tool writes
 * the key's raw UTF-8 bytes, with no length, each time it reads a list from the parent: before the
 * job args and again after each POLL/FINALPOLL. The tool may log a LOG list ahead of the key, so the
 * key is taken wherever it turns up before the next list; the job args go out once it has come.
 */
package parent;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StandInParent
{
	static final int LENGTH_OF_LENGTH = 8;

	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		boolean quit = false;
		int i = 1;
		for (; i < args.length && !args[i].equals("--"); i++) {
			if (args[i].equals("--quit"))
				quit = true;
		}
		List<String> jobArgs = Arrays.asList(args).subList(Math.min(i + 1, args.length), args.length);
		List<String> answer = quit ? Collections.singletonList("QUIT") : Collections.<String>emptyList();

		String key = System.getenv("CV_DBARCH_AUTH_KEY");
		byte[] keyBytes = (key == null || key.isEmpty()) ? null : key.getBytes(StandardCharsets.UTF_8);

		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("Listening on 127.0.0.1:" + port);
			try (Socket socket = server.accept()) {
				System.out.println("Connection from " + socket.getRemoteSocketAddress());
				PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()),
						keyBytes == null ? 1 : keyBytes.length);
				OutputStream out = socket.getOutputStream();

				boolean argsSent = false;
				boolean keyPending = keyBytes != null;
				if (!keyPending) {
					sendArgs(jobArgs, out);
					argsSent = true;
				}

				for (;;) {
					if (keyPending && readKey(in, keyBytes)) {
						System.out.println("<auth key received>");
						keyPending = false;
						if (!argsSent) {
							sendArgs(jobArgs, out);
							argsSent = true;
						}
						continue;
					}

					List<String> msg = readArgs(in);
					if (msg == null) {
						System.out.println("Connection closed by the tool");
						return;
					}
					System.out.println(String.join(" | ", msg));

					if (!msg.isEmpty() && (msg.get(0).equals("POLL") || msg.get(0).equals("FINALPOLL"))) {
						System.out.println("  answer: " + (answer.isEmpty() ? "(empty list)" : String.join(" ", answer)));
						writeArgs(answer, out);
						keyPending = keyBytes != null;
					}
				}
			}
		}
	}

	private static void sendArgs(List<String> jobArgs, OutputStream out) throws IOException
	{
		System.out.println("Sending " + jobArgs.size() + " job args: " + String.join(" ", jobArgs));
		writeArgs(jobArgs, out);
	}

	// Takes the key if the next bytes are the key; otherwise puts back what was read.
	private static boolean readKey(PushbackInputStream in, byte[] keyBytes) throws IOException
	{
		int n = 0;
		while (n < keyBytes.length) {
			int b = in.read();
			if (b == -1 || (byte) b != keyBytes[n]) {
				if (b != -1)
					in.unread(b);
				in.unread(keyBytes, 0, n);
				return false;
			}
			n++;
		}
		return true;
	}

	private static void writeArgs(List<String> list, OutputStream out) throws IOException
	{
		for (String s : list) {
			byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
			writeLength(bytes.length, out);
			out.write(bytes);
		}
		writeLength(-1, out);
		out.flush();
	}

	private static void writeLength(int length, OutputStream out) throws IOException
	{
		StringBuilder sb = new StringBuilder(Integer.toString(length));
		while (sb.length() < LENGTH_OF_LENGTH)
			sb.append(' ');
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	// Returns null on end of stream before a list starts.
	private static List<String> readArgs(InputStream in) throws IOException
	{
		List<String> list = new ArrayList<String>();
		for (;;) {
			byte[] lengthBytes = new byte[LENGTH_OF_LENGTH];
			int got = readFully(in, lengthBytes);
			if (got == 0 && list.isEmpty())
				return null;
			if (got < LENGTH_OF_LENGTH)
				throw new EOFException("End of stream inside a length after " + list);
			int length = Integer.parseInt(new String(lengthBytes, StandardCharsets.UTF_8).trim());
			if (length < 0)
				return list;
			byte[] bytes = new byte[length];
			if (readFully(in, bytes) < length)
				throw new EOFException("End of stream inside a string of length " + length);
			list.add(new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static int readFully(InputStream in, byte[] bytes) throws IOException
	{
		int n = 0;
		while (n < bytes.length) {
			int r = in.read(bytes, n, bytes.length - n);
			if (r == -1)
				break;
			n += r;
		}
		return n;
	}
}
