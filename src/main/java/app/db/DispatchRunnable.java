/*
 * Bundles an object, a value and a kind code so that one Runnable class can carry four different
 * deferred UI actions. Each constructor fixes the kind and its pair of objects, and run() switches
 * on the kind, casts the pair back and performs that action. The four actions fill an input field
 * and put the cursor at its end, give a button provider a new editor listener, hand a media list
 * to a grid adapter or only clear its search flag, and ask the keyboard service to show a dialog's
 * input.
 */
package app.db;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;


import app.detail.AddLabelDialogFragment;
import app.gallery.dialog.MediaGridAdapter;
import app.media.model.DatedItem;

import com.fenvaro.pinview.fragment.InputLayout;
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;
import com.fenvaro.videoeditor.widget.ButtonProvider;


import editor2.EditorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;



/**
 * Runs one of several deferred actions; {@link #kind} selects the action and the
 * types of {@link #target} and {@link #payload}.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Object the action works on; its class depends on kind.
     */
    @NonNull
    public final Object target;

    /**
     * Value or second object the action uses; its class also depends on kind.
     */
    @NonNull
    public final Object payload;

    /**
     * Fixed by the constructor. run() casts target and payload by this value, so a pair that does
     * not match its kind fails with ClassCastException. A value without its own case does nothing.
     */
    public final int kind;

    /**
     * Kind 4: writes the string into the layout's input field.
     */
    public DispatchRunnable(@NonNull InputLayout target,
                            @NonNull String value) {
        this.kind = 4;
        this.target = target;
        this.payload = value;
    }

    /**
     * Kind 2: shows the soft keyboard for the fragment's input.
     */
    public DispatchRunnable(@NonNull InputMethodManager inputMethodManager, @NonNull AddLabelDialogFragment fragment) {
        this.kind = 2;
        this.target = inputMethodManager;
        this.payload = fragment;
    }

    /**
     * Kind 3: run() passes the list to setItems through an unchecked cast, so it is expected to
     * hold DatedItem elements.
     */
    public DispatchRunnable(@NonNull MediaGridAdapter adapter, @NonNull List mediaList) {
        this.kind = 3;
        this.target = adapter;
        this.payload = mediaList;
    }

    /**
     * Kind 5: gives the provider a listener bound to the activity.
     */
    public DispatchRunnable(@NonNull ButtonProvider buttonProvider,
                            @NonNull VideoEditActivity activity) {
        this.kind = 5;
        this.target = buttonProvider;
        this.payload = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4: {
                InputLayout inputLayout = (InputLayout) this.target;
                String text = (String) this.payload;

                inputLayout.input.setText(text);
                // The text is set first, so text.length() is a valid position in the new content.
                // For "abc" the caret lands at 3, after the last character.
                inputLayout.input.setSelection(text.length());
                return;
            }

            case 5: {
                ButtonProvider buttonProvider = (ButtonProvider) target;
                VideoEditActivity activity = (VideoEditActivity) payload;
                // Replaces any listener the provider already held.
                buttonProvider.listener = new EditorListener(activity, 6);
                return;
            }

            case 3: {
                MediaGridAdapter mediaGridAdapter = (MediaGridAdapter) this.target;
                List mediaList = (List) this.payload;

                // A visible search flag absorbs this run: the flag is cleared and the list is not
                // applied. Otherwise the list is applied only if the adapter has a recycler view;
                // when it is null, nothing happens.
                if (mediaGridAdapter.searchVisible) {
                    mediaGridAdapter.searchVisible = false;
                } else {
                    RecyclerView recyclerView = mediaGridAdapter.recyclerView;
                    if (recyclerView != null) {
                        // View.post queues the update on the view's UI thread instead of applying
                        // it inside this run.
                        recyclerView.post(() -> mediaGridAdapter.setItems((List<DatedItem>) mediaList));
                    }
                }
                return;
            }

            case 2: {
                InputMethodManager inputMethodManager = (InputMethodManager) this.target;
                AddLabelDialogFragment addLabelDialogFragment = (AddLabelDialogFragment) this.payload;

                AppCompatEditText inputEditText = addLabelDialogFragment.mInput;
                // A null input fails with UninitializedPropertyAccessException naming "mInput";
                // the following throw is never reached.
                if (inputEditText == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mInput");
                    throw null;
                }
                // SHOW_IMPLICIT marks this as an implicit request rather than one the user made
                // explicitly.
                inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }


        }
    }
}
