/*
 * Draws a poster layer: a background image scaled to cover the layer bounds, with the poster's
 * text items drawn over it. Each draw pass maps every text's poster coordinates through
 * imageMatrix, draws it, and rebuilds hitRegions with the rectangle each text occupies.
 * onSingleTapUp reads those rectangles to find the tapped text and opens the owning activity's
 * text input for it. setSelectedText then writes the edited string back by id, and serialize saves
 * image, sizes and texts as JSON. applyBounds must set originRect before drawing, because font
 * scaling divides by its width.
 */
package app.editor.layer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import app.editor.ui2.OperateFragment;
import app.editor.ui2.PosterCoverFragment;
import editor.CropEditorView;
import element.EditableLayer;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import util.MathUtils;
import poster.PosterLayout;
import poster.PosterText;
import poster.TextHitRegion;
import n8.RenderRequest;
import gesture.DragEvent;
import app.editor.util.DimensionUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PosterLayer extends BaseLayer implements EditableLayer {
    /**
     * Written to JSON as CUSTOM_IMAGE. Nothing else in this class reads it.
     */
    public boolean customImage = false;
    public Drawable drawable;
    /**
     * Rectangle of the image in its own coordinates, set by setBitmap. draw stops before any text
     * when it is still null.
     */
    public RectF bounds4;
    /**
     * When true, empty captions get no filled placeholder box.
     */
    public boolean hideEmpty = false;
    /**
     * Starts as identity. draw recomputes it only for BitmapDrawable images, and every text
     * position is mapped through it, so other drawables map texts with whatever value it last
     * held.
     */
    public Matrix imageMatrix;
    public float scale = 1;
    public String imageUri;
    public String imagePath;
    public Paint bitmapPaint;
    public PosterLayout poster;
    /**
     * Rebuilt on every draw, one entry per drawn text. Taps can only match texts that have been
     * drawn at least once.
     */
    public List<TextHitRegion> hitRegions;
    public Paint fillPaint;
    public Paint strokePaint;
    public TextPaint textPaint;
    public AssetManager assets;
    public RectF originRect = new RectF();//Poster原始矩形
    public RectF displayRect = new RectF();//显示矩形
    /**
     * Copied from the tapped text's maxLength in onSingleTapUp.
     */
    public int maxLength = 0;
    public Context context3;
    /**
     * Extra pixels added above and below each text's hit rectangle.
     */
    public int padding = 10;
    /**
     * When true, editable texts are outlined with fillPaint and the dashed strokePaint.
     */
    public boolean editMode = false;
    public PosterLayer.SelectionListener listener;
    public ValueAnimator blinkAnimator;
    public boolean blinkActive = false;
    /**
     * Text under the last tap, or null when the tap hit nothing. setSelectedText edits this text.
     */
    public TextHitRegion selectedHit;

    public PosterLayer(Context context, CropEditorView cropEditorView) {
        super(context, cropEditorView);
        hitRegions = new ArrayList<>();
        context3 = context;

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStrokeWidth(2f);
        imageMatrix = new Matrix();
        Matrix matrix = new Matrix();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // Placeholder only; draw sets the typeface, color, size and alignment again for every
        // text.
        textPaint.setTextSize(15);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // The theme color is shared by the translucent fill (alpha 40 of 255) and the dashed
        // outline used for text boxes.
        int color3 = context.getResources().getColor(R.color.editor_theme_color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color3);
        fillPaint.setAlpha(40);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 20 px drawn, 20 px gap, starting 10 px into the pattern.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{20f, 20f}, 10));
        strokePaint.setColor(color3);
        // Set to true for every poster layer when it is created.
        locked = true;

        assets = context.getAssets();
    }

    /**
     * A null drawable leaves bounds4 unchanged. A RoundedBitmapDrawable without a bitmap also leaves it
     * unset.
     */
    @Override
    public void setBitmap(Object object) {
        drawable = (Drawable) object;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                // BitmapDrawable uses the intrinsic size, RoundedBitmapDrawable the layer bounds, and
                // others their own drawable bounds.
                bounds4 = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else if (drawable instanceof RoundedBitmapDrawable) {
                if (((RoundedBitmapDrawable) drawable).getBitmap() != null) {
                    bounds4 = new RectF(0, 0, getBoundsWidth(), getBoundsHeight());
                }
            } else {
                bounds4 = new RectF(drawable.copyBounds());
            }
        }
        // Requests a redraw so the new image and bounds4 take effect.
        forwardUpdate();
    }

    @Override
    public void draw(Canvas canvas) {
        //载入FG
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (imageMatrix != null) {
                float sx = 1f, sy = 1f;
                float offsetX = 0f, offsetY = 0f;
                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();
                float boundsWidth = getBoundsWidth();
                float boundsHeight = getBoundsHeight();

                // Compares aspect ratios by cross-multiplying, so no division happens. The image
                // is scaled to cover the bounds, and the axis that overflows gets a
                // MathUtils.fitOffset shift. Example: a 400x200 bitmap in 100x100 bounds gives
                // 40000 > 20000, so the scale is 100/200 = 0.5, the scaled size is 200x100, and
                // the horizontal offset applies.
                if ((bitmapWidth * boundsHeight) > (boundsWidth * bitmapHeight)) {
                    sx = sy = boundsHeight / bitmapHeight;
                    offsetX = MathUtils.fitOffset(bitmapWidth, sx, boundsWidth, 0.5f);
                } else {
                    sx = sy = boundsWidth / bitmapWidth;
                    offsetY = MathUtils.fitOffset(bitmapHeight, sy, boundsHeight, 0.5f);
                }
                // toX equals originX and toY equals originY, so the translation reduces to the fit
                // offset alone.
                float toX = boundsWidth * 0.5f;
                float originX = boundsWidth * 0.5f;
                float originY = boundsHeight * 0.5f;
                float toY = boundsHeight * 0.5f;

                float tranX = toX - originX + offsetX;
                float tranY = toY - originY + offsetY;
                imageMatrix.reset();
                imageMatrix.setScale(sx, sy);
                // Rounding the offsets to whole pixels keeps the bitmap on pixel boundaries.
                imageMatrix.postTranslate(Math.round(tranX), Math.round(tranY));
                RectF bounds = new RectF();
                if (bounds4 != null) {
                    imageMatrix.mapRect(bounds, bounds4);
                }
            }
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        } else if (drawable instanceof RoundedBitmapDrawable) {
            Bitmap bitmap = ((RoundedBitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // Stretches the whole bitmap into bounds4, which setBitmap set to the layer size.
                canvas.drawBitmap(bitmap, null, bounds4, bitmapPaint);
            }
        } else {
            canvas.drawRect(0, 0, getBoundsWidth(), getBoundsHeight(), bitmapPaint);
        }
        //绘制文字
        if (bounds4 == null || poster == null) {
            return;
        }

        List<PosterText> posterTextList = poster.texts;
        // The zero-width check makes displayRect fall back to originRect until it is given its own
        // size.
        if (displayRect.width() == 0) {//显示矩形尚未设置时，取得最原始的rect
            displayRect.set(originRect);
        }
        if (posterTextList == null || context3 == null || hitRegions == null) {
            return;
        }

        // Cleared before the loop so hit regions always match the texts drawn in this pass.
        hitRegions.clear();
        PosterText posterText;
        for (int j1 = 0; j1 < posterTextList.size(); j1++) {
            posterText = posterTextList.get(j1);
            if (posterText == null) {
                continue;
            }
            String color = posterText.color;
            String font = posterText.font;
            float percentYTemp = posterText.getTextHeight();
            float percentXTemp = posterText.getTextWidth();
            String defDate = posterText.defaultDate;
            String dateRule = posterText.align;
            // maxLength and maxWidth are read into these locals crosswise: lineNum, the max-width
            // limit, comes from maxWidth.
            int themeLineWidth = posterText.maxLength;
            int size = DimensionUtils.spToPx(context3, posterText.fontSize);
            float uiScaleX = posterText.getPositionX();
            float uiScaleY = posterText.getPositionY();
            int textype = posterText.type;
            int lineNum = posterText.maxWidth;
            boolean customFontEnabled = posterText.customText;
            String caption = "";
            // A user-edited text (customText) is shown verbatim. Otherwise types 2 to 5 generate
            // their caption and write it back into posterText.text, so later serialization saves
            // the generated value.
            if (customFontEnabled) {
                caption = posterText.text;
            } else {
                //使用默认设置
                if (textype == 0) {
                    caption = posterText.text;
                } else if (textype == 2) {
                    caption = DimensionUtils.formatDate(defDate);
                    posterText.text = caption;
                } else if (textype == 1) {
                    caption = posterText.text;
                } else if (textype == 3) {
                    caption = DimensionUtils.getDateText();
                    posterText.text = caption;
                } else if (textype == 4) {
                    caption = DimensionUtils.getShortDateText();
                    posterText.text = caption;
                } else if (textype == 5) {
                    caption = DimensionUtils.getShortDateText() + " . " + DimensionUtils.formatDate(defDate);
                    posterText.text = caption;
                } else {
                    caption = posterText.text;
                }

            }
            //将屏幕显示的内容，转换为view对应的内容的坐标；
            float[] viewSpacePos = new float[2];
            // The text position is in poster image coordinates. Mapping it through the image's
            // matrix gives its on-canvas position.
            float[] shotSpacePos = new float[]{uiScaleX, uiScaleY};

            Matrix matrix = new Matrix();
            Matrix imageMatrix1 = imageMatrix;
            matrix.set(imageMatrix1);
            matrix.mapPoints(viewSpacePos, shotSpacePos);//以bitmap为参照的点，经imageMatrix变换后的坐标
            //载入字体
            Typeface typeface;
            // An empty or "default" name uses the default typeface. "DEFAULT_BOLD" and "BOLD" use
            // built-in bold faces, and any other name loads a file from the editor_font asset
            // folder.
            if ("default".equals(font) || TextUtils.isEmpty(font)) {
                typeface = Typeface.DEFAULT;
            } else if ("DEFAULT_BOLD".equals(font)) {
                typeface = Typeface.DEFAULT_BOLD;
            } else if ("BOLD".equals(font)) {
                typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            } else {
                typeface = Typeface.createFromAsset(assets, "editor_font/" + font);
            }
            textPaint.setTypeface(typeface);
            // Color.parseColor throws IllegalArgumentException on a null or unparsable color
            // string, which aborts the rest of draw.
            textPaint.setColor(Color.parseColor(color));
            //字号
            float a = displayRect.width() / originRect.width(); //显示矩形与原始矩形的比例
            // The font is divided by the display-to-origin width ratio. Example: origin 1000 px
            // wide, display 500 px wide gives a = 0.5, so a 30 px size is drawn at 60 px.
            textPaint.setTextSize((float) size / a);

            //构造rect
            double rat1 = (double) (viewSpacePos[1] / uiScaleY);//匹配宽高的比例

            int lineHeight = (int) ((float) rat1 * percentYTemp);
            int lineWidth = 0;
            // An empty caption takes its width from the poster's declared text width. A non-empty
            // one uses the measured width of its string.
            if (TextUtils.isEmpty(caption)) {
                lineWidth = (int) ((float) rat1 * percentXTemp);
            } else {
                lineWidth = DimensionUtils.measureTextWidth(textPaint, caption);
            }
            // lineNum is scaled the same way, giving the widest the caption may be on screen.
            int maxLineWidthForView2 = (int) (lineNum * (float) rat1);//原始固定宽度匹配处理的界面宽度，所允许的最大宽度。
            //超出最大宽度时截断并加省略号
            if (!TextUtils.isEmpty(caption) && lineWidth > maxLineWidthForView2 && (textype <= 1) && posterText.editable && customFontEnabled) {
                try {
                    if (!TextUtils.isEmpty(caption) && caption.length() > 0) {
                        // Tries ever shorter prefixes until one fits, then keeps one character
                        // fewer plus "...". Example: for "abcdef", if "abcd" is the first prefix
                        // that fits, the result is "abc...". If only one character fits, or none,
                        // the caption stays unchanged.
                        for (int k = caption.length(); k > 0; k--) {
                            String textT = caption.substring(0, k);
                            int textWidth = DimensionUtils.measureTextWidth(textPaint, textT);
                            if (textWidth > maxLineWidthForView2) {
                                continue;
                            } else if (k > 1) {
                                caption = caption.substring(0, k - 1) + "...";
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                } catch (StringIndexOutOfBoundsException e2) {
                    if (!TextUtils.isEmpty(caption) && caption.length() > 0) {
                        int temStringLength = DimensionUtils.measureTextWidth(textPaint, caption.substring(0, 1));
                        int num = Math.abs(maxLineWidthForView2 / temStringLength);
                        caption = num > themeLineWidth ? caption.substring(0, themeLineWidth) + "..." : caption.substring(0, num) + "...";
                    }
                }
            }
            // Re-measures after any truncation so the hit rectangle matches the caption actually
            // drawn.
            if (lineWidth > maxLineWidthForView2) {
                lineWidth = DimensionUtils.measureTextWidth(textPaint, caption);
            }

            RectF rect = new RectF();
            // The paint's alignment is set to match the rectangle, so the same x works as the left
            // edge, the right edge or the center. The box spans from 1.5 line heights above the
            // anchor to half a line above it, padded on both sides. Example: y = 300, lineHeight =
            // 20, padding = 10 gives top 260, bottom 300 and baseline 290.
            if ("left".equals(dateRule)) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                rect.set(viewSpacePos[0], viewSpacePos[1] - (lineHeight * 1.5f) - padding, viewSpacePos[0] + lineWidth, viewSpacePos[1] - (lineHeight / 2) + padding);
            } else if ("right".equals(dateRule)) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                rect.set(viewSpacePos[0] - lineWidth, viewSpacePos[1] - (lineHeight * 1.5f) - padding, viewSpacePos[0], viewSpacePos[1] - (lineHeight / 2) + padding);
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                // lineWidth / 2 is integer division, so an odd width loses half a pixel on each
                // side.
                rect.set(viewSpacePos[0] - lineWidth / 2, viewSpacePos[1] - (lineHeight * 1.5f) - padding, viewSpacePos[0] + lineWidth / 2, viewSpacePos[1] - (lineHeight / 2) + padding);
            }
            // Every text gets a hit region, editable or not. onSingleTapUp checks editable itself.
            TextHitRegion hit = new TextHitRegion();
            hit.text = posterText;
            hit.rect = rect;
            hitRegions.add(hit);
            //绘制边框和底色
            if (posterText.editable && editMode) {
                canvas.drawRect(rect, fillPaint);
                canvas.drawRect(rect, strokePaint);
            }
            //没内容的，要绘制框
            if (TextUtils.isEmpty(caption) && !hideEmpty) {
                canvas.drawRect(rect, fillPaint);
            }
            canvas.drawText(caption, viewSpacePos[0], viewSpacePos[1] - (lineHeight / 2), textPaint);
        }
    }

    /**
     * Finds the poster text with the same id as the selection and replaces its string. It sets
     * customText so draw shows the string verbatim and may truncate it. Only the first id match
     * changes. Without a selection, a poster or a text list, it does nothing.
     */
    public void setSelectedText(String text) {
        if (selectedHit == null || poster == null || selectedHit.text == null || poster.texts == null) {
            return;
        }

        PosterText poster1 = selectedHit.text;
        int id = poster1.getId();
        for (int i = 0; i < poster.texts.size(); i++) {
            PosterText poster2 = poster.texts.get(i);
            if (poster2.getId() == id) {
                poster2.customText = true;
                poster2.text = text;
                this.forwardUpdate();
                break;
            }
        }
    }

    /**
     * Returns false, so this layer does not claim the down event.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Finds the first hit region in list order whose rectangle strictly contains the tap; a tap
     * exactly on an edge misses. The result replaces selectedHit even when null, so a miss clears
     * the selection. Returns true whenever a region is hit, editable or not.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        TextHitRegion temHit = null;

        if (hitRegions != null) {
            for (int i = 0; i < hitRegions.size(); i++) {
                TextHitRegion hit = hitRegions.get(i);
                RectF rect = hit.rect;
                if (rect != null && x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    temHit = hitRegions.get(i);
                    break;
                }
            }
        }
        this.selectedHit = temHit;
        boolean handled = false;
        if (selectedHit != null) {
            PosterText text = selectedHit.text;
            if (listener != null) {
                if (text != null && text.editable) {
                    maxLength = text.maxLength;
                    // Requires listener to be a PhotoEditorActivity.PosterSelectionListener. Any
                    // other type makes this cast throw ClassCastException.
                    PhotoEditorActivity activity = ((PhotoEditorActivity.PosterSelectionListener) listener).owner;
                    PosterCoverFragment coverFragment = activity.posterCoverFragment;
                    // Closes the cover picker before text editing starts, so the two panels do not
                    // show together.
                    if (coverFragment != null) {
                        activity.removeFragment(coverFragment);
                        activity.posterCoverFragment = null;
                        activity.cropOverlay.reset();
                    }
                    activity.selectedPosterText = text;
                    int textMaxLength = text.maxLength;
                    String caption = text.text;
                    // The counter always starts at "0/" plus the limit, whatever the current
                    // caption's length.
                    activity.textSizeView.setText("0/" + textMaxLength);
                    // The length filter keeps typed text within the poster text's maxLength.
                    activity.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textMaxLength)});
                    activity.constraintRoot.setAlpha(1f);
                    activity.constraintRoot.setVisibility(View.VISIBLE);
                    activity.textSizeView.setVisibility(View.VISIBLE);
                    activity.adContainer.setVisibility(View.GONE);
                    activity.textInput.setText("" + caption);
                    activity.textInput.setHint(caption);
                    activity.textInput.setMaxLines(1);
                    activity.textInput.setSingleLine(true);
                    try {
                        // Puts the caret at the end of the caption, but no further than the length
                        // limit.
                        if (caption.length() <= textMaxLength) {
                            activity.textInput.setSelection(caption.length());
                        } else {
                            activity.textInput.setSelection(textMaxLength);
                        }
                    } catch (Exception ignored) {
                    }
                    int type = text.type;
                    // Types 2 and 3 get their own input types, and all other types share one.
                    if (type == 2) {
                        activity.textInput.setInputType(4);
                    } else if (type == 3) {
                        activity.textInput.setInputType(4 | 16);
                    } else {
                        activity.textInput.setInputType(1);
                    }
                    activity.textInput.setFocusable(true);
                    activity.textInput.setFocusableInTouchMode(true);
                    activity.textInput.requestFocus();
                    activity.inputMethodManager.showSoftInput(activity.textInput, 0);
                    // Hides the operate panel and clears the overlay selection so only the text
                    // editor stays active.
                    OperateFragment collageFragment = activity.operateFragment;
                    if (collageFragment != null) {
                        activity.hideFragment(collageFragment);
                        CropOverlay overlayLayer = activity.cropOverlay;
                        if (overlayLayer != null) {
                            overlayLayer.clearSelection();
                        }
                        activity.operateFragment = null;
                    }
                }
            }
            handled = true;
        } else if (listener != null) {
            OperateFragment collageMenu = ((PhotoEditorActivity.PosterSelectionListener) listener).owner.operateFragment;
        }
        // Redraws after every tap, hit or miss, so the new selection shows.
        this.forwardUpdate();
        return handled;
    }

    /**
     * The remaining gesture callbacks all return false or do nothing. Scroll, fling, scale and
     * rotate never move or resize this layer.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onRotate(DragEvent dragEvent) {
        return false;
    }

    @Override
    public boolean onTouchStart(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onTouchEnd(MotionEvent event) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void release() {

    }

    /**
     * Returns null, so this layer supplies no render task.
     */
    @Override
    public RenderRequest createRenderTask() {
        return null;
    }

    /**
     * Writes a single JSON object: a LAYER tag, then PARAMS with the image source, scale, layer
     * size, display size and the poster texts.
     */
    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("LAYER");
        jsonWriter.value("POSTER_BACKGROUND");

        jsonWriter.name("PARAMS");
        jsonWriter.beginObject();
        // URI and PATH are written only when set, so readers must accept either key or neither.
        if (imageUri != null) {
            jsonWriter.name("URI");
            jsonWriter.value(imageUri);
        }
        if (imagePath != null) {
            jsonWriter.name("PATH");
            jsonWriter.value(imagePath.toString());
        }
        jsonWriter.name("CUSTOM_IMAGE");
        jsonWriter.value(customImage);
        jsonWriter.name("SCALE");
        jsonWriter.value(scale);
        jsonWriter.name("WIDTH");
        jsonWriter.value(getBoundsWidth());
        jsonWriter.name("HEIGHT");
        jsonWriter.value(getBoundsHeight());
        // ORIGIN_WIDTH and ORIGIN_HEIGHT hold displayRect's size, while origin_height below holds
        // originRect's height.
        if (displayRect != null) {
            jsonWriter.name("ORIGIN_WIDTH");
            jsonWriter.value(displayRect.width());
            jsonWriter.name("ORIGIN_HEIGHT");
            jsonWriter.value(displayRect.height());
        }
        // The layout id and text array appear only when a poster with a text list is set. Each
        // PosterText writes its own entry.
        if (poster != null && poster.texts != null) {
            jsonWriter.name("origin_height");
            jsonWriter.value(originRect.height());
            jsonWriter.name("posterLayoutId");
            jsonWriter.value(poster.id);
            List<PosterText> posterTextList = poster.texts;
            if (posterTextList != null) {
                jsonWriter.name("postCoverText");
                jsonWriter.beginArray();
                for (PosterText posterText : posterTextList) {
                    posterText.serialize(jsonWriter);
                }
                jsonWriter.endArray();
            }
        }

        jsonWriter.endObject();
        jsonWriter.endObject();
    }

    @Override
    public int getMode() {
        return 0;
    }

    /**
     * A fixed value, the same for every instance.
     */
    @Override
    public int getType() {
        return 3;
    }

    /**
     * Records the incoming rectangle as originRect before the superclass call, so the next draw
     * scales fonts against it. It returns false whatever the superclass returns.
     */
    @Override
    public boolean applyBounds(RectF rect, RectF bounds2, RectF bounds3, boolean update) {
        if (rect != null && originRect != null) {
            originRect.set(rect);
        }
        super.applyBounds(rect, bounds2, bounds3, update);
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void setAlphaLevel(int i) {

    }

    /**
     * Replaces the poster and restarts the blink animation. Any running animator is cancelled
     * first, so two never run at once. A new one starts only if at least one editable text exists.
     * A null poster stops any animation and starts none.
     */
    public void setPoster(PosterLayout poster) {
        this.poster = poster;

        boolean hasText = false;
        if (poster != null) {
            for (PosterText text : poster.texts) {
                if (text != null && text.editable) {
                    hasText = true;
                    break;
                }
            }
        }
        //only animate when has text
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkActive = false;
        }
        if (hasText && !blinkActive) {
            // Counts 0 to 120 linearly over one second. A repeat count of 1 makes it run twice.
            // Both listeners receive this layer.
            blinkAnimator = ValueAnimator.ofInt(0, 120);
            if (!blinkAnimator.isRunning()) {
                blinkAnimator.setDuration(1000);
                blinkAnimator.setInterpolator(new LinearInterpolator());
                blinkAnimator.setRepeatCount(1);
                blinkAnimator.addUpdateListener(new AlphaUpdateListener(this));
                blinkAnimator.addListener(new AnimatorStateListener(this));
                blinkAnimator.start();
            }
        }
    }

    /**
     * Has no methods. onSingleTapUp casts the listener to
     * PhotoEditorActivity.PosterSelectionListener to reach its owner.
     */
    public interface SelectionListener {
    }
}
