// Stand-in for the video engine's (LanSong SDK) edit player view. It keeps the composition (clips in
// order, overlay bitmaps, MV colour+mask pairs, audio tracks), plays by advancing time with progress
// callbacks and shows the source frame under the playhead; export joins the clips' cut ranges into a
// real MP4 with MediaExtractor/MediaMuxer (filters, effects, overlays, MV pairs and added music are not burnt in; an
// export type below the source's size re-encodes the pictures, see VideoTranscoder), reporting 0..100 and then the
// output path, or an empty path when it made no file.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOExportType;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnLanSongSDKDurationChangedListener;
import com.lansosdk.box.OnLanSongSDKExportCompletedListener;
import com.lansosdk.box.OnLanSongSDKExportProgressListener;
import com.lansosdk.box.OnLanSongSDKPlayCompletedListener;
import com.lansosdk.box.OnLanSongSDKPlayProgressListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LSOEditPlayer extends FrameLayout {
    private static final String TAG = "LSOEditPlayer";
    private static final long TICK_MS = 40L;
    private static final long FRAME_REFRESH_US = 500_000L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ImageView frameView;
    private final ExecutorService frameExecutor = Executors.newSingleThreadExecutor();

    private final List<LSOAsset> pendingAssets = new ArrayList<>();
    private final List<LSOLayer> concatLayers = new ArrayList<>();
    private final List<LSOLayer> bitmapLayers = new ArrayList<>();
    private final List<LSOLayer> audioLayers = new ArrayList<>();
    private final List<LSOLayer> mvLayers = new ArrayList<>();
    private int compWidth;
    private int compHeight;

    private boolean playing;
    private boolean looping;
    private boolean touchEnable = true;
    private long positionUs;
    private long lastTickMs;
    private long lastFrameUs = -1L;
    private long lastReportedDurationUs = -1L;
    private boolean durationPosted;

    private int exportBitRate;
    private volatile boolean exportCancelled;
    private Thread exportThread;
    private boolean destroyed;

    private OnLanSongSDKPlayProgressListener playProgressListener;
    private OnLanSongSDKPlayCompletedListener playCompletedListener;
    private OnLanSongSDKDurationChangedListener durationChangedListener;
    private OnLanSongSDKExportProgressListener exportProgressListener;
    private OnLanSongSDKExportCompletedListener exportCompletedListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            long now = SystemClock.uptimeMillis();
            long duration = getDurationUs();
            positionUs += (now - lastTickMs) * 1000L;
            lastTickMs = now;
            if (positionUs >= duration) {
                if (looping && duration > 0) {
                    positionUs = 0L;
                } else {
                    positionUs = duration;
                    playing = false;
                    reportProgress();
                    showFrame(true);
                    if (playCompletedListener != null) playCompletedListener.onLanSongSDKPlayCompleted();
                    return;
                }
            }
            reportProgress();
            showFrame(false);
            main.postDelayed(this, TICK_MS);
        }
    };

    private final Runnable durationCheck = new Runnable() {
        @Override
        public void run() {
            durationPosted = false;
            long duration = getDurationUs();
            if (positionUs > duration) positionUs = duration;
            if (duration != lastReportedDurationUs) {
                lastReportedDurationUs = duration;
                if (durationChangedListener != null) durationChangedListener.onDurationChanged(duration);
            }
        }
    };

    public LSOEditPlayer(Context context) {
        this(context, null);
    }

    public LSOEditPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSOEditPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    // ---- creation ----

    /** Takes the assets; the composition takes the first asset's size. */
    public void onCreateAsync(List<LSOAsset> assets, OnCreateListener listener) {
        int w = 0;
        int h = 0;
        if (assets != null && !assets.isEmpty()) {
            w = assets.get(0).getWidth();
            h = assets.get(0).getHeight();
        }
        onCreateAsync(assets, w, h, listener);
    }

    /** Takes the assets and a composition of width x height pixels. */
    public void onCreateAsync(List<LSOAsset> assets, int width, int height, OnCreateListener listener) {
        compWidth = Math.max(1, width);
        compHeight = Math.max(1, height);
        pendingAssets.clear();
        if (assets != null) pendingAssets.addAll(assets);
        main.post(() -> {
            if (destroyed) return;
            if (listener != null) listener.onCreate();
        });
    }

    /** Turns the taken assets into clip layers, in order, and reports them. */
    public void prepareConcatAssets(OnAddAssetProgressListener listener) {
        List<LSOAsset> assets = new ArrayList<>(pendingAssets);
        pendingAssets.clear();
        if (assets.isEmpty()) return;
        addConcat(concatLayers.size(), assets, listener);
    }

    /** Inserts clips for the assets at the clip boundary at or after timeUs and reports them. */
    public void insertConcatAssetWithTime(List<LSOAsset> assets, long timeUs, OnAddAssetProgressListener listener) {
        int index = 0;
        long t = 0L;
        while (index < concatLayers.size()) {
            long d = concatLayers.get(index).getDisplayDurationUs();
            if (t + d > timeUs) break;
            t += d;
            index++;
        }
        addConcat(index, assets == null ? new ArrayList<>() : assets, listener);
    }

    private void addConcat(int index, List<LSOAsset> assets, OnAddAssetProgressListener listener) {
        List<LSOLayer> added = new ArrayList<>();
        for (LSOAsset asset : assets) {
            LSOLayer layer = new LSOLayer(asset, compWidth, compHeight);
            layer.setCompositionSize(compWidth, compHeight, viewScale());
            layer.setOnTimingChangedListener(this::postDurationCheck);
            added.add(layer);
        }
        concatLayers.addAll(index, added);
        main.post(() -> {
            if (destroyed) return;
            int total = added.size();
            if (listener != null) {
                for (int i = 0; i < total; i++) {
                    listener.onAddAssetProgress((i + 1) * 100 / total, i + 1, total);
                }
                listener.onAddAssetCompleted(new ArrayList<>(added), true);
            }
            postDurationCheck();
            showFrame(true);
        });
    }

    /** Lays the bitmap over the composition from startUs to the end. */
    public LSOLayer addBitmapLayer(Bitmap bitmap, long startUs) {
        if (bitmap == null) return null;
        long display = Math.max(0L, getDurationUs() - startUs);
        LSOLayer layer = new LSOLayer(bitmap, startUs, display, compWidth, compHeight);
        layer.setCompositionSize(compWidth, compHeight, viewScale());
        bitmapLayers.add(layer);
        return layer;
    }

    /** Adds the audio file as a track from startUs; null when the file has no readable length. */
    public LSOLayer addAudioLayer(String path, long startUs) {
        long durationUs = 0L;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationUs = ms == null ? 0L : Long.parseLong(ms.trim()) * 1000L;
        } catch (RuntimeException e) {
            Log.e(TAG, "addAudioLayer: can't read " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (durationUs <= 0L) return null;
        LSOLayer layer = new LSOLayer(path, durationUs, startUs);
        audioLayers.add(layer);
        return layer;
    }

    /**
     * Lays an MV pair over the composition from its start, as the SDK's MVAsset takes it: the colour video with
     * the mask video as its alpha. Null when the colour video can't be read or the mask file is missing.
     */
    public LSOLayer addMVLayer(String colorPath, String maskPath) {
        if (maskPath == null || !new File(maskPath).isFile()) return null;
        LSOAsset color;
        try {
            color = new LSOAsset(colorPath);
        } catch (Exception e) {
            Log.e(TAG, "addMVLayer: can't read " + colorPath, e);
            return null;
        }
        if (color.isImage()) return null;
        LSOLayer layer = new LSOLayer(color, maskPath, 0L, compWidth, compHeight);
        layer.setCompositionSize(compWidth, compHeight, viewScale());
        mvLayers.add(layer);
        return layer;
    }

    public void removeAudioLayerAsync(LSOLayer layer) {
        main.post(() -> {
            if (audioLayers.remove(layer)) layer.release();
        });
    }

    public void removeLayerAsync(LSOLayer layer) {
        main.post(() -> {
            if (concatLayers.remove(layer)) {
                layer.release();
                postDurationCheck();
                showFrame(true);
            } else if (bitmapLayers.remove(layer) || mvLayers.remove(layer)) {
                layer.release();
            }
        });
    }

    private void postDurationCheck() {
        if (durationPosted) return;
        durationPosted = true;
        main.post(durationCheck);
    }

    // ---- playback ----

    /** Shows the first frame; playback starts at once unless pauseAfterFirstFrame. */
    public void startPreview(boolean pauseAfterFirstFrame) {
        positionUs = 0L;
        showFrame(true);
        if (!pauseAfterFirstFrame) start();
    }

    public void start() {
        if (playing || destroyed) return;
        if (positionUs >= getDurationUs()) positionUs = 0L;
        playing = true;
        lastTickMs = SystemClock.uptimeMillis();
        main.removeCallbacks(tick);
        main.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        playing = false;
        main.removeCallbacks(tick);
        showFrame(true);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekToTimeUs(long timeUs) {
        positionUs = Math.max(0L, Math.min(timeUs, getDurationUs()));
        lastTickMs = SystemClock.uptimeMillis();
        showFrame(true);
    }

    public long getCurrentPositionUs() {
        return positionUs;
    }

    public long getCurrentTimeUs() {
        return positionUs;
    }

    /** The sum of the clips' cut lengths. */
    public long getDurationUs() {
        long d = 0L;
        for (LSOLayer layer : concatLayers) d += layer.getDisplayDurationUs();
        return d;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** With touch off, touches go to the views under the player's children untouched. */
    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEnable && super.onInterceptTouchEvent(ev);
    }

    private void reportProgress() {
        long duration = getDurationUs();
        int percent = duration <= 0 ? 0 : (int) Math.min(100L, positionUs * 100L / duration);
        if (playProgressListener != null) playProgressListener.onLanSongSDKPlayProgress(positionUs, percent);
    }

    // ---- view size: the composition fitted into the view ----

    private float viewScale() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || compWidth <= 0 || compHeight <= 0) return 1f;
        return Math.min(w / (float) compWidth, h / (float) compHeight);
    }

    public int getViewWidth() {
        return Math.round(compWidth * viewScale());
    }

    public int getViewHeight() {
        return Math.round(compHeight * viewScale());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float scale = viewScale();
        for (LSOLayer layer : concatLayers) layer.setCompositionSize(compWidth, compHeight, scale);
        for (LSOLayer layer : bitmapLayers) layer.setCompositionSize(compWidth, compHeight, scale);
        for (LSOLayer layer : mvLayers) layer.setCompositionSize(compWidth, compHeight, scale);
    }

    /** The clip under the composition time and the time inside its source, or null. */
    private Object[] locate(long compTimeUs) {
        long t = 0L;
        for (LSOLayer layer : concatLayers) {
            long d = layer.getDisplayDurationUs();
            if (compTimeUs < t + d) return new Object[]{layer, layer.getCutStartTimeUs() + compTimeUs - t};
            t += d;
        }
        if (concatLayers.isEmpty()) return null;
        LSOLayer last = concatLayers.get(concatLayers.size() - 1);
        return new Object[]{last, Math.max(last.getCutStartTimeUs(), last.getCutEndTimeUs() - 1)};
    }

    /** Shows the source frame under the playhead (read off the UI thread). */
    private void showFrame(boolean force) {
        if (destroyed) return;
        if (!force && lastFrameUs >= 0 && Math.abs(positionUs - lastFrameUs) < FRAME_REFRESH_US) return;
        lastFrameUs = positionUs;
        Object[] at = locate(positionUs);
        if (at == null) {
            frameView.setImageDrawable(null);
            return;
        }
        LSOLayer layer = (LSOLayer) at[0];
        long sourceUs = (Long) at[1];
        LSOAsset asset = layer.getAsset();
        if (asset == null) return;
        int maxSide = Math.max(1, Math.max(getWidth(), getHeight()));
        frameExecutor.execute(() -> {
            Bitmap frame = readFrame(asset, sourceUs, maxSide);
            if (frame != null) main.post(() -> {
                if (!destroyed) frameView.setImageBitmap(frame);
            });
        });
    }

    private static Bitmap readFrame(LSOAsset asset, long sourceUs, int maxSide) {
        if (asset.isImage()) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            while (Math.max(asset.getWidth(), asset.getHeight()) / (o.inSampleSize * 2) >= maxSide) o.inSampleSize *= 2;
            return BitmapFactory.decodeFile(asset.getPath(), o);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(asset.getPath());
            return retriever.getFrameAtTime(sourceUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- listeners ----

    public void setOnLanSongSDKPlayProgressListener(OnLanSongSDKPlayProgressListener listener) {
        playProgressListener = listener;
    }

    public void setOnPlayCompletedListener(OnLanSongSDKPlayCompletedListener listener) {
        playCompletedListener = listener;
    }

    public void setOnLanSongSDKPlayCompletedListener(OnLanSongSDKPlayCompletedListener listener) {
        setOnPlayCompletedListener(listener);
    }

    public void setOnDurationChangedListener(OnLanSongSDKDurationChangedListener listener) {
        durationChangedListener = listener;
    }

    public void setOnExportProgressListener(OnLanSongSDKExportProgressListener listener) {
        exportProgressListener = listener;
    }

    public void setOnLanSongSDKExportProgressListener(OnLanSongSDKExportProgressListener listener) {
        setOnExportProgressListener(listener);
    }

    public void setOnExportCompletedListener(OnLanSongSDKExportCompletedListener listener) {
        exportCompletedListener = listener;
    }

    public void setOnLanSongSDKExportCompletedListener(OnLanSongSDKExportCompletedListener listener) {
        setOnExportCompletedListener(listener);
    }

    // ---- export ----

    public void setExportBitRate(int bitRate) {
        exportBitRate = bitRate;
    }

    public int getExportBitRate() {
        return exportBitRate;
    }

    /**
     * Writes the clips' cut ranges one after another into an MP4 in the app's Movies folder (the
     * cache when there is none). TYPE_ORIGINAL copies the sources' samples, each clip from the key
     * frame at or before its cut start; a type below the first clip's short side re-encodes the
     * pictures at its short side and the export bit rate (any other type copies as TYPE_ORIGINAL).
     */
    public void startExport(LSOExportType type) {
        if (exportThread != null && exportThread.isAlive()) return;
        pause();
        List<long[]> cuts = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        int sourceShortSide = 0;
        for (LSOLayer layer : concatLayers) {
            LSOAsset asset = layer.getAsset();
            if (asset == null || !asset.hasVideo()) continue;
            if (paths.isEmpty()) sourceShortSide = Math.min(asset.getWidth(), asset.getHeight());
            paths.add(layer.getExportSourcePath());
            cuts.add(layer.getExportCut());
        }
        // The output takes the first clip's size: a type at or above its short side needs no scaling.
        boolean resize = type.shortSide > 0 && type.shortSide < sourceShortSide;
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) dir = getContext().getCacheDir();
        dir.mkdirs();
        File out = new File(dir, "export_" + System.currentTimeMillis() + ".mp4");
        exportCancelled = false;
        exportThread = new Thread(() -> {
            if (resize) runResizedExport(paths, cuts, out, type.shortSide);
            else runExport(paths, cuts, out);
        }, "LSOEditPlayer-export");
        exportThread.start();
    }

    public void cancelExport() {
        exportCancelled = true;
    }

    private void postExportProgress(long timeUs, int percent) {
        main.post(() -> {
            if (!exportCancelled && exportProgressListener != null) {
                exportProgressListener.onLanSongSDKExportProgress(timeUs, percent);
            }
        });
    }

    private void runExport(List<String> paths, List<long[]> cuts, File out) {
        long total = 0L;
        for (long[] c : cuts) total += c[1] - c[0];
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The output's tracks take the first clip's formats; a clip of another codec is left out.
            MediaFormat videoFormat = null;
            MediaFormat audioFormat = null;
            int rotation = 0;
            for (String path : paths) {
                MediaExtractor ex = new MediaExtractor();
                try {
                    ex.setDataSource(path);
                    for (int i = 0; i < ex.getTrackCount(); i++) {
                        MediaFormat f = ex.getTrackFormat(i);
                        String mime = f.getString(MediaFormat.KEY_MIME);
                        if (mime == null) continue;
                        if (videoFormat == null && mime.startsWith("video/")) {
                            videoFormat = f;
                            if (f.containsKey(MediaFormat.KEY_ROTATION)) rotation = f.getInteger(MediaFormat.KEY_ROTATION);
                        } else if (audioFormat == null && mime.startsWith("audio/")) {
                            audioFormat = f;
                        }
                    }
                } finally {
                    ex.release();
                }
                if (videoFormat != null) break;
            }
            if (videoFormat == null) throw new IllegalStateException("no video clip to export");
            muxer.setOrientationHint(rotation);
            int videoTrack = muxer.addTrack(videoFormat);
            int audioTrack = audioFormat == null ? -1 : muxer.addTrack(audioFormat);
            muxer.start();
            postExportProgress(0L, 0);

            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offset = 0L;
            int lastPercent = 0;
            for (int c = 0; c < paths.size() && !exportCancelled; c++) {
                long cutStart = cuts.get(c)[0];
                long cutEnd = cuts.get(c)[1];
                MediaExtractor ex = new MediaExtractor();
                try {
                    ex.setDataSource(paths.get(c));
                    int srcVideo = findTrack(ex, videoFormat.getString(MediaFormat.KEY_MIME));
                    if (srcVideo < 0) continue;
                    int srcAudio = audioFormat == null ? -1 : findTrack(ex, audioFormat.getString(MediaFormat.KEY_MIME));
                    // Video first: it fixes where this clip starts (its key frame) and how long it is.
                    ex.selectTrack(srcVideo);
                    ex.seekTo(cutStart, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    long clipStart = -1L;
                    long clipEnd = 0L;
                    while (!exportCancelled) {
                        long t = ex.getSampleTime();
                        if (t < 0 || t >= cutEnd) break;
                        if (clipStart < 0) clipStart = t;
                        info.offset = 0;
                        info.size = ex.readSampleData(buffer, 0);
                        if (info.size < 0) break;
                        info.presentationTimeUs = offset + t - clipStart;
                        info.flags = (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(videoTrack, buffer, info);
                        clipEnd = Math.max(clipEnd, t);
                        int percent = total <= 0 ? 0 : (int) Math.min(99L, (info.presentationTimeUs * 100L) / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postExportProgress(info.presentationTimeUs, percent);
                        }
                        ex.advance();
                    }
                    if (clipStart < 0) continue;
                    ex.unselectTrack(srcVideo);
                    if (srcAudio >= 0) {
                        ex.selectTrack(srcAudio);
                        ex.seekTo(clipStart, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        while (!exportCancelled) {
                            long t = ex.getSampleTime();
                            if (t < 0 || t >= cutEnd) break;
                            if (t >= clipStart) {
                                info.offset = 0;
                                info.size = ex.readSampleData(buffer, 0);
                                if (info.size < 0) break;
                                info.presentationTimeUs = offset + t - clipStart;
                                info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                                muxer.writeSampleData(audioTrack, buffer, info);
                            }
                            ex.advance();
                        }
                    }
                    long clipLength = Math.max(clipEnd, cutEnd) - clipStart;
                    offset += Math.max(0L, clipLength);
                } finally {
                    ex.release();
                }
            }
            ok = !exportCancelled;
        } catch (Exception e) {
            Log.e(TAG, "export failed", e);
        } finally {
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (RuntimeException ignored) {
                }
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
        if (!ok) {
            out.delete();
            postExportFailed();
            return;
        }
        long written = total;
        main.post(() -> {
            if (exportCancelled) {
                out.delete();
                return;
            }
            if (exportProgressListener != null) exportProgressListener.onLanSongSDKExportProgress(written, 100);
            if (exportCompletedListener != null) exportCompletedListener.onLanSongSDKExportCompleted(out.getAbsolutePath());
        });
    }

    /** As runExport, with the pictures re-encoded at the type's short side and the export bit rate. */
    private void runResizedExport(List<String> paths, List<long[]> cuts, File out, int shortSide) {
        boolean ok = false;
        try {
            postExportProgress(0L, 0);
            ok = com.lansosdk.box.VideoTranscoder.transcode(paths, cuts, out, shortSide, exportBitRate, false,
                    this::postExportProgress, () -> exportCancelled);
        } catch (Exception e) {
            Log.e(TAG, "export failed", e);
        }
        if (!ok) {
            out.delete();
            postExportFailed();
            return;
        }
        long total = 0L;
        for (long[] c : cuts) total += c[1] - c[0];
        long written = total;
        main.post(() -> {
            if (exportCancelled) {
                out.delete();
                return;
            }
            if (exportProgressListener != null) exportProgressListener.onLanSongSDKExportProgress(written, 100);
            if (exportCompletedListener != null) exportCompletedListener.onLanSongSDKExportCompleted(out.getAbsolutePath());
        });
    }

    /** An export that made no file ends with an empty path, which the app reports as a failed save. */
    private void postExportFailed() {
        main.post(() -> {
            if (!exportCancelled && exportCompletedListener != null) exportCompletedListener.onLanSongSDKExportCompleted("");
        });
    }

    private static int findTrack(MediaExtractor ex, String mime) {
        for (int i = 0; i < ex.getTrackCount(); i++) {
            if (mime.equals(ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME))) return i;
        }
        return -1;
    }

    // ---- end ----

    public void onDestroy() {
        destroyed = true;
        playing = false;
        exportCancelled = true;
        main.removeCallbacks(tick);
        main.removeCallbacks(durationCheck);
        frameExecutor.shutdownNow();
        for (LSOLayer layer : concatLayers) layer.release();
        for (LSOLayer layer : bitmapLayers) layer.release();
        for (LSOLayer layer : audioLayers) layer.release();
        concatLayers.clear();
        bitmapLayers.clear();
        audioLayers.clear();
        pendingAssets.clear();
    }
}
