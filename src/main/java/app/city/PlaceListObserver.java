/*
 * Copies each changed place list into TimeLocationMoreFragment's items and refreshes the adapter.
 * Unlike the city observer, it posts no event and never changes layout visibility.
 */
package app.city;

import androidx.lifecycle.Observer;

import java.util.List;

/** 都市リストの監視者。 */
public final class PlaceListObserver implements Observer {
    /**
     * 都市リストの変更。
     * @param changedData 都市リスト
     */
    @Override
    public final void onChanged(Object changedData) {
        TimeLocationMoreFragment callback = this.callback;
        TimeLocationAdapter adapter = this.adapter;
        List it = (List) changedData;
        int i = TimeLocationMoreFragment.DEFAULT_TYPE;

        // Clearing before addAll leaves only the latest list. The adapter is notified once, after
        // both steps, so it sees the complete data.
        callback.getItems().clear();
        callback.getItems().addAll(it);

        adapter.notifyDataSetChanged();
    }

    /** フラグメント */
    public final TimeLocationMoreFragment callback;
    /** アダプター */
    public final TimeLocationAdapter adapter;

    /**
     * コンストラクター
     * @param callback フラグメント
     * @param adapter アダプター
     */
    public PlaceListObserver(final TimeLocationMoreFragment callback, final TimeLocationAdapter adapter) {
        this.callback = callback;
        this.adapter = adapter;
    }
}
