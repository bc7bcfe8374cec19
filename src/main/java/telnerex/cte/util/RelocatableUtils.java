/*
 * Reads big-endian ints and shorts, single bytes and zero-terminated strings from one byte array,
 * which is installed with setData and shared through a lazily created single instance. A
 * relocatable pointer is a 4-byte offset stored relative to its own position. This lets structures
 * in the array be resolved wherever the array is loaded. RelocatableVector and RelocatableMap read
 * all their data through this instance.
 */
package telnerex.cte.util;

import java.nio.ByteBuffer;

public  class RelocatableUtils {
    private static RelocatableUtils instance = null;
    byte[] data = null;
    public static final int intsize = 4;
    public static final int shortsize = 2;
    public static final int bytesize = 1;
    public static final int relocatablestringsize = 4;

    public static final int relocatablevectorsize = 8;
    public static final int relocatablemapsize = 16;
    public static final int fileheadersize = 16;

    public static RelocatableUtils getInstance() {
        if (null == instance) {
            synchronized (RelocatableUtils.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // creating another instance.
                if (null == instance) {
                    instance = new RelocatableUtils();
                }
            }
        }
        return instance;
    }

    public void setData(byte[] bytedata) {
        data = bytedata;
    }

    public int getIntAtLoc(int offset) {
        // ByteBuffer.wrap throws IndexOutOfBoundsException if fewer than 4 bytes remain after
        // offset.
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, intsize);
        return buffer.getInt();
    }

    public int getRelocatablePointer(int offset) {
        // Example: an int of 12 stored at offset 100 resolves to offset 112.
        return offset + getIntAtLoc(offset);
    }

    public short getShortAtLoc(int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, shortsize);
        return buffer.getShort();
    }

    public byte getByteAtLoc(int offset) {
        return data[offset];
    }

    public String getStringfromLoc(int offset) {
        StringBuilder stringBuilder = new StringBuilder();
        int chars = 0;
        // The string ends at the first zero byte or at the end of the array, whichever comes
        // first.
        for (int i = offset; i < data.length; i++){
            if((char)data[i] == 0)
                break;
            chars++;
            stringBuilder.append(data[i]);
        }
        byte[] b = new byte[chars];
        for (int i = offset; i < offset + chars; i++)
            b[i - offset] = data[i];
        String stringValue = null;
        try {
           // The collected bytes are decoded as UTF-8, and the builder is used only if decoding
           // throws.
           stringValue  = new String( b, "UTF-8" );
        }
        catch ( Exception e){
            stringValue = stringBuilder.toString();
        }
       return stringValue;
    }

    public String getRelocatableString(int offset) {
        return getStringfromLoc(getRelocatablePointer(offset));
    }

}
