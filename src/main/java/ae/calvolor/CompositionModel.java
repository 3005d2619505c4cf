package ae.calvolor;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.CompositionLayer;
import com.airbnb.lottie.parser.LayerParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One AE composition file as a drawable: Lottie's drawable, with the path it came from and its timed images.
 * FloatTask and IndexedTask call handleValue and handleIndex to move it.
 */
public class CompositionModel extends LottieDrawable {
    public final String path;
    public final List<TimedImage> images = new ArrayList<>();
    /** The composition's layer tree, which AnimatorUpdateHandler moves to the drawable's progress. */
    public CompositionLayer mediaList;

    public CompositionModel(String path) {
        this.path = path;
    }

    /** Takes a parsed composition to draw. */
    public void load(LottieComposition composition) {
        setComposition(composition);
        mediaList = new CompositionLayer(this, LayerParser.parse(composition), composition.getLayers(), composition);
    }

    /** Moves to a progress between 0 and 1. */
    public void handleValue(float progress) {
        setProgress(progress);
    }

    /** Moves to a frame. */
    public void handleIndex(int frame) {
        setFrame(frame);
    }

    /** 0 until a composition is set. */
    public float getFrameRate() {
        LottieComposition composition = getComposition();
        return composition == null ? 0f : composition.getFrameRate();
    }

    /** 0 until a composition is set. */
    public int getFrameCount() {
        LottieComposition composition = getComposition();
        return composition == null ? 0 : (int) composition.getDurationFrames();
    }

    /** The composition's length in ms, 0 until a composition is set. */
    public long getDurationMs() {
        LottieComposition composition = getComposition();
        return composition == null ? 0 : (long) composition.getDuration();
    }

    /** The composition's frame size, 0 until a composition is set. */
    public int getFrameWidth() {
        LottieComposition composition = getComposition();
        return composition == null ? 0 : composition.getBounds().width();
    }

    public int getFrameHeight() {
        LottieComposition composition = getComposition();
        return composition == null ? 0 : composition.getBounds().height();
    }

    /** The last frame has been reached (at once when no composition is set). */
    public boolean isFinished() {
        LottieComposition composition = getComposition();
        return composition == null || getFrame() >= (int) composition.getEndFrame();
    }
}
