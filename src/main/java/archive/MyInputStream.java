package archive;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a configuration file, leaving out a UTF-8 byte order mark at its start, which the XML
 * parser would otherwise take for content before the prolog.
 */
class MyInputStream extends InputStream {

	private static final byte[] UTF8_BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

	private PushbackInputStream in;

	public MyInputStream(String fileName) throws FileNotFoundException, IOException {
		in = new PushbackInputStream(new FileInputStream(fileName), UTF8_BOM.length);
		byte[] start = new byte[UTF8_BOM.length];
		int n = 0;
		for (int r; n < start.length && (r = in.read(start, n, start.length - n)) > 0; n += r) {
		}
		boolean bom = n == UTF8_BOM.length && start[0] == UTF8_BOM[0] && start[1] == UTF8_BOM[1] && start[2] == UTF8_BOM[2];
		if (!bom && n > 0) {
			in.unread(start, 0, n);
		}
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
