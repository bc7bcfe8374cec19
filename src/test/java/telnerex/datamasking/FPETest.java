/*
 * Checks FPEAlphanumeric: encrypt keeps the kind of each character, decrypt undoes it, and the key
 * changes the result.
 */
package telnerex.datamasking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The format-preserving ciphers that FPE masking and scrambled decimals rest on. */
public class FPETest
{
	@Test
	void alphanumericIsReversibleAndKeepsTheFormatAtEveryLength() throws Exception
	{
		FPEAlphanumeric fpe = new FPEAlphanumeric();
		String all = "aZ9-b_Y8.c X7";
		// Every prefix, from length 1 to 13, is tried.
		for (int n = 1; n <= all.length(); n++) {
			String s = all.substring(0, n);
			String e = fpe.encrypt(s);
			// Digits, capitals and small letters are each folded to one sign; other characters are
			// left as they are, so they must come out unchanged.
			assertEquals(s.replaceAll("[0-9]", "9").replaceAll("[A-Z]", "A").replaceAll("[a-z]", "a"),
				e.replaceAll("[0-9]", "9").replaceAll("[A-Z]", "A").replaceAll("[a-z]", "a"), s);
			assertEquals(s, fpe.decrypt(e));
		}
		assertNotEquals("Customer0042", fpe.encrypt("Customer0042"));
	}

	@Test
	void oneDigitIsAPermutationOfTheTenDigits() throws Exception
	{
		FPEAlphanumeric fpe = new FPEAlphanumeric();
		Set<String> images = new HashSet<String>();
		for (char c = '0'; c <= '9'; c++)
			images.add(fpe.encrypt(String.valueOf(c)));
		// Ten distinct images of the ten digits mean the digits are permuted.
		assertEquals(10, images.size());
	}

	@Test
	void anotherKeyGivesAnotherImage() throws Exception
	{
		FPEAlphanumeric a = new FPEAlphanumeric(), b = new FPEAlphanumeric();
		// The new key is 16 ASCII bytes.
		b.setKey("another 16 bytes".getBytes("US-ASCII"));
		assertNotEquals(a.encrypt("abcdefgh12345678"), b.encrypt("abcdefgh12345678"));
		assertEquals("abcdefgh12345678", b.decrypt(b.encrypt("abcdefgh12345678")));
	}
}
