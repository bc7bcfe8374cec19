/*
 * Builds and sends one e-mail through JavaMail to the given SMTP host. The first two overloads
 * turn a single address or an array of addresses into an InternetAddress array and hand it to the
 * third, which creates the session and message and sends it. If attach is false, the text is the
 * plain body. If attach is true, the text becomes one MIME part that carries a file name. Errors
 * from parsing addresses or from sending propagate to the caller.
 */
package telnerex.cte.common;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This class provides methods to send e-mails.
 */

public class SendMessage {
	public static void sendMessage(String host, String subject,
			String toaddress, String fromaddress, String text,
			String attachFileName, boolean attach) throws Exception {
		String[] emailAddress = new String[1];
		emailAddress[0] = toaddress;
		sendMessage(host, subject, emailAddress, fromaddress, text,
				attachFileName, attach);
	}

	public static void sendMessage(String host, String subject,
			String[] toaddress, String fromaddress, String text,
			String attachFileName, boolean attach) throws Exception {

		InternetAddress[] toAddresses = new InternetAddress[toaddress.length];
		for (int i = 0; i < toaddress.length; i++) {
			// The InternetAddress constructor rejects an unparseable address here, before any
			// session exists.
			toAddresses[i] = new InternetAddress(toaddress[i]);
		}

		sendMessage(host, subject, toAddresses, fromaddress, text,
				attachFileName, attach);
	}

	public static void sendMessage(String host, String subject,
			InternetAddress[] toaddress, String fromaddress, String text,
			String attachFileName, boolean attach) throws Exception {

		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		// A new session for each call, with no authenticator, so no login is done.
		Session session = Session.getInstance(props, null);

		Message msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(fromaddress));

		msg.setRecipients(Message.RecipientType.TO, toaddress);

		msg.setSubject(subject);

		if (!attach) {
			msg.setContent(text, "text/plain");
		} else {
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(text);

			// send the text as a part with the given file name
			mbp1.setFileName(attachFileName);

			// create the Multipart and add its parts to it
			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp1);

			// add the Multipart to the message
			msg.setContent(mp);
		}

		Transport.send(msg);
	}

	/**
	 * Main Routine
	 **/
	public static void main(String[] args) throws Exception {
		// Expected arguments are to, from, host and the attach flag; Boolean.valueOf yields true
		// only for "true", ignoring case.
		if (args.length != 4) {
			System.exit(1);
		}
		SendMessage
				.sendMessage(args[2], "Subject Line", args[0], args[1],
						"<html><body>" + "The test data" + "</body></html>",
						"Sample.txt", Boolean.valueOf(args[3]).booleanValue());
	}
}
