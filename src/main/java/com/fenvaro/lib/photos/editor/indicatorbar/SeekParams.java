package com.fenvaro.lib.photos.editor.indicatorbar;

/** The state of an IndicatorSeekBar while it moves. */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;

    public SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
