package unnamed;

public final class NumberUtils {
    private NumberUtils() {}

    public static long constrain(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Index of the last element of the ascending array at or before value. When none is, -1; or 0
     * if stayInBounds asks for an index inside the array.
     */
    public static int binarySearchFloor(long[] a, long value, boolean stayInBounds) {
        int low = 0;
        int high = a.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (a[mid] <= value) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return high == -1 && stayInBounds && a.length > 0 ? 0 : high;
    }
}
