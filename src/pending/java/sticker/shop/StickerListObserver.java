package sticker.shop;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import app.media.SlideItem;

/**
 * Merges fresh rows into splicingItems. It keeps download state 1 by id and puts new items first.
 */
public class StickerListObserver implements Observer<List<SlideItem>> {

    public final ShopDetailFragment fragment;

    public StickerListObserver(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<SlideItem> stickers) {
        if (stickers == null) return;
        if (fragment.splicingItems == null) return;

        // 记录当前 stickers 中 downloadState == 1 的 id
        List<Long> singleSelectedIds = new ArrayList<>();
        for (SlideItem sticker : fragment.splicingItems) {
            if (sticker.downloadState == 1) {
                singleSelectedIds.add(sticker.id);
            }
        }

        // 合并更新新旧列表中的选中权重
        for (SlideItem sticker : stickers) {
            if (singleSelectedIds.contains(sticker.id)) {
                sticker.downloadState = 1;
            }
        }

        List<SlideItem> newStickers = new ArrayList<>();
        for (SlideItem sticker : stickers) {
            // New items go to the front in reverse order, and the others follow in their original
            // order. For example, [A new, B, C new] becomes [C, A, B].
            if (sticker.isNew){
                newStickers.add(0,sticker);
            } else {
                newStickers.add(sticker);
            }
        }
        fragment.splicingItems.clear();
        fragment.splicingItems.addAll(newStickers);
        // An out-of-range selectedPosition keeps the previous splicingItem.
        if (fragment.selectedPosition >=0 && fragment.selectedPosition < fragment.splicingItems.size()){
            fragment.splicingItem = fragment.splicingItems.get(fragment.selectedPosition);
        }
        if (fragment.splicingItem != null){
            // Type 0 loads coverPath directly. Any other type loads it under the download URL
            // prefix.
            if (fragment.splicingItem.type == 0) {
                ShopDetailFragment.loadImage(fragment, fragment.splicingItem.coverPath);
            } else {
                ShopDetailFragment.loadImage(fragment, "https://downloads.example/files/" + fragment.splicingItem.coverPath);
            }

            if (fragment.splicingItem.checked){
                fragment.stickerName = fragment.splicingItem.displayName;
            }
            // The download button state follows checked.
            ShopDetailFragment.updateDownloadState(fragment, fragment.splicingItem.checked);
        }
    }
}
