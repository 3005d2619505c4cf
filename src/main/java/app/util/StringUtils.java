package app.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** The capacity for a builder that holds {@code text} and {@code extra} more characters. */
    public static int capacity(String text, int extra) {
        return String.valueOf(text).length() + extra;
    }
}
