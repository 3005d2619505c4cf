/*
 * Holds one image's size, id, source frame info and display window, and also pushes its size into
 * a shared BitmapSegmenter. Start and duration arrive in microseconds and are passed through jx.b
 * into float fields. OverlayOrder mode 0 sorts these objects by that startTime.
 */
package app.overlay;

import android.graphics.Bitmap;

import com.lansosdk.box.LSOObject;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.box.jx;

import media.frame.BitmapSegmenter;
import media.frame.ImageFrameInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageOverlay extends LSOObject {

    /**
     * 添加图片信息
     *
     * @param index       同一组图片的索引
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     * @param imageId     图片的id
     * @param startUs     开始显示时间
     * @param offsetUs    显示的时长
     */
    public ImageOverlay(int index, int imageWidth, int imageHeight, String imageId, long startUs,long offsetUs, ImageFrameInfo imageObject) {
        LSOScaleType scaleType = LSOScaleType.CROP_FILL_COMPOSITION;

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageId = imageId;
        this.imageObject = imageObject;

        // Both values go through jx.b before being stored as floats, so startTime is the field
        // that later sorting compares.
        this.startTime = jx.b(startUs);
        this.duration = jx.b(offsetUs);
        // The segmenter is a shared singleton, so each new overlay overwrites its source width and
        // height, and with several images the last one constructed decides them.
        BitmapSegmenter segmenter = BitmapSegmenter.getInstance();
        segmenter.sourceWidth = imageWidth;
        segmenter.sourceHeight = imageHeight;
    }

    @Override
    public String toString() {
        return "image_id:" + imageId + " width:" + imageWidth + " height:" + imageHeight + " 开始时间(startTime):" + startTime + " 时长(duration):" + duration;
    }
    // width,height   图片宽、高
    // imageId        图片的id
    // startTime      图片显示开始时间
    // duration       图片显示时长

    public final int imageWidth,imageHeight;

    public final String imageId;
    /**
     * Starts empty and is not final, so callers fill or replace it; the constructor adds no
     * bitmaps.
     */
    public List<Bitmap> bitmapList = new ArrayList<>();

    public final ImageFrameInfo imageObject;
    public final float startTime, duration;

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
