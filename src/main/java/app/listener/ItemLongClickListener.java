package app.listener;

import android.view.View;

/** Told which item of a list was long-pressed. */
public interface ItemLongClickListener {
    void onItemLongClick(View view, int position);
}
