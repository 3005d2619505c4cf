/*
 * Slider with settable bounds whose progress can be read and set.
 */
package app.editor;

public interface ValueSlider {
    void setMin(int min);
    void setMax(int max);

    int getProgress();

    void setProgress(int progress);
}
