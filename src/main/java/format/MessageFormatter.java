package format;

/**
 * Builds a message from its parts in one StringBuilder of the given starting capacity.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static StringBuilder newBuilder(int capacity, Object... parts) {
        StringBuilder builder = new StringBuilder(capacity);
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
