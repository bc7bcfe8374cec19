package telnerex.cte.cvsession;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a stored password cipher back into its text. A cipher is the Base64 of a 12-byte IV
 * followed by the AES/GCM encryption (128-bit tag) of the password's UTF-8 bytes, under the
 * SHA-256 digest of the passphrase in the system property telnerex.cte.cvsession.key. No
 * passphrase, text that is not such a cipher, or one made under another passphrase is an
 * exception.
 */
public class CvPassword
{
	public static final String KEY_PROPERTY = "telnerex.cte.cvsession.key";

	private static final int IV_LENGTH = 12;

	public String decrpyt(String cipher) throws Exception
	{
		String passphrase = System.getProperty(KEY_PROPERTY);
		if (passphrase == null)
			throw new IllegalStateException("no password key: system property " + KEY_PROPERTY + " is not set");

		ByteBuffer data = ByteBuffer.wrap(Base64.getDecoder().decode(cipher));
		if (data.remaining() <= IV_LENGTH)
			throw new IllegalArgumentException("not a password cipher");
		byte[] iv = new byte[IV_LENGTH];
		data.get(iv);

		byte[] key = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
		Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = new byte[data.remaining()];
		data.get(sealed);
		return new String(aes.doFinal(sealed), StandardCharsets.UTF_8);
	}
}
