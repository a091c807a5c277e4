package util;

/**
 * Helpers for int enums: a value n stands for the constant of ordinal n - 1 (0 is null).
 */
public final class BitUtils {
    // matches, same and isEqual are one test: both name the same constant.
    public static boolean matches(int a, int b) {
        return a == b;
    }

    public static boolean same(int a, int b) {
        return a == b;
    }

    public static boolean isEqual(int a, int b) {
        return a == b;
    }

    // Orders two constants by ordinal: below 0, 0 or above 0.
    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int ordinal(int n) {
        return n - 1;
    }

    // The constants of an enum with n of them, as values 1..n.
    public static int[] values(int n) {
        int[] all = new int[n];
        for (int i = 0; i < n; i++) {
            all[i] = i + 1;
        }
        return all;
    }
}
