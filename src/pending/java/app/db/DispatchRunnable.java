package app.db;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;


import app.animation.BaseItemAnimator;
import app.animation.MoveAnimationListener;
import app.detail.AddLabelDialogFragment;
import app.gallery.dialog.MediaGridAdapter;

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

    @NonNull
    public final Object target;

    @NonNull
    public final Object payload;

    /**
     * Fixed by the constructor. run() casts target and payload by this value, so a pair that does
     * not match its kind fails with ClassCastException. A value without its own case does nothing.
     */
    public final int kind;

    public DispatchRunnable(@NonNull InputLayout target,
                            @NonNull String value) {
        this.kind = 4;
        this.target = target;
        this.payload = value;
    }

    public DispatchRunnable(@NonNull InputMethodManager inputMethodManager, @NonNull AddLabelDialogFragment fragment) {
        this.kind = 2;
        this.target = inputMethodManager;
        this.payload = fragment;
    }

    public DispatchRunnable(@NonNull BaseItemAnimator animator, @NonNull ArrayList moves) {
        this.kind = 1;
        this.target = animator;
        this.payload = moves;
    }

    public DispatchRunnable(@NonNull MediaGridAdapter adapter, @NonNull List mediaList) {
        this.kind = 3;
        this.target = adapter;
        this.payload = mediaList;
    }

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
                String str = (String) this.payload;

                inputLayout.input.setText(str);
                // Puts the cursor after the new text. For "abc" the selection index is 3.
                inputLayout.input.setSelection(str.length());
                return;
            }

            case 5: {
                ButtonProvider buttonProvider = (ButtonProvider) target;
                VideoEditActivity activity = (VideoEditActivity) payload;
                buttonProvider.action = new EditorListener(activity, 6);
                return;
            }

            case 3: {
                MediaGridAdapter mediaGridAdapter = (MediaGridAdapter) this.target;
                List mediaList = (List) this.payload;

                // A set searchVisible flag absorbs exactly one update: the flag is cleared and
                // this list is not posted.
                if (mediaGridAdapter.searchVisible) {
                    mediaGridAdapter.searchVisible = false;
                } else {
                    RecyclerView recyclerView = mediaGridAdapter.recyclerView;
                    if (recyclerView != null) {
                        // Defers the list change to the RecyclerView's message queue. It is
                        // skipped when the adapter has no RecyclerView.
                        recyclerView.post(new androidx.emoji2.text.e_2(recyclerView, mediaList, mediaGridAdapter));
                    }
                }
                return;
            }

            case 2: {
                InputMethodManager inputMethodManager = (InputMethodManager) this.target;
                AddLabelDialogFragment addLabelDialogFragment = (AddLabelDialogFragment) this.payload;

                AppCompatEditText inputEditText = addLabelDialogFragment.inputEditText;
                // showSoftInput is never reached with a null field; throw null raises
                // NullPointerException if the preceding call returns.
                if (inputEditText == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mInput");
                    throw null;
                }
                inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }

            case 1: {
                BaseItemAnimator baseItemAnimator = (BaseItemAnimator) this.target;
                ArrayList<BaseItemAnimator.MoveInfo> arrayList = (ArrayList<BaseItemAnimator.MoveInfo>) this.payload;

                Iterator<BaseItemAnimator.MoveInfo> iterator;
                // remove() acts as the claim on the batch. A batch no longer in pendingMoves is
                // skipped, so each batch is started at most once.
                if (baseItemAnimator.pendingMoves.remove(arrayList)) {
                    iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        BaseItemAnimator.MoveInfo next = iterator.next();

                        RecyclerView.ViewHolder holder = next.holder;
                        int fromX = next.fromX;
                        int fromY = next.fromY;
                        int toX = next.toX;
                        int toY = next.toY;

                        View view = holder.a;
                        int deltaX = toX - fromX;
                        int deltaY = toY - fromY;
                        // Only axes that moved get a translation target of 0. Example: from
                        // (10,40) to (10,90) gives deltaX 0 and deltaY 50, so only translationY is
                        // set.
                        if (deltaX != 0) {
                            view.animate().translationX(0);
                        }
                        if (deltaY != 0) {
                            view.animate().translationY(0);
                        }

                        baseItemAnimator.moveAnimations.add(holder);
                        ViewPropertyAnimator animate = view.animate();
                        // The listener receives both deltas and the animator, so the same
                        // ViewPropertyAnimator must be used for start().
                        animate.setDuration(baseItemAnimator.e).setListener(new MoveAnimationListener(baseItemAnimator, holder, deltaX, view, deltaY, animate)).start();
                    }

                    // Emptied only after every move in it has been started.
                    arrayList.clear();
                }
                return;
            }

        }
    }
}
