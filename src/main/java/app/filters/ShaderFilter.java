package app.filters;

import android.opengl.GLES20;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A GL shader filter over one input texture: builds its program from a vertex and a fragment
 * shader on init, runs queued uniform updates before each draw, hears the current frame time and
 * keeps the span of its layer's time in which it shows.
 */
public class ShaderFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private int program;
    private boolean initialized;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private long startTimeUs;
    private long durationUs = Long.MAX_VALUE;
    private long frameTimeUs;
    /** A disabled filter is skipped by the engine's renderers: they hand the input texture on. */
    public boolean disableFilter;
    /** How many engine renderers use this filter; the last one to let go destroys it. */
    private final AtomicInteger users = new AtomicInteger();

    public ShaderFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public ShaderFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program from this filter's shaders (on the GL thread). */
    public void onInit() {
        program = loadProgram(vertexShader, getFragmentShader());
        initialized = program != 0;
    }

    /** Uses a program that is already built. */
    public void onInit(int programId) {
        program = programId;
        initialized = program != 0;
    }

    public void onInitialized() {
    }

    /** The engine's start: takes a program it built for this filter, then runs onInitialized. */
    public void init(int programId) {
        onInit(programId);
        onInitialized();
    }

    public boolean isInited() {
        return initialized;
    }

    public int getProgramId() {
        return program;
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /** The frame being drawn, in µs of its layer's time. */
    public void onCurrentFrameTime(long frameTime) {
        frameTimeUs = frameTime;
    }

    /** Shows the filter from startUs for durationUs of the layer's time. */
    public void setTimeRangeFromLayer(long startUs, long durationUs) {
        this.startTimeUs = Math.max(0L, startUs);
        this.durationUs = Math.max(0L, durationUs);
    }

    public boolean isShownAt(long layerTimeUs) {
        return layerTimeUs >= startTimeUs && layerTimeUs - startTimeUs < durationUs;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    /** The first µs of its layer's time in which the filter shows. */
    public long getStartTimeFromLayerUs() {
        return startTimeUs;
    }

    /** The last µs of its layer's time in which the filter shows (Long.MAX_VALUE: to the end). */
    public long getEndTimeFromLayerUs() {
        return durationUs > Long.MAX_VALUE - startTimeUs ? Long.MAX_VALUE : startTimeUs + durationUs;
    }

    public long getFrameTimeUs() {
        return frameTimeUs;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public int getProgram() {
        return program;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public void destroy() {
        initialized = false;
        if (program != 0) GLES20.glDeleteProgram(program);
        program = 0;
    }

    /** Called by an engine renderer that starts using this filter. */
    public void usedRetain() {
        users.incrementAndGet();
    }

    /** Called by a renderer that lets the filter go: true once no renderer uses it any more. */
    public boolean canDestroy() {
        return users.decrementAndGet() <= 0;
    }

    /** Frees the program; the engine's renderers call it when they let the filter go. */
    public void onDestroy() {
        destroy();
    }

    /** Just before the quad is drawn with this filter's program bound: sets per-draw state. */
    public void onDrawArraysPre() {
    }

    /** Right after the quad is drawn: undoes what onDrawArraysPre set. */
    public void onDrawArraysAfter() {
    }

    /** Sets a float uniform before the next draw. */
    public void setFloat(final int location, final float value) {
        runOnDraw(new UniformFloatTask(this, location, value));
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /** The engine's name for runPendingOnDrawTasks. */
    public void runDrawTasks() {
        runPendingOnDrawTasks();
    }

    /** Runs the queued uniform updates; called by the renderer before it draws with this filter. */
    public void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) runOnDraw.removeFirst().run();
        }
    }

    private static int loadProgram(String vertex, String fragment) {
        int vs = loadShader(vertex, GLES20.GL_VERTEX_SHADER);
        if (vs == 0) return 0;
        int fs = loadShader(fragment, GLES20.GL_FRAGMENT_SHADER);
        if (fs == 0) {
            GLES20.glDeleteShader(vs);
            return 0;
        }
        int id = GLES20.glCreateProgram();
        GLES20.glAttachShader(id, vs);
        GLES20.glAttachShader(id, fs);
        GLES20.glLinkProgram(id);
        int[] status = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] <= 0) {
            GLES20.glDeleteProgram(id);
            return 0;
        }
        return id;
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
