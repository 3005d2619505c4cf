// Stand-in for the video engine's (LanSong SDK) layer: one clip, picture, bitmap or audio track of
// the composition with its cut, timing, size, position and the filters and effects set on it. The
// stand-in keeps this state for the player and the export; it renders none of it.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.filters.ShaderFilter;

public class LSOLayer {
    public static final int KIND_CONCAT = 0;
    public static final int KIND_BITMAP = 1;
    public static final int KIND_AUDIO = 2;
    public static final int KIND_MV = 3;

    private int kind;
    private String path;
    private final LSOAsset asset;
    private String maskPath;
    private Bitmap bitmap;
    private long sourceDurationUs;
    private int originalWidth;
    private int originalHeight;

    int compWidth;
    int compHeight;
    float viewScale = 1f;

    private long cutStartTimeUs;
    private long cutEndTimeUs;
    private long startTimeOfComp;
    private long displayDurationUs;

    private float scaledWidth;
    private float scaledHeight;
    private float centerX;
    private float centerY;
    private float rotation;
    private boolean mirrorX;
    private boolean mirrorY;
    private float audioVolume = 1f;
    private int backgroundColor;
    private float backgroundBlurLevel;
    private LSORect cropRect;
    private LSOLayerPosition position = LSOLayerPosition.CENTER;

    private final List<ShaderFilter> filters = new ArrayList<>();
    private final List<LSOEffect> effects = new ArrayList<>();
    private Runnable timingListener;

    /** A clip of the concatenated track, from an asset. */
    public LSOLayer(LSOAsset asset, int compWidth, int compHeight) {
        this(KIND_CONCAT, asset.getPath(), asset, null, asset.getDurationUs(), asset.getWidth(),
                asset.getHeight(), compWidth, compHeight);
    }

    /** A picture laid over the composition. */
    public LSOLayer(Bitmap bitmap, long startTimeOfComp, long displayDurationUs, int compWidth, int compHeight) {
        this(KIND_BITMAP, null, null, bitmap, displayDurationUs, bitmap.getWidth(), bitmap.getHeight(),
                compWidth, compHeight);
        this.startTimeOfComp = startTimeOfComp;
        // A bitmap keeps its own pixel size in the composition.
        scaledWidth = bitmap.getWidth();
        scaledHeight = bitmap.getHeight();
    }

    /** An audio track mixed in from startTimeOfComp. */
    public LSOLayer(String audioPath, long durationUs, long startTimeOfComp) {
        this(KIND_AUDIO, audioPath, null, null, durationUs, 0, 0, 0, 0);
        this.startTimeOfComp = startTimeOfComp;
    }

    /** An MV pair laid over the composition from startTimeOfComp: the colour video, its mask video as alpha. */
    public LSOLayer(LSOAsset color, String maskPath, long startTimeOfComp, int compWidth, int compHeight) {
        this(KIND_MV, color.getPath(), color, null, color.getDurationUs(), color.getWidth(), color.getHeight(),
                compWidth, compHeight);
        this.maskPath = maskPath;
        this.startTimeOfComp = startTimeOfComp;
    }

    private LSOLayer(int kind, String path, LSOAsset asset, Bitmap bitmap, long sourceDurationUs,
                     int originalWidth, int originalHeight, int compWidth, int compHeight) {
        this.kind = kind;
        this.path = path;
        this.asset = asset;
        this.bitmap = bitmap;
        this.sourceDurationUs = sourceDurationUs;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.compWidth = compWidth;
        this.compHeight = compHeight;
        this.cutStartTimeUs = 0L;
        this.cutEndTimeUs = sourceDurationUs;
        this.displayDurationUs = sourceDurationUs;
        this.layerDurationUs = sourceDurationUs;
        resetScaleSize();
    }

    // ---- for the player stand-in ----

    public int getKind() {
        return kind;
    }

    public String getPath() {
        return path;
    }

    public LSOAsset getAsset() {
        return asset;
    }

    /** The mask video of an MV layer, null for the other kinds. */
    public String getMaskPath() {
        return maskPath;
    }

    /** Called with no argument whenever the layer's length in the composition changes. */
    public void setOnTimingChangedListener(Runnable listener) {
        timingListener = listener;
    }

    /** The composition's pixel size and how many view pixels one composition pixel takes. */
    public void setCompositionSize(int width, int height, float viewScale) {
        boolean changed = width != compWidth || height != compHeight;
        compWidth = width;
        compHeight = height;
        this.viewScale = viewScale > 0f ? viewScale : 1f;
        if (changed && kind == KIND_CONCAT) resetScaleSize();
    }

    public List<ShaderFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    public List<LSOEffect> getEffects() {
        return Collections.unmodifiableList(effects);
    }

    private void timingChanged() {
        layerDurationUs = displayDurationUs;
        if (timingListener != null) timingListener.run();
    }

    // ---- timing ----

    /** Keeps the source from startUs to endUs; the layer's length becomes their difference. */
    public void setCutDurationUs(long startUs, long endUs) {
        long start = Math.max(0L, Math.min(startUs, sourceDurationUs));
        long end = Math.max(start, Math.min(endUs, sourceDurationUs));
        if (start == cutStartTimeUs && end == cutEndTimeUs) return;
        cutStartTimeUs = start;
        cutEndTimeUs = end;
        displayDurationUs = end - start;
        timingChanged();
    }

    public long getCutStartTimeUs() {
        return cutStartTimeUs;
    }

    public long getCutEndTimeUs() {
        return cutEndTimeUs;
    }

    public long getDisplayDurationUs() {
        return displayDurationUs;
    }

    public void setDisplayDurationUs(long durationUs) {
        long d = Math.max(0L, durationUs);
        if (d == displayDurationUs) return;
        displayDurationUs = d;
        timingChanged();
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public void setStartTimeOfComp(long timeUs) {
        startTimeOfComp = Math.max(0L, timeUs);
    }

    // ---- effects and filters ----

    /** Adds the effect of the file at path from compTimeUs to the end of the layer. */
    public LSOEffect addEffectAtCompTimeUs(String effectPath, long compTimeUs) {
        LSOEffect effect = new LSOEffect(effectPath, compTimeUs, Math.max(0L, displayDurationUs));
        return addEffectAtCompTimeUs(effect, compTimeUs);
    }

    public LSOEffect addEffectAtCompTimeUs(LSOEffect effect, long compTimeUs) {
        if (effect == null || effects.size() >= LSOMaxValue.maxLayerEffectCount()) return null;
        effect.setStartTimeOfComp(compTimeUs);
        effects.add(effect);
        return effect;
    }

    public void removeEffect(LSOEffect effect) {
        effects.remove(effect);
    }

    public void addFilter(ShaderFilter filter) {
        if (filter != null && !filters.contains(filter)) filters.add(filter);
    }

    public void removeFilter(ShaderFilter filter) {
        filters.remove(filter);
    }

    // ---- look ----

    public void setBackGroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackGroundColor() {
        return backgroundColor;
    }

    public void setBackGroundBlurLevel(float level) {
        backgroundBlurLevel = level;
    }

    public float getBackGroundBlurLevel() {
        return backgroundBlurLevel;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float degrees) {
        rotation = degrees % 360f;
    }

    public void setLayerMirror(boolean x, boolean y) {
        mirrorX = x;
        mirrorY = y;
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float volume) {
        audioVolume = Math.max(0f, volume);
    }

    // ---- size and place (composition pixels; "InView" values are in the player view's pixels) ----

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public float getLayerWidth() {
        return scaledWidth;
    }

    public float getLayerHeight() {
        return scaledHeight;
    }

    /** The shown part of the source: the crop rectangle or the whole source. */
    private float shownWidth() {
        return cropRect != null ? cropRect.width : originalWidth;
    }

    private float shownHeight() {
        return cropRect != null ? cropRect.height : originalHeight;
    }

    /** Fits the shown source into the composition, centred. */
    public void resetScaleSize() {
        float w = shownWidth();
        float h = shownHeight();
        if (kind == KIND_CONCAT && w > 0 && h > 0 && compWidth > 0 && compHeight > 0) {
            float s = Math.min(compWidth / w, compHeight / h);
            scaledWidth = w * s;
            scaledHeight = h * s;
        } else if (kind != KIND_BITMAP) {
            scaledWidth = w;
            scaledHeight = h;
        }
        applyPosition();
    }

    /** Scales the layer to percent (1 = fitted) of its fitted size in the composition. */
    public void setScaleToCompPercent(float percent) {
        resetScaleSize();
        scaledWidth *= percent;
        scaledHeight *= percent;
        applyPosition();
    }

    public void setPosition(LSOLayerPosition p) {
        position = p == null ? LSOLayerPosition.CENTER : p;
        applyPosition();
    }

    private void applyPosition() {
        float left = scaledWidth / 2f;
        float right = compWidth - scaledWidth / 2f;
        float top = scaledHeight / 2f;
        float bottom = compHeight - scaledHeight / 2f;
        float midX = compWidth / 2f;
        float midY = compHeight / 2f;
        switch (position) {
            case LEFT_TOP: centerX = left; centerY = top; break;
            case LEFT_BOTTOM: centerX = left; centerY = bottom; break;
            case RIGHT_TOP: centerX = right; centerY = top; break;
            case RIGHT_BOTTOM: centerX = right; centerY = bottom; break;
            case LEFT: centerX = left; centerY = midY; break;
            case RIGHT: centerX = right; centerY = midY; break;
            case TOP: centerX = midX; centerY = top; break;
            case BOTTOM: centerX = midX; centerY = bottom; break;
            case NONE: break;
            default: centerX = midX; centerY = midY; break;
        }
    }

    public LSOSize getScaleSizeInView() {
        return new LSOSize(scaledWidth * viewScale, scaledHeight * viewScale);
    }

    public void setScaleSizeInView(int width, int height) {
        scaledWidth = width / viewScale;
        scaledHeight = height / viewScale;
    }

    public void setCenterPositionInView(float x, float y) {
        position = LSOLayerPosition.NONE;
        centerX = x / viewScale;
        centerY = y / viewScale;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /** Shows only this part of the source, in source pixels. */
    public void setCropRect(LSORect rect) {
        cropRect = rect;
        resetScaleSize();
    }

    public void setCropRectToOriginal() {
        cropRect = null;
        resetScaleSize();
    }

    public LSORect getCropRect() {
        return cropRect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        filters.clear();
        effects.clear();
        timingListener = null;
        bitmap = null;
    }

    // ---- video tools: reverse ----

    private volatile String reversedPath;
    private volatile long reversedDurationUs;

    /**
     * With reverse, writes the cut range with its frames backwards into a new file on a worker
     * thread (progress 0..100 and the result on the main thread); the export then takes that file
     * whole. Without it, the export goes back to the source.
     */
    public void setVideoReverseAsync(boolean reverse, OnVideoReverseListener listener) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        String previous = reversedPath;
        if (previous != null) new java.io.File(previous).delete();
        reversedPath = null;
        if (!reverse || path == null) {
            main.post(() -> listener.onCompleted(!reverse));
            return;
        }
        long start = cutStartTimeUs;
        long end = cutEndTimeUs;
        new Thread(() -> {
            boolean ok = false;
            java.io.File out = new java.io.File(System.getProperty("java.io.tmpdir"),
                    "reverse_" + System.currentTimeMillis() + ".mp4");
            try {
                ok = VideoTranscoder.transcode(Collections.singletonList(path),
                        Collections.singletonList(new long[]{start, end}), out, 0, 0, true,
                        (timeUs, percent) -> main.post(() -> listener.reverseProgress(percent)), () -> false);
            } catch (Exception e) {
                android.util.Log.e("LSOLayer", "reverse failed", e);
            }
            if (ok) {
                reversedPath = out.getAbsolutePath();
                reversedDurationUs = end - start;
            }
            boolean success = ok;
            main.post(() -> {
                if (success) listener.reverseProgress(100);
                listener.onCompleted(success);
            });
        }, "LSOLayer-reverse").start();
    }

    /** The file that the export reads: the reversed copy once there is one, else the source. */
    public String getExportSourcePath() {
        String reversed = reversedPath;
        return reversed != null ? reversed : path;
    }

    /** The range of getExportSourcePath() that the export keeps. */
    public long[] getExportCut() {
        return reversedPath != null ? new long[]{0L, reversedDurationUs} : new long[]{cutStartTimeUs, cutEndTimeUs};
    }

    // ---- the engine's layer renderer, for the layers that draw themselves (no filter is rendered here:
    // the layer's texture goes to the output as it came) ----

    protected Context context;
    /** The source's pixel size. */
    int layerWidth;
    int layerHeight;
    LSOScaleType scaleType = LSOScaleType.NONE;
    volatile long currentPtsUs;
    volatile long currentTimeUs;
    final AtomicBoolean exporting = new AtomicBoolean(false);
    int inputTexture = -1;
    int outputTexture = -1;
    LayerDrawer outputRenderer;
    private boolean layerFlag;
    private volatile Bitmap thumbnail;

    /** A layer that draws itself; its source comes with initSource. */
    protected LSOLayer(int kind, Context context) {
        this(kind, null, null, null, 0L, 0, 0, 0, 0);
        this.context = context;
    }

    /** The source's path, pixel size and length. */
    protected void initSource(String path, int width, int height, long durationUs) {
        this.path = path;
        originalWidth = width;
        originalHeight = height;
        layerWidth = width;
        layerHeight = height;
        sourceDurationUs = durationUs;
        cutStartTimeUs = 0L;
        cutEndTimeUs = durationUs;
        displayDurationUs = durationUs;
        layerDurationUs = durationUs;
        resetScaleSize();
    }

    protected void setSource(String path, int width, int height, long durationUs) {
        initSource(path, width, height, durationUs);
    }

    /** On the GL thread: makes the output drawer at the composition size. */
    public int setup() {
        outputRenderer = new LayerDrawer();
        outputRenderer.setSize(compWidth, compHeight);
        return 0;
    }

    public void setScaleType(LSOScaleType type) {
        scaleType = type == null ? LSOScaleType.NONE : type;
    }

    public void setLayerFlag(boolean flag) {
        layerFlag = flag;
    }

    public boolean waitForSetup() {
        return outputRenderer != null;
    }

    public void setInputTexture(int texture) {
        inputTexture = texture;
    }

    public void setTextureId(int texture) {
        setInputTexture(texture);
    }

    public void drawFrame() {
        outputTexture = inputTexture;
    }

    public void drawOutput() {
        if (outputRenderer != null && outputTexture != -1) {
            outputRenderer.draw(outputTexture);
        }
    }

    /** The source's first frame on a worker thread; the listener is told whether there is one. */
    public void getThumbnailAsync(OnLanSongSDKThumbnailBitmapListener listener) {
        String source = path;
        new Thread(() -> {
            thumbnail = source == null ? bitmap : ScaleUtil.extractFirstFrame(source);
            listener.onCompleted(thumbnail != null);
        }, "LSOLayer-thumbnail").start();
    }

    /** The file that holds the layer's sound. */
    public String getAudioPath() {
        return path;
    }

    public void releaseTextures() {
        inputTexture = -1;
        outputTexture = -1;
    }

    public void releaseLayer() {
        releaseTextures();
        outputRenderer = null;
    }

    public void releaseLayer(boolean useMask) {
        releaseLayer();
    }

    public void onRemoved() {
        releaseLayer();
        release();
    }

    // ---- the segment player's layer lists (LayerManager): timing in the composition, touch, the render
    // thread's per-frame calls (no GL renderer here: a layer's texture is shown as it came) ----

    /** The layer's length in the composition (follows the display duration), and its place in its list. */
    public long layerDurationUs;
    public int layerIndex;
    /** The part of the layer not covered by the next one's transition, and that transition's length. */
    public long windowDurationUs;
    public long transitionDurationUs;
    private long nextDisplayDurationUs;
    private long layerId;
    private boolean selected;
    private boolean touchEnable = true;
    private boolean looping;
    private boolean rotate;
    private final AtomicBoolean running = new AtomicBoolean(false);
    /** True from a seek request until the layer has the frame of that time. */
    protected volatile boolean framePending;
    private final Object frameLock = new Object();

    public void setLayerId(long id) {
        layerId = id;
    }

    public long getLayerId() {
        return layerId;
    }

    public String getFilePath() {
        return path;
    }

    public String getAudioSource() {
        return getAudioPath();
    }

    public long getOriginalDurationUs() {
        return sourceDurationUs;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isAudioLooping() {
        return looping;
    }

    public void setLooping(boolean loop) {
        looping = loop;
    }

    /** The composition time of the frame being drawn. */
    public void notifyCompTime(long compTimeUs) {
        currentTimeUs = compTimeUs;
    }

    public void updateTime(long compTimeUs) {
        notifyCompTime(compTimeUs);
    }

    /** Shown while the composition time is within the layer's start and length. */
    public boolean isLayerVisible() {
        long start = startTimeOfComp;
        long t = currentTimeUs;
        return t >= start && (displayDurationUs == Long.MAX_VALUE || t < start + displayDurationUs);
    }

    public boolean getTouchEnable() {
        return touchEnable;
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    public void setSelected(boolean select) {
        selected = select;
    }

    public boolean isSelected() {
        return selected;
    }

    /** A layer inside this one at the view point x, y; a plain layer holds none. */
    public LSOLayer findChildLayerAt(float x, float y) {
        return null;
    }

    /** The layer's rectangle in the view's pixels. */
    public LSORect getCurrentRectInView() {
        float w = scaledWidth * viewScale;
        float h = scaledHeight * viewScale;
        return new LSORect(centerX * viewScale - w / 2f, centerY * viewScale - h / 2f, w, h);
    }

    /** The composition is width x height, shown in a surface of surfaceWidth x surfaceHeight. */
    public void setLayoutSize(int width, int height, int surfaceWidth, int surfaceHeight) {
        setCompositionSize(width, height, width > 0 ? (float) surfaceWidth / width : 1f);
    }

    public void updateLayoutSize(int width, int height, int surfaceWidth, int surfaceHeight) {
        setLayoutSize(width, height, surfaceWidth, surfaceHeight);
    }

    /** The export's composition size; rotate tells that it is the export's and not the preview's. */
    public void setCompSize(int width, int height) {
        setCompositionSize(width, height, viewScale);
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    /** The layer lasts no longer than the composition. */
    public void setCompositionDurationUs(long durationUs) {
        if (durationUs > 0 && displayDurationUs > durationUs - startTimeOfComp) {
            setDisplayDurationUs(Math.max(0L, durationUs - startTimeOfComp));
        }
    }

    public void setCompStartTimeUs(long timeUs) {
        setStartTimeOfComp(timeUs);
    }

    /** Where the next layer's transition begins: the layer's end less the transition. */
    public long getTransitionStartTimeOfComp() {
        return startTimeOfComp + layerDurationUs - transitionDurationUs;
    }

    public void setNextDisplayDurationUs(long durationUs) {
        nextDisplayDurationUs = durationUs;
    }

    public long getNextDisplayDurationUs() {
        return nextDisplayDurationUs;
    }

    /** The length that the layer's thumbnails cover: the part that no transition overlaps. */
    public long getThumbnailDurationUs() {
        return layerDurationUs - transitionDurationUs;
    }

    /** A single filter: the ones set before are taken off. */
    public void setFilter(ShaderFilter filter) {
        filters.clear();
        addFilter(filter);
    }

    public void startRunning() {
        running.set(true);
    }

    public void stopRunning() {
        running.set(false);
    }

    public boolean isRunning() {
        return running.get();
    }

    /** On the render thread, before the list takes the layer in. */
    public void prepareForAdd() {
        initLayer();
    }

    public void initLayer() {
        if (outputRenderer == null) {
            setup();
        }
    }

    /** On the render thread before each frame, in the thread's EGL context. */
    public void prepareDraw(EglCore2 core) {
        initLayer();
    }

    /** Makes the layer's frame for the current time. */
    public void refresh() {
        drawFrame();
    }

    /** Draws the layer's frame into the current surface. */
    public void prepare() {
        drawOutput();
    }

    public void releaseResources() {
        releaseTextures();
    }

    /** Asks for the frame of timeUs; a layer with no decoder of its own has it at once. */
    public void setPendingSeekTime(long timeUs) {
        currentPtsUs = timeUs;
        frameReady();
    }

    public boolean isFramePending() {
        return framePending;
    }

    /** Waits up to 500 ms for the asked-for frame. */
    public void awaitFrame() {
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + 500;
            while (framePending) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    protected void frameReady() {
        synchronized (frameLock) {
            framePending = false;
            frameLock.notifyAll();
        }
    }
}
