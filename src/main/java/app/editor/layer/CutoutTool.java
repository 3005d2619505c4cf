/*
 * Background layer that paints its bounds with a solid color, a tiled backdrop image or a loaded
 * picture. loadMedia, loadFromUri, loadFromPath and createLoader set the source fields and return
 * a CutoutEditor whose element points back at this layer. The loaded drawable arrives later
 * through setBitmap, which records its draw rectangle and requests a redraw. draw picks a mode
 * from transparent, showColor, the drawable's type and customImage, and serialize writes most of
 * these fields as JSON.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.File;
import java.io.IOException;

import com.fenvaro.lib.photos.editor.background.BackgroundItem;
import app.cutout.CutoutEditor;
import element.EditableLayer;
import gesture.DragEvent;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import util.MathUtils;
import n8.RenderRequest;
import app.editor.model.CustomColor;
import videoeditor.trimmer.videoeffects.glitch.R;
import editor.CropEditorView;

public class CutoutTool extends BaseLayer
        implements EditableLayer {
  public Paint paint;
  public String photoPath;
  public String sourceUri;
  public int tintColor = 0;
  /**
   * Fill color given to the paint on every draw path that is not transparent.
   */
  public int color = -1;
  public boolean usingCustomUri = false;
  /**
   * When true, draw fills the bounds with color and ignores any loaded drawable.
   */
  public boolean showColor = true;
  public String imageType = "photo";
  /**
   * Chooses in draw between a single bitmap scaled to cover the bounds and a tiled bitmap.
   */
  public boolean customImage = false;
  /**
   * The saved* fields and pendingPath are copied into the live fields by createLoader.
   */
  public int savedColor = -1;
  public boolean savedShowColor = false;
  public boolean savedCustomImage = false;
  public float scale = 1.0f;
  public boolean scaleEnabled = false;
  public int blurRadius = 5;
  /**
   * Reset to -1 by loadFromUri and loadFromPath, and restored from savedOffsetX by createLoader.
   */
  public int offsetX = -1;
  public int offsetY = -1;
  public int tileMode = 1;
  public int savedOffsetY = -1;
  public int savedOffsetX = -1;
  public int savedTileMode = 1;
  public String pendingPath;
  public Drawable drawable;
  public Matrix imageMatrix;
  /**
   * Source rectangle of the current drawable, set by setBitmap; it keeps its last value when the
   * new drawable is null or is a rounded drawable without a bitmap.
   */
  public RectF drawBounds;
  public Matrix scaleMatrix;
  public boolean transparent = false;
  /**
   * Backdrop tiled across the bounds when the layer is transparent; it is decoded once per layer
   * and repeats in both directions.
   */
  public BitmapDrawable tiledDrawable;
  public CustomColor settings;

  public CutoutTool(Context context, CropEditorView parent) {
    super(context, parent);
    paint = new Paint();
    paint.setStrokeWidth(2f);
    imageMatrix = new Matrix();
    scaleMatrix = new Matrix();
    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.editor_cutout_bg);
    tiledDrawable = new BitmapDrawable(context.getResources(), bmp);
    tiledDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    tiledDrawable.setDither(true);
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public int getMode() {
    return 0;
  }

  @Override
  public boolean onDown(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent motionEvent) {
  }

  @Override
  public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent motionEvent) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public void onTouchEnd(MotionEvent motionEvent) {
  }

  @Override
  public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
    return false;
  }

  @Override
  public boolean onTouchUp(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public boolean onRotate(DragEvent event) {
    return false;
  }

  @Override
  public RenderRequest createRenderTask() {
    return null;
  }

  public void setColor(int color) {
    // Picking a color turns off transparent and custom-image mode but leaves showColor alone, so
    // the fill appears only if showColor is already true.
    this.transparent = false;
    this.customImage = false;
    this.color = color;
    forwardUpdate();
  }

  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
    // Because showColor is cleared here, turning transparency off later draws the loaded drawable
    // rather than the color fill.
    this.showColor = false;
    this.customImage = false;
    forwardUpdate();
  }

  public CutoutEditor loadMedia(BackgroundItem item) {
    this.transparent = false;

    // Photos use their own path; other types become asset URIs under
    // editor_backgrounds/groupName/highRes. item.type must be non-null.
    String uri = item.type.equals("photo")
        ? item.localPath
        : "file:///android_asset/editor_backgrounds"
          + File.separatorChar
          + item.groupName
          + File.separatorChar
          + item.highRes;

    String imageType = item.type;
    this.imageType = imageType;
    this.photoPath = uri;
    this.customImage = false;
    this.usingCustomUri = false;
    // Gallery and asset backgrounds pass false as the last argument, while loadFromUri and
    // loadFromPath pass true, the same value they store in customImage.
    CutoutEditor loader = new CutoutEditor(context, imageType, uri, blurRadius, false);
    loader.element = this;
    return loader;
  }

  public CutoutEditor loadFromUri(Uri uri) {
    this.photoPath = String.valueOf(uri);
    this.sourceUri = String.valueOf(uri);
    // offsetX goes back to -1 for each new picture.
    this.offsetX = -1;
    this.transparent = false;
    this.usingCustomUri = false;
    this.customImage = true;
    this.imageType = "photo";
    CutoutEditor loader = new CutoutEditor(context, imageType, photoPath, blurRadius, true);
    loader.element = this;
    return loader;
  }

  public CutoutEditor loadFromPath(String path) {
    this.transparent = false;
    // Same state as loadFromUri, with the path string used directly as both photoPath and
    // sourceUri.
    this.sourceUri = path;
    this.offsetX = -1;
    this.photoPath = path;
    this.customImage = true;
    this.usingCustomUri = false;
    this.imageType = "photo";
    CutoutEditor loader = new CutoutEditor(context, imageType, path, blurRadius, true);
    loader.element = this;
    return loader;
  }

  @Override
  public void release() {
  }

  @Override
  public void serialize(JsonWriter writer) throws IOException {
    // Writes one object with LAYER set to BACKGROUND and a nested PARAMS object. WIDTH and HEIGHT
    // come from the current bounds. Offsets, tile mode, tint and sourceUri are not written.
    writer.beginObject();
    writer.name("LAYER");
    writer.value("BACKGROUND");
    writer.name("PARAMS");
    writer.beginObject();
    writer.name("PATH");
    writer.value(photoPath);
    writer.name("COLOR");
    writer.value(color);
    writer.name("SHOW_COLOR");
    writer.value(showColor);
    writer.name("IMAGE_TYPE");
    writer.value(imageType);
    writer.name("CUSTOM_IMAGE");
    writer.value(customImage);
    writer.name("SCALE");
    writer.value(scale);
    writer.name("WIDTH");
    writer.value(getBoundsWidth());
    writer.name("HEIGHT");
    writer.value(getBoundsHeight());
    writer.name("BLUR_RADIUS");
    writer.value(blurRadius);
    writer.name("isTransparent");
    writer.value(transparent);
    writer.endObject();
    writer.endObject();
  }

  @Override
  public void setTintColor(int tintColor) {
    this.tintColor = tintColor;
  }

  @Override
  public int getTintColor() {
    return tintColor;
  }

  public CutoutEditor createLoader() {
    // Restores the state kept in the saved* fields before building the loader; imageType and
    // blurRadius keep their current values.
    photoPath = pendingPath;
    showColor = savedShowColor;
    color = savedColor;
    customImage = savedCustomImage;
    tileMode = savedTileMode;
    offsetY = savedOffsetY;
    offsetX = savedOffsetX;
    CutoutEditor loader = new CutoutEditor(context, imageType, photoPath, blurRadius, customImage);
    loader.element = this;
    return loader;
  }

  @Override
  public void setBitmap(Object object) {
    // The cast throws ClassCastException for any object that is not a Drawable. Null is accepted
    // and leaves drawBounds unchanged.
    drawable = (Drawable) object;
    if (drawable != null) {
      if (drawable instanceof BitmapDrawable) {
        this.drawBounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      } else if (drawable instanceof RoundedBitmapDrawable) {
        RoundedBitmapDrawable holder = (RoundedBitmapDrawable) drawable;
        Bitmap bmp = holder.getBitmap();
        if (bmp != null) {
          // For rounded images the destination is the layer's own bounds, so draw stretches the
          // bitmap to fill the layer.
          this.drawBounds = new RectF(0, 0, getBoundsWidth(), getBoundsHeight());
        }
      } else {
        this.drawBounds = new RectF(drawable.copyBounds());
      }
    }
    // A redraw is requested even when the drawable is null.
    forwardUpdate();
  }

  @Override
  public void draw(Canvas canvas) {
    BitmapDrawable bitmapDrawable;
    // Transparent background: tiled backdrop unless scaling is enabled
    if (this.transparent && (bitmapDrawable = this.tiledDrawable) != null) {
      if (this.scaleEnabled) {
        return;
      }
      bitmapDrawable.setBounds(0, 0, (int) getBoundsWidth(), (int) getBoundsHeight());
      tiledDrawable.draw(canvas);
      return;
    }
    paint.setColor(color);
    // Checks run in this order: color fill, then BitmapDrawable, then RoundedBitmapDrawable, then
    // a color fill for anything else, including a null drawable.
    if (showColor) {
      canvas.drawRect(0.0f, 0.0f, getBoundsWidth(), getBoundsHeight(), paint);
    } else if (drawable instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      if (customImage) {
        if (imageMatrix != null) {
          // Scale the bitmap to cover the bounds and center it
          float left = 0.0f;
          float top = 0.0f;
          float right = bitmap.getWidth();
          float bottom = bitmap.getHeight();
          float width = getBoundsWidth();
          float height = getBoundsHeight();

          float scale;
          // Cross-multiplying compares aspect ratios without dividing. Example: a 400x200 bitmap
          // in 100x100 bounds scales by 0.5 to 200 wide, with fitOffset giving the horizontal
          // shift.
          if (right * height > width * bottom) {
            scale = height / bottom;
            left = MathUtils.fitOffset(right, scale, width, 0.5f);
          } else {
            // Traced for a tall bitmap: a 100x400 bitmap in 100x100 bounds gives 100*100, which is
            // not greater than 100*400, so scale is 100/100 = 1 and fitOffset sets the vertical
            // shift.
            scale = width / right;
            top = MathUtils.fitOffset(bottom, scale, height, 0.5f);
          }

          float scaledWidth = width / 2.0f;
          float scaledHeight = height / 2.0f;
          // Each subtraction is zero, so dx and dy equal left and top.
          float dx = (scaledWidth - scaledWidth) + left;
          float dy = (scaledHeight - scaledHeight) + top;

          imageMatrix.reset();
          imageMatrix.setScale(scale, scale);
          // The scale is applied first and the translation after it, so the shift is measured in
          // bounds pixels, not bitmap pixels.
          imageMatrix.postTranslate(Math.round(dx), Math.round(dy));

          RectF dst = new RectF();
          if (drawBounds != null) {
            imageMatrix.mapRect(dst, drawBounds);
          }
        }
        canvas.drawBitmap(bitmap, imageMatrix, paint);
      } else {
        // scaleEnabled makes a scaled copy of the bitmap on every draw before tiling; a scale of 1
        // keeps the original size.
        if (scaleEnabled) {
          scaleMatrix.setScale(scale, scale);
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, false);
        }
        // A fresh tiled drawable is built on each draw and repeated across the bounds from the
        // top-left corner.
        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        bd.setBounds(0, 0, (int) getBoundsWidth(), (int) getBoundsHeight());
        bd.draw(canvas);
      }
    } else if (drawable instanceof RoundedBitmapDrawable) {
      Bitmap bitmap = ((RoundedBitmapDrawable) drawable).getBitmap();
      if (bitmap != null) {
        // A null source rectangle draws the whole bitmap, stretched to drawBounds.
        canvas.drawBitmap(bitmap, null, this.drawBounds, paint);
      }
    } else {
      canvas.drawRect(0.0f, 0.0f, getBoundsWidth(), getBoundsHeight(), paint);
    }
  }
}
