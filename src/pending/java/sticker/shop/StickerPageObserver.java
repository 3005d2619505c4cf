package sticker.shop;

import androidx.lifecycle.Observer;

import java.util.List;

import app.media.AlbumItem2;

public class StickerPageObserver implements Observer<List<AlbumItem2>> {

    public final ShopDetailFragment fragment;

    public StickerPageObserver(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<AlbumItem2> stickers) {
        if (stickers == null) return;
        if (fragment.posterItems == null) return;

        fragment.posterItems.clear();
        fragment.posterItems.addAll(stickers);
        // The bound is taken from stickers, which has the same size as posterItems after the copy.
        if (fragment.selectedPosition >=0 && fragment.selectedPosition < stickers.size()){
            fragment.posterItem = stickers.get(fragment.selectedPosition);
        }
        if (fragment.posterItem != null){
            String uri = "";
            if (fragment.posterItem.type == 0) {
                uri = fragment.posterItem.coverPath;
            } else {
                uri = "https://downloads.example/files/" + fragment.posterItem.coverPath;
            }
            // The shop name follows checked, but the download state below follows downloaded.
            if (fragment.posterItem.checked){
                fragment.stickerName = fragment.posterItem.displayName;
            }
            ShopDetailFragment.loadImage(fragment, uri);
            ShopDetailFragment.updateDownloadState(fragment, fragment.posterItem.downloaded);
        }
    }
}
