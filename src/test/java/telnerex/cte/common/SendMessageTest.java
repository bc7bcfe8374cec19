/*
 * Starts a Wiser SMTP sink on the loopback address and port 25 before each test and stops it
 * afterwards. Each test runs SendMessage as a separate JVM with the arguments recipient, sender,
 * host and attach flag, then inspects what the sink received. The flag decides whether the HTML
 * text arrives as a text/plain body or as a single Sample.txt attachment. A wrong argument count
 * gives exit status 1, and a malformed recipient makes sendMessage throw before anything is sent.
 */
package telnerex.cte.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

import javax.mail.Part;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/** The SendMessage program against an SMTP sink on 127.0.0.1:25 (the port it always uses). */
public class SendMessageTest
{
	private static final String TEXT = "<html><body>The test data</body></html>";

	private Wiser sink;

	@BeforeEach
	void startSink() throws Exception
	{
		sink = new Wiser();
		sink.setHostname("localhost");
		sink.setPort(25);
		sink.getServer().setBindAddress(InetAddress.getLoopbackAddress());
		sink.start();
	}

	@AfterEach
	void stopSink()
	{
		sink.stop();
	}

	private static int run(String... args) throws Exception
	{
		// Uses the running JVM's own java binary and class path, so the child process loads the
		// same classes, including the mail library.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
			SendMessage.class.getName());
		pb.command().addAll(List.of(args));
		// Standard output is discarded and errors go to the test's own stderr. waitFor returns the
		// exit status that the tests check.
		return pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start().waitFor();
	}

	private MimeMessage only() throws Exception
	{
		// Expects exactly one message with this envelope. The subject is not among the arguments,
		// so it is the one SendMessage sets itself.
		List<WiserMessage> got = sink.getMessages();
		assertEquals(1, got.size());
		assertEquals("from@y", got.get(0).getEnvelopeSender());
		assertEquals("to@x", got.get(0).getEnvelopeReceiver());
		MimeMessage m = got.get(0).getMimeMessage();
		assertEquals("Subject Line", m.getSubject());
		return m;
	}

	@Test
	void withoutAttachFlagTheTextIsThePlainBody() throws Exception
	{
		assertEquals(0, run("to@x", "from@y", "127.0.0.1", "false"));
		MimeMessage m = only();
		// The HTML markup still arrives as text/plain. trim removes surrounding whitespace before
		// comparing.
		assertEquals(true, m.isMimeType("text/plain"));
		assertEquals(TEXT, m.getContent().toString().trim());
	}

	@Test
	void withAttachFlagTheTextIsTheOnlyPartAsSampleTxt() throws Exception
	{
		// "TRUE" in capitals is still read as setting the attach flag.
		assertEquals(0, run("to@x", "from@y", "127.0.0.1", "TRUE"));
		MimeMultipart mp = (MimeMultipart) only().getContent();
		assertEquals(1, mp.getCount());
		assertEquals("Sample.txt", mp.getBodyPart(0).getFileName());
		assertEquals(Part.ATTACHMENT, mp.getBodyPart(0).getDisposition());
		assertEquals(TEXT, mp.getBodyPart(0).getContent().toString().trim());
	}

	@Test
	void wrongArgumentsOrAddressSendNothing() throws Exception
	{
		// Three arguments instead of four make the program exit with status 1.
		assertEquals(1, run("to@x", "from@y", "127.0.0.1"));
		assertThrows(AddressException.class, () -> SendMessage.sendMessage("127.0.0.1", "s",
			new String[] { "to@x", "not an@address@" }, "from@y", "t", null, false));
		// No message reached the sink from either call.
		assertEquals(0, sink.getMessages().size());
	}
}
