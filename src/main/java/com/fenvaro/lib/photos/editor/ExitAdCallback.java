/*
 * Handles the closing of the exit interstitial ad. It sets a result on the held activity marking a
 * back press without going home. If that activity is neither finishing nor destroyed, it also
 * dismisses the held dialog and finishes the activity.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Intent;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity.ExitDialogHolder;

import net.fenvaro.android.xmlparser.ads.InterstitialCallback;

public class ExitAdCallback implements InterstitialCallback {
    public final ExitDialogHolder holder;

    public ExitAdCallback(ExitDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAdClosed() {
        Intent result = new Intent();
        result.putExtra("key_go_home", false);
        result.putExtra("key_go_home_type", "onBackPressed");
        holder.activity.setResult(Activity.RESULT_OK, result);
        if (!holder.activity.isFinishing() && !holder.activity.isDestroyed()) {
            holder.dialog.dismiss();
            holder.activity.finish();
        }

    }
}
