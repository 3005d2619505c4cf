package com.fenvaro.lib.photos.editor.indicatorbar;

/** Told when an IndicatorSeekBar moves, and when the finger takes and lets go of it. */
public interface OnSeekChangeListener {
    /** Every change of the value, by the user or by setProgress. */
    void onSeekValueChanged(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /** The finger let go: the value is final. */
    void onSeekBarChanged(IndicatorSeekBar seekBar);
}
