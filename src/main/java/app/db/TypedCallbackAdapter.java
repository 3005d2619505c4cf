/*
 * Packs many unrelated one-method callbacks into one class: each constructor stores a type number
 * and a single target, and the interface method a caller invokes casts target back to the class it
 * needs. Only releaseOutputBuffer, setBitmap, accept and acceptInteger switch on type; every other
 * method relies on the matching constructor having been used, and a mismatched target fails its
 * cast. The callbacks span SQL execution, FLAC seeking, codec matching, subtitle buffer recycling,
 * icon loading, text and duration editing, splash and ad flow, player events and display refresh
 * rates.
 */
package app.db;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.dialog.CustomDialogFragment;
import app.dialog.ValueCallback;
import app.editor.adapter.FontAdapter;
import app.editor.duration.DurationFragment;
import app.editor.text.TextFontFragment;
import app.editor.ui3.VolumeFragmentBinding;
import app.launch.SplashActivity;
import app.util.UiUtils;

import apps.AppsAdapter;

import caption.CaptionDecoder;

import codec.CodecUtil;

import com.fenvaro.videoeditor.vo.TextLayerItem;
import com.fenvaro.videoeditor.widget.view.BubbleSeekBar;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.OutputBuffer;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.source.BundledExtractorsAdapter;
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.ExoFlags;
import com.google.android.exoplayer2.util.ListenerSet;

import decoding.SimpleDecoder;

import extractor.Seeker;

import editor2.EditorCallbacks;

import imageloader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import net.fenvaro.android.xmlparser.activity.ExitRateActivity;
import net.fenvaro.android.xmlparser.ads.AdsHelper;
import net.fenvaro.android.xmlparser.ads.AppOpenAdManager;
import net.fenvaro.android.xmlparser.widget.dialog.AppDialog;

import rating.RatingHelper;

import text.TextDecoder;

import video.VideoFrameReleaseHelper;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class TypedCallbackAdapter implements Function, FontAdapter.FontSelectListener, ValueCallback,
        CustomDialogFragment.LifecycleListener, ListenerSet.Event, ListenerSet.IterationFinishedEvent, Consumer, Seeker.TimeConverter,
        CodecUtil.FormatMatcher, ProgressiveMediaExtractor.Factory, OutputBuffer.Owner,
        VideoFrameReleaseHelper.DisplayHelper.Listener, AppsAdapter.OnItemListener, ImageLoader.ImageLoadCallback, RatingHelper.Listener,
        AppOpenAdManager.OnShowAdCompleteListener {
    // Selects which of the bundled callbacks this instance performs
    public final int type;
    /**
     * The one object the chosen callback acts on; its class differs per constructor and is
     * recovered by casting.
     */
    public final Object target;

    /**
     * Type 8: adjustTime asks this metadata for a sample number.
     */
    public TypedCallbackAdapter(FlacStreamMetadata streamMetadata) {
        this.type = 8;
        this.target = streamMetadata;
    }

    /**
     * Type 2: onFontSelected writes the chosen font onto this fragment's text layer.
     */
    public TypedCallbackAdapter(TextFontFragment textFontFragment) {
        this.type = 2;
        this.target = textFontFragment;
    }

    /**
     * Type 3: acceptInteger shows the chosen duration in this fragment's views.
     */
    public TypedCallbackAdapter(DurationFragment durationFragment) {
        this.type = 3;
        this.target = durationFragment;
    }

    public TypedCallbackAdapter(CustomDialogFragment customDialogFragment) {
        this.type = 4;
        this.target = customDialogFragment;
    }

    /**
     * Type 5: the one-argument invoke passes this metadata to a player listener.
     */
    public TypedCallbackAdapter(MediaMetadata metadata) {
        this.type = 5;
        this.target = metadata;
    }

    /**
     * Type 6: the flag-set invoke hands this player to a listener.
     */
    public TypedCallbackAdapter(Player player) {
        this.type = 6;
        this.target = player;
    }

    /**
     * Type 7: accept reports this exception to a DRM event dispatcher.
     */
    public TypedCallbackAdapter(Exception exc) {
        this.type = 7;
        this.target = exc;
    }

    /**
     * Type 9: matchFormat checks codecs against this format.
     */
    public TypedCallbackAdapter(Format format) {
        this.type = 9;
        this.target = format;
    }

    public TypedCallbackAdapter(ExtractorsFactory extractorsFactory) {
        this.type = 10;
        this.target = extractorsFactory;
    }

    /**
     * Type 11: releaseOutputBuffer returns subtitle buffers to this decoder's free array.
     */
    public TypedCallbackAdapter(TextDecoder textDecoder) {
        this.type = 11;
        this.target = textDecoder;
    }

    /**
     * Type 12, also the default in releaseOutputBuffer: caption buffers go back to this decoder's
     * list.
     */
    public TypedCallbackAdapter(CaptionDecoder captionDecoder) {
        this.type = 12;
        this.target = captionDecoder;
    }

    /**
     * Type 13: updateRefreshRate sets this helper's frame timing.
     */
    public TypedCallbackAdapter(VideoFrameReleaseHelper releaseHelper) {
        this.type = 13;
        this.target = releaseHelper;
    }

    public TypedCallbackAdapter(SplashActivity splashActivity) {
        this.type = 14;
        this.target = splashActivity;
    }

    public TypedCallbackAdapter(ExitRateActivity exitRateActivity) {
        this.type = 15;
        this.target = exitRateActivity;
    }

    /**
     * Type 16: setBitmap fills the referenced image view while it is still reachable.
     */
    public TypedCallbackAdapter(WeakReference weakReference) {
        this.type = 16;
        this.target = weakReference;
    }

    /**
     * Type 17, the default in setBitmap: the icon goes into this holder's view.
     */
    public TypedCallbackAdapter(AppsAdapter.ViewHolder viewHolder) {
        this.type = 17;
        this.target = viewHolder;
    }

    public TypedCallbackAdapter(AppDialog appDialog) {
        this.type = 18;
        this.target = appDialog;
    }

    public TypedCallbackAdapter(RatingHelper ratingHelper) {
        this.type = 19;
        this.target = ratingHelper;
    }

    /**
     * Type 20, the default in acceptInteger: this activity shows a popup and an ad.
     */
    public TypedCallbackAdapter(Activity activity) {
        this.type = 20;
        this.target = activity;
    }

    /**
     * Type 21: apply runs the statement on the database it is given.
     */
    public TypedCallbackAdapter(String sql) {
        this.type = 21;
        this.target = sql;
    }

    /**
     * Returns null after execSQL; a target that is not a String fails the cast, so only type 21
     * instances work here.
     */
    @Override
    public Object apply(Object database) {
        ((SupportSQLiteDatabase) database).execSQL((String) this.target);
        return null;
    }

    @Override
    public long adjustTime(long j) {
        // Type 8 only; the conversion itself belongs to the metadata.
        return ((FlacStreamMetadata) this.target).getSampleNumber(j);
    }

    /**
     * Type 10: a progressive source reads its media through the target extractors.
     */
    @Override
    public ProgressiveMediaExtractor createProgressiveMediaExtractor() {
        // Each call wraps the stored factory in a new adapter.
        return new BundledExtractorsAdapter((ExtractorsFactory) this.target);
    }

    /**
     * Type 14: the splash's app-open ad is over, shown or not; the splash goes on to the home.
     */
    @Override
    public void onShowAdComplete() {
        SplashActivity splashActivity = (SplashActivity) this.target;
        splashActivity.startMainActivity();
        splashActivity.finish();
    }

    /**
     * Returns a used output buffer to its decoder's free pool so it can be handed out again.
     */
    @Override
    public void releaseOutputBuffer(OutputBuffer buffer) {
        switch (this.type) {
            case 11: {
                SimpleDecoder decoder = (TextDecoder) this.target;
                SubtitleOutputBuffer outputBuffer = (SubtitleOutputBuffer) buffer;
                // Holding the decoder's lock keeps the free array and its count in step for every
                // other user of that lock.
                synchronized (decoder.lock) {
                    outputBuffer.clear();
                    // The buffer goes into slot freeOutputBufferCount before the count grows, so
                    // the count keeps naming the next empty slot.
                    decoder.freeOutputBuffers[decoder.freeOutputBufferCount] = outputBuffer;
                    decoder.freeOutputBufferCount++;
                    // Runs only once the buffer is listed as free.
                    decoder.maybeNotifyDecodeLoop();
                    return;
                }
            }
            // Type 12 and any other type land here and need a CaptionDecoder target.
            default: {
                CaptionDecoder decoder = (CaptionDecoder) this.target;
                CaptionDecoder.Buffer captionBuffer = (CaptionDecoder.Buffer) buffer;
                Objects.requireNonNull(decoder);
                // Flags and content are reset before the buffer rejoins the list, so reused
                // buffers start empty.
                captionBuffer.flags = 0;
                captionBuffer.content = null;
                decoder.availableOutputBuffers.add(captionBuffer);
                return;
            }
        }
    }

    @Override
    public void setBitmap(String url, Bitmap bitmap) {
        switch (this.type) {
            case 16:
                WeakReference weakReference = (WeakReference) this.target;
                // A null bitmap or a cleared reference leaves the view as it was.
                if (bitmap != null && weakReference.get() != null) {
                    ((ImageView) weakReference.get()).setImageBitmap(bitmap);
                    return;
                }
                return;
            default:
                AppsAdapter.ViewHolder viewHolder = (AppsAdapter.ViewHolder) this.target;
                // A null bitmap keeps the holder's current icon.
                if (bitmap != null) {
                    viewHolder.iconView.setImageBitmap(bitmap);
                    return;
                }
                return;
        }
    }

    /**
     * Scores one codec for the stored format: 1 supported, 0 not, -1 when the support query
     * throws.
     */
    @Override
    public int matchFormat(Object info) {
        Format format = (Format) this.target;
        MediaCodecInfo codecInfo = (MediaCodecInfo) info;
        try {
            return codecInfo.isFormatSupported(format) ? 1 : 0;
        } catch (MediaCodecUtil.DecoderQueryException e) {
            return -1;
        }
    }

    /**
     * Type 6: wraps the flag set as Player.Events and hands it to the listener along with the
     * stored player.
     */
    @Override
    public void invoke(Object listener, ExoFlags flagSet) {
        ((Player.EventListener) listener).onEvents((Player) this.target, new Player.Events(flagSet));
    }

    /**
     * Type 2: the font is stored only when a text layer exists and the host activity implements
     * EditorCallbacks; then the edit is reported with code 1.
     */
    @Override
    public void onFontSelected(String fontPath) {
        TextFontFragment textFontFragment = (TextFontFragment) this.target;
        Intrinsics.checkNotNullParameter(textFontFragment, "this$0");
        TextLayerItem textLayerItem = textFontFragment.getTextLayerItem();
        // requireActivity throws if the fragment is not attached to an activity.
        if (textLayerItem != null && textFontFragment.requireActivity() instanceof EditorCallbacks) {
            // Kotlin's check throws if the adapter passed a null path.
            Intrinsics.checkNotNullExpressionValue(fontPath, "fontPath");
            textLayerItem.setFontName(fontPath);
            androidx.fragment.app.FragmentActivity activity = textFontFragment.requireActivity();
            EditorCallbacks editorCallbacks;
            if (activity instanceof EditorCallbacks) {
                editorCallbacks = (EditorCallbacks) activity;
            } else {
                editorCallbacks = null;
            }
            if (editorCallbacks != null) {
                editorCallbacks.onTextLayerEdited(textLayerItem, 1);
            }
        }
    }

    /**
     * Type 7 forwards the captured exception to the DRM dispatcher on every call; types 3 and 20
     * take the dialog's value.
     */
    @Override
    public void accept(Object value) {
        if (this.type == 7) {
            ((DrmSessionEventListener.EventDispatcher) value).drmSessionManagerError((Exception) this.target);
            return;
        }
        // Any type but 7 continues in acceptInteger.
        acceptInteger(value);
    }

    /**
     * Type 3 takes the duration branch; every other type takes the default, which needs an
     * Activity target and an Integer value.
     */
    public void acceptInteger(Object value) {
        switch (this.type) {
            // Type 3: value is a Float number of seconds, not an Integer.
            case 3: {
                DurationFragment fragment = (DurationFragment) this.target;
                float floatValue = ((Float) value).floatValue();
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                VolumeFragmentBinding volumeFragmentBinding = fragment.getMBinding();
                // Every getMBinding call is checked; a null at any step ends in the throws at the
                // bottom.
                if (volumeFragmentBinding != null) {
                    ((AppCompatTextView) volumeFragmentBinding.tvDuration).setVisibility(View.VISIBLE);
                    // One decimal place in the default locale, e.g. 2.5 seconds becomes 2.5s.
                    String format = String.format("%.1fs", Arrays.copyOf(new Object[]{Float.valueOf(floatValue)}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    VolumeFragmentBinding volumeFragmentBinding2 = fragment.getMBinding();
                    if (volumeFragmentBinding2 != null) {
                        ((AppCompatTextView) volumeFragmentBinding2.tvDuration).setText(format);
                        // Seconds to microseconds, truncated by the long cast: 2.5 gives 2500000.
                        long durationUs = (long) ((floatValue * 1000.0f) * 1000.0f);
                        fragment.setDurationUs(durationUs);
                        boolean inRange = false;
                        // From 1 to 10 seconds inclusive the bar moves proportionally; shorter or
                        // longer values pin it to its maximum.
                        if (1000000 <= durationUs && durationUs <= 10000000) {
                            inRange = true;
                        }
                        if (inRange) {
                            float offsetUs = ((float) durationUs) - 1000000.0f;
                            VolumeFragmentBinding volumeFragmentBinding3 = fragment.getMBinding();
                            if (volumeFragmentBinding3 != null) {
                                // Maps the 9-second span onto 0..max: with max 100, 2500000 gives
                                // 1500000 * 100 / 9000000 = 16 after truncation.
                                int max = (int) ((offsetUs * ((float) ((BubbleSeekBar) volumeFragmentBinding3.seekBar).getMax())) / 9000000.0f);
                                VolumeFragmentBinding volumeFragmentBinding4 = fragment.getMBinding();
                                if (volumeFragmentBinding4 != null) {
                                    ((BubbleSeekBar) volumeFragmentBinding4.seekBar).setProgress(max);
                                    VolumeFragmentBinding volumeFragmentBinding5 = fragment.getMBinding();
                                    if (volumeFragmentBinding5 != null) {
                                        ((BubbleSeekBar) volumeFragmentBinding5.seekBar).setBubbleText(format);
                                        return;
                                    }
                                }
                            }
                        } else {
                            VolumeFragmentBinding volumeFragmentBinding6 = fragment.getMBinding();
                            if (volumeFragmentBinding6 != null) {
                                ((BubbleSeekBar) volumeFragmentBinding6.seekBar).setProgress(((BubbleSeekBar) volumeFragmentBinding6.seekBar).getMax());
                                VolumeFragmentBinding volumeFragmentBinding7 = fragment.getMBinding();
                                if (volumeFragmentBinding7 != null) {
                                    ((BubbleSeekBar) volumeFragmentBinding7.seekBar).updateBubble(true, 0);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when a later getMBinding call returns null; Kotlin's
                    // uninitialized-property error names mBinding.
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                // Reached when the first binding lookup returns null.
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            }
            // Type 20: value is the clicked view id; the merge button selects a different popup
            // code, and an ad is shown afterwards.
            default: {
                Activity activity = (Activity) this.target;
                int intValue = ((Integer) value).intValue();
                Intrinsics.checkNotNullParameter(activity, "$activity");
                // Popup code 105 for the merge button, 104 for any other view id, then an
                // interstitial request with a null second argument.
                UiUtils.showPopupWithContext(activity, 2, intValue == R.id.btn_corp_and_merge ? 105 : 104);
                AdsHelper.getInstance().showInterstitialAd(activity, null);
                return;
            }
        }
    }

    /**
     * Type 5: gives the listener the stored metadata.
     */
    @Override
    public void invoke(Object listener) {
        ((Player.EventListener) listener).onMediaMetadataChanged((MediaMetadata) this.target);
    }

    /**
     * Type 13: derives frame timing from the display's refresh rate, e.g. 60 Hz gives 1e9 / 60 =
     * 16666666 ns per frame and an offset of 80 percent, 13333332 ns.
     */
    public void updateRefreshRate(Display display) {
        VideoFrameReleaseHelper releaseHelper = (VideoFrameReleaseHelper) this.target;
        // Throws NullPointerException when the stored helper is null.
        Objects.requireNonNull(releaseHelper);
        if (display != null) {
            releaseHelper.frameDurationNs = (long) (1.0E9d / ((double) display.getRefreshRate()));
            releaseHelper.frameOffsetNs = (releaseHelper.frameDurationNs * 80) / 100;
            return;
        }
        // Without a display both fields are set to Long.MIN_VALUE + 1.
        Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
        releaseHelper.frameDurationNs = -9223372036854775807L;
        releaseHelper.frameOffsetNs = -9223372036854775807L;
    }
}
