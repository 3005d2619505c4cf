/*
 * Dialog fragment whose constructor copies a Builder's settings into its fields. It then gets its
 * content by one of two routes: onCreateDialog returns a Dialog from dialogFactory when one is
 * set, and otherwise onCreateView inflates a body chosen by the ViewOption kind. onStart runs
 * after both and pushes size, dim and touch-outside onto the window, so those fields must be set
 * before the dialog starts. The showing flag is raised in show and lowered in dismissDialog and
 * onCancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.db.TypedCallbackAdapter;
import app.detail.ActionClickListener;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Dialog fragment whose content comes either from a DialogFactory, which builds the whole Dialog,
 * or from a ViewOption, which inflates a layout. It is configured through Builder; size, dim and
 * touch-outside settings are applied in onStart.
 */
public class CustomDialogFragment extends DialogFragment {
    /**
     * Theme passed to setStyle in onCreate. With 0, the Builder default, DialogFragment keeps its
     * default theme.
     */
    public int style;
    public int height;
    public int width;
    /**
     * True from show until dismissDialog or a cancel. A direct dismiss() call leaves it set.
     */
    public boolean showing;
    public float dimAmount;
    public boolean cancelableOnTouchOutside;
    public DialogFactory dialogFactory;
    public DialogOption option;
    public LifecycleListener lifecycleListener;

    public CustomDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, style);
        // A fragment restored after recreation has lost its option and factory: it closes.
        if (savedInstanceState != null && option == null && dialogFactory == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Factory-built dialogs carry their own content, so they need no view from here.
        if (option == null) return null;
        LifecycleListener listener = this.lifecycleListener;
        // Any DialogOption other than ViewOption makes this cast throw ClassCastException.
        ViewOption viewOption = (ViewOption) option;
        // Kind 0 inflates the crop-selection layout. Any other value inflates the exit layout.
        switch (viewOption.kind) {
            case 0:
                ValueCallback callback = viewOption.callback;
                View v = inflater.inflate(R.layout.layout_dialog_crop_selection, container, false);
                ConstraintLayout related = v.findViewById(R.id.content);
                AppCompatButton btn_quick_crop = v.findViewById(R.id.btn_quick_crop);
                AppCompatButton btn_crop_and_merge = v.findViewById(R.id.btn_corp_and_merge);

                // The same loaded animation is started on both buttons.
                Animation fromBottom = AnimationUtils
                        .loadAnimation(inflater.getContext(),
                                R.anim.anim_translate_in_from_bottom);
                btn_quick_crop.startAnimation(fromBottom);
                btn_crop_and_merge.startAnimation(fromBottom);

                // One listener serves the background and both buttons. It gets the option's
                // callback and the fragment's lifecycle listener, which the Builder constructor
                // sets to a TypedCallbackAdapter around this fragment.
                View.OnClickListener clickListener = new app.gallery.dialog.ActionClickListener(callback, listener);
                related.setOnClickListener(clickListener);
                btn_quick_crop.setOnClickListener(clickListener);
                btn_crop_and_merge.setOnClickListener(clickListener);

                return v;
            default:
                ValueCallback callback2 = viewOption.callback;
                View detailExit = inflater.inflate(R.layout.editor_dialog_exit, container, false);
                LinearLayout llMainExit = detailExit.findViewById(R.id.ll_main_exit);
                LinearLayout llDiscard = detailExit.findViewById(R.id.ll_discard);
                // Both exit rows share one listener built from the same callback and lifecycle
                // listener.
                ActionClickListener exitClickListener = new ActionClickListener(callback2, listener);
                llMainExit.setOnClickListener(exitClickListener);
                llDiscard.setOnClickListener(exitClickListener);
                return detailExit;
        }
    }

    /**
     * The dialog exists by now, so the attributes written here override the theme's window layout.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            Window window = dialog.getWindow();
            // Without a window there is nothing to size. The touch-outside setting has already
            // been applied above.
            if (window == null) return;
            android.view.WindowManager.LayoutParams windowParams = window.getAttributes();
            // -1 leaves the window's own size untouched
            if (width != -1) {
                windowParams.width = width;
            }
            if (height != -1) {
                windowParams.height = height;
            }

            // The Builder default of 0.0 gives no dimming behind the dialog. CustomDialogs passes
            // 0.8.
            windowParams.dimAmount = dimAmount;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling clears the flag that show sets.
        showing = false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without a factory the framework's plain Dialog is used and onCreateView fills it. With
        // one, the factory's Dialog is returned as built, and requireContext throws if the
        // fragment is detached.
        if (dialogFactory == null) {
            return super.onCreateDialog(savedInstanceState);
        } else {
            Context context = requireContext();
            return dialogFactory.create(context);
        }
    }


    /**
     * Settings are read once by CustomDialogFragment(Builder), so changing a Builder after build
     * does not affect fragments already built.
     */
    public static final class Builder {
        public float dimAmount = 0.0f;
        public boolean canceledOnTouchOutside;
        public boolean cancelable;
        public DialogFactory dialogFactory;
        public DialogOption option;
        public int style = 0;

        public Builder() {
        }

        public Builder(@StyleRes int style) {
            this.style = style;
        }

        public CustomDialogFragment build() {
            return new CustomDialogFragment(this);
        }
    }

    /**
     * The flag is set only if super.show returns without throwing.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        showing = true;
    }

    /**
     * Use this instead of dismiss() so that the showing flag drops together with the dialog.
     */
    public void dismissDialog() {
        dismiss();
        showing = false;
    }

    /**
     * Empty marker type. The constructor fills the field with a TypedCallbackAdapter, and the
     * click listeners receive it.
     */
    public interface LifecycleListener {

    }

    /**
     * Marker type. onCreateView only works with the ViewOption implementation.
     */
    public interface DialogOption {

    }

    /**
     * setCancelable takes effect here, before attachment. Dim and touch-outside are only stored,
     * and onStart applies them later.
     */
    public CustomDialogFragment(Builder builder) {
        setCancelable(builder.cancelable);
        this.style = builder.style;
        // -1 keeps the window's own size; see onStart.
        this.width = -1;
        this.height = -1;
        this.dimAmount = builder.dimAmount;
        this.cancelableOnTouchOutside = builder.canceledOnTouchOutside;
        this.dialogFactory = builder.dialogFactory;
        this.option = builder.option;
        this.lifecycleListener = new TypedCallbackAdapter(this);
    }

    /**
     * Called from onCreateDialog with the fragment's context. The result is used directly as the
     * fragment's dialog.
     */
    public interface DialogFactory {
        Dialog create(Context context);
    }

}
