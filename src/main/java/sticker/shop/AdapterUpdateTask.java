/*
 * Deferred refresh of the sticker grid, run through View.post so it executes later on the UI
 * thread, normally after the list has been laid out and has a width.
 */
package sticker.shop;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.StickerAdapter2;

import java.util.List;

public class AdapterUpdateTask implements Runnable {
    private final StickerDetailFragment owner;
    private final RecyclerView view;
    private final List items;

    AdapterUpdateTask(RecyclerView view, StickerDetailFragment owner, List items) {
        this.view = view;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        int width = view.getWidth();
        StickerAdapter2 adapter = owner.adapter;
        // Three cells per row match the fragment's three-column GridLayoutManager; for example, a
        // 1000-pixel-wide list gives 333-pixel cells.
        adapter.itemSize = width / 3;
        adapter.stickers = items;
        adapter.notifyDataSetChanged();
    }
}
