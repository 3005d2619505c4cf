package com.fenvaro.videoeditor.widget.view.track;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvaro.videoeditor.widget.view.HorizontalNestedScrollView;

/**
 * The horizontally scrolling strip that holds a panel's tracks; animating is true while one of
 * its animations runs (see track.TrackLayoutAnimListener).
 */
public class TrackLayout extends HorizontalNestedScrollView {

    public boolean animating;

    public TrackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
