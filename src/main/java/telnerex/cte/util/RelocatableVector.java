/*
 * Views a run of fixed-size elements inside the shared RelocatableUtils byte array. At the given
 * offset, a 4-byte element count is followed by a 4-byte relative pointer to the first element.
 * getAtIndex turns an index into a byte offset. Each binary search reads ints, shorts or
 * pointed-to strings at those offsets, so the elements must be sorted ascending for the comparison
 * that search uses. Each search returns the matching index or -1.
 */
package telnerex.cte.util;

public  class RelocatableVector {

    int vecsize;
    private int startElementIndex, sizeOfElement;

    RelocatableVector(int offset, int typesize) {
        sizeOfElement = typesize;
        vecsize = RelocatableUtils.getInstance().getIntAtLoc(offset);
        // The pointer sits at offset + 4 and is resolved relative to that position.
        startElementIndex = RelocatableUtils.getInstance().getRelocatablePointer(offset + RelocatableUtils.intsize);
    }

   public int getAtIndex(int index){
        // Indexes outside 0..vecsize-1 give -1 instead of an offset.
        if (index < 0 || index >= vecsize)
            return -1;
        // Example: start 200, element size 4 and index 3 give byte offset 212.
        return startElementIndex + index * sizeOfElement;
    }

    public int runBinarySearchForInt(int search) {
        int low = 0;
        // With vecsize 0, high is -1, the loop never runs, and -1 is returned.
        int high = vecsize - 1;
        int mid;
        int result = -1;

        while (low <= high) {
            mid = (low + high) / 2;
            int k = RelocatableUtils.getInstance().getIntAtLoc(getAtIndex(mid));
            if (k < search) {
                low = mid + 1;
            } else if (k > search) {
                high = mid - 1;
            } else if (k == search) {
                result = mid;
                // When keys repeat, any one of the equal indexes may be returned, not necessarily
                // the first.
                break;
            }
        }
        return result;
    }

    //this is slower than other , as first we are allocating string then comparing.
    public int runCaseSensitiveBinarySearchForString(String search) {
        int low = 0;
        int high = vecsize - 1;
        int mid;
        int result = -1;

        while (low <= high) {
            mid = (low + high) / 2;
            // Each element holds a relative pointer to a zero-terminated string, and that pointer
            // is resolved before the comparison.
            String k = RelocatableUtils.getInstance().getRelocatableString(getAtIndex(mid));
            int compareResult = k.compareTo(search);
            if (compareResult < 0) {
                low = mid + 1;
            } else if (compareResult > 0) {
                high = mid - 1;
            } else if (compareResult == 0) {
                result = mid;
                break;
            }
        }
        return result;
    }

    public int runCaseInsensitiveBinarySearchForString(String search) {
        int low = 0;
        int high = vecsize - 1;
        int mid;
        int result = -1;

        while (low <= high) {
            mid = (low + high) / 2;
            String k = RelocatableUtils.getInstance().getRelocatableString(getAtIndex(mid));
            // Case is ignored here, so the elements must be ordered case-insensitively for this
            // search to find a match.
            int compareResult = k.compareToIgnoreCase(search);
            if (compareResult < 0) {
                low = mid + 1;
            } else if (compareResult > 0) {
                high = mid - 1;
            } else if (compareResult == 0) {
                result = mid;
                break;
            }
        }
        return result;
    }

    public int runBinarySearchForShort(int search) {
        int low = 0;
        int high = vecsize - 1;
        int mid;
        int result = -1;

        while (low <= high) {
            mid = (low + high) / 2;
            // The stored short is widened to int before it is compared with search.
            int k = RelocatableUtils.getInstance().getShortAtLoc(getAtIndex(mid));
            if (k < search) {
                low = mid + 1;
            } else if (k > search) {
                high = mid - 1;
            } else if (k == search) {
                result = mid;
                break;
            }
        }
        return result;
    }

}
