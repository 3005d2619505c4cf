package app.db;

import android.os.Looper;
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
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;


import editor2.EditorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import playback.MultiTimeline;
import playback.PlaybackSnapshot;

import renderer.RendererListener;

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
     * not match its kind fails with ClassCastException. Kind 0, or any value without its own case,
     * runs the default branch.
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

    public DispatchRunnable(@NonNull com.google.android.exoplayer2.i_2 player,
                            @NonNull com.google.android.exoplayer2.k_2.d_2 update) {
        this.kind = 6;
        this.target = player;
        this.payload = update;
    }

    public DispatchRunnable(@NonNull RendererListener.Dispatcher dispatcher, @NonNull DecoderCounters counters) {
        this.kind = 7;
        this.target = dispatcher;
        this.payload = counters;
    }

    public DispatchRunnable(@NonNull com.google.android.exoplayer2.drm.b_2.e_2 holder, @NonNull Format pendingOutputFormat) {
        this.kind = 8;
        this.target = holder;
        this.payload = pendingOutputFormat;
    }

    public DispatchRunnable(@NonNull ButtonProvider buttonProvider,
                            @NonNull VideoEditActivity activity) {
        this.kind = 5;
        this.target = buttonProvider;
        this.payload = activity;
    }

    public DispatchRunnable(@NonNull com.google.android.exoplayer2.drm.e_2.a_2 entry, @NonNull com.google.android.exoplayer2.drm.e_2 listener) {
        this.kind = 9;
        this.target = entry;
        this.payload = listener;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 9: {
                com.google.android.exoplayer2.drm.e_2.a_2 entry = (com.google.android.exoplayer2.drm.e_2.a_2) this.target;
                com.google.android.exoplayer2.drm.e_2 listener = (com.google.android.exoplayer2.drm.e_2) this.payload;

                listener.i0(entry.a, entry.b);
                return;
            }

            case 8: {
                com.google.android.exoplayer2.drm.b_2.e_2 reference = (com.google.android.exoplayer2.drm.b_2.e_2) this.target;
                Format pendingOutputFormat = (Format) this.payload;
                com.google.android.exoplayer2.drm.b_2 outer = reference.this$0;
                // Nothing is acquired unless outer.p is nonzero and reference.c is false; in that
                // case the pending format is dropped.
                if (outer.p != 0 && !reference.c) {
                    Looper looper = outer.t;
                    // Fails here with NullPointerException, before d() is called, when t is unset.
                    Objects.requireNonNull(looper);
                    // b is assigned before the reference is added to n, so any reader of n sees b
                    // already set.
                    reference.b = outer.d(looper, reference.a, pendingOutputFormat, false);
                    reference.this$0.n.add(reference);
                }
                return;
            }

            case 7: {
                RendererListener.Dispatcher dispatcher = (RendererListener.Dispatcher) this.target;
                DecoderCounters counters = (DecoderCounters) this.payload;
                Objects.requireNonNull(dispatcher);
                synchronized (counters) {
                }

                RendererListener owner = dispatcher.listener;
                int SDK_INT = Util.SDK_INT;
                owner.onDisabled(counters);
                return;
            }

            case 6: {
                com.google.android.exoplayer2.i_2 player = (com.google.android.exoplayer2.i_2) this.target;
                com.google.android.exoplayer2.k_2.d_2 update = (com.google.android.exoplayer2.k_2.d_2) this.payload;
                boolean positionChanged;
                // Updates are counted down and only published once w reaches zero. Example: w is 3
                // and an update has c = 2, so w becomes 1 and nothing is published. A later update
                // with c = 1 brings w to 0 and publishes, using the x, y and z gathered so far.
                player.w -= update.c;
                if (update.d) {
                    player.x = update.e;
                    player.y = true;
                }
                if (update.f) {
                    player.z = update.g;
                }
                if (player.w == 0) {
                    com.google.android.exoplayer2.v_2 timeline = update.b.timeline;
                    if (!player.D.timeline.q() && timeline.q()) {
                        player.E = -1;
                        player.F = 0L;
                    }
                    if (!timeline.q()) {
                        // The parts are copied into l by index, so their count must equal
                        // l.size().
                        List timelines = Arrays.asList(((MultiTimeline) timeline).timelines);
                        Assertions.checkState(timelines.size() == player.l.size());
                        for (int i = 0; i < timelines.size(); i++) {
                            player.l.get(i).b = (com.google.android.exoplayer2.v_2) timelines.get(i);
                        }
                    }
                    // Passed to t0 unchanged unless a position change is resolved below.
                    long positionUs = -9223372036854775807L;
                    if (player.y) {
                        // Only checked while y is set. A change is a different period id, or a
                        // requested position that differs from the current positionUs.
                        if (update.b.periodId.equals(player.D.periodId) && update.b.requestedPositionUs == player.D.positionUs) {
                            positionChanged = false;
                        } else {
                            positionChanged = true;
                        }
                        if (positionChanged) {
                            // The requested position is used as given for ad periods or when q()
                            // is true; otherwise m0 resolves it.
                            if (timeline.q() || update.b.periodId.isAd()) {
                                positionUs = update.b.requestedPositionUs;
                            } else {
                                PlaybackSnapshot snapshot = update.b;
                                positionUs = player.m0(timeline, snapshot.periodId, snapshot.requestedPositionUs);
                            }
                        }
                    } else {
                        positionChanged = false;
                    }
                    // y is cleared before publishing, so the next batch starts with no pending
                    // position; x and z keep their values.
                    player.y = false;
                    player.t0(update.b, 1, player.z, false, positionChanged, player.x, positionUs, -1);
                    return;
                }
                return;
            }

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

            default: {
                androidx.room.b_2 roomTarget = (androidx.room.b_2) this.target;
                // The payload must be a String here; it is passed with a new, empty argument list.
                roomTarget.a.a((String) this.payload, new ArrayList<Object>(0));
                return;
            }
        }
    }
}
