package telnerex.cte.cvsession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** PasswordHelper turns stored ciphers (format of CvPassword) back into passwords. */
public class PasswordHelperTest
{
	@AfterEach
	void clearKey()
	{
		System.clearProperty(CvPassword.KEY_PROPERTY);
	}

	/** A cipher as a storing side makes it: Base64(iv + AES/GCM(utf-8 text)) under SHA-256(passphrase). */
	private static String cipher(String passphrase, String text) throws Exception
	{
		byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
			.digest(passphrase.getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, all, 0, iv.length);
		System.arraycopy(sealed, 0, all, iv.length, sealed.length);
		return Base64.getEncoder().encodeToString(all);
	}

	@Test
	void decryptsAStoredPassword() throws Exception
	{
		System.setProperty(CvPassword.KEY_PROPERTY, "site passphrase");
		PasswordHelper helper = new PasswordHelper();
		assertEquals("s3cret-Pässword", helper.decrpyt(cipher("site passphrase", "s3cret-Pässword")));
		assertNull(helper.errorMessage);
	}

	@Test
	void failureGivesNullAndTheMessage() throws Exception
	{
		String stored = cipher("site passphrase", "s3cret");
		PasswordHelper helper = new PasswordHelper();
		assertNull(helper.decrpyt(stored));
		assertTrue(helper.errorMessage.contains(CvPassword.KEY_PROPERTY), helper.errorMessage);

		System.setProperty(CvPassword.KEY_PROPERTY, "another passphrase");
		helper = new PasswordHelper();
		assertNull(helper.decrpyt(stored));
		assertNotNull(helper.errorMessage);
	}
}
