package com.fenvaro.videoeditor.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

/**
 * A horizontal scroll view that tells every listener in scrollListeners of each scroll, so that
 * other views (the time line, the ruler) can follow it.
 */
public class HorizontalNestedScrollView extends HorizontalScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(HorizontalNestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public List<OnScrollChangedListener> scrollListeners;

    public HorizontalNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListeners != null) {
            for (OnScrollChangedListener listener : scrollListeners) {
                listener.onScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        }
    }
}
