/*
 * Mirrors each city list change into the fragment's location items, posts whether both the time
 * and location lists are empty, then shows or hides the location layout. The fragment and adapter
 * are fixed at construction.
 */
package app.city;

import android.view.View;

import androidx.lifecycle.Observer;

import app.events.FlagEvent;

import java.util.List;

/** 都市リストの監視者*/
public final class CityListObserver implements Observer {
    /**
     * 都市リストの監視対象変更
     * @param changedData 都市リスト
     */
    @Override
    public final void onChanged(Object changedData) {
        TimeLocationFragment callback = this.callback;
        TimeLocationAdapter cityAdapter = adapter;
        List it = (List) changedData;
        int i = TimeLocationFragment.DEFAULT_TYPE;

        // Clearing before addAll replaces rather than appends, so the emptiness checks below see
        // only the new list.
        callback.getLocationItems().clear();
        callback.getLocationItems().addAll(it);

        // 両方のリストが空かどうかを通知
        org.greenrobot.eventbus.EventBus.getDefault().post(new FlagEvent(callback.getTimeItems().isEmpty() && callback.getLocationItems().isEmpty()));

        // Example: an empty update while time items exist posts false and hides the layout. The
        // adapter is refreshed on both branches.
        if (it.isEmpty()) {
            // リストが空の場合は非表示
            callback.getLocationLayout().setVisibility(View.GONE);
            cityAdapter.notifyDataSetChanged();
        } else {
            // リストがある場合は表示
            callback.getLocationLayout().setVisibility(View.VISIBLE);
            // The adapter is notified for both a non-empty and an empty list.
            cityAdapter.notifyDataSetChanged();
        }
    }

    /** フラグメント */
    public final TimeLocationFragment callback;
    /** アダプター */
    public final TimeLocationAdapter adapter;

    /**
     * コンストラクター
     * @param callback フラグメント
     * @param adapter アダプター
     */
    public CityListObserver(final TimeLocationFragment callback, final TimeLocationAdapter adapter) {
        this.callback = callback;
        this.adapter = adapter;
    }
}
