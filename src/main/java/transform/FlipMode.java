package transform;

/** How an image in a layer is flipped: not, left to right, top to bottom, or both. */
public enum FlipMode {
    NONE('0'),
    HORIZONTAL('1'),
    VERTICAL('2'),
    BOTH('3');

    private final char value;

    FlipMode(char value) {
        this.value = value;
    }

    /** The code that a project's JSON stores. */
    public char value() {
        return value;
    }

    /** The mode of a stored code; an unknown code is NONE. */
    public static FlipMode fromValue(char value) {
        for (FlipMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return NONE;
    }
}
