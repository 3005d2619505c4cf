/*
 * Declares one test that accepts or rejects a JSON shop entry, given a context.
 */
package sticker.filter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface ShopItemFilter {
    boolean accept(JSONObject json, Context context);
}
