/*
 * Click handler used through its single shared INSTANCE; onClick only reads
 * TimeLocationFragment.DEFAULT_TYPE into a local variable.
 */
package app.city;

import android.view.View;

public final class CityClickListener implements View.OnClickListener {
    /**
     * イベント受け取り
     * @param view ビュー
     */
    @Override
    public final void onClick(final View view) {
        int i = TimeLocationFragment.DEFAULT_TYPE;
    }

    /** インスタンス保持 */
    public static final CityClickListener INSTANCE = new CityClickListener();
}
