package sticker.filter;

import android.content.Context;

import app.json.JsonNode;

/**
 * Implementations decide for each shop entry from its JSON and the supplied context.
 */
public interface ShopItemFilter {
    boolean accept(JsonNode json, Context context);
}
