package app.editor;

/**
 * Returns 0 as the default progress for any slider; the slider is not read.
 */
public final class ProgressHelper {

    public static int getDefaultProgress(final ValueSlider slider) {
        return 0;
    }
}
