package telnerex.cte.registry;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties subclass whose store methods write keys in sorted order, one "key value" line per
 * entry, with a single space as the separator.
 */
public class UnixRegistryProperties extends Properties
{
	/**
	 * Creates an empty property list with no default values.
	 */
	public UnixRegistryProperties() {
		super();
	}

	/**
	 * Creates an empty property list with the specified defaults.
	 *
	 * @param defaults the defaults.
	 */
	public UnixRegistryProperties(Properties defaults) {
		super(defaults);
	}

	/**
	 * Convert a nibble to a hex character
	 * @param   nibble  the nibble to convert.
	 */
	private static char toHex(int nibble) {
		// Only the low four bits are used, so any int maps to '0'..'F'; for example, 0x1A gives
		// 'A'.
		return hexDigit[(nibble & 0xF)];
	}

	/** A table of hex digits */
	private static final char[] hexDigit = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	/*
	 * Writes the comments as "#" lines, converting characters above 0xFF
	 * to encoded &#92;uxxxx and starting every new line with "#" unless it
	 * already starts with "#" or "!"
	 */
	private static void writeComments(BufferedWriter writer, String comments)
	throws IOException
	{
		writer.write("#");
		char[] out = new char[6];
		out[0] = '\\';
		out[1] = 'u';
		int len = comments.length();
		int esc = 0;
		for (int i = 0; i < len; i++) {
			char c = comments.charAt(i);
			if (c > 0xff) {
				if (esc!=i) writer.write(comments.substring(esc, i));
				out[2] = toHex((c >> 12) & 0xF);
				out[3] = toHex((c >>  8) & 0xF);
				out[4] = toHex((c >>  4) & 0xF);
				out[5] = toHex( c        & 0xF);
				writer.write(new String(out));
				esc = i+1;
			} else if (c == '\n' || c == '\r') {
				if (esc!=i) writer.write(comments.substring(esc, i));
				writer.newLine();
				// A "\r\n" pair counts as one line break, so it writes one newline, not two.
				if (c == '\r' && i != len-1 && comments.charAt(i+1) == '\n')
					i++;
				// A "#" is added unless the next line already starts with '#' or '!'. A break at
				// the very end always gets one, which leaves an empty comment line.
				if (i == len-1 || (comments.charAt(i+1) != '#' && comments.charAt(i+1) != '!'))
					writer.write("#");
				esc = i+1;
			}
		}
		if (esc!=len) writer.write(comments.substring(esc, len));
		writer.newLine();
	}

	/**
	 * Writes this property list (key and element pairs) in this
	 * <code>Properties</code> table to the output character stream in a
	 * format suitable for using the <code>load</code> method to load into a
	 * <code>Properties</code> table.
	 * <p>
	 * Properties from the defaults table of this <code>Properties</code>
	 * table (if any) are <i>not</i> written out by this method.
	 *
	 * @param      writer    an output character stream writer.
	 * @param	   comments  a description of the property list.
	 * @exception  IOException   if the writing of the stream fails
	 *			due to an I/O error.
	 * @exception  ClassCastException  if this <code>Properties</code> object
	 *             contains any keys or values that are not
	 *             <code>Strings</code>.
	 */
	public void store(Writer writer, String comments)
	throws IOException
	{
		// An existing BufferedWriter is reused as is. Characters above 0x7E pass through raw
		// because the writer's own encoding handles them.
		store0((writer instanceof BufferedWriter)?(BufferedWriter)writer
				: new BufferedWriter(writer), comments, false);
	}

	/**
	 * Writes this property list (key and element pairs) in this
	 * <code>Properties</code> table to the output stream in a format suitable
	 * for loading into a <code>Properties</code> table using the
	 * <code>load</code> method.
	 * <p>
	 * Properties from the defaults table of this <code>Properties</code>
	 * table (if any) are <i>not</i> written out by this method.
	 *
	 * <p> This method outputs the characters of comments using the
	 * <code>ISO 8859-1</code> character encoding. Characters that cannot be
	 * represented in the character encoding used by the output stream are
	 * written to the output stream as  "&#92;u" followed by the Hex-decimal form of
	 * the character (four hex digits).
	 *
	 * @param      outputStream the output stream.
	 * @param      comments	a description of the property list.
	 * @exception  IOException if writing this property list to the specified
	 *             output stream throws an <tt>IOException</tt>.
	 * @exception  ClassCastException  if this <code>Properties</code> object
	 *             contains any keys or values that are not
	 *             <code>Strings</code>.
	 * @exception  NullPointerException  if <code>outputStream</code> is null.
	 */
	public void store(OutputStream outputStream, String comments)
	throws IOException
	{
		// ISO 8859-1 cannot hold characters above 0xFF, so escaping is switched on for this
		// stream.
		store0(new BufferedWriter(new OutputStreamWriter(outputStream, "8859_1")),
				comments, true);
	}

	private void store0(BufferedWriter writer, String comments, boolean escUnicode)
	throws IOException
	{
		if (comments != null) {
			writeComments(writer, comments);
		}

		// The timestamp line is written even when comments is null.
		writer.write("#" + new Date().toString());
		writer.newLine();

		// Locks this table so the key snapshot and the get calls see one consistent state. Only
		// this table's keys are listed, never the defaults.
		synchronized (this) {
			// Sort the keys to print to the file in sorted order
			TreeSet sortedKeys = new TreeSet();
			// TreeSet needs mutually comparable keys, so a non-String key throws
			// ClassCastException here.
			sortedKeys.addAll(this.keySet());
			Iterator i = sortedKeys.iterator();

			for (;i.hasNext();) {
				String key = (String)i.next();
				String val = (String)get(key);
				key = saveConvert(key, true, escUnicode);
				/* No need to escape embedded and trailing spaces for value, hence
				 * pass false to flag.
				 */
				val = saveConvert(val, false, escUnicode);
				writer.write(key + " " + val);
				writer.newLine();
			}
		}
		writer.flush();
	}

	/*
	 * Converts unicodes to encoded &#92;uxxxx and escapes special characters
	 * with a preceding slash
	 */
	public static String saveConvert(String theString,
			boolean escapeSpace,
			boolean escapeUnicode) {
		int len = theString.length();
		// Most escapes add one character, hence double the length. Above Integer.MAX_VALUE/2 the
		// product goes negative and is clamped.
		int bufLen = len * 2;
		if (bufLen < 0) {
			bufLen = Integer.MAX_VALUE;
		}
		StringBuffer outBuffer = new StringBuffer(bufLen);

		for(int x=0; x<len; x++) {
			char aChar = theString.charAt(x);
			// Handle common case first, selecting largest block that
			// avoids the specials below
			if ((aChar > 61) && (aChar < 127)) {
				if (aChar == '\\') {
					outBuffer.append('\\'); outBuffer.append('\\');
					continue;
				}
				outBuffer.append(aChar);
				continue;
			}
			switch(aChar) {
			case ' ':
				// A leading space is always escaped so it survives loading. Values keep their
				// inner and trailing spaces unescaped.
				if (x == 0 || escapeSpace)
					outBuffer.append('\\');
				outBuffer.append(' ');
				break;
			case '\t':outBuffer.append('\\'); outBuffer.append('t');
			break;
			case '\n':outBuffer.append('\\'); outBuffer.append('n');
			break;
			case '\r':outBuffer.append('\\'); outBuffer.append('r');
			break;
			case '\f':outBuffer.append('\\'); outBuffer.append('f');
			break;
			case '=': // Fall through
			case ':':
				// A key ends at an unescaped '=' or ':' on load, and a value's first one is taken
				// as the separator; other ones in values are kept raw.
				if (x == 0 || escapeSpace)
					outBuffer.append('\\');
				outBuffer.append(aChar);
				break;
			case '#': // Fall through
			case '!':
				// A line starting with '#' or '!' is loaded as a comment, so a key's first one is
				// escaped.
				if (x == 0 && escapeSpace)
					outBuffer.append('\\');
				outBuffer.append(aChar);
				break;
			default:
				// Control characters and characters above 0x7E are escaped only when escapeUnicode
				// is set; otherwise they are written raw.
				if (((aChar < 0x0020) || (aChar > 0x007e)) & escapeUnicode ) {
					outBuffer.append('\\');
					outBuffer.append('u');
					outBuffer.append(toHex((aChar >> 12) & 0xF));
					outBuffer.append(toHex((aChar >>  8) & 0xF));
					outBuffer.append(toHex((aChar >>  4) & 0xF));
					outBuffer.append(toHex( aChar        & 0xF));
				} else {
					outBuffer.append(aChar);
				}
			}
		}
		return outBuffer.toString();
	}

}
