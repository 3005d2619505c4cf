/*
 * Holds one image or text layer on a timeline: its time span in microseconds, frame range,
 * keyframes, an optional compositor and the bitmap drawn for it. Keyframe lookups are synchronized
 * on the object itself, while release guards only refCount with a separate lock. reset acts only
 * while refCount is non-zero, and afterwards it marks the layer ready and zeroes the count.
 * prepare then reports 100 to its listener only while ready is set.
 */
package media.frame;

import android.graphics.Bitmap;

import com.lansosdk.box.bv;
import com.lansosdk.box.cg_2;
import com.lansosdk.box.fO;
import com.lansosdk.box.jx;
import com.lansosdk.box.u_2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import timeline.TimeMarker;

public final class ImageFrameInfo {

    public final TextStyle spec;

    /**
     * Guards only the refCount reset in release; keyframe lookups lock this object instead.
     */
    public Object lock = new Object();

    /**
     * 开始时间(微秒)。
     */
    public long startUs;

    /**
     * 显示时间时常(微秒)。
     */
    public long durationUs;
    /**
     * 关键帧
     */
    public ArrayList<TimeMarker> keyFrames = new ArrayList<>();

    public String imageId, imageName;
    public int imageWidth;
    public int imageHeight;
    public float compHeight;
    public int inFrame, outFrame;
    public long offsetUs;
    /**
     * 图片的总帧数。
     */
    public int totalFrames;
    public u_2 compositor;
    public Bitmap frameBitmap = null;


    /**
     * Zeroes refCount first, so a later reset returns false and does nothing.
     */
    public void release() {
        synchronized (lock) {
            refCount.set(0);
        }
        if (compositor != null) {
            compositor.b();
            compositor = null;
        }
    }

    public AtomicBoolean ready = new AtomicBoolean(false);
    public AtomicInteger refCount = new AtomicInteger(0);
    /**
     * -1 means no texture; reset sets it back to -1 after freeing the old one.
     */
    public int textureId = -1;
    public AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Any frame at or past the list size clamps to the last keyframe, so size 4 and frame 6 give
     * index 3. An empty list or a negative frame throws IndexOutOfBoundsException.
     */
    public final synchronized TimeMarker keyFrameAt(int frame) {
        if (frame > keyFrames.size()) {
            return keyFrames.get(keyFrames.size() - 1);
        } else if (frame == keyFrames.size()) {
            return keyFrames.get(keyFrames.size() - 1);
        }
        return keyFrames.get(frame);
    }

    /**
     * spec is null only after the no-argument constructor, and frameBitmap is null after recycle.
     */
    public final boolean isPrepared() {
        return spec != null && frameBitmap != null;
    }

    public final boolean reset(bv eglCore, fO glVideoDrawer) {
        // A zero count means there is nothing to reset, and the texture and compositor are left as
        // they are.
        if (refCount.get() == 0) {
            return false;
        }
        if (compositor != null) {
            compositor.b();
            compositor = null;
        }
        cg_2.b(textureId);
        textureId = -1;
        glVideoDrawer.a(0);

        refCount.get();
        refCount.get();
        // The layer is flagged ready and the count cleared, so a second reset returns false until
        // refCount is raised again.
        ready.set(true);
        refCount.set(0);
        return true;
    }

    /**
     * Relies on keyFrames being sorted by ascending frame. Returns the exact match, or else the
     * last marker before frame, so markers at 0, 10 and 20 with frame 15 give the marker at 10.
     * Returns null when the list is empty or its first marker is later.
     */
    public final synchronized TimeMarker findKeyFrameAt(int frame) {
        TimeMarker key = null;
        for (TimeMarker item : keyFrames) {
            if (item.frame > frame) break; // 说明 inFrame 更大，已经没办法找到所需的 key 了
            key = item;
            if (key.frame == frame) {
                break;
            }
        }
        return key;
    }

    public final boolean isReady() {
        return ready.get();
    }

    public final void clearReady() {
        ready.set(false);
    }

    public final boolean isBusy() {
        return busy.get();
    }

    /**
     * The four clearBusy methods are the same: each clears busy and returns 0.
     */
    public final int clearBusyOne() {
        busy.set(false);
        return 0;
    }

    public final int clearBusyTwo() {
        busy.set(false);
        return 0;
    }

    public final int clearBusyThree() {
        busy.set(false);
        return 0;
    }

    public final int clearBusyFour() {
        busy.set(false);
        return 0;
    }

    /**
     * Once a new picture or text is set (ready), tells the listener that the layer is prepared
     * (100) and answers true; otherwise false.
     */
    public final boolean prepare(com.lansosdk.box.EglCore2 eglCore, fO listener) {
        if (!ready.get()) {
            return false;
        }
        listener.a(100);
        return true;
    }

    /** Lets go of the text picture and the compositor. */
    public final void recycle() {
        release();
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
    }

    public final void pause() {
        if (compositor != null) {
            // pause goes through the compositor's own method, whereas resume clears its paused
            // field directly.
            compositor.a();
        }

    }

    /** Undoes pause: the compositor takes frames again. */
    public final void resume() {
        if (compositor != null) {
            compositor.paused = false;
        }
    }

    public String toString() {
        return "imageID :" + imageId + " imageName:" + imageName + " imageWidth:" + imageWidth +
                " imageHeight:" + imageHeight + " inFrame:" + inFrame + " outFrame:" + outFrame +
                " totalFrames:" + totalFrames + " startUs:" + startUs +
                " durationUs:" + durationUs + " compHeight:" + compHeight;
    }


    public ImageFrameInfo() {
        spec = null;
    }

    public ImageFrameInfo(TextStyle spec) {
        this.spec = spec;
        // Renders the text bitmap at construction from the style's name, color and size truncated
        // to int, so 18.7 becomes 18.
        this.frameBitmap = jx.a(spec.name, spec.color, (int) spec.size);
    }
}
