package sticker.shop;

import androidx.lifecycle.Observer;

import java.util.List;

import app.media.GifItem;

public class ThemeListObserver implements Observer<List<GifItem>> {

    public final ShopDetailFragment fragment;

    public ThemeListObserver(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<GifItem> themes) {
        if (themes == null) return;
        if (fragment.freeItems == null) return;

        fragment.freeItems.clear();
        fragment.freeItems.addAll(themes);
        if (fragment.selectedPosition >=0 && fragment.selectedPosition < themes.size()){
            fragment.freeItem = themes.get(fragment.selectedPosition);
        }
        if (fragment.freeItem != null){
            String uri = "";
            // The mapping is inverted compared with the other observers. Here type 1 is remote,
            // and any other type uses localPath rather than coverPath.
            if (fragment.freeItem.type == 1) {
                uri = "https://downloads.example/files/" +  fragment.freeItem.coverPath;
            } else {
                uri = fragment.freeItem.localPath;
            }
            ShopDetailFragment.loadImage(fragment, uri);

            if (fragment.freeItem.checked){
                fragment.stickerName = fragment.freeItem.displayName;
            }
            // The download button state follows checked.
            ShopDetailFragment.updateDownloadState(fragment, fragment.freeItem.checked);
        }
    }
}
