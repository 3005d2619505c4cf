/*
 * Routes the trim editor's player, button, dialog, playback and export events back into its host
 * TrimEditorFragment. It reads the host's binding, layers, clip adapter, asset and function field,
 * and writes the host's seekFromRightBound flag and share view model. One class implements every
 * listener, and the mode field decides what accept does: mode 2 closes the activity, and any other
 * mode starts an export at the chosen resolution. onCreate hands the player the listener objects
 * the host holds before preview starts. A button click pauses playback and then acts on
 * host.function: it opens a preview, offers a compression dialog whose choice comes back through
 * accept, reverses the clip, or exports it unchanged, pushing a share screen for each export path.
 */
package app.draft;

import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.CustomDialogFragment;
import app.dialog.SingleChoiceDialogFactory;
import app.dialog.ValueCallback;
import app.preview.PreviewFragment;
import app.preview.ShareFragment;

import com.fenvaro.videoeditor.widget.ButtonProvider;
import com.fenvaro.videoeditor.widget.view.RangeSeekBar;
import com.lansosdk.box.LSOExportType;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnLanSongSDKExportCompletedListener;
import com.lansosdk.box.OnLanSongSDKExportProgressListener;
import com.lansosdk.box.OnLanSongSDKPlayCompletedListener;
import com.lansosdk.box.OnLanSongSDKPlayProgressListener;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Instances differ only by mode, so one type serves as several distinct listeners, and both fields
 * are set once in the constructor.
 */
public final class EditorCallbacks implements
    OnCreateListener,
    ButtonProvider.ProviderClickListener,
    ValueCallback,
    OnLanSongSDKPlayProgressListener,
    OnLanSongSDKPlayCompletedListener,
    OnLanSongSDKExportCompletedListener,
    OnLanSongSDKExportProgressListener {

    /**
     * Chooses the branch of accept: 2 finishes the activity, and any other value, such as the 7
     * used for the compress dialog, exports.
     */
    public final int mode;
    public final TrimEditorFragment host;

    public EditorCallbacks(TrimEditorFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onCreate() {
        TrimEditorFragment host = this.host;

        // Listeners are attached before startPreview(true), so progress and completion events
        // raised from the start of preview already have receivers.
        host:
        {
            ((LSOEditPlayer) host.binding
                .player)
                .prepareConcatAssets(host.assetProgressListener);
            ((LSOEditPlayer) host.binding
                .player)
                .setOnLanSongSDKPlayProgressListener(host.playProgressListener);
            ((LSOEditPlayer) host.binding
                .player)
                .setOnPlayCompletedListener(host.playCompletedListener);
            ((LSOEditPlayer) host.binding
                .player)
                .setOnExportProgressListener(host.exportProgressListener);
            ((LSOEditPlayer) host.binding
                .player)
                .setOnExportCompletedListener(host.exportCompletedListener);

            ((LSOEditPlayer) host.binding
                .player)
                .startPreview(true);
        }
    }

    @Override
    public void onClick(View viewIn) {
        TrimEditorFragment host = this.host;

        host:
        {
            int function = host.function;

            // Every action first pauses a running preview and shows the play icon; a player that
            // is not playing is left alone.
            if (((LSOEditPlayer) host.binding
                    .player)
                    .isPlaying()) {
                host.binding
                    .ivPlay
                    .setVisibility(View.VISIBLE);

                ((LSOEditPlayer) host.binding
                    .player)
                    .pause();
            }

            // Values of host.function other than 2, 3 and 4 fall to the plain export in default.
            switch (function) {
                case 2:
                    build_preview:
                    {
                        FragmentManager in = host.getParentFragmentManager();
                        FragmentTransaction out_ = in.beginTransaction();

                        // The preview receives an empty string and the adapter's current clip
                        // list.
                        Fragment out = PreviewFragment.Companion.newInstance(
                            "",
                            host.clipAdapter
                                .getMClipList()
                        );
                        String tag = PreviewFragment.TAG;

                        // add keeps the editor fragment underneath, and the back-stack entry under
                        // the same tag makes Back pop the preview and return to it.
                        out_.add(
                            /* containerViewId= */ R.id.layout_video_content,
                            /* fragment= */ out,
                            /* tag= */ tag
                        );

                        out_.addToBackStack(/* name= */ tag);
                        out_.commit();
                    }
                    break;
                case 3:
                    compress:
                    {
                        // The pixel count of the source asset sets the highest resolution offered.
                        int pixels = host.lsoAsset
                            .getWidth() *
                            host.lsoAsset
                                .getHeight();

                        // The dialog receives this full label-to-type map alongside the filtered
                        // labels.
                        HashMap<String, LSOExportType> typeByName = new HashMap<>();

                        typeByName.put("1080P", LSOExportType.TYPE_1080P);
                        typeByName.put("720P", LSOExportType.TYPE_720P);
                        typeByName.put("540P", LSOExportType.TYPE_540P);
                        typeByName.put("480P", LSOExportType.TYPE_480P);
                        typeByName.put("360P", LSOExportType.TYPE_360P);

                        // Each bound is strict. A 1920x1080 source gives 2,073,600 pixels, equal
                        // to the first bound, so it gets the list starting at 720P, while a
                        // 3840x2160 source exceeds it and gets all five.
                        String[] options = null;

                        // only offer resolutions up to the source size
                        if (pixels > 1920 * 1080) {
                            options = new String[]{
                                "1080P",
                                "720P",
                                "540P",
                                "480P",
                                "360P"
                            };
                        } else if (pixels > 1280 * 720) {
                            options = new String[]{
                                "720P",
                                "540P",
                                "480P",
                                "360P"
                            };
                        } else if (pixels > 960 * 540) {
                            options = new String[]{
                                "540P",
                                "480P",
                                "360P"
                            };
                        } else if (pixels > 720 * 480) {
                            options = new String[]{
                                "480P",
                                "360P"
                            };
                        } else {
                            // Sources at or below 720x480 pixels get only 360P, so the options
                            // array is never empty.
                            options = new String[]{
                                "360P"
                            };
                        }

                        // Handed to the dialog factory as its selection holder, starting at 0.
                        AtomicInteger selected = new AtomicInteger(0);

                        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(R.style.Dialog_Export);
                        builder.cancelable = true;
                        builder.canceledOnTouchOutside = true;
                        // The callback is a new EditorCallbacks in mode 7, which reaches the
                        // default branch of accept and so must be given an LSOExportType.
                        builder.dialogFactory = new SingleChoiceDialogFactory(
                            R.style.Dialog_Export,
                            R.string.video_editor_home_compress,
                            options,
                            selected,
                            typeByName,
                            new EditorCallbacks(host, 7)
                        );

                        CustomDialogFragment dialog = builder.build();

                        // Shown through the child fragment manager, so the dialog belongs to the
                        // editor fragment rather than to its parent.
                        dialog.show(
                            host.getChildFragmentManager(),
                            "compress"
                        );
                    }
                    break;
                case 4:
                    // With no layers, function 4 does nothing beyond the pause above.
                    if (!host.layers.isEmpty()) {
                        // The range bar's values go straight into setCutDurationUs, so the bar
                        // works in microseconds, the same unit as play positions; only the first
                        // layer is trimmed.
                        host.layers
                            .get(0)
                            .setCutDurationUs(
                                ((RangeSeekBar) host.binding
                                    .sbRange)
                                    .getLeftProgress(),
                                ((RangeSeekBar) host.binding
                                    .sbRange)
                                    .getRightProgress()
                            );

                        // Reversal runs asynchronously, and ReverseProgressListener receives its
                        // progress while the share screen is pushed straight away.
                        host.layers
                            .get(0)
                            .setVideoReverseAsync(
                                true,
                                new ReverseProgressListener(host)
                            );

                        FragmentManager in = host.getParentFragmentManager();
                        FragmentTransaction out_ = in.beginTransaction();

                        // The share screen gets true on this reverse path and false on both plain
                        // export paths.
                        Fragment out = ShareFragment.newInstance(
                            true
                        );
                        String tag = ShareFragment.TAG;

                        out_.add(
                            /* containerViewId= */ R.id.layout_video_content,
                            /* fragment= */ out,
                            /* tag= */ tag
                        );

                        out_.addToBackStack(/* name= */ tag);
                        out_.commit();
                    }
                    break;
                default:
                    // Without layers, the plain export neither starts nor opens a share screen.
                    if (!host.layers.isEmpty()) {
                        host.layers
                            .get(0)
                            .setCutDurationUs(
                                ((RangeSeekBar) host.binding
                                    .sbRange)
                                    .getLeftProgress(),
                                ((RangeSeekBar) host.binding
                                    .sbRange)
                                    .getRightProgress()
                            );

                        ((LSOEditPlayer) host.binding
                            .player)
                            .startExport(LSOExportType.TYPE_ORIGINAL);

                        // As in function 4, the steps run in order: cut the first layer, start the
                        // work, then push ShareFragment on top of the editor.
                        FragmentManager in = host.getParentFragmentManager();
                        FragmentTransaction out_ = in.beginTransaction();

                        Fragment out = ShareFragment.newInstance(false);
                        String tag = ShareFragment.TAG;

                        out_.add(
                            /* containerViewId= */ R.id.layout_video_content,
                            /* fragment= */ out,
                            /* tag= */ tag
                        );

                        out_.addToBackStack(/* name= */ tag);
                        out_.commit();
                    }
                    break;
            }
        }
    }

    @Override
    public void accept(Object in) {
        switch (mode) {
            case 2:
                {
                    Fragment host = this.host;

                    // Mode 2 ignores its argument and closes the hosting activity.
                    host.requireActivity().finish();
                    return;
                }
            default:
                {
                    TrimEditorFragment host = this.host;

                    // The cast throws ClassCastException for any argument that is not an
                    // LSOExportType.
                    LSOExportType type = (LSOExportType) in;

                    if (!host.layers.isEmpty()) {
                        host.layers
                            .get(0)
                            .setCutDurationUs(
                                ((RangeSeekBar) host.binding
                                    .sbRange)
                                    .getLeftProgress(),
                                ((RangeSeekBar) host.binding
                                    .sbRange)
                                    .getRightProgress()
                            );

                        // The bit rate follows the chosen type, and TYPE_1080P or any other type
                        // gets 7,680,000. For example, choosing 540P exports at 2,240,000. It is
                        // set before startExport so that this export uses it.
                        int bitRate;
                        switch (type) {
                            case TYPE_720P:
                                bitRate = 3200000;
                                break;
                            case TYPE_540P:
                                bitRate = 2240000;
                                break;
                            case TYPE_480P:
                                bitRate = 1600000;
                                break;
                            case TYPE_360P:
                                bitRate = 960000;
                                break;
                            default:
                                bitRate = 7680000;
                                break;
                        }

                        ((LSOEditPlayer) host.binding
                            .player)
                            .setExportBitRate(
                                bitRate
                            );

                        ((LSOEditPlayer) host.binding
                            .player)
                            .startExport(
                                type
                            );

                        // Pushes the same share screen as the plain export, with false.
                        FragmentManager in_ = host.getParentFragmentManager();
                        FragmentTransaction out_ = in_.beginTransaction();

                        Fragment out = ShareFragment.newInstance(false);
                        String tag = ShareFragment.TAG;

                        out_.add(
                            /* containerViewId= */ R.id.layout_video_content,
                            /* fragment= */ out,
                            /* tag= */ tag
                        );

                        out_.addToBackStack(/* name= */ tag);
                        out_.commit();
                    }
                    return;
                }
        }
    }

    @Override
    public void onLanSongSDKPlayProgress(long position, int renderTime) {
        TrimEditorFragment host = this.host;

        adjust_seek_bar:
        {
            // Positions and the range bar share microseconds while sbProgress holds milliseconds,
            // so position 5,000,000 sets the progress to 5000.
            if (position <= ((RangeSeekBar) host.binding
                .sbRange)
                .getRightProgress()) {
                ((AppCompatSeekBar) host.binding
                    .sbProgress)
                    .setProgress((int) (position / 1000));
            } else {
                // Once playback passes the right handle, the flag is set, the play icon is shown,
                // the progress bar is pinned to the handle and the player pauses, keeping preview
                // inside the trimmed range.
                host.seekFromRightBound = true;

                host.binding
                    .ivPlay
                    .setVisibility(View.VISIBLE);

                ((AppCompatSeekBar) host.binding
                    .sbProgress)
                    .setProgress((int) (((RangeSeekBar) host.binding
                        .sbRange)
                        .getRightProgress() / 1000)
                    );

                ((LSOEditPlayer) host.binding
                    .player)
                    .pause();
            }
        }
    }

    @Override
    public void onLanSongSDKPlayCompleted() {
        TrimEditorFragment host = this.host;

        host:
        {
            // The end of the media is handled like passing the right handle: the same flag is set
            // and the play icon is shown, but the progress bar is left where it is.
            host.seekFromRightBound = true;
            host.binding
                .ivPlay
                .setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLanSongSDKExportCompleted(String path) {
        // The export's output path is handed to the share view model as its title.
        host.shareViewModel
            .setTitle(path);
    }

    @Override
    public void onLanSongSDKExportProgress(long position, int renderTime) {
        TrimEditorFragment host = this.host;

        // For function 4 the value is mapped to 50 plus half, with integer division, so 0 becomes
        // 50, 41 becomes 70 and 100 becomes 100. Other functions pass the value through unchanged.
        if (host.function == 4) {
            renderTime = 50 + (renderTime / 2);
        }

        host.shareViewModel
            .setProgress(renderTime);
    }

}
