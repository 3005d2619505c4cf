/*
 * Receives the colours of one background group and records them on the CutoutFragment as a
 * ColorItem keyed by the group name. Only the group matching the fragment's selected key keeps the
 * stored colour position and loads its colours into the background adapter; every other group gets
 * position -1.
 */
package app.editor.ui2;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import java.util.List;

import model.ColorItem;

public class ItemResultObserver implements Observer<List> {
    public final CutoutFragment owner;
    public final String itemId;

    public ItemResultObserver(CutoutFragment owner, String itemId) {
        this.owner = owner;
        this.itemId = itemId;
    }

    @Override
    public void onChanged(List colorBeans) {
        if (colorBeans != null) {
            // An empty or null colour list adds nothing to owner.data.
            if (colorBeans.size() > 0) {
                ColorItem colorItem = new ColorItem();
                int selectedIndex = owner.colorIndex;
                colorItem.colors = colorBeans;
                colorItem.key = itemId;
                if (!TextUtils.isEmpty(itemId) && itemId.equals(owner.selectedKey)) {
                    colorItem.selectedPosition = owner.colorValue;
                    owner.backgroundAdapter.setData(colorBeans, colorItem.selectedPosition);
                } else {
                    colorItem.selectedPosition = -1;
                }
                // Items are appended in the order the group results arrive.
                owner.data.add(colorItem);
            }
        }
    }
}
