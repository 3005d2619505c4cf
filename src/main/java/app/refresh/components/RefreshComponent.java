/*
 * Contract for a view driven by a pull-to-refresh host. The implementation supplies its view, its
 * indicator style and whether horizontal drag is supported. In return it receives pull progress,
 * release, refresh start, move animation and finish callbacks. It also receives state changes
 * through RefreshStateListener.
 */
package app.refresh.components;

import android.view.View;

import app.refresh.listener.RefreshStateListener;

import app.refresh.style.IndicatorStyle;

public interface RefreshComponent extends RefreshStateListener {
    boolean isSupportHorizontalDrag();
    IndicatorStyle getSpinnerStyle();
    View getView();

    void onPulling(float percent, int offset, int extendHeight);
    void onReleaseStart(RefreshController controller, int height, int extendHeight);
    void onRefreshStart(RefreshHost refreshLayout, int height, int extendHeight);
    void onMoveAnimation(boolean actionMove, float currentOffset, int xLimit, int yLimit, int targetDragDistance);
    void onStateFinish(RefreshHost refreshLayout, int height, int extendHeight);
    /**
     * This is the only callback that returns a value to the host, an int.
     */
    int onFinish(RefreshHost refreshLayout, boolean isSuccess);
    void setPrimaryColors(int... colors);
}
