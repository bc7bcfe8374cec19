/*
 * Finds a value slot through a sorted key vector paired with a value vector of the same length.
 * Both vectors are read from the shared byte array held by RelocatableUtils. Each lookup
 * binary-searches the keys and returns the byte offset of the value element at the matching index,
 * or -1 when the key is absent.
 */
package telnerex.cte.util;

public  class RelocatableMap {

    private RelocatableVector keys;
    private RelocatableVector values;
    byte[] data;

    RelocatableMap(int offset, int keysize, int valuesize) {
        keys = new RelocatableVector(offset, keysize);
        // The value vector's header starts right after the key vector's 8-byte header, which holds
        // a count and a relative pointer.
        offset += RelocatableUtils.relocatablevectorsize;
        values = new RelocatableVector(offset, valuesize);
    }

    public int getValueForIntKey(int k) {
        int k1 = keys.runBinarySearchForInt(k);
        if (k1 == -1) {
            return -1;
        }
        return values.getAtIndex(k1);
    }

    public int getValueForStringKey(String k) {
        try {
            int k1 = keys.runCaseSensitiveBinarySearchForString(k);
            if (k1 == -1) {
                return -1;
            }
            return values.getAtIndex(k1);
        } catch (Exception e) {
            System.out.println("error for this k = " + k);
            return -1;
        }
    }



    public int getValueForShortKey(short k) {
        // The short key is widened to int by the search, so signed order is used.
        int k1 = keys.runBinarySearchForShort(k);
        if (k1 == -1) {
            return -1;
        }
        return values.getAtIndex(k1);
    }
}
