package element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.JsonWriter;

import java.io.IOException;

import app.editor.sticker.StickerItem;
import l8.Adjustment;
import layer.StickerLayer;
import stickerop.StickerImage;

/**
 * One sticker on the canvas: its picture, moved, turned and scaled through the handles of
 * StickerItem. It is placed in the middle of the canvas, or where its layer says.
 */
public class StickerElement extends StickerItem implements EditableLayer<Adjustment> {
    public final StickerImage image;
    /** Placed at positionX, positionY (canvas pixels) rather than in the middle. */
    public boolean customPosition;
    public boolean centerPlacement = true;
    public boolean inCollage;
    public float positionX;
    public float positionY;
    public Bitmap bitmap;
    public Adjustment resource;
    public RectF bounds;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerElement(StickerLayer layer, StickerImage image) {
        super(layer);
        this.image = image;
    }

    /** The sticker's picture is loaded: it is fitted to a third of the canvas and placed. */
    @Override
    public void setBitmap(Adjustment adjustment) {
        if (resource != null && resource != adjustment) {
            resource.release();
        }
        resource = adjustment;
        bitmap = adjustment.bitmap;
        if (bitmap == null) {
            return;
        }
        boolean first = bounds == null;
        bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (first) {
            needsCenter = centerPlacement && !customPosition;
            collage = inCollage;
            if (initTransform() && customPosition) {
                translateBy(positionX - drawBounds.centerX(), positionY - drawBounds.centerY());
            }
        }
        refresh();
        host.requestRender();
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public void drawElement(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /** The longer side of a new sticker: a third of the shorter side of the canvas. */
    @Override
    public int getMaxSize() {
        float side = Math.min(host.bounds.width(), host.bounds.height());
        return side > 0 ? (int) (side / 3) : -1;
    }

    @Override
    public void serializeExtra(JsonWriter writer) throws IOException {
        writer.name("IMAGE");
        writer.value(image.uri == null ? null : image.uri.toString());
    }

    @Override
    public void onDetach() {
        if (resource != null) {
            resource.release();
            resource = null;
        }
        bitmap = null;
    }
}
