/*
 * Plays two roles, chosen by variant and constructor. As a DialogFactory, variant 0 builds an
 * alert with a title, a message and an OK button. Any other variant builds the custom-duration
 * AlertDialog, whose edit text is decimal-filtered and whose OK button is enabled only while text
 * is present. As a ListenerSet.Event, invoke passes a media item transition to a player listener
 * and needs the MediaItem constructor. payload holds either the callback or the MediaItem, so each
 * path casts it to the type it expects.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.dialog2.DialogClickListener;
import app.filter.DecimalInputFilter;
import app.evnenix.MediaItemManager;
import app.preview.DismissClickListener;
import app.ui.ExportRunnable;
import app.util2.AppUtils;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ListenerSet;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class DurationDialogFactory implements CustomDialogFragment.DialogFactory, ListenerSet.Event {
    /**
     * In create, 0 selects the alert and any other value the duration dialog. The MediaItem
     * constructor sets 2.
     */
    public final int variant;
    /**
     * Either a ValueCallback from the first constructor or a MediaItem from the second.
     */
    public final Object payload;
    /**
     * Theme for AlertDialog.Builder in create. In invoke it is passed on as the transition reason.
     */
    public final int style;

    public DurationDialogFactory(int style, ValueCallback<Integer> valueCallback, int variant) {
        this.variant = variant;
        this.style = style;
        this.payload = valueCallback;
    }

    /**
     * Event form: style carries the reason argument that invoke forwards with the item.
     */
    public DurationDialogFactory(MediaItem item, int i) {
        this.variant = 2;
        this.payload = item;
        this.style = i;
    }

    @Override
    public final Dialog create(Context context) {
        int i;
        switch (variant) {
            case 0:
                i = this.style;
                ValueCallback valueCallback = (ValueCallback) this.payload;
                AlertDialog.Builder builder = new AlertDialog.Builder(context, i);
                builder.setTitle(R.string.failed_title);
                builder.setMessage(R.string.video_not_supported);
                // The OK button's listener receives the caller's callback.
                return builder.setPositiveButton(android.R.string.ok, new DialogClickListener(valueCallback)).create();
            default:
                i = this.style;
                ValueCallback valueCallback2 = (ValueCallback) this.payload;
                // Views are checked one at a time, and checkedId tracks the current ID, so the
                // exception names the first one missing.
                View inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_custom_duration, null, false);
                int checkedId = R.id.et_time;
                AppCompatEditText appCompatEditText = (AppCompatEditText) AppUtils.findChildView(inflate, R.id.et_time);
                if (appCompatEditText != null) {
                    checkedId = R.id.guideline;
                    Guideline guideline = (Guideline) AppUtils.findChildView(inflate, R.id.guideline);
                    if (guideline != null) {
                        checkedId = R.id.tv_unit;
                        AppCompatTextView appCompatTextView = (AppCompatTextView) AppUtils.findChildView(inflate, R.id.tv_unit);
                        if (appCompatTextView != null) {
                            // The binding is built only once all three views are found. Its
                            // resolver and mediaSource fields are then read back as the edit text
                            // and the root layout.
                            MediaItemManager mediaItemManager = new MediaItemManager((ConstraintLayout) inflate, appCompatEditText, guideline, appCompatTextView);
                            // Focus goes to the edit text first. ExportRunnable then runs with the
                            // binding 150 ms later.
                            appCompatEditText.requestFocus();
                            ((AppCompatEditText) mediaItemManager.resolver).postDelayed(new ExportRunnable(mediaItemManager), 150);
                            ((AppCompatEditText) mediaItemManager.resolver).setFilters(new InputFilter[]{new DecimalInputFilter(3, 1)});
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context, i);
                            builder2.setTitle(R.string.custom);
                            // OK parses and reports the value through DurationConfirmListener.
                            // Cancel uses the shared DismissClickListener.
                            AlertDialog dialog = builder2.setView((ConstraintLayout) mediaItemManager.mediaSource).setPositiveButton(android.R.string.ok, new DurationConfirmListener(mediaItemManager, valueCallback2)).setNegativeButton(android.R.string.cancel, DismissClickListener.DISMISS_ON_CLICK).create();
                            ((AppCompatEditText) mediaItemManager.resolver).addTextChangedListener(new PositiveButtonTextWatcher(dialog));
                            // The watcher fires only on edits, so the enabler sets the first OK
                            // state once the dialog is shown and getButton can return the button.
                            // Empty text starts with OK disabled.
                            dialog.setOnShowListener(new PositiveButtonEnabler(dialog, mediaItemManager));
                            return dialog;
                        }
                    }
                }
                // Reached when any lookup returns null. getResourceName turns checkedId into the
                // ID's name, so a layout without tv_unit reports that ID.
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(checkedId)));
        }
    }

    @Override
    public final void invoke(Object obj) {
        // payload must be the item from the second constructor, and the event argument must be a
        // Player.EventListener, or the casts throw.
        MediaItem item = (MediaItem) this.payload;
        // Here style serves as the transition reason, not as a theme.
        int i = this.style;
        ((Player.EventListener) obj).onMediaItemTransition(item, i);
    }
}
