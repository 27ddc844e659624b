/*
 * Static helpers for a list of entries sorted by an adjusted key, plus bit access into an int
 * array laid out as five ints per segment.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public abstract class ListSearchUtils {
    /**
     * Binary search on each entry's adjusted key, returning the match index or -(insertion point +
     * 1). For example, a miss that ends with low at 2 returns -3.
     */
    public static final int binarySearch(ArrayList list, int element, int fullRange) {
        int low = 0;
        int high = list.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            SortedEntry it = (SortedEntry) list.get(mid);
            int key = it.key;
            // Negative keys are counted from the end of the range.
            if (key < 0) {
                // For example, key -3 with fullRange 10 is compared as 7.
                key += fullRange;
            }
            int cmp = ComposeHelpers.compare(key, element);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    public static final int binarySearchInsertion(ArrayList list, int element, int fullRange) {
        int index = binarySearch(list, element, fullRange);
        // A miss maps back to its insertion point, so -3 becomes 2.
        return index >= 0 ? index : -(index + 1);
    }

    public static final int getSegmentLength(int[] segments, int segment) {
        // The length is word 4 of the segment plus the number of set bits in word 1 shifted right
        // by 28; a word 1 of 0x30000000 adds 2.
        return segments[(segment * 5) + 4] + Integer.bitCount(segments[(segment * 5) + 1] >> 28);
    }

    public static final void setFieldBits(int[] segments, int segment, int value) {
        int index = (segment * 5) + 1;
        // The top six bits of word 1 are kept and value is ORed into the rest, so value must fit
        // in the low 26 bits or it merges into the kept bits.
        segments[index] = value | (segments[index] & 0xfc000000);
    }

    public static final void throwConcurrentModification() {
        throw new ConcurrentModificationException();
    }
}
