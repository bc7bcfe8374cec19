/*
 * Writes to a file like a plain FileOutputStream while scanning each written chunk, decoded as
 * UTF-8, for the text <ERROR>. A match is logged with the stream's name and sets a flag that
 * isError reports; nothing clears the flag.
 */
package archive;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import utilities.SystemOut;

/**
 * An output stream that detects error strings in outbound data.
 */
class ErrorDetectOutputStream extends FileOutputStream {
	public ErrorDetectOutputStream(String name) throws FileNotFoundException {
		super(name);
		this.name = name;
	}

	public ErrorDetectOutputStream(String name, boolean append)
			throws FileNotFoundException {
		super(name, append);
		this.name = name;
	}

	/**
	 * Kept only by the FileDescriptor constructor; the other constructors set a path.
	 */
	protected String name = "**NotKnown**";

	void initFile(File file) {
		try {
			name = file.getCanonicalPath();
		} catch (IOException e) {
			SystemOut
					.println("Ignoring exception during error detector constructor: "
							+ e.toString());
			SystemOut.printStackTrace(e, false);
		}
	}

	public ErrorDetectOutputStream(File file) throws FileNotFoundException {
		super(file);
		initFile(file);
	}

	public ErrorDetectOutputStream(File file, boolean append)
			throws FileNotFoundException {
		super(file, append);
		initFile(file);
	}

	public ErrorDetectOutputStream(FileDescriptor fdObj) {
		super(fdObj);
	}

	protected boolean errorFlag = false;

	public boolean isError() {
		return errorFlag;
	}

	/**
	 * A negative len decodes the whole array. Each call is checked alone, so a marker split across
	 * two writes goes unseen.
	 */
	protected void errorCheck(byte[] b, int len) {
		String s = (len < 0) ? new String(b, StandardCharsets.UTF_8)
				: new String(b, 0, len, StandardCharsets.UTF_8);
		if (s.contains(("<ERROR>"))) {
			errorFlag = true;
			SystemOut.println("In " + name + ", detected error string '" + s
					+ "'");
		}
	}

	// Outbound data is checked for error strings before it is written.
	@Override
	public void write(byte[] b) throws IOException {
		errorCheck(b, -1);
		super.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// At off 0 the range already starts at index 0; otherwise it is copied so errorCheck can
		// take its first len bytes.
		errorCheck(off == 0 ? b : Arrays.copyOfRange(b, off, off + len), len);
		super.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		super.close();
	}
}
