package g6;

import app.action.ActionProvider;

/**
 * The action provider that the sticker shop and the editor panels get from AndroidUtils.
 */
public interface StickerShopCallback extends ActionProvider {
}
