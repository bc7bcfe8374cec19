package telnerex.cte.cvsession;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * PasswordHelper decrypts through the product's native CVPassword. Its library (WorkflowEvent) is
 * not on this machine, so the helper gives null and keeps the reason, as its callers expect.
 */
public class PasswordHelperTest
{
	@Test
	void aMissingNativeLibraryGivesNullAndTheReason()
	{
		PasswordHelper helper = new PasswordHelper();
		assertNull(helper.decrpyt("0123456789abcdef"));
		assertTrue(helper.errorMessage.contains("UnsatisfiedLinkError"), helper.errorMessage);
	}
}
