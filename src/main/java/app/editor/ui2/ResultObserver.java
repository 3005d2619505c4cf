/*
 * Turns each non-empty observed list into a ColorItem tagged with the keyword and appends it to
 * the owner's colorItems; null or empty lists are ignored.
 */
package app.editor.ui2;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import model.ColorItem;

import java.util.List;

public class ResultObserver implements Observer {
    public final String keyword;
    public final BackgroundFragment owner;
    public ResultObserver(BackgroundFragment owner, String keyword) {
        this.owner = owner;
        this.keyword = keyword;
    }

    @Override
    public void onChanged(Object o) {
        List list = (List)o;
        if (list != null && list.size() > 0) {
            ColorItem colorItem = new ColorItem();
            int position = owner.selectPosition;
            colorItem.colors = list;
            // The key is assigned inside the condition, so it is set even when keyword is empty;
            // only a keyword equal to owner.selectedKey restores pageSelectPosition and refreshes
            // the adapter, otherwise -1 marks no selection.
            if (!TextUtils.isEmpty(colorItem.key = this.keyword) && keyword.equals(owner.selectedKey)) {
                colorItem.selectedPosition = owner.pageSelectPosition;
                owner.backgroundAdapter.setData(list, colorItem.selectedPosition);
            } else {
                colorItem.selectedPosition = -1;
            }
            owner.colorItems.add(colorItem);
        }
    }
}
