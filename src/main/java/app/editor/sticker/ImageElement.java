/*
 * A picture layer placed in a PendingTransform layout slot. setBitmap receives an Adjustment,
 * scales its bitmap into the slot once, and drawElement draws it through transform. loadParams
 * restores the URI, layout, mirror mode and filter presets from JSON and returns an ExtendTask
 * carrying those presets. It also marks the element parsed, so the first build reapplies the saved
 * mirror. setMirror rebuilds transform as a mirrored scale about the bounds' center. serialize
 * writes the URI, any adjustment state kept for it, the layout fields, index and mirror mode.
 */
package app.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;

import l8.Adjustment;
import l8.Binder2;

import com.fenvaro.photos.imageprocs.ProcessType;


import editor.CropEditorView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.editor.layer.EditorContext;

import transform.FlipMode;

import element.EditableLayer;
import i8.ExtendTask;
import i8.FilterResult;

import model.PendingTransform;

import java.io.IOException;

public class ImageElement extends StickerItem implements EditableLayer {
    /**
     * Set by loadParams; the first geometry build then passes it to clearTransform and reapplies
     * the saved mirror.
     */
    public boolean parsed = false;
    public Uri imageUri;
    public RectF bounds;
    public Adjustment currentResource;
    public Adjustment firstResource;
    /**
     * Current flip; serialize writes its value under "FreeMirror".
     */
    public FlipMode mirrorMode = FlipMode.NONE;
    /**
     * Sign factors, 1 or -1, that setMirror multiplies into pictureScale.
     */
    public float mirrorScaleX = 1.0f;
    public float mirrorScaleY = 1.0f;
    /**
     * Matrix drawElement draws the bitmap with: a scale about the picture's center, mirror
     * included.
     */
    public Matrix transform = new Matrix();
    public Bitmap bitmap;
    /**
     * Written under "index"; this class never changes it.
     */
    public int index = 0;
    public Paint paint;
    /**
     * When true, the next setBitmap also releases the kept firstResource, keeps the new one in its
     * place and resets the mirror to NONE, then clears this flag.
     */
    public boolean resetMirror = false;
    public PendingTransform layout;
    /** The picture's scale into its bounds: the layout's Scale within its slot (set with the bounds). */
    public float pictureScale = 1f;

    public ImageElement(EditorContext editorContext, PendingTransform layout) {
        super(editorContext);
        this.layout = layout;
        CornerPathEffect cornerPathEffect = new CornerPathEffect(2.0f);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        this.paint = paint;
        paint.setAntiAlias(true);
        this.paint.setPathEffect(cornerPathEffect);
        this.showBorder = true;
        this.tapLocked = true;
        this.defaultLayerId = 4;
    }

    @Override
    public void drawContent(Canvas canvas) {
        this.handlesHidden = true;
        super.drawContent(canvas);
    }

    @Override
    public RectF getBounds() {
        return this.bounds;
    }

    @Override
    public void onDetach() {
    }

    /**
     * Rebuilds transform as a mirrored scale about the bounds' center. Example: HORIZONTAL with
     * pictureScale 0.5 gives setScale(-0.5, 0.5), flipping the picture in place. setBitmap scales
     * bounds about the picture's center, so NONE rebuilds the same matrix setBitmap built. If the
     * mode, transform, bounds or layout is null, nothing changes, but it still refreshes.
     */
    public void setMirror(FlipMode mirrorMode) {
        if (!(mirrorMode == null || this.transform == null || this.bounds == null || this.layout == null)) {
            this.mirrorMode = mirrorMode;
            switch (mirrorMode) {
                case NONE:
                    this.mirrorScaleX = 1.0f;
                    this.mirrorScaleY = 1.0f;
                    break;
                case HORIZONTAL:
                    this.mirrorScaleX = -1.0f;
                    this.mirrorScaleY = 1.0f;
                    break;
                case VERTICAL:
                    this.mirrorScaleX = 1.0f;
                    this.mirrorScaleY = -1.0f;
                    break;
                case BOTH:
                    this.mirrorScaleX = -1.0f;
                    this.mirrorScaleY = -1.0f;
                    break;
            }
            this.transform.setScale(this.mirrorScaleX * this.pictureScale, this.mirrorScaleY * this.pictureScale, this.bounds.centerX(), this.bounds.centerY());
        }
        refresh();
    }

    /**
     * Restores the element from a saved node and returns an ExtendTask for its image. The task
     * carries one enabled FilterResult per "PRESETS" entry, each bound to this element and the
     * URI; with no "PRESETS" array it carries none. The layout is replaced by the one parsed from
     * the node.
     */
    @Override
    public ExtendTask loadParams(JSONObject node, ProcessType processType) {
        super.loadParams(node, processType);
        this.parsed = true;
        this.imageUri = Uri.parse(node.getString("IMAGE"));
        this.layout = PendingTransform.fromJson(node);
        ExtendTask executableFilter = new ExtendTask<>(processType, this.imageUri);
        // Stored as an integer code; a missing key reads as 0.
        this.mirrorMode = FlipMode.fromValue((char) node.getIntValue("FreeMirror"));
        JSONArray array = node.getJSONArray("PRESETS");
        if (array != null) {
            int size = array.size();
            for (int i = 0; i < size; i++) {
                JSONObject presetObject = array.getJSONObject(i);
                FilterResult filterResult = new FilterResult(processType, presetObject.getIntValue("ProcessType"));
                filterResult.uri = this.imageUri;
                filterResult.target = this;
                filterResult.enabled = true;
                filterResult.applyJson(presetObject);
                executableFilter.add(filterResult);
            }
        }
        executableFilter.layer = this;
        return executableFilter;
    }

    @Override
    public void setBitmap(Object image) {
        // The previous Adjustment is released before it is replaced, unless it is still the kept
        // firstResource. firstResource keeps the first one, unless resetMirror asks to replace it.
        Adjustment resource = (Adjustment) image;
        if (this.currentResource != null && (this.currentResource != this.firstResource || this.resetMirror)) {
            this.currentResource.release();
        }
        if (this.firstResource == null || this.resetMirror) {
            this.firstResource = resource;
        }
        this.currentResource = resource;
        // With no bitmap in the Adjustment, ownership still moves as above, but nothing is laid
        // out or redrawn.
        this.bitmap = resource.bitmap;
        if (this.bitmap != null) {
            try {
                RectF rect = new RectF(0.0f, 0.0f, this.bitmap.getWidth(), this.bitmap.getHeight());
                // Geometry is built only once, on the first bitmap with a layout. Later calls only
                // redraw, or clear the mirror when resetMirror asks.
                if (this.layout == null || this.bounds != null) {
                    if (this.resetMirror) {
                        this.mirrorMode = FlipMode.NONE;
                        this.resetMirror = false;
                        setMirror(this.mirrorMode);
                    } else {
                        refresh();
                    }
                    return;
                }
                clearTransform(this.parsed);
                Matrix cropBoundsMatrix = new Matrix();
                this.bounds = new RectF();
                // Example: cropped bounds 1000 x 800, a 50 x 50 percent slot, layout scale 1 and a
                // 2000 x 1000 picture give min(0.25, 0.4) = 0.25, so bounds become (750, 375,
                // 1250, 625), centered where the picture is.
                float scale = this.pictureScale = this.layout.scale * slotScale(rect);
                cropBoundsMatrix.postScale(scale, scale, rect.centerX(), rect.centerY());
                cropBoundsMatrix.mapRect(this.bounds, rect);
                // The layout is handed to the parent as its pending transform before initTransform
                // runs.
                this.pendingTransform = this.layout;
                this.transform.reset();
                this.transform.set(cropBoundsMatrix);
                initTransform();
                if (this.resetMirror) {
                    this.mirrorMode = FlipMode.NONE;
                    this.resetMirror = false;
                }
                // A parsed element gets its saved mirror applied, which also refreshes; a new one
                // is drawn unmirrored.
                if (this.parsed) {
                    setMirror(this.mirrorMode);
                } else {
                    refresh();
                }
            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * The scale that fits the picture into its slot: the layout's Width x Height, in percent of
     * the canvas that the element was placed on (its cropped bounds, kept in the saved project),
     * so a picture takes the same share of the canvas whatever its pixel size. 1 before the
     * element has a canvas or when its layout gives no slot size.
     */
    private float slotScale(RectF picture) {
        if (croppedBounds.width() <= 0 || croppedBounds.height() <= 0 || layout.width <= 0 || layout.height <= 0) {
            return 1f;
        }
        return Math.min(croppedBounds.width() * layout.width / 100f / picture.width(),
                croppedBounds.height() * layout.height / 100f / picture.height());
    }

    @Override
    public void drawElement(Canvas canvas) {
        if (this.bitmap != null) {
            // Only transform positions the bitmap; bounds are not used here.
            canvas.drawBitmap(this.bitmap, this.transform, this.paint);
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return super.onDown(motionEvent);
    }

    @Override
    public void serializeExtra(JsonWriter writer) {
    }

    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        // Parent fields come first, then the image URI.
        super.serialize(jsonWriter);
        jsonWriter.name("IMAGE");
        jsonWriter.value(this.imageUri.toString());
        // host.layerContext must be a CropEditorView, or this throws ClassCastException. Adjustment
        // state saved for the same URI is written inline when present.
        Binder2 session = ((CropEditorView) this.host.layerContext).editorModel.getBinder(this.imageUri);
        if (session != null) {
            session.serialize(jsonWriter);
        }
        jsonWriter.name("Id");
        jsonWriter.value(this.layout.id);
        jsonWriter.name("X");
        jsonWriter.value(this.layout.x);
        jsonWriter.name("Y");
        jsonWriter.value(this.layout.y);
        jsonWriter.name("Rotate");
        jsonWriter.value(this.layout.rotate);
        jsonWriter.name("Width");
        jsonWriter.value(this.layout.width);
        jsonWriter.name("Height");
        jsonWriter.value(this.layout.height);
        jsonWriter.name("Scale");
        jsonWriter.value(this.layout.scale);
        jsonWriter.name("index");
        jsonWriter.value((long) this.index);
        // Written only when set; loadParams reads a missing "FreeMirror" as 0.
        if (this.mirrorMode != null) {
            jsonWriter.name("FreeMirror");
            jsonWriter.value((long) this.mirrorMode.value());
        }
        jsonWriter.endObject();
    }

    @Override
    public int getMaxSize() {
        return -1;
    }

    /** False while the first (unedited) image is shown for a compare. */
    public boolean bitmapLoaded = true;
}
