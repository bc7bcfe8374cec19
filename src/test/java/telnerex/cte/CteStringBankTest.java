/*
 * Checks that each CteStringBank constant returns the bundle entry stored under "CteStringBank."
 * plus its name. It also checks that ResourceBundleManager returns texts for known keys and hands
 * back the same bundle object on repeated calls for one locale. An unknown key or an unknown
 * bundle name makes it throw MissingResourceException.
 */
package telnerex.cte;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import telnerex.cte.util.ResourceBundleManager;

/** The library's texts come from telnerex/cte/MessageBundle.properties. */
public class CteStringBankTest
{
	@Test
	void everyConstantReadsItsTextFromTheBundle()
	{
		ResourceBundle bundle = ResourceBundle.getBundle("telnerex.cte.MessageBundle");
		for (CteStringBank s : CteStringBank.values()) {
			// Checks that the key exists first, so a missing entry fails with the constant's name
			// rather than as a MissingResourceException.
			assertTrue(bundle.containsKey("CteStringBank." + s.name()), s.name());
			assertEquals(bundle.getString("CteStringBank." + s.name()), s.getI18n());
		}
		assertEquals("Please specify at least one recipient", CteStringBank.Please_specify_at_least_one_recipient.getI18n());
		assertEquals("SMTP Host: ", CteStringBank.SMTP_Host7_.getI18n());
	}

	@Test
	void resourceBundleManagerReadsKeysOfItsBundleAndRefusesUnknownOnes()
	{
		ResourceBundleManager manager = new ResourceBundleManager("telnerex.cte.MessageBundle");
		assertEquals("Yes", manager.getText(Locale.ENGLISH, "CteStringBank.Yes"));
		// Uses identity (==), not equals, so the check proves the manager reuses the bundle it
		// loaded for that locale.
		assertTrue(manager.getResourceBundle(Locale.ENGLISH) == manager.getResourceBundle(Locale.ENGLISH));
		assertThrows(MissingResourceException.class, () -> manager.getText(Locale.ENGLISH, "CteStringBank.Nothing"));
		assertThrows(MissingResourceException.class, () -> new ResourceBundleManager("telnerex.cte.None").getResourceBundle(Locale.ENGLISH));
		// The locale argument is passed on to the lookup: under Locale.GERMAN, the key greeting in
		// rbm.Texts reads Hallo.
		assertEquals("Hallo", new ResourceBundleManager("rbm.Texts").getText(Locale.GERMAN, "greeting"));
	}
}
