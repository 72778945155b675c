package app.media;

/**
 * Shared pieces of ArrayMap and SparseArrayCompat.
 */
final class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * The capacity for at least need ints whose array, with about 12 bytes of header, fills a
     * power-of-two number of bytes.
     */
    static int idealIntArraySize(int need) {
        // For example, need 5 gives 5, since 20 bytes fit in 32-12. Need 6 gives 13, since 24
        // bytes fit in 64-12=52.
        for (int i = 4; i < 32; i++) {
            if (need * 4 <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        // If no size below 2^31 bytes fits, need comes back unchanged.
        return need;
    }

    /**
     * Searches the first size values of the ascending array; returns the value's index, or the
     * complement of where it would be inserted.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            if (array[mid] < value) {
                lo = mid + 1;
            } else if (array[mid] > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // The result is always negative when the value is missing, e.g. -1 for "before index 0".
        // Apply ~ again to get the insertion point.
        return ~lo;
    }
}
