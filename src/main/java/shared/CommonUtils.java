package shared;

public final class CommonUtils {

    // Trace section labels may be at most 127 characters
    public static String truncateSectionLabel(String label) {
        if (label.length() <= 127) {
            return label;
        }
        return label.substring(0, 127);
    }
}
