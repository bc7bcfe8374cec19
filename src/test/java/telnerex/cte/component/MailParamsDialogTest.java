/*
 * Drives MailParamsDialog against an in-process Wiser SMTP server on the loopback address, port
 * 25, started before and stopped after each test. The dialog is built on the event thread. Each
 * invalid field is submitted with OK, and MessageCloser returns the error text shown. A valid send
 * is then checked on the server: one message per recipient, with the subject, the sender and a
 * single attachment named after the file name.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.subethamail.wiser.Wiser;

import telnerex.cte.CteStringBank;

/** The mail form: the text goes out as attachment <name>.txt; bad input is told and sends nothing. */
public class MailParamsDialogTest
{
	private Wiser smtp;

	@BeforeEach
	void startSmtp() throws Exception
	{
		smtp = new Wiser(25);
		smtp.getServer().setBindAddress(InetAddress.getLoopbackAddress());
		smtp.start();
	}

	@AfterEach
	void stopSmtp()
	{
		smtp.stop();
	}

	@Test
	void badInputIsToldAndSendsNothingThenTheTextGoesAsAttachment() throws Exception
	{
		AtomicReference<MailParamsDialog> dlg = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			MailParamsDialog d = new MailParamsDialog(new JFrame());
			d.setData("row1,row2");
			d.setFileName("report");
			d.setInitMailData(new MailParamsDialog.InitMailData(new String[] { "ann@example.org", "bob@example.org" }, "127.0.0.1", "me@example.org", "Rows"));
			dlg.set(d);
		});
		MailParamsDialog d = dlg.get();

		// Only separators, so there is no recipient.
		d.toUser.setText(" ;, ");
		assertEquals(CteStringBank.Please_specify_at_least_one_recipient.getI18n(), MessageCloser.closeMessageOf(d.getOKButton()::doClick));
		d.toUser.setText("ann@example.org");
		d.fromUser.setText(" ");
		assertEquals(CteStringBank.Invalid_from_value.getI18n(), MessageCloser.closeMessageOf(d.getOKButton()::doClick));
		d.fromUser.setText("me@example.org");
		d.smtpHost.setText("");
		assertEquals(CteStringBank.Invalid_SMTP_host_name.getI18n(), MessageCloser.closeMessageOf(d.getOKButton()::doClick));
		d.smtpHost.setText("127.0.0.1");
		d.toUser.setText("ann@example.org; not an address");
		// The bad part keeps its leading space after the split at ';', hence the two spaces after
		// the colon.
		assertEquals(CteStringBank.Invalid_address.getI18n() + ":  not an address", MessageCloser.closeMessageOf(d.getOKButton()::doClick));
		// None of the failed attempts reached the server.
		assertTrue(smtp.getMessages().isEmpty());

		d.toUser.setText("ann@example.org, bob@example.org");
		// A plain invokeAndWait, because a successful send shows no message to close.
		SwingUtilities.invokeAndWait(d.getOKButton()::doClick);
		// Wiser keeps one message per recipient, so two addresses give two.
		assertEquals(2, smtp.getMessages().size());
		MimeMessage mail = smtp.getMessages().get(0).getMimeMessage();
		assertEquals("Rows", mail.getSubject());
		assertEquals("me@example.org", mail.getFrom()[0].toString());
		Multipart parts = (Multipart) mail.getContent();
		assertEquals(1, parts.getCount());
		Part attachment = parts.getBodyPart(0);
		assertEquals("report.txt", attachment.getFileName());
		assertEquals("row1,row2", attachment.getContent());
		// The dialog disposes itself after sending.
		assertFalse(d.isDisplayable());
	}
}
