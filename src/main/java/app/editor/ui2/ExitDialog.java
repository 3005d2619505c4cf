/*
 * Confirmation dialog for leaving the editor, sized to the full display, with a transparent
 * background and an optional custom message. onCreate inflates the layout and wires two views to
 * onClick: one dismisses the dialog, and the other, when a listener is set, tries an interstitial
 * ad and otherwise finishes the owning activity with a result. The listener must be a
 * PhotoEditorActivity.ExitDialogHolder, because it is cast to one and its activity and dialog
 * fields carry out the exit.
 */
package app.editor.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.ExitAdCallback;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import net.fenvaro.android.xmlparser.ads.AdsHelper;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ExitDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public AppCompatTextView discardText;
    public LayoutInflater inflater;
    public View dialogView;
    /**
     * Replaces the discard label only when non-empty; otherwise the layout's text stays.
     */
    public String message;
    public ExitListener listener;

    /**
     * Listener interface for handling exit events
     */
    public interface ExitListener {
    }

    public ExitDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Without a listener, tapping discard does nothing.
        if (id == R.id.ll_discard) {
            if (listener != null) {
                PhotoEditorActivity.ExitDialogHolder dialogHolder = (PhotoEditorActivity.ExitDialogHolder) listener;
                // When showInterstitialAd returns true, the exit is left to ExitAdCallback; the
                // code here finishes the activity only on a false return.
                if (!AdsHelper.getInstance().showInterstitialAd(dialogHolder.activity, new ExitAdCallback(dialogHolder))) {
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    // The result is set before the finishing check, so it is recorded even when
                    // the activity is already going away.
                    dialogHolder.activity.setResult(Activity.RESULT_OK, intent);
                    if (dialogHolder.activity.isFinishing() || dialogHolder.activity.isDestroyed()) return;
                    // The holder's dialog is dismissed before finishing, so its window does not
                    // outlive the activity.
                    dialogHolder.dialog.dismiss();
                    dialogHolder.activity.finish();
                }
            }
        } else if (id == R.id.ll_main_exit) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = inflater.inflate(R.layout.editor_dialog_exit, null);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height are set to the full display size in pixels, and the decor padding is
        // cleared so the content reaches the edges.
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = metrics.heightPixels;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(48);
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        // A transparent background, so only the inflated layout's own drawing shows.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        getWindow().setFlags(
                1024, 1024);
        LinearLayout linearLayout = dialogView.findViewById(R.id.ll_discard);
        linearLayout.setOnClickListener(this);
        dialogView.findViewById(R.id.ll_main_exit).setOnClickListener(this);
        discardText = dialogView.findViewById(R.id.tv_discard);
        if (!TextUtils.isEmpty(message))
            discardText.setText(message);
    }
}
