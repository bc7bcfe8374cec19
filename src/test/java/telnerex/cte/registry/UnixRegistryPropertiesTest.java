/*
 * Checks the text UnixRegistryProperties stores, both as bytes and through a Writer. The stream
 * form puts each comment line after "#", then one more "#" header line, then sorted "key value"
 * lines with escapes, and Properties.load reads it back to an equal map. The Writer form keeps
 * non-ASCII characters raw and still marks every comment line.
 */
package telnerex.cte.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Registry files: sorted "key value" lines that Properties reads back. */
public class UnixRegistryPropertiesTest
{
	@Test
	void storedFileHasSortedKeyValueLinesThatPropertiesLoads(@TempDir Path dir) throws Exception
	{
		UnixRegistryProperties reg = new UnixRegistryProperties();
		reg.setProperty("zeta", "last");
		reg.setProperty("alpha", "C:\\dir\\x");
		reg.setProperty("my key", " lead and inner  spaces");
		reg.setProperty("tab", "a\tb\nc");
		reg.setProperty("unicode", "\u00e9\u20ac");
		Path file = dir.resolve("registry");
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			reg.store(out, "first\nsecond \u20ac");
		}

		// ISO-8859-1 turns each byte into one char, so escapes show exactly as written.
		List<String> lines = Files.readAllLines(file, StandardCharsets.ISO_8859_1);
		assertEquals("#first", lines.get(0));
		assertEquals("#second \\u20AC", lines.get(1));
		// Only the leading "#" of the third header line is fixed; its text may vary.
		assertTrue(lines.get(2).startsWith("#"));
		// Backslashes are doubled, spaces in keys and a leading value space are escaped, inner
		// value spaces stay, tab and newline become \t and \n, and one space separates key from
		// value.
		assertEquals(List.of("alpha C:\\\\dir\\\\x", "my\\ key \\ lead and inner  spaces", "tab a\\tb\\nc",
			"unicode \\u00E9\\u20AC", "zeta last"), lines.subList(3, lines.size()));

		Properties back = new Properties();
		try (FileInputStream in = new FileInputStream(file.toFile())) {
			back.load(in);
		}
		assertEquals(reg, back);
	}

	@Test
	void writerKeepsCharactersRawAndCommentLinesMarked() throws Exception
	{
		UnixRegistryProperties reg = new UnixRegistryProperties();
		reg.setProperty("unicode", "\u00e9\u20ac");
		StringWriter out = new StringWriter();
		// "\r\n" ends the first comment line, a line already starting with "#" gets no second
		// mark, and the trailing newline leaves an empty "#" line.
		reg.store(out, "a\r\n#b\n");
		String[] lines = out.toString().split(System.lineSeparator());
		assertEquals("#a", lines[0]);
		assertEquals("#b", lines[1]);
		assertEquals("#", lines[2]);
		// Index 4 skips the header line at index 3.
		assertEquals("unicode \u00e9\u20ac", lines[4]);
	}
}
