/*
 * Click handler shared through INSTANCE; onClick only reads TimeLocationMoreFragment.DEFAULT_TYPE
 * into a local variable.
 */
package app.city;

import android.view.View;

public final class PlaceClickListener implements View.OnClickListener {
    /**
     * イベント受け取り
     * @param view ビュー
     */
    @Override
    public final void onClick(final View view) {
        int i = TimeLocationMoreFragment.DEFAULT_TYPE;

    }

    public static final PlaceClickListener INSTANCE = new PlaceClickListener();
}
