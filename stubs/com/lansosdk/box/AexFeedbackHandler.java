// Stand-in for the video SDK's Handler of the AEx player's callbacks: hands each posted code to the player's notify method on the player's Looper.
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class AexFeedbackHandler extends Handler {
    private final WeakReference<LSOAexPlayerFeedback> playerRef;

    public AexFeedbackHandler(LSOAexPlayerFeedback feedback, LSOAexPlayerFeedback reference, Looper looper) {
        super(looper);
        playerRef = new WeakReference<>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        LSOAexPlayerFeedback player = playerRef.get();
        if (player == null || !player.enabled.get()) {
            return;
        }
        switch (msg.what) {
            case 304:
                LSOAexPlayerFeedback.notifyPlayProgress(player);
                break;
            case 305:
                LSOAexPlayerFeedback.notifyTimeChanged(player);
                break;
            case 306:
                LSOAexPlayerFeedback.notifyPlayCompleted(player);
                break;
            case 307:
                LSOAexPlayerFeedback.notifyExportCompleted(player);
                break;
            case 308:
                LSOAexPlayerFeedback.notifyCompressPercent(player, msg.arg1);
                break;
            case 309:
                LSOAexPlayerFeedback.notifyTimeChanged(player);
                break;
            case 315:
                LSOAexPlayerFeedback.notifyAexImageChanged(player, msg.arg1);
                break;
            case 316:
                LSOAexPlayerFeedback.notifyStateChanged(player, (LSOStateType) msg.obj);
                break;
            case 317:
                LSOAexPlayerFeedback.notifyAddPathPercent(player, msg.arg1);
                break;
            case 324:
                LSOAexPlayerFeedback.notifyAddPathSuccess(player, msg.arg1 == 1);
                break;
            case 318:
            case 323:
                LSOAexPlayerFeedback.notifyPreparePercent(player, msg.arg1);
                break;
            case 319:
                LSOAexPlayerFeedback.notifyCompressSuccess(player, msg.arg1 == 1);
                break;
            case 320:
                LSOAexPlayerFeedback.notifyPrepareSuccess(player, msg.arg1 != 0);
                break;
            case 321:
                LSOAexPlayerFeedback.notifyCompressProgress(player, msg.arg1, 100);
                break;
            case 322:
                LSOAexPlayerFeedback.notifyCompressCompleted(player);
                break;
            default:
                break;
        }
    }
}
