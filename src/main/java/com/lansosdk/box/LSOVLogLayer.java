/*
 * Defines the base layer that turns one source frame, held as an integer texture index, into a
 * drawn layer. On each render pass, renderFrame runs applyFilters (beauty, then the color set,
 * then the chain of shader filters), passes the result through the ColorAdjuster, and stores the
 * output index for drawFrame. Filter changes made from other threads go into pending add and
 * remove lists under one lock, and applyFilters applies them at the start of its next pass. Timing
 * fields decide when the layer counts as in range. Size, position and color setters pass their
 * values to the adjuster, which setSource creates.
 */
package com.lansosdk.box;

import app.filters.DualFilter;
import app.filters.ShaderFilter;
import app.filters.SplitFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频图层
 */
public abstract class LSOVLogLayer {
    /**
     * Passed inverted to ColorAdjuster.setSelected, so a non-interactive layer gets true as the
     * second argument.
     */
    public boolean interactive = false;

    private String tag = null;
    private String sourcePath = null;
    /**
     * Holds only 0 or 4; setVisibility maps every other value to 0, and setPlayTimeUs reports true
     * only for 0.
     */
    private AtomicInteger visibilityState = new AtomicInteger(0);
    public int compWidth;
    public int compHeight;
    public long playTimeUs = 0;

    /**
     * Time in the composition at which the layer starts, in microseconds; subtracted from
     * playTimeUs to give each filter's render time.
     */
    private long compStartTimeUs = 0;
    /**
     * While set, isInRange ignores the upper time bound and getDisplayDurationUs is taken from
     * endTimeUs instead.
     */
    private AtomicBoolean forceVisible = new AtomicBoolean(false);
    public long displayDurationUs = Long.MAX_VALUE;
    private float audioVolume = 0.0f;
    private AtomicBoolean selected = new AtomicBoolean(false);
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set by each renderFrame and cleared by isInRange once the layer leaves range, so onExit
     * fires once per visible stretch.
     */
    private AtomicBoolean needsUpdate = new AtomicBoolean(false);

    private LSOLayerPosition position = LSOLayerPosition.NONE;
    private boolean positionSet = false;
    private float opacity = 1.0f;
    /**
     * Guards the three filter lists, beautyFilter and filterSet, so that setters on other threads
     * and applyFilters on the render pass never touch them at the same time.
     */
    private Object lock = new Object();

    /**
     * Filters queued by setFilter or addFilter; applyFilters moves them into appliedFilters on its
     * next pass.
     */
    private List<LayerFilter> addFilters = new ArrayList<>();
    /**
     * Filters queued for release; applyFilters removes them from appliedFilters and releases them
     * before the chain is drawn.
     */
    private List<LayerFilter> removeFilters = new ArrayList<>();
    /**
     * Active chain, run in list order, each filter taking the previous one's output texture.
     */
    private List<LayerFilter> appliedFilters = new ArrayList<>();

    private int layerType;

    public LSOVLogLayer(int layerType) {
        this.layerType = layerType;
        drawer = new LayerDrawer();
    }


    private BeautyFilter beautyFilter;
    private FilterSet filterSet;

    /**
     * Set the filter, only one can be used.
     * This filter is non-GPUImage filter. Each of these effects is implemented in the SDK by Shader.<br>
     * 设置滤镜,一次只能使用一个.<p>
     * 该滤镜为 非GPUImage滤镜. 这里面的每一种效果，在SDK内部都是通过Shader实现的.
     * <p>
     * <p> 之前设置的滤镜会被移除, 以最后一个为准
     */
    public void setFilter(ShaderFilter filter) {

        // Everything applied or still pending is queued for release, so after the next render pass
        // only the new filter (or none, for null) remains.
        synchronized (lock) {
            if (appliedFilters.size() > 0) {
                removeFilters.addAll(appliedFilters);
                appliedFilters.clear();
            }
            removeFilters.addAll(addFilters);
            addFilters.clear();
            if (filter != null) {
                // A split or dual filter becomes two chain entries, first then second, so the
                // second one renders on the output of the first.
                if (filter instanceof SplitFilter) {
                    SplitFilter splitFilter = (SplitFilter) filter;
                    addFilters.add(new LayerFilter(null, splitFilter.firstFilter));
                    addFilters.add(new LayerFilter(null, splitFilter.secondFilter));
                } else if (filter instanceof DualFilter) {
                    DualFilter dualFilter = (DualFilter) filter;
                    addFilters.add(new LayerFilter(null, dualFilter.firstFilter));
                    addFilters.add(new LayerFilter(null, dualFilter.secondFilter));
                } else {
                    addFilters.add(new LayerFilter(null, filter));
                }
            }
        }
    }


    /*************************************************************************************************************************************/
    private int applyFilters(int texId) {
        // Fixed order: beauty on the raw texture, the color set on its output, then pending
        // removals, pending additions, and finally the shader chain. List changes are applied
        // here, inside the render pass, rather than in the setters.
        synchronized (lock) {
            int result = texId;
            // Example: playTimeUs 3,500,000 with compStartTimeUs 2,000,000 gives the filters a
            // render time of 1,500,000.
            long renderTime = playTimeUs - compStartTimeUs;
            if (beautyFilter != null) {
                result = beautyFilter.render(compWidth, compHeight, texId, renderTime);
            }
            if (filterSet != null) {
                // 调色滤镜作用于美颜后的纹理
                result = filterSet.render(compWidth, compHeight, result, renderTime);
            }
            if (removeFilters.size() > 0) {
                for (LayerFilter toRemove : removeFilters) {
                    // A filter that was still pending and never applied is not in the list, but it
                    // is released anyway.
                    if (appliedFilters.contains(toRemove)) {
                        appliedFilters.remove(toRemove);
                    }
                    toRemove.release();
                }
                removeFilters.clear();
            }
            if (addFilters.size() > 0) {
                for (LayerFilter toAdd : addFilters) {
                    // The membership test stops the same LayerFilter object from appearing twice
                    // in the chain.
                    if (!appliedFilters.contains(toAdd)) {
                        appliedFilters.add(toAdd);
                    }
                }
                addFilters.clear();
            }

            if (appliedFilters.size() > 0) {
                for (LayerFilter layerRenderer : appliedFilters) {
                    result = layerRenderer.render(compWidth, compHeight, result, renderTime);
                }
            }
            return result;
        }
    }

    /**
     * Creates the color-adjust set lazily on first use; every color getter and setter calls this
     * first.
     */
    private void ensureFilterSet() {
        synchronized (lock) {
            if (filterSet == null) {
                filterSet = new FilterSet(null);
            }
        }
    }

    public abstract void onPlayStateChanged(boolean isPlaying);


    /**
     * Add a filter, you can add multiple. <br>
     * This filter is non-GPUImage filter. Each of these effects is implemented in the SDK by Shader.
     * <p>增加一个滤镜,可以增加多个.<p>
     * 该滤镜为 非GPUImage滤镜. 这里面的每一种效果，在SDK内部都是通过Shader实现的.
     */
    public void addFilter(ShaderFilter filter) {
        synchronized (lock) {
            if (filter != null) {
                // The duplicate check looks only at appliedFilters, not at filters still waiting
                // in addFilters.
                for (LayerFilter r : appliedFilters) {
                    if (r.filter.equals(filter)) {
                        return;
                    }
                }
                addFilters.add(new LayerFilter(null, filter));
            }
        }
    }


    /**
     * 开始渲染, 只在第一次调用时初始化
     *
     * @return int
     */
    public int startRender() {
        // The setup below runs once per start; release clears the flag, so the next call sets up
        // again. Both paths return 0.
        if (started.get()) {
            return 0;
        }
        started.set(true);

        // 设置初始时，才拷贝一次，以后不需要
        colorAdjuster.setViewSize(viewWidth, viewHeight);
        // Uses the canvas size saved by setViewSize, so that call has to come first.
        drawer.setSize(canvasWidth, canvasHeight);

        return 0;
    }


    public boolean isReady() {
        return false;
    }


    /********************************以下是内部函数，外面不要调用   *****************************************************************************************/
    private int frameIndex;

    /**
     * Index of the input texture; renderFrame replaces it with the adjuster's output, which
     * drawFrame then draws.
     */
    public final void setFrameIndex(int i) {
        this.frameIndex = i;
    }

    /**********************************/
    private LayerDrawer drawer;

    /**
     * Resizes the drawer directly, unlike setViewSize, which only records canvasWidth and
     * canvasHeight for startRender.
     */
    public final void setCanvasSize(int w, int h) {
        drawer.resetSize(w, h);
    }

    public int viewWidth;
    public int viewHeight;

    private int canvasWidth;
    private int canvasHeight;

    /**
     * Also moves the layer center to the middle of the view, so any earlier setPosition is lost.
     */
    public final void setViewSize(int w, int h, int backWidth, int backHeight) {
        this.viewWidth = w;
        this.viewHeight = h;
        positionX = this.viewWidth / 2.0f;
        positionY = this.viewHeight / 2.0f;
        this.canvasWidth = backWidth;
        this.canvasHeight = backHeight;
    }

    // visibility end time based on start time.
    private long endTimeUs;

    public final void setEndTimeUs(long timeUs) {
        endTimeUs = timeUs;
    }

    private long originalDurationUs;

    /**
     * Resets the layer size to the source size, rotation to 0 and display duration to the source
     * duration; the ColorAdjuster is only created on the first call.
     */
    public final void setSource(String sourcePath, int w, int h, long durationUs) {

        this.sourcePath = sourcePath;
        compWidth = w;
        compHeight = h;
        originalDurationUs = durationUs;

        layerWidth = w;
        layerHeight = h;
        rotation = 0;
        // 默认设置为video自身一样长
        displayDurationUs = durationUs;
        if (colorAdjuster == null) { // 用于 此合成图层的显示; 包括位置/透明度等调节
            colorAdjuster = new ColorAdjuster(w, h);
        }
    }


    private ColorAdjuster colorAdjuster;

    /**
     * Returns true only when the visibility state is 0 (shown).
     */
    public final boolean setPlayTimeUs(long time) {
        playTimeUs = time;

        if (visibilityState.get() == 0) {
            return true;
        } else
            return false;
    }

    /**
     * Expected order for each frame is setFrameIndex, renderFrame, then drawFrame. Marking
     * needsUpdate lets isInRange fire onExit when the layer later falls out of range.
     */
    public void renderFrame() {
        needsUpdate.set(true);
        int backTextureId = applyFilters(frameIndex);
        int index = colorAdjuster.render(backTextureId);
        frameIndex = index;
    }

    public final void setCompStartTimeUs(long timeUs) {
        compStartTimeUs = timeUs;
    }


    private boolean mirrorX;
    private boolean mirrorY;

    /**
     * Clears the stored flags only when the adjuster exists, matching setLayerMirror, so isMirrorX
     * and isMirrorY follow what the adjuster was told.
     */
    public void cancelLayerMirror() {
        if (colorAdjuster != null) {
            mirrorX = false;
            mirrorY = false;
            colorAdjuster.cancelMirror();
        }
    }

    public void drawFrame() {
        if (drawer != null) {
            drawer.draw(frameIndex);
        }
    }

    public boolean isInRange() {
        boolean should = false;

        visibilityState.get();
        // The window opens 5000 µs early and closes at start plus displayDurationUs. Example:
        // start 2,000,000 and duration 3,000,000 give 1,995,000 to 5,000,000 inclusive.
        if (playTimeUs >= (compStartTimeUs - 5000) &&
                (forceVisible.get() || playTimeUs <= (compStartTimeUs + displayDurationUs))) {
            should = true;
        }
        // Leaving the range after at least one renderFrame calls onExit once; later out-of-range
        // calls skip it until another render sets the flag again.
        if (!should) {
            if (needsUpdate.get()) {
                onExit();
                needsUpdate.set(false);
            }
        }
        return should;
    }

    /**
     * Hook for subclasses, called from isInRange; onReset and onStart below are empty hooks as
     * well.
     */
    public void onExit() {

    }

    public void onReset() {
    }

    public void onStart() {
    }


    /*************************************外部使用接口***************************************************************************************/
    public LSOPoint getAdjustCenterPositionInView() {
        LSOLog.e("call layer function1");
        // 默认是中心位置
        return new LSOPoint(this.viewWidth / 2.0f, this.viewHeight / 2.0f);
    }

    public void setAdjustCenterPositionInView(float x, float y) {
        LSOLog.e("call layer function2");
    }

    public float getAdjustScaleHeight() {
        LSOLog.e("call layer function3");
        // Returns the source height from setSource, not the height set by setScaledValue.
        return compHeight;
    }

    public void setAdjustScaledValue(float w, float h) {
    }

    public void setAdjustRotationAngle(float angle) {
        LSOLog.e("call layer function5");
    }

    public float getAdjustRotationAngle() {
        LSOLog.e("call layer function4");
        return .0f;
    }

    public float getAdjustScaleWidth() {
        LSOLog.e("call layer  adjust width");
        // Returns the source width from setSource, not the width set by setScaledValue.
        return compWidth;
    }

    /**
     * 设置视频音量
     *
     * @param volume 音量
     */
    public void setAudioVolume(float volume) {
        audioVolume = volume;
    }

    /**
     * 获取视频设置的音量
     *
     * @return 音量
     */
    public float getAudioVolume() {
        return audioVolume;
    }


    /**
     * ensureFilterSet creates the set first, so this reads its brightness; -1 remains only if
     * filterSet is still null afterwards. The other color getters below follow the same pattern.
     */
    public float getBrightnessPercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            ret = filterSet.getBrightness();
        }
        return ret;
    }

    /**
     * 注意。 获取的是 LSORect 是当前在Composition 之内的 rect <br>
     *
     * @return LSORect 当前Layer在Composition中的Rect.
     */
    public LSORect getCurrentRectInComp() {
        // Position is the layer center, so the rect's corner is half a size back. Example: center
        // (270, 480), size 200x100 gives (170, 430, 200, 100).
        float x = positionX;
        float y = positionY;

        float w = layerWidth;
        float h = layerHeight;
        return new LSORect(x - w / 2, y - h / 2, w, h);
    }


    /**
     * 获取当前的 LSOrect, 是在 viewpalyer 上放大缩小过后的rect, <br>
     * 也就是在用户屏幕上看到的 rect
     *
     * @return LSORect 当前Layer在View上的 Rect.
     */
    public LSORect getCurrentRectInView() {
        // Scale factors from view to canvas. Example: view 540x960 and canvas 1080x1920 give 2.0
        // each, turning the rect (170, 430, 200, 100) into (340, 860, 400, 200).
        float xScale = (float) canvasWidth / viewWidth;
        float yScale = (float) canvasHeight / viewHeight;

        float x = positionX;
        float y = positionY;
        float w = layerWidth;
        float h = layerHeight;
        return new LSORect((x - w / 2) * xScale, (y - h / 2) * yScale, w * xScale, h * yScale);
    }

    public float getContrastFilterPercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            ret = filterSet.getContrast();
        }
        return ret;
    }

    public long getDisplayDurationUs() {
        // In forced-visible mode the duration is measured from the start time to endTimeUs;
        // otherwise the stored display duration is returned.
        if (forceVisible.get()) {
            return endTimeUs - compStartTimeUs;
        } else
            return displayDurationUs;
    }

    public float getExposurePercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            // Reads the set's highlight value, which is the same value setExposurePercent2X
            // writes.
            ret = filterSet.getHighlight();
        }
        return ret;
    }

    public float getHueFilterPercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            ret = filterSet.getHue();
        }
        return ret;
    }

    public float getIFFilterPercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            // Reads the set's grain value, which is the same value setIFFilterPercent2X writes.
            ret = filterSet.getGrain();
        }
        return ret;
    }

    /**
     * 获取图层高度;
     *
     * @return float
     */
    public float getLayerHeight() {
        return layerHeight;
    }

    public int getLayerType() {
        return layerType;
    }

    /**
     * 获取图层的宽度
     *
     * @return float
     */
    public float getLayerWidth() {
        return layerWidth;
    }

    public float getOpacityPercent() {
        return opacity;
    }

    public long getOriginalDurationUs() {
        return originalDurationUs;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getSaturationFilterPercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            ret = filterSet.getSaturation();
        }
        return ret;
    }

    public float getScaleHeight() {
        return scaleHeight;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    public float getSharpFilterPercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            // Reads the set's blur value, which is the same value setSharpFilterPercent2X writes.
            ret = filterSet.getBlur();
        }
        return ret;
    }

    /**
     * 获取图层在合成开始显示的时间.
     *
     * @return long 微妙单位
     */
    public long getStartTimeOfComp() {
        return compStartTimeUs;
    }

    public String getTag() {
        return tag;
    }

    public float getVignetteFilterPercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            ret = filterSet.getVignette();
        }
        return ret;
    }

    public int getVisibility() {
        return visibilityState.get();
    }

    public float getWhiteBalanceFilterPercent() {
        float ret = -1;
        ensureFilterSet();
        if (filterSet != null) {
            // Reads the set's temperature value, which is the same value
            // setWhiteBalanceFilterPercent2X writes.
            ret = filterSet.getTemperature();
        }
        return ret;
    }

    /**
     * Set up beauty level<br>
     * 设置美颜程度<p>
     * Whitening effect<br>
     * 美白效果
     *
     * @param level 美颜程度, 为0时关闭
     */
    public void setBeautyLevel(float level) {
        // A level of 0 disables the beauty filter but keeps the object, so a later non-zero level
        // reuses it.
        synchronized (lock) {
            if (beautyFilter == null) {
                beautyFilter = new BeautyFilter(null);
            }
            if (level == 0.0f) {
                beautyFilter.disable();
            } else {
                beautyFilter.setLevel(level);
            }
        }
    }

    /**
     * 设置蓝色占比<br>
     *
     * @param percent
     */
    public void setBluePercent(float percent) {
        if (colorAdjuster != null) {
            colorAdjuster.setBluePercent(percent);
        }
    }

    public void setBrightnessPercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setBrightness(percent);
        }
    }

    public void setContrastFilterPercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setContrast(percent);
        }
    }

    /**
     * 设置视频 显示的时长.
     *
     * @param durationUs
     */
    public void setDisplayDurationUs(long durationUs) {
        // Values up to and including 1,000,000 µs are logged and ignored, so a duration of exactly
        // one second is rejected.
        if (durationUs <= 1 * 1000000) {// 微妙为单位
            LSOLog.e("setLayerDurationUs error. (时长最短是1秒)");
            return;
        }
        displayDurationUs = durationUs;
    }

    public void setExposurePercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setHighlight(percent);
        }
    }

    /**
     * 设置绿色占比<br>
     *
     * @param percent
     */
    public void setGreenPercent(float percent) {
        if (colorAdjuster != null) {
            colorAdjuster.setGreenPercent(percent);
        }

    }

    public void setHueFilterPercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setHue(percent);
        }
    }

    public void setIFFilterPercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setGrain(percent);
        }
    }


    /**
     * 设置图层镜像(左右：上下)
     *
     * @param x
     * @param y
     */
    public void setLayerMirror(boolean x, boolean y) {
        if (colorAdjuster != null) {
            mirrorX = x;
            mirrorY = y;
            colorAdjuster.setMirror(x, y);
        }

    }

    /**
     * Ignored while the layer is selected; otherwise the same percent is applied to all four
     * channels and stored for getOpacityPercent.
     */
    public void setOpacityPercent(float percent) {
        if (colorAdjuster != null) {
            if (selected.get() == false) {
                opacity = percent;
                colorAdjuster.setRedPercent(percent);//red
                colorAdjuster.setGreenPercent(percent);
                colorAdjuster.setBluePercent(percent);
                colorAdjuster.setAlphaPercent(percent);
            }
        }
    }


    private float rotation;
    private float layerWidth;
    private float layerHeight;

    // 按缩放类型计算出的宽高
    private float fillWidth;
    private float fillHeight;

    private float positionX;
    private float positionY;

    private float scaleWidth;
    private float scaleHeight;

    /**
     * 缩放图层
     *
     * @param w 单位像素
     * @param h 单位像素
     */
    public void setScaledValue(float w, float h) {
        // Does nothing before setSource has created the adjuster; otherwise the size is stored in
        // both layerWidth/layerHeight and scaleWidth/scaleHeight.
        if (colorAdjuster != null) {
            colorAdjuster.setScaledValue(w, h);
            layerWidth = w;
            layerHeight = h;
            scaleWidth = w;
            scaleHeight = h;
        }
    }

    /**
     * 设置缩放类型.<br>
     * 会按照传递进来的类型，给layer缩放
     *
     * @param type LSOScaleType
     */
    public void setScaleType(LSOScaleType type) {
        FloatSize size = null;
        // VIDEO_SCALE_TYPE sizes through computeSampleSize, CROP_FILL_COMPOSITION through
        // fitSizeToBounds, FILL_COMPOSITION stretches to the view size, and any other type keeps
        // the source size.
        if (type == LSOScaleType.VIDEO_SCALE_TYPE) {
            size = ScaleUtil.computeSampleSize(compWidth, compHeight, viewWidth, viewHeight);
        } else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
            size = ScaleUtil.fitSizeToBounds(compWidth, compHeight, viewWidth, viewHeight);
        } else if (type == LSOScaleType.FILL_COMPOSITION) {
            size = new FloatSize(viewWidth, viewHeight);
        } else {
            size = new FloatSize(compWidth, compHeight);
        }
        fillWidth = size.width;
        fillHeight = size.height;
        setScaledValue(fillWidth, fillHeight);
    }

    /**
     * 设置图层中心点在合成中的位置
     *
     * @param x 位置x
     * @param y 位置y
     */
    public void setPosition(float x, float y) {

        // Calls the adjuster without a null check, so setSource must have run first.
        this.positionX = x;
        this.positionY = y;
        position = LSOLayerPosition.NONE;
        positionSet = false;
        // The stored position keeps the caller's y, but the adjuster receives it measured from the
        // bottom. Example: viewHeight 1280 and y 200 send 1080.
        y = viewHeight - y;

        colorAdjuster.setPosition(x, y);
    }

    /**
     * 设置layer在合成中保存显示的位置.
     *
     * @param position
     */
    public void setPosition(LSOLayerPosition position) {
        int viewHeight = this.viewHeight;
        // The nested float call resets position to NONE, so after any of these branches position
        // reads NONE.
        this.position = position;
        if (position == LSOLayerPosition.LEFT_TOP) {
            // Places the center so the scaled layer touches the chosen edges. Example: scale
            // 200x100 with LEFT_TOP gives center (100, 50).
            setPosition(scaleWidth / 2, scaleHeight / 2);
        } else if (position == LSOLayerPosition.LEFT_BOTTOM) {
            setPosition(scaleWidth / 2, viewHeight - scaleHeight / 2);
        } else if (position == LSOLayerPosition.RIGHT_TOP) {
            setPosition(viewWidth - scaleWidth / 2, scaleHeight / 2);
        } else if (position == LSOLayerPosition.RIGHT_BOTTOM) {
            setPosition(viewWidth - scaleWidth / 2, viewHeight - scaleHeight / 2);
        } else if (position == LSOLayerPosition.LEFT) {
            setPosition(scaleWidth / 2, viewHeight / 2.0f);
        } else if (position == LSOLayerPosition.RIGHT) {
            setPosition(viewWidth - scaleWidth / 2, viewHeight / 2.0f);
        } else if (position == LSOLayerPosition.TOP) {
            setPosition(viewWidth / 2.0f, scaleHeight / 2);
        } else if (position == LSOLayerPosition.BOTTOM) {
            setPosition(viewWidth / 2.0f, viewHeight - scaleHeight / 2);
        } else if (position == LSOLayerPosition.CENTER) {

            setPosition(viewWidth / 2.0f, viewHeight / 2.0f);
        }
    }

    /**
     * 设置红色占比
     *
     * @param percent
     */
    public void setRedPercent(float percent) {
        if (colorAdjuster != null) {
            colorAdjuster.setRedPercent(percent);
        }
    }

    /**
     * 顺时针旋转图层,角度
     *
     * @param angles
     */
    public void setRotation(float angles) {
        float value = angles;
        // Brings the angle into [0, 360) for the adjuster. Example: 450 gives 90 and -90 gives
        // 270. The rotation field keeps the raw angle.
        while (value >= 360) {
            value = value - 360;
        }
        while (value < 0) {
            value = value + 360;
        }
        if (colorAdjuster != null) {
            rotation = angles;
            colorAdjuster.setRotation(value);
        }
    }

    public void setSaturationFilterPercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setSaturation(percent);
        }
    }

    /**
     * 是否选中
     *
     * @param isSelected true则选中.
     */
    public void setSelected(boolean isSelected) {
        // The flag is stored even before the adjuster exists; while it is true, setOpacityPercent
        // is ignored.
        selected.set(isSelected);
        if (colorAdjuster != null) {
            colorAdjuster.setSelected(isSelected, !interactive);
        }
    }

    public void setSharpFilterPercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setBlur(percent);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVignetteFilterPercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setVignette(percent);
        }
    }


    /**
     * 设置图层的显隐, 只接受0(显示)和4(隐藏), 其他值按显示处理
     *
     * @param visibility
     */
    public void setVisibility(int visibility) {
        if (visibility == 0 || visibility == 4) {
            visibilityState.set(visibility);
        } else {
            visibilityState.set(0);
        }

    }

    public void setVisibility(boolean show) {
        setVisibility(show ? 0 : 4);

    }

    /**
     * 设置白平衡
     *
     * @param percent
     */
    public void setWhiteBalanceFilterPercent2X(float percent) {
        ensureFilterSet();
        if (filterSet != null) {
            filterSet.setTemperature(percent);
        }
    }


    @Override
    public String toString() {
        return "Layer Size: " + getLayerWidth() + " x " + getLayerHeight() +
                "\n position:" + getPositionX() + " x " + getPositionY();
    }

    /**
     * Releases the color set, the beauty filter, and the queued-removal and applied filters.
     * Filters still in addFilters are left in place. Clearing started lets startRender run its
     * setup again.
     */
    public void release() {

        synchronized (lock) {
            if (filterSet != null) {
                filterSet.release();
                filterSet = null;
            }
            if (beautyFilter != null) {
                beautyFilter.release();
                beautyFilter = null;
            }
            for (LayerFilter f : removeFilters) {
                f.release();
            }
            removeFilters.clear();
            for (LayerFilter f : appliedFilters) {
                f.release();
            }
            appliedFilters.clear();
        }
        started.set(false);
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    public boolean isSelected() {
        return selected.get();
    }


    /**
     * 移除指定的滤镜, 在下一次渲染时释放.
     *
     * @param filter 要移除的滤镜, 为null时不处理
     */
    public void removeFilter(ShaderFilter filter) {
        // Only filters already in the chain are matched. Each match is queued and then removed and
        // released on the next applyFilters.
        synchronized (lock) {
            if (filter != null) {
                for (LayerFilter r : appliedFilters) {
                    if (filter.equals(r.filter)) {
                        removeFilters.add(r);
                    }
                }
            }
        }
    }


    /**
     * 调用该方法.会移除所有的滤镜
     */
    public void removeAllFilter() {
        // Pending additions in addFilters stay and are applied on the next pass.
        synchronized (lock) {
            if (appliedFilters.size() > 0) {
                removeFilters.addAll(appliedFilters);
                appliedFilters.clear();
            }
        }
    }
}
