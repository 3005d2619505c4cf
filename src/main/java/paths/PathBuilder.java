package paths;

/**
 * Joins a folder and a name onto a builder, as the sticker pages build their folder paths.
 */
public final class PathBuilder {

    private PathBuilder() {
    }

    public static String build(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
