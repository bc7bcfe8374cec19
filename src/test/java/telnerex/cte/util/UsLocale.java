package telnerex.cte.util;

import java.util.Locale;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Runs a test class with the US default locale (numbers as "1,536.5"), restoring it after. */
public class UsLocale implements BeforeAllCallback, AfterAllCallback
{
	private Locale saved;

	@Override
	public void beforeAll(ExtensionContext context)
	{
		saved = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@Override
	public void afterAll(ExtensionContext context)
	{
		Locale.setDefault(saved);
	}
}
