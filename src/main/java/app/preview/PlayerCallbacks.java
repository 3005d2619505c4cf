/*
 * Gathers the preview screen's player callbacks in one object: playback progress, playback
 * completion, export progress, export completion, player creation, and a ButtonProvider click that
 * starts an export. Playback callbacks keep the seek bar and the elapsed-time label in step with
 * the LSOEditPlayer held in the binding's pivot view, and completion loops playback from the
 * start. Export callbacks pass the percent and the final path on to the share view model rather
 * than touching views. onCreate prepares the assets, attaches the fragment's listener fields and
 * only then starts the preview.
 */
package app.preview;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.editor.ui3.EditorViewBindings;
import app.editor4.EditorStateViewModel;
import app.filter.OnceValue;
import app.gallery.dialog.DateFormatHelper;

import com.fenvaro.videoeditor.widget.ButtonProvider;
import com.lansosdk.box.LSOExportType;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnLanSongSDKExportCompletedListener;
import com.lansosdk.box.OnLanSongSDKExportProgressListener;
import com.lansosdk.box.OnLanSongSDKPlayCompletedListener;
import com.lansosdk.box.OnLanSongSDKPlayProgressListener;
import com.lansosdk.videoeditor.LSOEditPlayer;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import videoeditor.trimmer.videoeffects.glitch.R;

final public class PlayerCallbacks implements OnLanSongSDKPlayProgressListener, OnLanSongSDKPlayCompletedListener, OnLanSongSDKExportCompletedListener, OnLanSongSDKExportProgressListener, OnCreateListener, ButtonProvider.ProviderClickListener {

    /**
     * Every callback reads its binding, view model and calendar from this fragment, so each throws
     * the uninitialized-property error if the binding or share view model is not yet set.
     */
    final public PreviewFragment fragment;

    public PlayerCallbacks(PreviewFragment fragment, int mode) {
        this.fragment = fragment;
    }

    @Override
    final public void onLanSongSDKExportCompleted(String path) {
        final PreviewFragment fragment = this.fragment;
        final PreviewFragment.Companion companion = PreviewFragment.Companion;

        Intrinsics.checkNotNullParameter(fragment, "this$0");

        // The finished path reaches the share view model through setTitle; a null share view model
        // raises the uninitialized-property error instead.
        EditorStateViewModel shareViewModel = fragment.shareViewModel;

        if (shareViewModel != null) {
            // The path is checked non-null first, so a null path throws here before setTitle runs.
            Intrinsics.checkNotNullExpressionValue(path, "path");
            shareViewModel.setTitle(path);
            return;
        }

        Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");

        throw null;
    }

    @Override
    final public void onLanSongSDKExportProgress(long time, int percent) {
        final PreviewFragment fragment = this.fragment;
        final PreviewFragment.Companion companion = PreviewFragment.Companion;

        Intrinsics.checkNotNullParameter(fragment, "this$0");

        EditorStateViewModel shareViewModel = fragment.shareViewModel;

        if (shareViewModel != null) {
            // Each percent goes out wrapped in a new OnceValue on the progress trigger; the time
            // argument is not used.
            shareViewModel.getProgressTrigger().setValue(new OnceValue<>(Integer.valueOf(percent)));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");
            throw null;
        }
    }

    @Override
    final public void onLanSongSDKPlayCompleted() {
        final PreviewFragment fragment = this.fragment;
        final PreviewFragment.Companion companion = PreviewFragment.Companion;

        Intrinsics.checkNotNullParameter(fragment, "this$0");

        EditorViewBindings editorViewBindings = fragment.binding;

        if (editorViewBindings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        LSOEditPlayer player = (LSOEditPlayer) editorViewBindings.pivot;

        // Rewinding to 0 µs, resetting the calendar and label, and then calling start makes
        // playback loop from the beginning when it reaches the end.
        player.seekToTimeUs(0L);

        Calendar calendar = fragment.calendar;

        calendar.setTimeInMillis(0L);

        EditorViewBindings editorViewBindings2 = fragment.binding;

        if (editorViewBindings2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        AppCompatTextView dateText = (AppCompatTextView) editorViewBindings2.extraOne;

        SimpleDateFormat simpleDateFormat = fragment.getDateFormat();

        // The label is rewritten from the zeroed calendar so it shows the start time before
        // playback resumes.
        DateFormatHelper.setFormattedDate(calendar, simpleDateFormat, dateText);

        EditorViewBindings editorViewBindings3 = fragment.binding;

        if (editorViewBindings3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        ((LSOEditPlayer) editorViewBindings3.pivot).start();
    }

    @Override
    final public void onLanSongSDKPlayProgress(long time, int percent) {
        final PreviewFragment fragment = this.fragment;
        final PreviewFragment.Companion companion = PreviewFragment.Companion;

        Intrinsics.checkNotNullParameter(fragment, "this$0");

        EditorViewBindings editorViewBindings = fragment.binding;

        if (editorViewBindings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        // The seek bar is the binding's rotation view; its max, read again below, scales the
        // played fraction.
        AppCompatSeekBar seekBar = (AppCompatSeekBar) editorViewBindings.rotation;

        LSOEditPlayer player = (LSOEditPlayer) editorViewBindings.pivot;

        // Progress is the fraction of the clip played: time 5,000,000 µs of a 10,000,000 µs clip
        // gives 0.5, which on a seek bar with max 1000 sets progress 500.
        float progress = (float) time / player.getDurationUs();

        EditorViewBindings editorViewBindings2 = fragment.binding;

        if (editorViewBindings2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        seekBar.setProgress((int) (progress * ((AppCompatSeekBar) editorViewBindings2.rotation).getMax()));

        // The player reports microseconds; the calendar takes milliseconds
        fragment.calendar.setTimeInMillis(time / 1000);

        EditorViewBindings editorViewBindings3 = fragment.binding;

        if (editorViewBindings3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        AppCompatTextView dateText = (AppCompatTextView) editorViewBindings3.extraOne;

        SimpleDateFormat simpleDateFormat = fragment.getDateFormat();

        // With time 5,000,000 µs the calendar holds 5000 ms, and the date format turns that into
        // the label text, matching the seek bar position just set.
        DateFormatHelper.setFormattedDate(fragment.calendar, simpleDateFormat, dateText);
    }

    @Override
    final public void onCreate() {
        final PreviewFragment fragment = this.fragment;
        final PreviewFragment.Companion companion = PreviewFragment.Companion;

        Intrinsics.checkNotNullParameter(fragment, "this$0");

        EditorViewBindings editorViewBindings = fragment.binding;

        if (editorViewBindings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        ((LSOEditPlayer) editorViewBindings.pivot).prepareConcatAssets(fragment.addAssetListener);

        EditorViewBindings editorViewBindings2 = fragment.binding;

        if (editorViewBindings2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        ((LSOEditPlayer) editorViewBindings2.pivot).setOnLanSongSDKPlayProgressListener(fragment.playProgressListener);

        EditorViewBindings editorViewBindings3 = fragment.binding;

        if (editorViewBindings3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        ((LSOEditPlayer) editorViewBindings3.pivot).setOnPlayCompletedListener(fragment.playCompletedListener);

        EditorViewBindings editorViewBindings4 = fragment.binding;

        if (editorViewBindings4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        ((LSOEditPlayer) editorViewBindings4.pivot).setOnExportProgressListener(fragment.exportProgressListener);

        EditorViewBindings editorViewBindings5 = fragment.binding;

        if (editorViewBindings5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        ((LSOEditPlayer) editorViewBindings5.pivot).setOnExportCompletedListener(fragment.exportCompletedListener);

        EditorViewBindings editorViewBindings6 = fragment.binding;

        if (editorViewBindings6 != null) {
            ((LSOEditPlayer) editorViewBindings6.pivot).startPreview(true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
    }

    @Override
    final public void onClick(View view) {
        PreviewFragment fragment = this.fragment;
        PreviewFragment.Companion companion = PreviewFragment.Companion;
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        EditorViewBindings editorViewBindings = fragment.binding;

        if (editorViewBindings != null) {
            ((LSOEditPlayer) editorViewBindings.pivot).pause();

            EditorViewBindings editorViewBindings2 = fragment.binding;

            if (editorViewBindings2 != null) {
                ((AppCompatImageButton) editorViewBindings2.alpha).setSelected(false);
                fragment.wasPlaying = false;

                EditorViewBindings editorViewBindings3 = fragment.binding;

                if (editorViewBindings3 != null) {
                    ((LSOEditPlayer) editorViewBindings3.pivot).startExport(LSOExportType.TYPE_ORIGINAL);
                    FragmentManager manager = fragment.getParentFragmentManager();
                    // ShareFragment is added rather than replacing the content of
                    // layout_video_content, so the preview fragment and its player stay in place
                    // beneath it during the export. The back-stack entry under ShareFragment.TAG
                    // lets back navigation or popBackStack remove it again.
                    FragmentTransaction transaction = manager.beginTransaction();
                    Fragment newInstance = ShareFragment.newInstance(false);
                    transaction.add(R.id.layout_video_content, newInstance, ShareFragment.TAG);
                    transaction.addToBackStack(ShareFragment.TAG);
                    transaction.commit();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
    }
}
