package util;

import lang.Intrinsics;

/**
 * Search helpers for sorted primitive arrays that report a miss without needing a separate
 * insertion-point call.
 */
public abstract class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    // Returns the index of value, or the bitwise complement of its insertion point.
    public static final int binarySearchInts(int size, int value, int[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        // Only the first size elements are searched, and they must be in ascending order.
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high overflows int.
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else {
                if (midValue <= value) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        // A miss is always negative; for example, 5 in {1, 3, 7} ends with low 2 and returns -3.
        return ~low;
    }

    /**
     * Same contract as binarySearchInts, for long values.
     */
    public static final int binarySearchLongs(long[] longs, int size, long element) {
        Intrinsics.checkNotNullParameter(longs, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midValue = longs[mid];
            if (midValue < element) {
                low = mid + 1;
            } else {
                if (midValue <= element) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        return ~low;
    }
}
