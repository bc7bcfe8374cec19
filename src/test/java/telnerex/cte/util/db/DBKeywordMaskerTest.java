/*
 * Checks that maskKeyword prefixes only whole-word keywords, whatever their case, and that
 * unmaskKeyword strips the prefix again. The masker's prefix and key set are static state shared
 * by all callers.
 */
package telnerex.cte.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** SQL keywords masked with a prefix and unmasked again. */
public class DBKeywordMaskerTest
{
	@Test
	void keywordsAreMaskedWholeWordIgnoringCaseAndUnmasked()
	{
		assertEquals("DFLT_Select", DBKeywordMasker.maskKeyword("Select"));
		assertEquals("DFLT_order", DBKeywordMasker.maskKeyword("order"));
		// Contains the keyword order but is not one, so it stays as it is.
		assertEquals("orders", DBKeywordMasker.maskKeyword("orders"));
		assertEquals("Select", DBKeywordMasker.unmaskKeyword(DBKeywordMasker.maskKeyword("Select")));
		// The prefix is matched without regard to case.
		assertEquals("order", DBKeywordMasker.unmaskKeyword("dflt_order"));
		assertEquals("orders", DBKeywordMasker.unmaskKeyword("orders"));
	}

	@Test
	void prefixAndKeySetCanBeChanged()
	{
		// The finally block puts back the prefix and the keys so later tests see the defaults.
		try {
			DBKeywordMasker.setPrefix("K_");
			DBKeywordMasker.addMandatedKey("customer");
			DBKeywordMasker.addSkipKey("name");
			DBKeywordMasker.addSkipKey("User");
			assertEquals("K_Customer", DBKeywordMasker.maskKeyword("Customer"));
			assertEquals("user", DBKeywordMasker.maskKeyword("user"));
			assertEquals("Customer", DBKeywordMasker.unmaskKeyword("K_Customer"));
			assertEquals("DFLT_x", DBKeywordMasker.unmaskKeyword("DFLT_x"));
		} finally {
			DBKeywordMasker.setPrefix("DFLT_");
			DBKeywordMasker.addSkipKey("customer");
			DBKeywordMasker.addMandatedKey("User");
		}
	}
}
