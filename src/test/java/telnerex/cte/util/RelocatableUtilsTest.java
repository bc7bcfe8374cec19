/*
 * Puts big-endian values into a ByteBuffer and hands its array to the shared RelocatableUtils
 * instance through setData. It then checks reads of ints, shorts, bytes and zero-terminated UTF-8
 * strings, and strings reached through a relative pointer. RelocatableMap and RelocatableVector
 * search sorted int or string keys in the same data. Each test sets its own data, because the
 * instance is shared.
 */
package telnerex.cte.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Big-endian values, strings and relative pointers read from a byte array, and sorted lookups. */
public class RelocatableUtilsTest
{
	@Test
	void readsValuesStringsAndRelativePointers()
	{
		ByteBuffer b = ByteBuffer.allocate(32);
		// The pointer at 8 holds 12, and 8 + 12 = 20 is where the string starts.
		b.putInt(0, -2).putShort(4, (short) 300).put(6, (byte) 7).putInt(8, 12);
		// "h" at 20, the two UTF-8 bytes of é at 21–22, the terminator at 23, and "x" at 24,
		// followed by a zero byte.
		b.put(20, "h\u00e9\0x".getBytes(StandardCharsets.UTF_8));
		// "end" fills the last three bytes with no terminator, so reading stops at the end of the
		// array.
		b.put(29, "end".getBytes(StandardCharsets.UTF_8));
		RelocatableUtils r = RelocatableUtils.getInstance();
		r.setData(b.array());
		assertEquals(-2, r.getIntAtLoc(0));
		assertEquals(300, r.getShortAtLoc(4));
		assertEquals(7, r.getByteAtLoc(6));
		assertEquals("h\u00e9", r.getRelocatableString(8));
		assertEquals("x", r.getStringfromLoc(24));
		assertEquals("end", r.getStringfromLoc(29));
	}

	@Test
	void mapFindsSortedIntAndStringKeys()
	{
		// ints map: keys vector at 0 (3 keys at 32), values vector at 8 (3 ints at 44)
		// strings map: keys vector at 16 (3 pointers at 56), values vector at 24 (3 ints at 68)
		ByteBuffer b = ByteBuffer.allocate(96);
		// Each vector is a count followed by a pointer relative to its own slot: 4 + 28 = 32 and
		// 12 + 32 = 44.
		b.putInt(0, 3).putInt(4, 28).putInt(8, 3).putInt(12, 32);
		// 20 + 36 = 56 and 28 + 40 = 68.
		b.putInt(16, 3).putInt(20, 36).putInt(24, 3).putInt(28, 40);
		int[] keys = { -5, 2, 9 };
		String[] names = { "Bob", "ann", "zed" };
		int[] at = { 80, 84, 88 };
		for (int i = 0; i < 3; i++) {
			// Each string-key pointer is relative to its own slot, for example 80 − 56 = 24.
			b.putInt(32 + 4 * i, keys[i]).putInt(56 + 4 * i, at[i] - (56 + 4 * i));
			b.put(at[i], names[i].getBytes(StandardCharsets.UTF_8));
		}
		RelocatableUtils.getInstance().setData(b.array());
		RelocatableMap ints = new RelocatableMap(0, 4, 4);
		// The lookup returns the value slot's position, not its contents: -5 is index 0, so 44; 9
		// is index 2, so 44 + 8 = 52.
		assertEquals(44, ints.getValueForIntKey(-5));
		assertEquals(52, ints.getValueForIntKey(9));
		assertEquals(-1, ints.getValueForIntKey(3));
		RelocatableMap strings = new RelocatableMap(16, 4, 4);
		// The names are in byte order, with upper case before lower case, so "ann" is index 1 and
		// maps to 68 + 4 = 72.
		assertEquals(72, strings.getValueForStringKey("ann"));
		// Matching is case-sensitive.
		assertEquals(-1, strings.getValueForStringKey("Ann"));
		// Index 3 is past the count of 3 and gives -1.
		assertEquals(-1, new RelocatableVector(16, 4).getAtIndex(3));
	}
}
