package telnerex.cte.webproxy;

/**
 * Base64 text of the byte blobs exchanged with the web-proxy service (standard alphabet, padded).
 * Byte values are given as ints of which only the low 8 bits count, and come back unsigned (0 to
 * 255), as InputStream.read returns them. A null text decodes to no bytes.
 */
public class Base64 {

    public static String encode(int[] data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decodeAsByte(String text) {
        if (text == null) {
            return new byte[0];
        }
        return java.util.Base64.getDecoder().decode(text);
    }

    public static int[] decodeAsInt(String text) {
        byte[] bytes = decodeAsByte(text);
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            values[i] = bytes[i] & 0xff;
        }
        return values;
    }
}
