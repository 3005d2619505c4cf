/*
 * Callback that receives the chosen sticker group as an EffectItem.
 */
package app.sticker;

import app.media.EffectItem;

public interface StickerGroupListener {
    void onGroupSelected(EffectItem item);
}
