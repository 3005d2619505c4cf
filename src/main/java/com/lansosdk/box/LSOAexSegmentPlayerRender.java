/*
 * Drives a single render thread that previews an AE-style segment module on a SurfaceTexture and
 * can export the same composition to an encoded video file with mixed audio. setup() starts the
 * thread, which builds the EGL context and window surface, clears the view, and signals back
 * through frameLock. prepareAsync() releases the thread into layer preparation, and start() moves
 * it into the playback loop. Callers on other threads steer that loop only through atomic flags
 * and pending fields: paused, seeking, exporting, stopped, and a pending surface switch. playState
 * carries the idle, starting, GL-ready, prepared and playing stages, and most public calls check
 * it first.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import app.overlay.ImageOverlay;
import app.overlay.TextOverlay;
import layer.AeLayer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import media.frame.BitmapSegmenter;
import media.frame.ImageFrameInfo;

public class LSOAexSegmentPlayerRender extends LSOAexPlayerFeedback implements Runnable {
    /**
     * Static, so it is shared by every instance: only one render thread in the process may run at
     * a time, and a second run() only logs and returns.
     */
    private static AtomicBoolean threadRunning = new AtomicBoolean(false);

    /**
     * Set by cancel() and cleared by updateDrawPadSize() after joining it, or through
     * clearCancelThread(). Being static, it holds only the most recently started cancel thread.
     */
    private static Thread cancelThread = null;


    private Context context;


    private int surfaceHeight;
    private int surfaceWidth;
    private EditorPanel aeLayer;
    private AexMvLayer overlayLayer;
    private LayerManager layerManager;

    private TimerTaskHandler clock;
    private int viewWidth;
    private int viewHeight;
    private AexAudioPlayer audioPlayer;
    private long audioStartUs;
    private long audioEndUs;

    private String audioPath;
    private int totalFrames;
    private String tempVideoPath;



    private AudioRecorder audioMixer;

    private EglWindowSurface2 eglSurface;

    private EglCore2 eglCore;
    private int drawPadWidth;
    private int drawPadHeight;

    private Thread audioThread;

    /**
     * Minimum gap, in microseconds, between two preview frames. The default of 40000 equals
     * 1,000,000 / 25, so it matches 25 frames per second until addAeModule() derives a new value
     * from the document.
     */
    private long frameIntervalUs=40000;

    /**
     * Monitor for two handshakes: surfaceReady (render thread to setup()) and finished (render
     * thread to waitForFinish()). Both waiters poll every 200 ms, so a missed notify only delays
     * them.
     */
    private final Object frameLock = new Object();
    private volatile boolean finished = false;

    /**
     * Set by the render thread once GL is ready, or in run()'s finally block when the thread ends
     * early. setup() blocks until it becomes true.
     */
    private volatile boolean surfaceReady = false;

    /**
     * True while playback is halted. The playback loop keeps redrawing the clock's current time
     * while this is set, so seeks stay visible.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);


    // 601 idle, 602 starting, 605 GL ready, 606 prepared, 607 playing
    private AtomicInteger playState = new AtomicInteger(601);


    /**
     * Set to end the render thread's outer loop and any running playback or export loop. It is
     * reset to false after teardown so the instance can be set up again.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Only when this is set does runRenderThread() wrap surfaceTexture in a window surface;
     * cancelSurface() clears it.
     */
    private AtomicBoolean hasSurface = new AtomicBoolean(false);

    private SurfaceTexture surfaceTexture;

    /**
     * When set, reaching the end rewinds to zero instead of pausing and reporting completion.
     */
    private AtomicBoolean looping = new AtomicBoolean(false);

    /**
     * Set while the hosting activity is paused. The playback loop then only applies pending layer
     * changes and sleeps 10 ms per pass.
     */
    private AtomicBoolean activityPaused = new AtomicBoolean(false);
    /**
     * switchCompSurface() fills pendingTexture, compWidth/compHeight and
     * surfaceWidth/surfaceHeight, then sets this flag last. The playback loop applies them on the
     * GL thread and clears it.
     */
    private AtomicBoolean surfaceSwitchPending = new AtomicBoolean(false);

    private SurfaceTexture pendingTexture;
    private int compWidth, compHeight;
    private AtomicBoolean surfaceSwitched = new AtomicBoolean(false);

    /**
     * One MediaFrameLayer per image layer of the project, built in prepareLayers(). Drawn between
     * the background panel and the overlay layer.
     */
    private List<MediaFrameLayer> moduleLayers = new ArrayList<>();

    private ArrayList<ImageFrameInfo> imageLayers=null;


    private LSOAexSegmentModule segmentModule = null;

    private int frameRate=25;
    private LogoBitmapLayer logoLayer = null;
    private Bitmap logoBitmap = null;

    private LSOLayerPosition  logoPosition=null;
    private LSOPoint          logoPoint=null;

    /**
     * Zero means export picks a bitrate from the output pixel count.
     */
    private int bitRate = 0;
    /**
     * Composition length in microseconds. playbackLoop() copies it back into the inherited
     * durationUs each time playback starts.
     */
    private long durationUs3;
    private float addAudioVolume=1.0f;
    private boolean converting=false;
    public int progress=0;

    private float moduleAudioVolume=1.0f;
    private AexAudioPlayer moduleAudioPlayer = null;
    private long currentTimeUs = 0;

    /**
     * Set by a seek or rewind and cleared by the playback loop once the seek target has been
     * adopted, or by resume(). While it is set, renderFrame() skips progress callbacks.
     */
    public AtomicBoolean seeking = new AtomicBoolean(false);

    /**
     * Set by startExport() only while playing. This makes the playback loop exit so the outer loop
     * runs exportLoop(), which clears it when done.
     */
    private AtomicBoolean exporting = new AtomicBoolean(false);

    /**
     * Zero in either dimension makes export fall back to the draw pad size.
     */
    private int exportWidth=0, exportHeight=0;

    private List<String> audioPaths = new ArrayList<>();


    /**
     * Last time passed to postTimeUpdate(); -1 before any frame, so the first frame always
     * reports.
     */
    private long lastRenderedUs = -1;
    private ImageOverlay currentImage=null;
    private ImageOverlay firstImage=null;
    private int imageIndex=0;
    private List<ImageOverlay> imageInfos=null;
    private List<TextOverlay> imageSlots=null;

    private boolean needsRedraw=false;
    /**
     * Seek target in microseconds, or -1 when no seek is pending.
     */
    private long seekTargetUs=-1;


    
    /**
     * Runs on the render thread once prepareAsync() has moved the state past GL-ready. It sizes
     * and prepares every layer and segments through BitmapSegmenter. It then picks the module's
     * audio source and finally calls postCompressSuccess().
     */
    private void prepareLayers() {
        if (aeLayer != null) {
            aeLayer.setDrawPadSize(drawPadWidth, drawPadHeight, durationUs3);
            aeLayer.setViewSize(viewWidth, viewHeight);
            aeLayer.prepare();
            aeLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
        }
        if (overlayLayer != null) {
            overlayLayer.setDrawPadSize(drawPadWidth, drawPadHeight, durationUs3);
            overlayLayer.setViewSize(viewWidth, viewHeight);
            overlayLayer.prepare();
            overlayLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
        }

        // getImageLayers() is asked for before segmentation runs, but the MediaFrameLayers are
        // only built after it.
        List<AeLayer> imgs = this.segmentModule.aexDocument.project.getImageLayers();

        BitmapSegmenter.getInstance().segment(new LayerSegmentTask(this));

        if (imgs != null && imgs.size() > 0) {
            for (int i = 0; i < imgs.size(); i++) {
                AeLayer imageLayer = imgs.get(i);
                MediaFrameLayer ml = new MediaFrameLayer(this.segmentModule.aexDocument.project.sourceOf(imageLayer));
                ml.setDrawPadSize(drawPadWidth, drawPadHeight, durationUs3);
                ml.setViewSize(viewWidth, viewHeight);
                ml.prepare();

                // Each source is marked ready only after its layer has been prepared.
                this.segmentModule.aexDocument.project.sourceOf(imageLayer).ready.set(true);
                moduleLayers.add(ml);
            }
        }

        // Audio source priority: an explicit module audioPath wins. Otherwise the background
        // video's own track is extracted, or the MV video's audio path is used. Extraction still
        // runs when an explicit path later overrides it.
        BoxMediaInfo backgroundVideo = segmentModule.backgroundVideo;
        if (backgroundVideo!=null && backgroundVideo.hasAudio()) {
            AudioExtractor extractor = new AudioExtractor();
            audioPath = extractor.executeGetAudioTrack(this.segmentModule.backgroundVideo.filePath);
        } else if (segmentModule.mvVideo != null) {
            audioPath = segmentModule.mvVideo.getAudioPath();
        }

        if(this.segmentModule.audioPath!=null){
            audioPath=this.segmentModule.audioPath;
        }

        // moduleAudioPlayer is created only when the chosen file parses and has an audio track,
        // and it plays across the range 0 to durationUs3.
        if (audioPath!=null) {
            VideoMediaInfo minfo=new VideoMediaInfo(audioPath);
            if (minfo.prepare()) {
                if (minfo.hasAudio()) {
                    moduleAudioPlayer = new AexAudioPlayer(minfo, moduleAudioVolume, 0, durationUs3);
                }
            }
        }

        this.postCompressSuccess();
        progress=0;
    }


    /**
     * Called on every pass of the playback loop that is not skipped for a paused activity. When
     * segmentation reports success, each image frame is marked ready and PLAYING is posted again.
     */
    private void prepareImageLayers() {
        boolean isok= BitmapSegmenter.getInstance().segment(new ImageSegmentTask(this));

        if (isok) {
            for(int i=0;i<imageLayers.size();i++){
                ImageFrameInfo image = imageLayers.get(i);
                image.ready.set(true);
            }
            postStateChanged(LSOStateType.PLAYING);
        }
    }


    /**
     * Must be called before setup(): it fills the durations, frame count and layer objects that
     * the render thread prepares. A null module or document is rejected with an exception.
     */
    public void addAeModule(LSOAexSegmentModule cs) throws Exception {
        if(cs==null|| cs.aexDocument==null){
            throw new Exception("addAeModule error. module json is null");
        }
        segmentModule=cs;
        durationUs=cs.getDurationUs();
        durationUs3=durationUs;
        clock.setTotalDurationUs(durationUs);
        // Pending layers are given the full composition length so overlays added later can be
        // clipped to it.
        layerManager.seekLayersPending(durationUs3);
        totalFrames = cs.getTotalFrames();

        if(cs.backgroundVideo!=null){
            aeLayer=new EditorPanel(cs.backgroundVideoProcessor);
        }
        if(cs.aexDocument.project.imageFrames!=null){
            imageInfos=cs.getAexImages();
            firstImage=cs.getAexImages().get(0);

            imageLayers=cs.aexDocument.project.imageFrames;
            // One second in microseconds divided by the document's getDuration() value. This
            // replaces the 40000 default used to throttle preview frames.
            frameIntervalUs=(long)(1000000f/ cs.aexDocument.getDuration());

        }
        if(cs.mvVideo !=null){
            overlayLayer=new AexMvLayer(cs.mvVideo);
        }
    }

    /**
     * Only the clock and the layer manager exist after construction; everything GL-related is
     * created later on the render thread.
     */
    public LSOAexSegmentPlayerRender(Context context) {
        this.context = context;
        clock = new TimerTaskHandler();
        layerManager = new LayerManager(false);
    }

    /**
     * Static accessors expose private fields to other classes that hold a render instance.
     */
    public static long getAudioStartUs(LSOAexSegmentPlayerRender render) {
        return render.audioStartUs;
    }

    public static AexAudioPlayer setAudioPlayer(LSOAexSegmentPlayerRender render, AexAudioPlayer player) {
        render.audioPlayer = player;
        return player;
    }

    public static long getAudioEndUs(LSOAexSegmentPlayerRender render) {
        return render.audioEndUs;
    }

    public static long getPlayTimeUs(LSOAexSegmentPlayerRender render) {
        return render.currentTimeUs;
    }

    /**
     * Maps a time to a frame by its share of the duration, clamped to 0..totalFrames-1. Example:
     * durationUs3 = 10,000,000 and totalFrames = 250; t = 4,000,000 gives 0.4 × 250 = 100, t =
     * 10,000,000 gives 250, which is clamped to 249, and a negative t gives 0.
     */
    private int frameIndexAt(long t) {
        int idx = (int) ((t / (float) durationUs3) * totalFrames);
        if (idx >= totalFrames) {
            return totalFrames - 1;
        }
        return (idx <= 0) ? 0 : idx;
    }

    public static AexAudioPlayer getAudioPlayer(LSOAexSegmentPlayerRender render) {
        return render.audioPlayer;
    }

    /**
     * Clearing audioThread lets setAudioPath() accept a new conversion.
     */
    public static Thread clearAudioThread(LSOAexSegmentPlayerRender render) {
        render.audioThread = null;
        return null;
    }


    /**
     * Draws one preview frame at tUs onto the window surface. If LayerShader.prepareFrame fails,
     * it posts 1204 and stops the thread instead of drawing.
     */
    private void renderFrame(long tUs) {

        if (!LayerShader.prepareFrame(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha, 6)) {
            this.postAddPathPercent(1204);
            stopped.set(true);
            return;
        }

        if (!seeking.get() && !paused.get()) {
            this.postPlayProgress(tUs);
        }

        // The time is reported only when it changes, so redrawing the same frame while paused does
        // not repeat the callback.
        if (lastRenderedUs != tUs){
            lastRenderedUs = tUs;
                this.postTimeUpdate(tUs);
        }

        // Every layer is advanced to the same frame index before anything is drawn, and image
        // layers are updated only while visible.
        int idx=frameIndexAt(tUs);
        if (aeLayer != null){
            aeLayer.setFrameIndex(idx);
            aeLayer.updateFrame();
        }

        for(MediaLayer pl:moduleLayers){
            pl.setFrameIndex(idx);
            pl.setTimeUs(tUs);
            if(pl.isVisible()){
                pl.updateFrame();
            }
        }

        if (overlayLayer != null){
            overlayLayer.setFrameIndex(idx);
            overlayLayer.updateFrame();
        }

        layerManager.dispatchTime(tUs);
        layerManager.refreshVisibleLayers();

        if (logoLayer != null) {
            logoLayer.setTimeUs(tUs);
            logoLayer.updateFrame();
        }

        // Draw order sets stacking: background panel, image layers, MV overlay, layers added
        // through layerManager, then the logo last on top.
        eglSurface.makeCurrent();
        GlViewport.set(viewWidth, viewHeight);
        GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);

        if (aeLayer != null) {
            aeLayer.draw();
        }
        for (MediaLayer pl : moduleLayers) {
            if (pl.isVisible()) {
                pl.draw();
            }
        }

        if (overlayLayer != null) {
            overlayLayer.draw();
        }
        layerManager.prepareLayers();

        if (logoLayer != null) {
            logoLayer.draw();
        }
        LayerShader.finishFrame();
        // The frame time is passed multiplied by 1000 from its microsecond value before the
        // buffers are swapped.
        eglSurface.setPresentationTime(tUs * 1000);
        eglSurface.swapBuffers();
    }


    /**
     * Blocks until runRenderThread() sets finished after its teardown. The flag is cleared first
     * and again afterwards, so each call waits for a fresh signal.
     */
    public static void waitForFinish(LSOAexSegmentPlayerRender render) {
        render.finished = false;
        synchronized (render.frameLock) {
            while (!render.finished) {
                try {
                    render.frameLock.wait(200);
                } catch (InterruptedException e) {
                }
            }
        }
        render.finished = false;
    }

    public static Thread clearCancelThread() {
        cancelThread = null;
        return null;
    }



    /**
     * Body of the render thread. It builds the EGL core and window surface, announces GL-ready
     * (605) and clears the view until prepareAsync() moves the state on. Then it prepares layers
     * and loops over playback and export until stopped, and finally tears everything down and
     * signals finished.
     */
    private void runRenderThread() throws Exception {

        ScaleUtil.logRunning(getClass().getName());
        eglCore = new EglCore2(1);

        // Without a surface texture, or after cancelSurface(), no window surface is created here.
        if (surfaceTexture != null && hasSurface.get()) {
            eglSurface = new EglWindowSurface2(eglCore, new Surface(surfaceTexture),false);
            if (!eglSurface.isCreated()) {
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                LSOLog.e(this.getClass().getName()+" build window surface error.");
                throw (new Exception(this.getClass().getName()+" build window surface error."));
            }

        }
        eglSurface.makeCurrent();

        // The draw pad size is passed through ScaleUtil.fix1936 once per run before any layer is
        // sized with it.
        drawPadWidth= ScaleUtil.fix1936(drawPadWidth);
        drawPadHeight  = ScaleUtil.fix1936(drawPadHeight);

        GlViewport.set(viewWidth, viewHeight);
        GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
        LayerShader.init();
        
        // GL-ready is published before surfaceReady so setup(), waking on the notify, reads 605
        // and returns true.
        playState.set(605);
        synchronized (frameLock) {
            surfaceReady = true;
            frameLock.notify();
        }
        // keep the surface cleared until prepareAsync moves the state on
        while (playState.get() == 605) {
            // Checking stopped lets cancel() end the thread while it is still waiting for
            // prepareAsync().
            if (stopped.get()) {
                break;
            }
            eglSurface.makeCurrent();
            GlViewport.set(viewWidth, viewHeight);
            GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
            GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
            ScaleUtil.sleepMs(10);
        }

        
        prepareLayers();

        // The logo layer is built here for preview, and exportLoop() builds it only if this has
        // not happened yet.
        if (logoBitmap != null) {
            logoLayer = new LogoBitmapLayer(logoBitmap);
            logoLayer.setDrawPadSize(drawPadWidth, drawPadHeight, durationUs3);
            logoLayer.setViewSize(viewWidth, viewHeight);
            logoLayer.prepare();
            if (logoPosition != null) {
                logoLayer.setLayerPosition(logoPosition);
            } else if (logoPoint != null) {
                logoLayer.setPosition(logoPoint.x, logoPoint.y);
            }
        }


        // Each pass plays while the state is 607. Export starts only after playback has exited
        // because exporting was set. Then the state drops to 606, which needs start() to play
        // again.
        while (!stopped.get()) {
            if (playState.get() == 607) {
                playbackLoop();
            }
            layerManager.applyPendingChangesKeep(eglCore);
            if (exporting.get() && !stopped.get()) {

                exportLoop();
            }

            playState.set(606);

            // The first pass after playback or export pauses everything once; later passes only
            // sleep 20 ms while waiting for start().
            if (!paused.get()) {
                this.pause();
            } else {
                ScaleUtil.sleepMs(20);
            }

        }


        // Teardown order: layers first, then the layer manager, then the window surface, then the
        // EGL core they depend on.
        if (aeLayer != null) {
            aeLayer.release();
        }
        if (moduleLayers != null) {
            for (MediaLayer pl : moduleLayers) {
                pl.release();
            }
        }
        moduleLayers.clear();

        if (imageLayers != null) for (ImageFrameInfo image : imageLayers) {
            image.release();
        }

        if (overlayLayer != null) {
            overlayLayer.release();
        }

        layerManager.clearAllLayers();
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        
        // Resetting the state to idle and clearing stopped, paused and seeking lets setup() start
        // a new thread on this instance.
        playState.set(601);
        stopped.set(false);
        paused.set(false);
        seeking.set(false);

        ScaleUtil.logAlreadyCompleted(this.getClass().getName());
        // Wakes waitForFinish() only after all GL resources are gone.
        synchronized (frameLock) {
            finished = true;
            frameLock.notify();
        }
    }

    /**
     * Preview loop: it runs until stopped or until an export is requested, applying pending layer
     * changes and surface switches. It redraws at the clock's time no faster than frameIntervalUs,
     * and handles the end by looping or by pausing with a completion callback.
     */
    private boolean playbackLoop() throws Exception{
        this.durationUs=this.durationUs3;

        // resume() acts only when paused, so starting right after prepare resets module layers and
        // starts the clock and audio from currentTimeUs.
        this.resume();

        if (hasSurface.get()) {
            if (this.eglSurface == null) {
                this.eglSurface.makeCurrent();
            }
        }
        GlViewport.set(viewWidth, viewHeight);
        GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);

        
        clock.startTimer();
        clock.setTimerPaused(false);


        boolean drawEnd=false;

        
        // exporting ends this loop so the outer loop in runRenderThread() can run exportLoop() on
        // the same GL thread.
        while (!stopped.get() && !exporting.get()) {

            layerManager.applyPendingChangesKeep(eglCore);

            if (activityPaused.get()) {
                ScaleUtil.sleepMs(10);
                continue;
            }
            // Rebuilds the window surface if none exists but a texture is known; a failure
            // releases the EGL core and aborts the thread.
            if (eglSurface == null && surfaceTexture != null) {
                eglSurface = new EglWindowSurface2(this.eglCore, new Surface(surfaceTexture),false);
                if (!eglSurface.isCreated()) {
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    LSOLog.e(this.getClass().getName()+" build window surface error.");
                    throw (new Exception(this.getClass().getName()+" build window surface error."));
                }

                
            }
            // A switch waits until positive surface dimensions are known. The EGL surface is
            // replaced only when the texture object changed; otherwise only the sizes are adopted.
            if (surfaceSwitchPending.get() && pendingTexture != null
                    && surfaceHeight > 0 && surfaceWidth > 0) {
                if (pendingTexture != surfaceTexture) {
                    surfaceTexture = pendingTexture;

                    if (eglSurface != null) {
                        eglSurface.release();
                        eglSurface = null;
                    }
                    eglSurface = new EglWindowSurface2(eglCore, new Surface(pendingTexture),false);
                    if (!eglSurface.isCreated()) {
                        if (eglCore != null) {
                            eglCore.release();
                            eglCore = null;
                        }
                        LSOLog.e(this.getClass().getName() + " build window surface error.");
                        throw (new Exception(this.getClass().getName() + " build window surface error."));
                    }
                }

                // The new composition size becomes the draw pad size, and the new surface size
                // becomes the view size used by later viewports.
                drawPadWidth = compWidth;
                drawPadHeight = compHeight;
                viewWidth = surfaceWidth;
                viewHeight = surfaceHeight;

                
                eglSurface.makeCurrent();
                GlViewport.set(viewWidth, viewHeight);
                GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
                GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);

                // Clearing the pending flag last lets switchCompSurface() accept the next request
                // only after this one is fully applied.
                surfaceSwitchPending.set(false);
                surfaceSwitched.set(false);
            }

            prepareImageLayers();

            // With a null clock, isEnd is false and the else branch skips rendering.
            boolean isEnd=clock != null && clock.reachEnd.get();

            if (isEnd) {

                
                // Looping rewinds the clock to zero and keeps playing without any completion
                // callback.
                if (this.looping.get()) {
                    this.rewindToStart();
                } else {
                    // Without looping, the end is reported once: progress and time at the full
                    // duration, completion, then pause.
                    if(!drawEnd){
                        this.postPlayProgress(durationUs3);
                        this.postTimeUpdate(durationUs3);
                        drawEnd=true;
                        this.postPlayCompleted(durationUs3);
                        this.pause();
                        needsRedraw=true;
                    }else{
                        ScaleUtil.sleepMs(40);
                    }
                }
            } else {
                // Frames are throttled by frameIntervalUs. With 40000 and currentTimeUs at 80000,
                // a clock at 100000 is skipped with a 15 ms sleep, while 130000 is rendered. A
                // clock reading of 0 always renders, so a rewind shows the first frame at once.
                boolean doRender = true;
                if (clock != null) {
                    final long newUs = clock.getTimeUs();

                    if (paused.get()) {
                        // while paused the current frame is still redrawn
                        currentTimeUs = newUs;   
                        ScaleUtil.sleepMs(10);
                    } else {
                        if (newUs == 0 || newUs > this.currentTimeUs + this.frameIntervalUs) {
                            this.currentTimeUs = clock.getTimeUs();
                        } else {
                            doRender = false;
                        }
                    }
                } else {
                    doRender = false;
                }
                if (doRender) {
                        renderFrame(currentTimeUs);
                } else {
                    ScaleUtil.sleepMs(15);
                }
                // Leaving the end branch re-arms drawEnd, so a later end reports completion again.
                drawEnd=false;
            }
            
            // Seeking or paused passes add a short sleep so the loop does not spin at full speed.
            if (seeking.get() || paused.get()) {
                ScaleUtil.sleepMs(6);
            }

            // A pending seek target is adopted only after a frame has been handled, and then the
            // seek is marked done.
            if(seeking.get() && seekTargetUs>=0){
                currentTimeUs=seekTargetUs;
                seekTargetUs=-1;
                seeking.set(false);
            }
        } 

        // Resetting to zero makes the next start or export begin from the start of the
        // composition.
        currentTimeUs = 0;
        return true;
    }

    /**
     * Renders the whole composition frame by frame into an encoder surface on the shared EGL
     * context, while an audio mixer builds the soundtrack. It then rebinds the preview surface and
     * delivers a merged file, or on stop deletes the temporary output.
     */
    private boolean exportLoop() throws Exception {
        
        if (logoBitmap != null && logoLayer == null) {
            logoLayer = new LogoBitmapLayer(logoBitmap);
            logoLayer.setDrawPadSize(drawPadWidth, drawPadHeight, durationUs3);
            logoLayer.setViewSize(viewWidth, viewHeight);
            logoLayer.prepare();
            if (logoPosition != null) {
                logoLayer.setLayerPosition(logoPosition);
            } else if (logoPoint != null) {
                logoLayer.setPosition(logoPoint.x, logoPoint.y);
            }
        }

        // Export size defaults to the draw pad size when either dimension is unset. Either way it
        // is passed through fix1936, like the draw pad size.
        if(exportWidth==0 || exportHeight==0){
            exportWidth=drawPadWidth;
            exportHeight=drawPadHeight;
        }
        exportWidth=ScaleUtil.fix1936(exportWidth);
        exportHeight=ScaleUtil.fix1936(exportHeight);

        if (aeLayer != null) {
            aeLayer.prepareExport();
            aeLayer.setExportSize(exportWidth, exportHeight);
        }
        for (MediaLayer pl : moduleLayers) {
            pl.prepareExport();
            pl.setExportSize(exportWidth, exportHeight);
        }
        layerManager.updateLayerSizes(false, exportWidth, exportHeight);
        if (overlayLayer != null) {
            overlayLayer.prepareExport();
            overlayLayer.setExportSize(exportWidth, exportHeight);
        }

        // Audio tracks are added at the module volume and the added-audio volume, and each is
        // added only when its volume is above zero. The mixer starts before any video frame is
        // encoded.
        audioMixer = new AudioRecorder();
        audioMixer.setDurationUs(durationUs3);

        new AudioExtractor();
        if (audioPath != null && moduleAudioVolume > 0) {
            String tmpFile = new AudioExtractor().extractAudio(audioPath);
            TimelineTrack track = audioMixer.addAudio(tmpFile, durationUs3, 0);
            if (track != null) {
                track.setVolume(moduleAudioVolume);
            }
            audioPaths.add(tmpFile);
        }


        // The added audio uses the path and duration of the player built by setAudioPath(); its
        // trim is handled there.
        if (audioPlayer != null && addAudioVolume > 0) {
            String tmpFile = audioPlayer.getPath() ;
            TimelineTrack track = audioMixer.addAudio(tmpFile, audioPlayer.getDurationUs(), 0);
            if (track != null) {
                track.setVolume(addAudioVolume);
            }
        }

        audioMixer.start();

        VideoEncoder encoder = new VideoEncoder();
        encoder.prepare();

        tempVideoPath = FileUtils.createTempVideoPath();

        int outFrameRate;
        // A zero frame rate falls back to 25 for both the encoder setting and the timestamp step
        // below.
        if(frameRate!=0){
            outFrameRate=frameRate;
        }else{
            outFrameRate=25;
        }

        // An unset bitrate is computed from the export pixel count and kept in the field, so later
        // exports reuse it.
        if(bitRate==0){
            bitRate=ScaleUtil.getBitrateMid(exportWidth*exportHeight);
        }
        // The encoder surface shares eglCore with the preview, so the shader is set up again after
        // making it current.
        encoder.configure(eglCore, exportWidth, exportHeight, bitRate, outFrameRate, tempVideoPath);
        encoder.makeCurrent();

        GlViewport.set(exportWidth, exportHeight);
        GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
        LayerShader.init();


        currentTimeUs=0;
        encoder.start();
        boolean isFirst=true;

        long frameCount=0;
        // Timestamps step by 1,000,000 / frameRate microseconds, and the loop includes the end
        // time. At 25 fps the steps are 40000 us apart, so a 1,000,000 us composition yields 26
        // frames (0 through 1,000,000).
        while (!stopped.get() && exporting.get() && currentTimeUs<= durationUs3) {
            this.notifyExportProgress(currentTimeUs);
            
            // Layer times and frame indices are all set before any layer updates, matching the
            // order renderFrame() uses.
            int idx = frameIndexAt(currentTimeUs);

            if (aeLayer != null){
                aeLayer.setTimeUs(currentTimeUs);
                aeLayer.setFrameIndex(idx);
            }
            if (overlayLayer != null){
                overlayLayer.setTimeUs(currentTimeUs);
                overlayLayer.setFrameIndex(idx);

            }
            for (MediaLayer pl : moduleLayers) {
                pl.setTimeUs(currentTimeUs);
                pl.setFrameIndex(idx);
            }
            if (logoLayer != null)
                logoLayer.setTimeUs(currentTimeUs);

            layerManager.dispatchTime(currentTimeUs);

            if (aeLayer != null) {
                aeLayer.updateFrame();
            }
            for (MediaLayer pl : moduleLayers) {
                if (pl.isVisible()) {
                    pl.updateFrame();
                }
            }
            if (overlayLayer != null) {
                overlayLayer.updateFrame();
            }

            layerManager.refreshVisibleLayers();
            if (logoLayer != null) {
                logoLayer.updateFrame();
            }
            
            // A failed frame preparation posts 1204, stops the thread and returns without stopping
            // or releasing the encoder.
            if (!LayerShader.prepareFrame(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha, 6)) {

                this.postAddPathPercent(1204);
                stopped.set(true);
                return false;
            }

            // Each export frame starts from a transparent clear at the export size, not at the
            // preview view size.
            GlUtils.clearColor(0f, 0f, 0f, 0f);
            GlViewport.set(exportWidth,exportHeight);
            GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);


            if (aeLayer != null) {
                aeLayer.draw();
            }
            for (MediaLayer pl : moduleLayers) {
                if (pl.isVisible()) {
                    pl.draw();
                }
            }
            if (overlayLayer != null) {
                overlayLayer.draw();
            }

            layerManager.prepareLayers();

            if (logoLayer != null) {
                logoLayer.draw();
            }
            LayerShader.finishFrame();

            // Clamps the written time so no frame is stamped past the composition end.
            if(currentTimeUs>durationUs3){
                currentTimeUs=durationUs3;
            }
            encoder.writeFrame(currentTimeUs);
            

            // The encoder result is checked from the second frame on, and -2 posts 1200.
            if (!isFirst) {
                long ret = encoder.getLastResult();
                if (ret == -2L) {
                    this.postAddPathPercent(1200);
                }
            }
            frameCount += 1;
            isFirst = false;
            currentTimeUs=frameCount*1000*1000/(frameRate!=0 ? frameRate : 25);
        }

        // The shader is released together with the encoder and re-initialised once the preview
        // surface is current again.
        encoder.stop();

        LayerShader.release();
        encoder.release();
        // The preview draws with the same context, so its shader is set up again.
        eglSurface.makeCurrent();
        LayerShader.init();

        // exporting is cleared before the result is delivered, so start() and prepareAsync()
        // accept calls again from the completion callback.
        this.exporting.set(false);
        // A stopped export deletes the partial video and posts no completion.
        if (stopped.get()) {
            FileUtils.deleteFile(tempVideoPath);
        } else {
            String mixedAudioPath=this.audioMixer.getOutputPath();
            String dstFile = FileUtils.createOutputVideoPath();


            // If the mixed audio file is missing, or merging fails, the video-only temporary file
            // is delivered instead.
            if(FileUtils.fileExists(mixedAudioPath)){
                
                boolean isok= DrawPadAllRunnable2.mergeAudioVideo(tempVideoPath,mixedAudioPath,dstFile);
                if (isok) {
                    FileUtils.deleteFile(tempVideoPath);
                    this.postExportCompleted(dstFile);
                } else {
                    this.postExportCompleted(tempVideoPath);
                }
            }else{
                this.postExportCompleted(tempVideoPath);
            }

        }
        currentTimeUs = 0;
        return true;
    }

    /**
     * Used when looping: module layers are reset, the clock returns to 0 with a seek target of 0,
     * and both audio players restart from 0.
     */
    private void rewindToStart() {
        if (this.clock != null) {
            for (MediaLayer pl : moduleLayers) {
                pl.reset();
            }

            playState.set(607);

            this.clock.seekTimer(0);
            seeking.set(true);

            seekTargetUs=0;
            currentTimeUs=0;
            needsRedraw=true;
            if (this.audioPlayer != null) {
                this.audioPlayer.play(0);
            }

            if (this.moduleAudioPlayer != null) {
                moduleAudioPlayer.play(0);
            }
        }
    }
    /**
     * Polls every 200 ms and is woken by the render thread once GL is ready or the thread has
     * ended.
     */
    private void waitForSurfaceReady() {
        synchronized (frameLock) {
            while (!surfaceReady) {
                try {
                    frameLock.wait(200);
                } catch (InterruptedException e) {
                }
            }
        }
    }


    /**
     * Builds a bitmap overlay sized to the current draw pad and view and starting at position
     * microseconds. It queues the overlay for the render thread to apply and returns it at once.
     * Any asset that is not a bitmap yields null.
     */
    public LSOLayer addBitmapLayer(LSOAsset asset, long position) {
        if (asset != null && asset.isBitmap()) {
            BitmapOverlayLayer vl = new BitmapOverlayLayer(asset.bitmapSource, 2, context);
            vl.setSizes(drawPadWidth, drawPadHeight, viewWidth, viewHeight);
            vl.setStartTimeUs(position);
            layerManager.queueAdd(vl);
            vl.setCompDurationUs(durationUs3);
            vl.prepareLayer();
            return vl;
        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }
    }



    /**
     * Same flow as addBitmapLayer() for GIF assets; any other asset yields null without a log.
     */
    public LSOLayer addGifLayer(LSOAsset asset, long position) {
        if (asset != null && asset.isGif()) {
            GifOverlayLayer vl = new GifOverlayLayer(asset.gifSource, context);
            vl.setSizes(drawPadWidth, drawPadHeight, viewWidth, viewHeight);
            vl.setStartTimeUs(position);
            layerManager.queueAdd(vl);
            vl.setCompDurationUs(durationUs3);
            vl.prepareLayer();
            return vl;
        }

        return null;
    }
    /**
     * Stores the logo only; the layer is built on the render thread after prepareLayers(), or at
     * export. A null or recycled bitmap is ignored.
     */
    public void addLogoBitmap(final Bitmap bimtmap, LSOLayerPosition position) {
        if (bimtmap == null || bimtmap.isRecycled()) {
            return;
        }
        logoBitmap = bimtmap;
        logoPosition = position;
    }

    /**
     * A pixel point is used only when no LSOLayerPosition was set, since the position takes
     * precedence when the layer is built.
     */
    public void addLogoBitmap(final Bitmap bimtmap, int x, int y) {
        if (bimtmap == null || bimtmap.isRecycled()) {
            return;
        }
        logoBitmap = bimtmap;
        logoPoint=new LSOPoint(x,y);
    }

   
    /**
     * Releases both audio players at once. If the thread has started (state 602 or later), it sets
     * stopped and starts a CancelTask thread recorded in cancelThread.
     */
    public void cancel() {
        if(this.audioPlayer!=null){
            this.audioPlayer.release();
            this.audioPlayer=null;
        }
        if(this.moduleAudioPlayer!=null){
            this.moduleAudioPlayer.release();
            this.moduleAudioPlayer=null;
        }
        if (playState.get() >= 602) {
            stopped.set(true);
            cancelThread = new Thread(new CancelTask(this));
            cancelThread.start();
        }
    }


    public void cancelSurface() {
        this.hasSurface.set(false);
    }

    /**
     * finalize() delegates to release(), which also runs cancel().
     */
    @Override
    public void finalize() {
        release();
    }

    /**
     * Reports 0 whenever no added-audio player exists, regardless of the stored volume.
     */
    public float getAddAudioVolume(){
        if(this.audioPlayer!=null){
            return this.addAudioVolume;
        }else{
            return 0.0f;
        }
    }

    /**
     * Converts the current time to seconds and returns the first image whose closed range
     * [startTime, startTime + duration] contains it. With images at 0–2 s and 2–5 s, t = 2.0 s
     * returns the first. No match logs and returns null.
     */
    public ImageOverlay getCurrentImageInfo(){
        long oTime=this.getCurrentTimeUs();
        List<ImageOverlay> imgs = this.segmentModule.getAexImages();
        float timeStart=ScaleUtil.microsToSeconds(oTime);
        for(int i=0;i<imgs.size();i++){
            ImageOverlay image=imgs.get(i);
            float endTime=image.startTime+image.duration;
            if(timeStart>=image.startTime && timeStart <=endTime ){
                return image;
            }
        }
        LSOLog.e(" getCurrentImageInfo  error. return null");
        return null;
    }


    public long getCurrentTimeUs() {
        return this.currentTimeUs;
    }

    public long getDurationUs() {
        return durationUs3;
    }

    public float  getModuleAudioVolume(){
        return moduleAudioVolume;
    }

    /**
     * True only from the playing state onward and while not paused.
     */
    public boolean isPlaying() {
        return playState.get() >= 607 && !paused.get();
    }

    /**
     * True once the thread is past starting, that is GL-ready, prepared or playing.
     */
    public boolean isRunning() {
        return playState.get() > 602;
    }


    /**
     * Pausing blocks drawing through activityPaused and also pauses playback; returning does not
     * resume, so start() is still needed.
     */
    public void onActivityPaused(boolean isPaused) {
        activityPaused.set(isPaused);
        enabled.set(!isPaused);
        if (isPaused) {
            pause();
        }
    }

    /**
     * Halts the clock, every layer and both audio players. The playback loop keeps running and
     * redraws the frame at the clock's time.
     */
    public void pause() {
        paused.set(true);

        if (moduleAudioPlayer != null) {
            moduleAudioPlayer.pause();
        }
        if (aeLayer != null) {
            aeLayer.pause();
        }


        if(overlayLayer!=null){
            overlayLayer.pause();
        }

        for (MediaLayer pl : moduleLayers) {
            pl.pause();
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.pause();
        }
        if (moduleAudioPlayer != null) {
            moduleAudioPlayer.pause();
        }
        layerManager.setLayersRunning(true);
        this.clock.setTimerPaused(true);
    }

    /**
     * From GL-ready (605), moving to prepared releases the render thread's clear loop into
     * prepareLayers(), and posts 10 percent. When already playing, it succeeds at once. Any other
     * state, or an export in progress, reports failure, and a missing surface posts 1205.
     */
    public void prepareAsync(OnPrepareListener listener) {
        if (listener == null) {
            return;
        }
        if (surfaceTexture == null) {
            this.notifyError(1205);
            return;
        }
        if (exporting.get()) {
            listener.onSuccess(false);
            LSOLog.e("prepareAsync error.  exporting.  code is 20013");
            return;
        }
        if (playState.get() == 605) {
            playState.set(606);
            this.setPrepareListener(listener);
            progress = 10;
            this.postPreparePercent(progress);
        }else if (playState.get() == 607) {
            listener.onSuccess(true);
        } else {
            LSOLog.e("prepareAsync play error.  code is 20013");
            listener.onSuccess(false);
        }
    }

    /**
     * release() does not wait for the thread; it disables the instance, cancels, and clears the
     * static running flag.
     */
    @Override
    public void release() {
        enabled.set(false);
        cancel();
        threadRunning.set(false);

    }

    public void removeAllOverlayLayersAsync() {
        if (layerManager != null) {
            layerManager.markDirty();
        }
    }

    /**
     * Removal is queued and applied later by the render thread.
     */
    public void removeLayerAsync(LSOLayer layer) {
        if (layerManager != null) {
            layerManager.queueRemove(layer);
        }
    }

    /**
     * Acts only when paused and not exporting. It resets module layers, adopts any pending seek
     * target, resumes the layers and the clock, and restarts both audio players at currentTimeUs
     * so audio and video line up.
     */
    public void resume() {
        if (!this.exporting.get() && paused.get()) {

            for(MediaLayer pl:moduleLayers){
                pl.reset();
            }
            playState.set(607);
            if(seeking.get() && seekTargetUs >=0 ){
                currentTimeUs=seekTargetUs;
                seekTargetUs=-1;
            }

            if (aeLayer != null) {
                aeLayer.resume();
            }

            if(overlayLayer!=null){
                overlayLayer.resume();
            }

            for (MediaLayer pl : moduleLayers) {
                pl.resume();
            }
            seeking.set(false);
            paused.set(false);

            layerManager.setLayersRunning(false);
            this.clock.setTimerPaused(false);

            if (this.audioPlayer != null) {
                this.audioPlayer.play(this.currentTimeUs);
            }
            if (this.moduleAudioPlayer != null) {
                this.moduleAudioPlayer.play(this.currentTimeUs);
            }
            needsRedraw=false;
        }
    }

    @Override
    public void run() {
        // owner records whether this thread took the static running flag. Only the owner releases
        // the shared shader and segmenter and clears the flag.
        boolean owner = false;
        try {
            // A second instance running at the same time logs ten times and returns. Its finally
            // block then sets the state back to idle, so setup() returns false.
            if (threadRunning.get()) {
                for (int i = 0; i < 10; i++) {
                    LSOLog.e(this.getClass().getName()+" has running. setup this render error.");
                }
            } else {
                threadRunning.set(true);
                owner = true;
                runRenderThread();
            }
        } catch (Exception e) {
            // Any exception posts 1200; the cleanup below still runs.
            LSOLog.e("AEX Render run is error!!!", e);
            this.postAddPathPercent(1200);
            e.printStackTrace();
        } finally {
            // This teardown runs on every exit, including exceptions. The shared shader,
            // BitmapSegmenter instance and running flag are released only by the thread that ran.
            if (owner) LayerShader.release();
            layerManager.clearAllLayers();
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            if (owner) BitmapSegmenter.getInstance().release();
            if (owner) threadRunning.set(false);
            // A thread that ends before its surface is ready drops back to idle and wakes setup().
            synchronized (frameLock) {
                if (!surfaceReady) playState.set(601);
                surfaceReady = true;
                frameLock.notify();
            }
        }
    }

    /**
     * Pauses first, clamps the target to 0..durationUs3 and moves the clock there. It sets the
     * state to playing so the loop redraws while still paused, and records the target for the loop
     * to adopt. Example: with a 10 s composition, seeking to 12 s lands on 10 s.
     */
    public void seekToTimeUs(long timeUS) {
        this.pause();
        if (clock != null) {
            if(timeUS<0){
                timeUS=0;
            }
            if(timeUS>durationUs3){
                timeUS=durationUs3;
            }

            for(MediaLayer pl:moduleLayers){
                pl.reset();
            }

            playState.set(607);

            this.clock.seekTimer(timeUS);

            seeking.set(true);
            seekTargetUs=timeUS;
            currentTimeUs=timeUS;
            needsRedraw=true;
        }
    }

    /**
     * Values outside 0 to 5 are ignored without any log.
     */
    public void setAddAudioVolume(float volume) {
        if (volume >= 0f && volume <= 5f) {
            this.addAudioVolume = volume;
            if (audioPlayer != null) {
                audioPlayer.setVolume(volume);
            }
        }
    }

    /**
     * Pauses and drops the current added-audio player. A conversion still in progress makes the
     * call fail, and a null listener returns right after the drop. A valid range (endUs > startUs
     * ≥ 0) is capped to the composition length: with 10 s, the range 2 s–15 s becomes 2 s–12 s.
     * Any other range uses the whole composition. The conversion runs on audioThread.
     */
    public void setAudioPath(String fname, float volume, long startUs, long endUs, OnAddPathListener l) {
        this.pause();
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
            this.audioPlayer = null;
        }
        if (audioThread != null && l != null) {
            LSOLog.e("setAudioPath error.   is converting ");
            l.onSuccess(null,false);
            return;
        }
        if (l == null) {
            return;
        }
        LSOLog.d("setAudioPath start:"+startUs +" end:"+endUs);

        VideoMediaInfo audioInfo =  new VideoMediaInfo(fname);
        if (audioInfo.prepare() && audioInfo.hasAudio()) {
            this.setAddPathListener(l);

            this.onAddPathStart();
            if (endUs > startUs && startUs >= 0) {
                this.audioStartUs = startUs;
                this.audioEndUs = endUs;
                if (this.audioEndUs-this.audioStartUs > durationUs3 ){
                    this.audioEndUs=this.audioStartUs+durationUs3;
                }
            }else{
                this.audioStartUs = 0;
                this.audioEndUs = durationUs3;
            }
            audioThread = new Thread(new AudioConvertTask(this, audioInfo, volume));
            audioThread.start();
        } else {
            LSOLog.e("setAudioPath error.  input path is :" + audioInfo);
            l.onSuccess(null, false);
        }
    }

    public void setLooping(boolean looping) {
        this.looping.set(looping);
    }

    /**
     * Values outside 0 to 10 are ignored.
     */
    public void  setModuleAudioVolume(float volume) {
        if(volume>=0 && volume <=10){
            moduleAudioVolume=volume;
            if(this.moduleAudioPlayer!=null){
                moduleAudioPlayer.setVolume(volume);
            }
        }
    }

    /**
     * Must come before setup(); the width and height become the view size used for viewports.
     */
    public void setSurface(SurfaceTexture surface, int width, int height) {
        this.surfaceTexture = surface;
        hasSurface.set(true);
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * From idle, starts the render thread and blocks until GL is ready or the thread ends,
     * returning true only for GL-ready. Any later state returns true without starting another
     * thread.
     */
    public boolean setup() {
        if (playState.get() == 601) {
            playState.set(602);
            surfaceReady = false;
            new Thread(this).start();
            waitForSurfaceReady();
            return playState.get() == 605;
        } else if (playState.get() > 601) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * From prepared, enters playing and starts both audio players at 0. From any other non-playing
     * state it resumes from currentTimeUs. A missing surface posts 1205, and an export in progress
     * blocks the call.
     */
    public void start() {
        if (surfaceTexture == null) {
            this.notifyError(1205);
            return;
        }
        if (exporting.get()) {
            LSOLog.e("startPreview error.  exporting.  code is 20013");
            return;
        }
        if (playState.get() == 606) {
            playState.set(607);
            this.postStateChanged(LSOStateType.PLAYING);
            if (moduleAudioPlayer != null) {
                moduleAudioPlayer.play(0);
            }
            if (audioPlayer !=null ){
                audioPlayer.play(0);
            }

        } else if (!isPlaying()) {
            
            this.resume();
        } else {
            LSOLog.e("startPreview play error.  code is 20013");
        }
    }

    /**
     * Export is requested only while playing. It pauses audio and resets module layers, then sets
     * exporting, which makes the playback loop hand over to exportLoop().
     */
    public void startExport() {
        if(exporting.get()){
            return;
        }

        if(audioPlayer!=null){
            audioPlayer.pause();
        }

        if (moduleAudioPlayer != null) {
            moduleAudioPlayer.pause();
        }
        for (MediaLayer pl : moduleLayers) {
            pl.reset();
        }

        if (playState.get() == 607) {
            exporting.set(true);
        } else {
            LSOLog.e(this.getClass().getName() + " play error.  start export error. status is : " + playState.get());
        }
    }


    /**
     * Accepted only while playing, with no switch pending, a non-null texture and positive sizes.
     * Identical values are logged and ignored. The values are stored for the playback loop, and
     * the pending flag is set after them.
     */
    public void switchCompSurface(int newCompW, int newCompH,SurfaceTexture newSf, int surfaceW, int surfaceH) {
        if (!surfaceSwitchPending.get()
                && newSf != null
                && playState.get() == 607
                && newCompW > 0 && newCompH > 0 && surfaceW > 0 && surfaceH > 0) {

            if(newCompW==drawPadWidth && newCompH==drawPadHeight && surfaceW==viewWidth && surfaceH==viewHeight && newSf== surfaceTexture){
                LSOLog.d("all value is same  switchCompSurface method not work ");
            }else{
                this.pendingTexture = newSf;
                this.compWidth  = newCompW;
                this.compHeight = newCompH;
                this.surfaceWidth = surfaceW;
                this.surfaceHeight = surfaceH;
                this.surfaceSwitched.set(true);
                surfaceSwitchPending.set(true);
                LSOLog.d("switchCompSurface work . newSurface != this.surface is: "+(newSf!= surfaceTexture ));
            }
        } else {
            if(playState.get() == 607)
            {
                LSOLog.e(" switchCompSurface error. comp size :"+newCompW+" x "+newCompH+" surface:"+surfaceW+" x "+surfaceH);
            }
        }
    }


    /**
     * Waits up to one second for a pending cancel thread before storing the new draw pad size,
     * which the next render thread rounds with fix1936.
     */
    public void updateDrawPadSize(int Dw, int Dh){
        if(cancelThread!=null){
            try {
                cancelThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cancelThread=null;
        }
        this.drawPadWidth=Dw;
        this.drawPadHeight=Dh;
    }
}
