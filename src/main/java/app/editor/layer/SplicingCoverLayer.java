/*
 * Draws a photo-editor cover layer and turns taps on its text into edits. When useTemplates is
 * set, draw fits the background drawable over the whole layer and maps template text through that
 * fit. Otherwise it draws a header image from assets, and around each entry of elements it draws
 * lines, icons and labels placed in template units scaled to layoutRect. Each draw clears and
 * refills hitAreas with label and text boxes. onSingleTapUp matches a tap against them, stores the
 * hit in selected and opens the activity's text input; updateSelectedText then writes the typed
 * text into the matching template entry and calls forwardUpdate. applyBounds must set layoutRect
 * and bindLayout must supply the template before draw can place any template content, and
 * serialize writes the layer state and the template as JSON.
 */
package app.editor.layer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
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

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import element.EditableLayer;
import gesture.DragEvent;
import n8.RenderRequest;
import template.LayoutTemplate;
import template.SplicingIcon;
import template.SplicingImage;
import template.SplicingLabel;
import template.SplicingText;
import app.editor.splicing.TouchTarget;
import app.editor.sticker.ImageLayer2;
import template.ImageLoadRequest;
import app.editor.ui2.OperateFragment2;
import app.editor.ui2.SplicingCoverFragment;
import app.editor.util.DimensionUtils;
import util.MathUtils;
import editor.CropEditorView;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SplicingCoverLayer extends BaseLayer implements EditableLayer {

    /**
     * Rebuilt on every draw: it is cleared at the start, then filled with one TouchTarget per
     * drawn label (labelRect) followed by one per template text (textRect). onSingleTapUp searches
     * it in that order, so it only reflects the last frame and is empty before the first draw.
     */
    public List<TouchTarget> hitAreas = new ArrayList<>();
    /**
     * Template for the cover, set by bindLayout. draw reads its images, texts and layoutWidth.
     * updateSelectedText and draw change its text entries in place, so serialize writes those same
     * objects out with the changes.
     */
    public LayoutTemplate layout;
    public AssetManager assets;
    public EditCallback callback;
    /**
     * Target of the last tap, set by onSingleTapUp and null when the tap missed every hit area.
     * updateSelectedText uses its text or label reference to find the template entry to change.
     */
    public TouchTarget selected;
    public Context layerContext;
    public Drawable drawable;
    /**
     * Set by setBitmap. The template text pass in draw returns early while this is null. In
     * template mode a RoundedBitmapDrawable is drawn stretched into it.
     */
    public RectF contentBounds;
    public String path;
    public String uri;
    public boolean customImage;
    public float scale;
    /**
     * Layer rectangle in view pixels, copied in applyBounds. Its width divided by the template's
     * layoutWidth gives the scale for every template coordinate. For example, 1080 / 720 = 1.5.
     * While it is empty, that scale is 0.
     */
    public RectF layoutRect;
    /**
     * Captures layoutRect the first time draw finds this rect with zero width, which records the
     * first laid-out size. Text size is later divided by originRect.width() / layoutRect.width(),
     * so text grows and shrinks with the layer relative to that first size.
     */
    public RectF originRect;
    /**
     * Character limit of the item selected last, copied in onSingleTapUp from the text's or the
     * label's maxLength.
     */
    public int maxLength = 0;
    public int maxHeight;
    /**
     * Pixels added above and below each template text's hit rectangle in draw, which makes the
     * tappable area taller than the glyph box.
     */
    public int textPadding = 10;
    /**
     * When true, draw marks every editable template text with the translucent fill and a dashed
     * border.
     */
    public boolean highlighted = false;
    /**
     * True while the fade started by bindLayout runs. draw then keeps the animated alpha on
     * textPaint instead of the alpha of the text's own color.
     */
    public boolean animating = false;
    public ValueAnimator animator;
    /**
     * Copied from the template in bindLayout. When true, draw paints the background drawable and
     * maps text through drawMatrix. When false, it draws the header image and the element icons
     * and labels, and it scales text by the layout scale.
     */
    public boolean useTemplates = false;
    public Paint bitmapPaint, linePaint, fillPaint, dashPaint;
    public TextPaint textPaint, errorTextPaint;
    /**
     * Bitmap-to-layer transform that draw computes in template mode. Template text points are
     * mapped through it so they stay on the fitted background.
     */
    public Matrix drawMatrix;
    /**
     * When true, element tops come from computeOffset and heightOfElement instead of clipBounds,
     * and clipBounds is scaled to the layer width. The translucent fill behind blank labels and
     * blank texts is also skipped.
     */
    public boolean fitWidth = false;//切拼封面展示的图片是否填充满框

    /**
     * Paints are created once here and then changed during draw (text size, typeface, color,
     * alignment), so the settings below are only starting values. The base-class locked flag is
     * turned on, and assets is kept for loading asset bitmaps and fonts.
     */
    public SplicingCoverLayer(Context context, CropEditorView canvas) {
        super(context, canvas);
        customImage = false;
        scale = 1.0f;
        layoutRect = new RectF();
        originRect = new RectF();
        this.layerContext = context;
        context.getResources();

        //region 切拼图片边框——画笔
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStrokeWidth(2);
        //endregion

        drawMatrix = new Matrix();
        new Matrix();

        //region 绘制文字——画笔
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(15);

        errorTextPaint = new TextPaint();
        errorTextPaint.setAntiAlias(true);
        errorTextPaint.setColor(Color.RED);
        errorTextPaint.setTextSize(15);
        //endregion

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // One theme color feeds two paints. fillPaint uses it at alpha 40 of 255 for the
        // translucent box behind blank or highlighted text, and dashPaint uses it at full alpha
        // for the outline. setAlpha must follow setColor, because setColor also replaces the
        // alpha.
        int color = context.getResources().getColor(R.color.editor_theme_color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        fillPaint.setAlpha(40);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 20 px on and 20 px off, and the pattern starts 10 px in.
        PathEffect effect = new DashPathEffect(new float[]{20, 20}, 10);
        dashPaint.setPathEffect(effect);
        dashPaint.setColor(color);

        locked = true;
        assets = context.getAssets();
    }

    /**
     * Writes text into the template entry that matches the current selection, compared by id, so
     * the entry inside layout is changed even when selected holds another object with that id. It
     * does nothing when nothing is selected or no layout is bound. The text part and the label
     * part run independently, so a target carrying both would update both.
     */
    public void updateSelectedText(String text) {
        if (selected == null) {
            return;
        }
        if (layout == null) {
            return;
        }
        SplicingText selectedText = selected.text;
        List<SplicingText> splicingTexts = layout.texts;
        if (splicingTexts != null && selectedText != null) {
            for (int j = 0; j < splicingTexts.size(); j++) {
                SplicingText splicingText = splicingTexts.get(j);
                // Only the first text with a matching id is changed. Setting edited makes draw
                // show this text instead of regenerating dynamic modes such as dates.
                if (splicingText.getId() == selectedText.getId()) {
                    splicingText.edited = true;
                    splicingText.text = text;
                    forwardUpdate();
                    break;
                }
            }
        }

        SplicingLabel selectedLabel = selected.label;
        List<SplicingImage> splicingImages = layout.images;
        if (splicingImages != null && selectedLabel != null) {
            for (int i = 0; i < splicingImages.size(); i++) {
                SplicingImage image = splicingImages.get(i);
                List<SplicingLabel> splicingLabels = image.labels;
                for (int j = 0; j < splicingLabels.size(); j++) {
                    SplicingLabel splicingLabel = splicingLabels.get(j);
                    if (splicingLabel.id == selectedLabel.id) {
                        splicingLabel.edited = true;
                        // An empty label is stored as a single space because draw skips labels
                        // whose text is empty. Without the space, the label and its hit area would
                        // vanish and could not be tapped again. Outside fitWidth mode, the blank
                        // label then gets the translucent fill box.
                        if (TextUtils.isEmpty(text)) text = " ";
                        splicingLabel.text = text;
                        forwardUpdate();
                        // This break ends only the search in the current image's labels. The outer
                        // loop still visits the remaining images, so a matching id in another
                        // image is updated too.
                        break;
                    }
                }
            }
        }
    }

    //添加布局和文字动画
    public void bindLayout(LayoutTemplate template) {
        // Binds the template and, if any of its texts is editable, starts a fade on the textPaint
        // alpha. An animator left from an earlier bind is cancelled first and animating is
        // cleared, so each bind starts the fade again from zero. The template's texts list is
        // iterated directly and must not be null.
        useTemplates = template.useTemplates;
        layout = template;
        List<SplicingText> splicingTexts = layout.texts;
        boolean lifeAnm = false;
        for (SplicingText splicingText : splicingTexts) {
            if (splicingText != null) {
                if (splicingText.editable) {
                    lifeAnm = true;
                    break;
                }
            }
        }

        if (animator != null) {
            animator.cancel();
            animating = false;
        }
        if (lifeAnm) {
            if (!animating) {
                // The animator counts from 0 to 120 over 1000 ms on a linear curve. With a repeat
                // count of 1 it plays twice, so text fades from transparent up to alpha 120 two
                // times in about 2 s. Each update writes the value into textPaint and calls
                // forwardUpdate.
                if (!(animator = ValueAnimator.ofInt(0, 120)).isRunning()) {
                    animator.setDuration(1000);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setRepeatCount(1);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int alpha = (int) animation.getAnimatedValue();
                            textPaint.setAlpha(alpha);
                            forwardUpdate();
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Start and end switch animating, which draw reads to decide whether
                            // to keep the animated alpha.
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    animator.start();
                }
            }
        }
    }


    /**
     * The content must be a Drawable or null. contentBounds takes the intrinsic size for a
     * BitmapDrawable, the layer bounds for a RoundedBitmapDrawable with a bitmap, and the drawable's own
     * bounds otherwise. Null content, or a holder without a bitmap, keeps the previous
     * contentBounds.
     */
    @Override
    public void setBitmap(Object content) {
        drawable = (Drawable) content;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                contentBounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else if (drawable instanceof RoundedBitmapDrawable) {
                Bitmap bitmap = ((RoundedBitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    contentBounds = new RectF(0, 0, getBoundsWidth(), getBoundsHeight());
                }
            } else {
                contentBounds = new RectF(drawable.copyBounds());
            }
        }
        forwardUpdate();
    }

    //region 绘制图层view矩形框
    public Matrix imageMatrix = new Matrix();
    public RectF tempRect = new RectF();
    public Matrix iconMatrix = new Matrix();

    /**
     * Draws in three passes: the background drawable (template mode only), then the header image
     * and each element's lines, icons and labels (non-template mode only), then the template
     * texts. hitAreas is cleared after the first pass and refilled by the other two, so every tap
     * test uses rectangles from the most recent frame.
     */
    @Override
    public void draw(Canvas canvas) {
        // 图层背景图片
        if (useTemplates) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                if (drawMatrix != null) {
                    float width = bitmap.getWidth();
                    float height = bitmap.getHeight();
                    float viewWidth = getBoundsWidth();
                    float viewHeight = getBoundsHeight();
                    float scale;
                    float dx, dy;

                    // Chooses the scale so the bitmap covers the whole layer, comparing cross
                    // products instead of dividing. A bitmap whose aspect is wider than the layer
                    // is scaled to the layer height and shifted horizontally; otherwise it is
                    // scaled to the width and shifted vertically. For example, a 2000x1000 bitmap
                    // in a 1000x1000 layer gives 2000*1000 > 1000*1000, so scale = 1000/1000 = 1,
                    // the width overflows, and MathUtils.fitOffset supplies dx with factor 0.5.
                    if (width * viewHeight > viewWidth * height) {
                        scale = viewHeight / height;
                        dx = MathUtils.fitOffset(width, scale, viewWidth, 0.5f);
                        dy = 0;
                    } else {
                        scale = viewWidth / width;
                        dx = 0;
                        dy = MathUtils.fitOffset(height, scale, viewHeight, 0.5f);
                    }

                    // x and y start at the layer center and then subtract the same half size, so
                    // they reduce to dx and dy. The translation is rounded to whole pixels.
                    float x = viewWidth / 2.0f;
                    float y = viewHeight / 2.0f;

                    x -= (viewWidth / 2.0f);
                    y -= (viewHeight / 2.0f);
                    x += dx;
                    y += dy;

                    // The scale is set first and the translation added after it, so the offset is
                    // in layer pixels, not bitmap pixels.
                    drawMatrix.reset();
                    drawMatrix.setScale(scale, scale);
                    drawMatrix.postTranslate(Math.round(x), Math.round(y));

                    RectF rectF = new RectF();
                    if (contentBounds != null) {
                        drawMatrix.mapRect(rectF, contentBounds);
                    }
                }

                canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
            } else if (drawable instanceof RoundedBitmapDrawable) {
                Bitmap bitmap = ((RoundedBitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    // The bitmap is stretched into contentBounds, which setBitmap set to the layer
                    // size for this drawable type. No aspect fit is applied.
                    canvas.drawBitmap(bitmap, null, contentBounds, bitmapPaint);
                }
            } else {
                // Any other drawable, or none, is not painted. The whole layer is filled with
                // bitmapPaint instead, which is white and uses the default fill style.
                canvas.drawRect(0, 0, getBoundsWidth(), getBoundsHeight(),
                        bitmapPaint);
            }
        }

        // 切拼封面图片、图标和标签
        if (hitAreas != null) {
            // Hit areas are rebuilt from scratch on each frame; otherwise entries from an earlier
            // layout would stay tappable.
            hitAreas.clear();
        }
        if (layout != null && !useTemplates) {
            // The first frame with a non-zero layoutRect fixes originRect, and text sizes later
            // scale by the ratio to it.
            if (originRect.width() == 0) {
                originRect.set(layoutRect);
            }
            final LayoutTemplate layoutTemplate = layout;
            List<SplicingImage> images = layoutTemplate.images;
            float layoutWidth = layoutTemplate.layoutWidth;
            if (images != null && images.size() > 0) {
                // Only the first image of the template is drawn as the header, and only when
                // showImage is set. The element icons and labels below are still drawn when
                // showImage is false.
                SplicingImage image = images.get(0);
                if (image != null && image.showImage) {
                    // The header bitmap is loaded by asset path through
                    // DimensionUtils.loadAssetBitmap on every frame. A null result skips the
                    // header.
                    String imgPath = "editor_splicing/layouts2/" + image.imageName;
                    float margin_top = image.marginTop;
                    Bitmap bitmap = DimensionUtils.loadAssetBitmap(assets, imgPath);
                    String horizontal = image.horizontal;
                    // Converts template units to layer pixels. With layoutRect 1080 px wide and
                    // layoutWidth 720, scale = 1.5, so a marginTop of 40 becomes 60 px.
                    float scale = layoutRect.width() / layoutWidth;
                    if (bitmap != null) {
                        tempRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        float tmp_margin_left = layoutRect.centerX();
                        float margin_left = MathUtils.centerOffset(bitmap.getWidth(), scale, 2.0F, tmp_margin_left);
                        float margin_top_s = margin_top * scale;
                        final float left2;
                        final float top2;
                        // For "center", the left edge comes from MathUtils.centerOffset around
                        // layoutRect's center. For any other value, image.marginLeft is used as it
                        // is, without the scale. The top margin is always scaled.
                        if ("center".equals(horizontal)) {
                            left2 = margin_left;
                            top2 = margin_top_s;
                        } else {
                            left2 = image.marginLeft;
                            top2 = margin_top_s;
                        }

                        imageMatrix.reset();
                        imageMatrix.setScale(scale, scale);
                        imageMatrix.postTranslate(left2, top2);
                        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
                    }
                }

                // 绘制瀑布流各种图标和文字
                if (image != null) {
                    // rectScale is the same template-to-layer scale as above and is applied to
                    // every offset, size and icon below. The elements drawn here come from the
                    // elements list, not from the template's images.
                    final float rectScale = layoutRect.width() / layoutWidth;
                    if (elements != null) {
                        int count = elements.size();
                        for (int i = 0; i < count; i++) {
                            ImageLayer2 imageLayer = elements.get(i);
                            SplicingImage outlineInfo = imageLayer.outlineInfo;
                            RectF clipBounds = imageLayer.clipBounds;
                            RectF iconRect;
                            // In fitWidth mode, a scaled copy of each element's clipBounds is used
                            // for this draw. elementScale keeps the factor of the last
                            // element processed.
                            if (fitWidth) {
                                elementScale = layoutRect.width() / imageLayer.viewBoundsWidth;

                                Matrix matrix = new Matrix();
                                matrix.setScale(elementScale, elementScale);
                                //传入原始矩形,映射后的会放入dst
                                RectF dstF = new RectF();
                                // mapRect writes into a new rect, so the element's stored
                                // clipBounds stays unscaled for later frames.
                                matrix.mapRect(dstF, clipBounds);
                                clipBounds = dstF;
                            }

                            // outlineInfo supplies this element's icons and labels. Labels with a
                            // lineType are drawn as lines, and all other labels as text.
                            List<SplicingIcon> splicingIcons = outlineInfo.icons;
                            List<SplicingLabel> splicingLabels = outlineInfo.labels;

                            //region 绘制首个元素左侧的竖线
                            for (SplicingLabel splicingLabel : splicingLabels) {
                                String originPhoneText = splicingLabel.lineType;
                                if (!TextUtils.isEmpty(originPhoneText)) {
                                    // The vertical line is drawn only while the first element is
                                    // handled. It runs from the label's own offset down to the
                                    // first label of the last element, so one line spans the whole
                                    // stack.
                                    if (i == 0 && "allLeft".equals(originPhoneText)) {
                                        float top2;
                                        if (fitWidth) {
                                            // Bottom end of the line: the last element's first
                                            // label offset, scaled, added to that element's top
                                            // (computeOffset in fitWidth mode, clipBounds.top
                                            // otherwise). If the last element has no labels, the
                                            // bottom is 0.
                                            List<SplicingLabel> l = elements.get(count - 1).outlineInfo.labels;
                                            if (l != null && l.size() > 0) {
                                                float rawOffset = l.get(0).offsetY * rectScale;
                                                top2 = rawOffset + computeOffset(layoutRect.width(), count - 1);
                                            } else {
                                                top2 = 0;
                                            }
                                        } else {
                                            RectF pre = elements.get(count - 1).clipBounds;
                                            List<SplicingLabel> splicingLabelsList2 = elements.get(count - 1).outlineInfo.labels;
                                            if (splicingLabelsList2 != null && splicingLabelsList2.size() > 0) {
                                                top2 = splicingLabelsList2.get(0).offsetY * rectScale + pre.top;
                                            } else {
                                                top2 = 0;
                                            }
                                        }
                                        // Despite the local names, offsetX gives the line's left
                                        // edge and offsetY its top edge. size is the thickness,
                                        // scaled and then converted from dp. For example,
                                        // rectScale 1.5 with offsetX 20, offsetY 30 and size 2
                                        // gives left 30, top 45 and thickness dpToPx(3).
                                        float left2 = splicingLabel.offsetY * rectScale;
                                        float top = splicingLabel.offsetX * rectScale;
                                        float width = splicingLabel.size * rectScale;
                                        //画笔颜色值
                                        width = DimensionUtils.dpToPx(layerContext, width);
                                        // Color.parseColor throws IllegalArgumentException for a
                                        // color string it cannot parse, so template colors must be
                                        // valid color strings.
                                        linePaint.setColor(Color.parseColor(splicingLabel.color));
                                        canvas.drawRect(top, left2, top + width, top2, linePaint);
                                    }
                                }
                            }
                            //endregion

                            //region 绘制元素周围的图标
                            for (SplicingIcon icon : splicingIcons) {
                                String maskEqualLayer = icon.maskLayer;
                                // Icons that name a maskLayer are skipped in this pass.
                                if (!TextUtils.isEmpty(maskEqualLayer)) continue;
                                String path = icon.imageName;
                                if (!TextUtils.isEmpty(path)) {
                                    String imgPath2 = "editor_splicing/layouts2/" + path;
                                    Bitmap bitmap2 = DimensionUtils.loadAssetBitmap(assets, imgPath2);
                                    float x = 0f;
                                    float y = 0f;
                                    if (bitmap2 != null) {
                                        float width = bitmap2.getWidth();
                                        // Icon sizes scale with the layout. iconMatrix applies the
                                        // same rectScale when drawing, so the positions below use
                                        // the icon's on-screen size.
                                        float newWidth = width * rectScale;
                                        float height = bitmap2.getHeight();
                                        float newHeight = height * rectScale;
                                        String iconPosition = icon.position;
                                        float top = icon.offsetY * rectScale;
                                        float offsetX = icon.offsetX * rectScale;
                                        float offsetRight = icon.offsetRight * rectScale;
                                        // Each position sets the icon's top-left corner relative
                                        // to the element. The base y is computeOffset for the
                                        // element's index in fitWidth mode and clipBounds.top
                                        // otherwise. "left" centers the icon in the margin left of
                                        // the element: clip left 100 with icon width 40 x 1.5 = 60
                                        // gives x = (100 - 60) / 2 = 20, and then offsetX is
                                        // added.
                                        if ("left".equals(iconPosition)) {
                                            x = (clipBounds.left - newWidth) / 2.0f + offsetX;
                                            y = fitWidth ? computeOffset(layoutRect.width(), imageLayer.index) : clipBounds.top;
                                            y += top;
                                            iconRect = new RectF(x, y, x + newWidth, y + newHeight);
                                        } else if ("right".equals(iconPosition)) {
                                            // "right" centers the icon in the margin between the
                                            // element's right edge and the layer width, then adds
                                            // offsetX and subtracts offsetRight.
                                            x = clipBounds.right + (layoutRect.width() - clipBounds.right - newWidth) / 2 + offsetX - offsetRight;
                                            y = fitWidth ? computeOffset(layoutRect.width(), imageLayer.index) : clipBounds.top;
                                            y += top;
                                            iconRect = new RectF(x, y, x + newWidth, y + newHeight);
                                        } else if ("leftAngleTop".equals(iconPosition)) {
                                            // "leftAngleTop" centers the icon on the element's
                                            // top-left corner. No offsets are applied in this
                                            // case.
                                            x = clipBounds.left - newWidth / 2;
                                            y = fitWidth ? computeOffset(layoutRect.width(), imageLayer.index) : clipBounds.top;
                                            y -= newHeight / 2;
                                            iconRect = new RectF(x, y, x + newWidth, y + newHeight);
                                        } else if ("rightAngleTop".equals(iconPosition)) {
                                            // "rightAngleTop" centers the icon on the top-right
                                            // corner and then applies the offsets.
                                            x = (clipBounds.right - newWidth / 2) + offsetX - offsetRight;
                                            y = fitWidth ? computeOffset(layoutRect.width(), imageLayer.index) : clipBounds.top;
                                            y -= newHeight / 2;
                                            y += top;
                                            iconRect = new RectF(x, y, x + newWidth, y + newHeight);
                                        } else if ("leftBottom".equals(iconPosition)) {
                                            // "leftBottom" puts the icon's corner at the element's
                                            // bottom-left. In fitWidth mode the bottom is the
                                            // computed top plus the element's scaled bitmap
                                            // height. No offsets apply.
                                            x = clipBounds.left;
                                            if (fitWidth) {
                                                float top2 = computeOffset(layoutRect.width(), imageLayer.index);
                                                float h1 = heightOfElement(layoutRect.width(), imageLayer.index);
                                                y = top2 + h1;
                                            } else {
                                                y = clipBounds.bottom;
                                            }
                                            iconRect = new RectF(x, y, x + newWidth, y + newHeight);
                                        } else if ("rightBottom".equals(iconPosition)) {
                                            // "rightBottom" centers the icon on the right edge.
                                            // Only outside fitWidth mode is it also centered
                                            // vertically on the bottom edge.
                                            x = clipBounds.right - newWidth / 2;
                                            if (fitWidth) {
                                                float top2 = computeOffset(layoutRect.width(), imageLayer.index);
                                                float h1 = heightOfElement(layoutRect.width(), imageLayer.index);
                                                y = top2 + h1;
                                            } else {
                                                y = clipBounds.bottom - newHeight / 2;
                                            }
                                            iconRect = new RectF(x, y, x + newWidth, y + newHeight);
                                        } else if ("leftTop".equals(iconPosition)) {
                                            // "leftTop" places the icon just above the element's
                                            // top edge at its left side, then shifts it by the
                                            // offsets.
                                            x = clipBounds.left + offsetX;
                                            y = fitWidth ? computeOffset(layoutRect.width(), imageLayer.index) : clipBounds.top;
                                            y -= newHeight;
                                            y += top;
                                            iconRect = new RectF(x, y, x + newWidth, y + newHeight);
                                        } else if ("rightTop".equals(iconPosition)) {
                                            // "rightTop" starts at the element's right edge, with
                                            // the icon's top at the element top plus offsetY.
                                            x = clipBounds.right;
                                            y = fitWidth ? computeOffset(layoutRect.width(), imageLayer.index) : clipBounds.top;
                                            y += top;
                                            iconRect = new RectF(x, y, x + newWidth, y + newHeight);
                                        } else if ("topCenter".equals(iconPosition)) {
                                            // "topCenter" uses the element's left edge, and the
                                            // element top plus offsetY as the icon's top. A
                                            // position not listed here leaves x and y at 0.
                                            x = clipBounds.left;
                                            y = fitWidth ? computeOffset(layoutRect.width(), imageLayer.index) : clipBounds.top;
                                            y += top;
                                            iconRect = new RectF(x, y - newHeight, x + newWidth, y);
                                        }

                                        // The scale is applied first and the translation second,
                                        // so the bitmap is drawn at rectScale times its size with
                                        // its top-left corner at (x, y).
                                        iconMatrix.reset();
                                        iconMatrix.setScale(rectScale, rectScale);
                                        iconMatrix.postTranslate(x, y);
                                        canvas.drawBitmap(bitmap2, iconMatrix, bitmapPaint);
                                    }
                                }
                            }
                            //endregion

                            //region 绘制标签文字及可编辑区
                            for (SplicingLabel splicingLabel : splicingLabels) {
                                String imageLabel = splicingLabel.lineType;
                                // Labels with a lineType were already drawn as lines above. Labels
                                // with empty text are not drawn and get no hit area.
                                if (!TextUtils.isEmpty(imageLabel)) continue;
                                String textInfo = splicingLabel.text;
                                if (!TextUtils.isEmpty(textInfo)) {
                                    String horizontalLabel = splicingLabel.textAlign;
                                    String colorLabel = splicingLabel.color;
                                    float textX = splicingLabel.offsetX * rectScale;
                                    float textLabel = splicingLabel.offsetY * rectScale;
                                    // Font size is the template size times rectScale, then
                                    // converted from sp to device pixels.
                                    float fontSizeLabel = splicingLabel.size * rectScale;
                                    fontSizeLabel = DimensionUtils.spToPx(layerContext, fontSizeLabel);

                                    //region 绘制编辑区
                                    String labelImg = splicingLabel.fontType;
                                    int textMode = splicingLabel.textMode;
                                    float boxWidth = splicingLabel.width * rectScale;
                                    float lineHeight = splicingLabel.height * rectScale;
                                    String labelPosition = splicingLabel.position;

                                    //画笔设置
                                    errorTextPaint.setTextSize(fontSizeLabel);
                                    Typeface title_font_type = loadTypeface(labelImg);
                                    errorTextPaint.setTypeface(title_font_type);
                                    errorTextPaint.setColor(Color.parseColor(colorLabel));

                                    //文本内容
                                    if (2 == textMode && !splicingLabel.edited) {
                                        Calendar calendar = Calendar.getInstance();
                                        int year = calendar.get(Calendar.YEAR);
                                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                                        textInfo = DimensionUtils.getMonthText() + "." + day + " ," + year;
                                        splicingLabel.text = textInfo;
                                    }

                                    // The box width follows the measured text, scaled again by
                                    // rectScale, whenever the text has visible characters. For
                                    // blank text the template width is kept, so the empty box
                                    // stays tappable.
                                    float textWidth = DimensionUtils.measureTextWidth(errorTextPaint, textInfo);
                                    textWidth *= rectScale;
                                    if (!TextUtils.isEmpty(textInfo.trim())) {
                                        boxWidth = textWidth;
                                    }

                                    // An unknown position leaves this rect empty. The text is then
                                    // drawn at the origin, and its zero-size hit area can never
                                    // pass the strict tests in onSingleTapUp.
                                    RectF rect = new RectF();
                                    // Each position builds the label's box around the element. The
                                    // base y is computeOffset for this element in fitWidth mode,
                                    // and clipBounds.top or clipBounds.bottom otherwise. "left"
                                    // spans from offsetX to the element's left edge and is
                                    // centered vertically on base + offsetY, with height
                                    // lineHeight.
                                    if ("left".equals(labelPosition)) {
                                        float p1_top = -1;
                                        if (fitWidth) {
                                            float v1 = computeOffset(layoutRect.width(), imageLayer.index);
                                            p1_top = v1;
                                        } else {
                                            p1_top = clipBounds.top;
                                        }
                                        p1_top += textLabel;
                                        float linMargin = lineHeight / 2.0f;

                                        rect.set(textX, p1_top - linMargin, clipBounds.left, p1_top + linMargin);
                                    } else if ("right".equals(labelPosition)) {
                                        float y = -1;
                                        if (fitWidth) {
                                            y = computeOffset(layoutRect.width(), imageLayer.index);
                                        } else {
                                            y = clipBounds.top;
                                        }
                                        float tt = y + textLabel;
                                        float linMargin = lineHeight / 2.0f;

                                        // "right" spans from the element's right edge to the
                                        // layer's right edge, centered vertically on base +
                                        // offsetY.
                                        rect.set(clipBounds.right, tt - linMargin, layoutRect.right, tt + linMargin);
                                    } else if ("topCenter".equals(labelPosition)) {
                                        float y = -1;
                                        if (fitWidth) {
                                            float v1 = computeOffset(layoutRect.width(), imageLayer.index);
                                            y = v1;
                                        } else {
                                            y = clipBounds.top;
                                        }
                                        // "topCenter" centers a box boxWidth wide on the layer,
                                        // with its bottom at base + offsetY.
                                        float centerX = layoutRect.centerX();
                                        float textHalfWidth = boxWidth / 2;
                                        float left = centerX - textHalfWidth;
                                        float top = y + textLabel;
                                        rect.set(left, top - lineHeight, layoutRect.centerX() + textHalfWidth, top);
                                    } else if ("leftTop".equals(labelPosition)) {
                                        // "leftTop" and "rightTop" place a box of height
                                        // lineHeight above the line base + offsetY. The box is
                                        // measured inward from the element's left or right edge by
                                        // offsetX.
                                        float top_right;
                                        if (fitWidth) {
                                            top_right = computeOffset(layoutRect.width(), imageLayer.index);
                                        } else {
                                            top_right = clipBounds.top;
                                        }
                                        float left = clipBounds.left;
                                        top_right += textLabel;
                                        rect.set(left + textX, top_right - lineHeight, left + boxWidth + textX, top_right);
                                    } else if ("rightTop".equals(labelPosition)) {
                                        float rightTop;
                                        if (fitWidth) {
                                            rightTop = computeOffset(layoutRect.width(), imageLayer.index);
                                        } else {
                                            rightTop = clipBounds.top;
                                        }
                                        float right = clipBounds.right - textX;
                                        rightTop += textLabel;
                                        rect.set(right - boxWidth, rightTop - lineHeight, right, rightTop);
                                    } else if ("leftBottom".equals(labelPosition)) {
                                        // The bottom positions use the element's bottom edge (the
                                        // computed top plus heightOfElement in fitWidth mode) plus
                                        // offsetY. "bottomCenter" hangs its box below that line,
                                        // and the other bottom positions place it above.
                                        float leftBottom;
                                        if (fitWidth) {
                                            float top_right = computeOffset(layoutRect.width(), imageLayer.index);
                                            float h1 = heightOfElement(layoutRect.width(), imageLayer.index);
                                            leftBottom = top_right + h1;
                                        } else {
                                            leftBottom = clipBounds.bottom;
                                        }
                                        float left = clipBounds.left;
                                        leftBottom += textLabel;
                                        rect.set(left + textX, leftBottom - lineHeight, left + boxWidth + textX, leftBottom);
                                    } else if ("rightBottom".equals(labelPosition)) {
                                        float rightBottom;
                                        if (fitWidth) {
                                            float top_right = computeOffset(layoutRect.width(), imageLayer.index);
                                            float h1 = heightOfElement(layoutRect.width(), imageLayer.index);
                                            rightBottom = top_right + h1;
                                        } else {
                                            rightBottom = clipBounds.bottom;
                                        }
                                        float right = clipBounds.right - textX;
                                        rightBottom += textLabel;
                                        rect.set(right - boxWidth, rightBottom - lineHeight, right, rightBottom);
                                    } else if ("bottomCenter".equals(labelPosition)) {
                                        float bottomCenter;
                                        if (fitWidth) {
                                            float top_right = computeOffset(layoutRect.width(), imageLayer.index);
                                            float h1 = heightOfElement(layoutRect.width(), imageLayer.index);
                                            bottomCenter = top_right + h1;
                                        } else {
                                            bottomCenter = clipBounds.bottom;
                                        }

                                        float centerX = layoutRect.centerX() - textX;
                                        float textHalfWidth = boxWidth / 2;

                                        float left = centerX - textHalfWidth;
                                        float top = bottomCenter + textLabel;
                                        rect.set(left, top, layoutRect.centerX() - textX + textHalfWidth, top + lineHeight);
                                    }

                                    //绘制编辑区文本绘制
                                    if ("left".equals(horizontalLabel)) {
                                        errorTextPaint.setTextAlign(Paint.Align.LEFT);
                                        canvas.drawText(textInfo, rect.left, rect.centerY(), errorTextPaint);
                                    } else if ("right".equals(horizontalLabel)) {
                                        errorTextPaint.setTextAlign(Paint.Align.RIGHT);
                                        canvas.drawText(textInfo, rect.right, rect.centerY(), errorTextPaint);
                                    } else if ("topCenter".equals(horizontalLabel)) {
                                        errorTextPaint.setTextAlign(Paint.Align.CENTER);
                                        canvas.drawText(textInfo, rect.centerX(), rect.centerY(), errorTextPaint);
                                    } else if ("center".equals(horizontalLabel)) {
                                        errorTextPaint.setTextAlign(Paint.Align.CENTER);
                                        canvas.drawText(textInfo, rect.centerX(), rect.bottom, errorTextPaint);
                                    } else {
                                        errorTextPaint.setTextAlign(Paint.Align.CENTER);
                                        canvas.drawText(textInfo, rect.centerX(), rect.centerY(), errorTextPaint);
                                    }

                                    //绘制编辑区背景
                                    if (TextUtils.isEmpty(textInfo.trim()) && !fitWidth) {
                                        canvas.drawRect(rect, fillPaint);
                                    }

                                    //region 此处需要设置热区
                                    TouchTarget hitTarget = new TouchTarget();
                                    hitTarget.label = splicingLabel;
                                    hitTarget.labelRect = rect;
                                    hitAreas.add(hitTarget);
                                    //endregion
                                    //endregion
                                }
                            }
                            //endregion
                        }
                    }
                }
            }
        }

        // 文字绘制
        if (contentBounds == null) {
            return;
        }
        final LayoutTemplate layoutTemplate = layout;
        if (layoutTemplate == null) {
            return;
        }
        List<SplicingText> splicingTexts = layoutTemplate.texts;
        if (originRect.width() == 0) {
            originRect.set(layoutRect);
        }
        if (splicingTexts == null || layerContext == null || hitAreas == null) {
            return;
        }
        for (int j = 0; j < splicingTexts.size(); j++) {
            SplicingText splicingText = splicingTexts.get(j);
            if (splicingText != null) {
                String title_font_color = splicingText.fontColor;
                String title_font_type = splicingText.fontType;
                float text_box_height = splicingText.getTextHeight();
                float text_box_width = splicingText.getTextWidth();
                String dateFormat = splicingText.dateFormat;
                String alignment = splicingText.alignment;
                int charCount = splicingText.maxLength;
                int title_font_size_dp = DimensionUtils.spToPx(layerContext, splicingText.fontSize);
                float x = splicingText.getX();
                float y = splicingText.getY();
                int textMode = splicingText.textMode;
                int lineWidth = splicingText.maxWidth;
                boolean lifeAnm = splicingText.editable;
                String testInfo = "";
                // Source of the shown text: an edited text always shows what the user typed.
                // Otherwise modes 2, 3 and 4 regenerate a date, month or date text through
                // DimensionUtils on every frame and store it, and every other mode shows the
                // template text.
                if (splicingText.edited) {
                    testInfo = splicingText.text;
                } else if (textMode == 0) {
                    testInfo = splicingText.text;
                } else if (textMode == 2) {
                    testInfo = DimensionUtils.formatDate(dateFormat);
                    splicingText.text = testInfo;
                } else if (textMode == 1) {
                    testInfo = splicingText.text;
                } else if (textMode == 3) {
                    testInfo = DimensionUtils.getMonthText();
                    splicingText.text = testInfo;
                } else if (textMode == 4) {
                    testInfo = DimensionUtils.getDateText();
                    splicingText.text = testInfo;
                } else {
                    testInfo = splicingText.text;
                }
                float scale = layoutRect.width() / layoutTemplate.layoutWidth;
                //使用Matrix自带方法进行数值转换
                Matrix matrix = new Matrix();
                float[] values = new float[2];
                if (!useTemplates) {
                    x *= scale;
                    y *= scale;
                } else {
                    matrix.set(drawMatrix);
                }
                matrix.mapPoints(values, new float[]{x, y});

                Typeface title_font_type_type = loadTypeface(title_font_type);
                textPaint.setTypeface(title_font_type_type);

                // setColor also resets alpha, so the animated alpha is read first and put back
                // while the fade runs. Once the fade ends, the color's own alpha applies.
                int animatedAlpha = textPaint.getAlpha();
                textPaint.setColor(Color.parseColor(title_font_color));
                if (animating) {
                    textPaint.setAlpha(animatedAlpha);
                }
                // Text size is divided by originRect width / layoutRect width. A layer first laid
                // out 1000 px wide and now 500 px wide gives bound 2, so 30 px text draws at 15
                // px.
                float bound = originRect.width() / layoutRect.width();
                textPaint.setTextSize(title_font_size_dp / bound);

                // axis is how much the mapping enlarged the y coordinate; for example, template y
                // 100 mapped to 150 gives 1.5. It scales the box height, the empty-text width and
                // maxWidth, and the int casts truncate each result.
                float axis = values[1] / y;
                int boxHeight = (int) (text_box_height * axis);
                int textWidth = 0;
                if (TextUtils.isEmpty(testInfo)) {
                    textWidth = (int) (text_box_width * axis);
                } else {
                    textWidth = DimensionUtils.measureTextWidth(textPaint, testInfo);
                }
                lineWidth *= axis;

                //region 文字超出范围——裁剪、自动删减
                final float rectWidth = lineWidth;
                // Overflow handling applies only to non-empty text wider than maxWidth in modes 0
                // and 1, and only when the text is editable and has been edited. Any other
                // overflowing text is drawn at full width.
                if (!TextUtils.isEmpty(testInfo)) if (textWidth > rectWidth) {
                    if (textMode <= 1) {
                        boolean lifeDel = splicingText.editable;

                        if (lifeDel && splicingText.edited) {
                            try {
                                if (!TextUtils.isEmpty(testInfo)) {
                                    int length = testInfo.length();
                                    if (length > 0) {
                                        // Walks prefixes from longest to shortest. The first
                                        // prefix of at least 2 characters that fits is cut by one
                                        // more character and gets "...". For example, "ABCDEFGH"
                                        // whose longest fitting prefix is 5 characters becomes
                                        // "ABCD...". If no such prefix fits, the text stays
                                        // unchanged.
                                        for (int k = length; k > 0; k--) {
                                            String text = testInfo.substring(0, k);
                                            int textW = DimensionUtils.measureTextWidth(textPaint, text);
                                            if (textW <= rectWidth && k > 1) {
                                                testInfo = testInfo.substring(0, k - 1) + "...";
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (StringIndexOutOfBoundsException index) {
                                // Fallback estimate: characters per line are taken from the width
                                // of the first character using integer division, capped at the
                                // text's maxLength, and then "..." is appended.
                                if (!TextUtils.isEmpty(testInfo)) {
                                    int length2 = testInfo.length();
                                    if (length2 > 0) {
                                        String substring = testInfo.substring(0, 1);
                                        int strwidth = DimensionUtils.measureTextWidth(textPaint, substring);
                                        int lineCount = Math.abs(lineWidth / strwidth);
                                        if (lineCount > charCount) lineCount = charCount;
                                        testInfo = testInfo.substring(0, lineCount) + "...";
                                    }
                                }
                            }
                        }
                    }
                }
                // After any truncation the width is measured again, so the hit box matches the
                // string that is drawn.
                if (textWidth > rectWidth) {
                    textWidth = DimensionUtils.measureTextWidth(textPaint, testInfo);
                }
                //endregion

                RectF rect = new RectF();
                // The box reaches from 1.5 box heights above the anchor to half a box height above
                // it, padded by textPadding, and the baseline sits half a box height above the
                // anchor. For example, anchor y 300, boxHeight 40 and padding 10 give top 230,
                // bottom 290 and baseline 280. Alignment decides whether the anchor x is the box's
                // left edge, right edge or center.
                if ("left".equals(alignment)) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    rect.set(values[0], values[1] - boxHeight * 1.5f - textPadding,
                            values[0] + textWidth, values[1] - (boxHeight / 2) + textPadding);
                } else if ("right".equals(alignment)) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    rect.set(values[0] - textWidth, values[1] - boxHeight * 1.5f - textPadding,
                            values[0], values[1] - (boxHeight / 2) + textPadding);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    rect.set(values[0] - (textWidth / 2), values[1] - boxHeight * 1.5f - textPadding,
                            values[0] + (textWidth / 2), values[1] - (boxHeight / 2) + textPadding);
                }

                //region 保存文本热区
                TouchTarget bound_param = new TouchTarget();
                bound_param.text = splicingText;
                bound_param.textRect = rect;
                hitAreas.add(bound_param);
                //endregion

                if (lifeAnm && highlighted) {
                    canvas.drawRect(rect, fillPaint);
                    canvas.drawRect(rect, dashPaint);
                }

                // Empty text shows only the fill box (outside fitWidth mode), so its place stays
                // visible and tappable.
                if (TextUtils.isEmpty(testInfo)) {
                    if (!fitWidth) {
                        canvas.drawRect(rect, fillPaint);
                    }
                }

                canvas.drawText(testInfo, values[0], values[1] - (boxHeight / 2), textPaint);
            }
        }
    }

    /**
     * Builds a text request for this layer from the text and a fixed argument of 1. When a layout
     * is bound, it also carries the layout's width and this layer's maxHeight, and its target
     * points back to this layer.
     */
    public ImageLoadRequest createTextItem(final String text) {
        ImageLoadRequest layer = new ImageLoadRequest(context, text, 1);

        LayoutTemplate plt = layout;
        if (plt != null) {
            int width = plt.layoutWidth;
            int height = maxHeight;
            layer.layoutWidth = width;
            layer.maxHeight = height;
        }

        layer.target = this;

        return layer;
    }
    //endregion

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * The layer reacts only to taps: scale, down, fling, touch and rotate all return false, and
     * onScroll alone returns true.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }    //缩放

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }//按下

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end,
                           float velocityX, float velocityY) {
        return false;
    }//滑动

    @Override
    public void release() {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent,
                            float deltax, float deltay) {
        return true;
    }//拖拉

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }//触摸

    @Override
    public void onTouchEnd(MotionEvent event) {
    }

    @Override
    public boolean onTouchStart(MotionEvent event) {
        return false;
    }

    @Override
    public void onIndexChange(int newIndex) {
    }

    /**
     * Fixed values for the layer type, mode and priority. createRenderTask produces no render
     * task.
     */
    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public RenderRequest createRenderTask() {
        return null;
    }

    @Override
    public boolean onRotate(DragEvent event) {
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Tests the tap point against hitAreas from the last draw, with strict comparisons, so a point
     * on an edge misses. The first matching entry wins; within an entry the text rect is checked
     * before the label rect, and labels were added before texts. The result goes into selected
     * even when null, so a tap outside clears the selection. forwardUpdate runs in every case, and
     * the return value tells whether anything was hit.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // 点击热区区域测试
        float x = e.getX();
        float y = e.getY();
        TouchTarget target = null;
        if (hitAreas != null) {
            for (int i = 0; i < hitAreas.size(); i++) {
                RectF hitRect = hitAreas.get(i).textRect;
                if (hitRect != null) {
                    if (x > hitRect.left && x < hitRect.right && y > hitRect.top
                            && y < hitRect.bottom) {
                        target = hitAreas.get(i);
                        break;
                    }
                }
                hitRect = hitAreas.get(i).labelRect;
                if (hitRect != null) {
                    if (x > hitRect.left && x < hitRect.right && y > hitRect.top
                            && y < hitRect.bottom) {
                        target = hitAreas.get(i);
                        break;
                    }
                }
            }
        }
        selected = target;
        boolean result = target != null;
        if (result) {
            SplicingLabel selectedLabel = selected.label;
            SplicingText selectedText = selected.text;
            //引导编辑输入
            if (callback != null && selectedText != null && selectedText.editable) {
                maxLength = selectedText.maxLength;
                PhotoEditorActivity activity = ((PhotoEditorActivity.SplicingCoverCallback) callback).activity;
                OperateFragment2 operateFragment = activity.filterPanel;
                if (operateFragment != null) {
                    activity.removeFragment(operateFragment);
                    activity.filterPanel = null;
                    activity.imageOverlay.reset();
                }
                int count = selectedText.maxLength;
                String text = selectedText.text;
                activity.textSizeView.setText("0/" + count);
                activity.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
                activity.constraintRoot.setAlpha(1.0F);
                activity.constraintRoot.setVisibility(View.VISIBLE);
                activity.textSizeView.setVisibility(View.VISIBLE);
                activity.adContainer.setVisibility(View.GONE);
                activity.textInput.setText("" + text);
                activity.textInput.setHint(text);
                activity.textInput.setMaxLines(1);
                activity.textInput.setSingleLine(true);
                // The LengthFilter can cut the pre-filled text down to count characters, so the
                // caret goes to the end of the text only when the text fits, and to count
                // otherwise. Any exception from setSelection is ignored.
                try {
                    if (text.length() <= count) {
                        activity.textInput.setSelection(text.length());
                    } else {
                        activity.textInput.setSelection(count);
                    }
                } catch (Exception ignored) {
                }
                // The input type follows the text mode: one value for mode 2, another for mode 3
                // and a third for every other mode.
                int textMode = selectedText.textMode;
                if (textMode == 2) {
                    activity.textInput.setInputType(4);
                } else if (textMode == 3) {
                    activity.textInput.setInputType(16);
                } else {
                    activity.textInput.setInputType(1);
                }
                activity.textInput.setFocusable(true);
                activity.textInput.setFocusableInTouchMode(true);
                activity.textInput.requestFocus();
                activity.inputMethodManager.showSoftInput(activity.textInput, 0);
                // Once the input is shown, an open cover fragment is removed, its reference is
                // cleared and requestRender is called on the element layer.
                SplicingCoverFragment coverFragment = activity.splicingCoverFragment;
                if (coverFragment != null) {
                    activity.removeFragment(coverFragment);
                    EditorContext<?, ?> elementLayer = activity.elementLayer;
                    if (elementLayer != null) {
                        elementLayer.requestRender();
                    }
                    activity.splicingCoverFragment = null;
                }
            } else if (callback != null && selectedLabel != null) {
                maxLength = selectedLabel.maxLength;
                PhotoEditorActivity activity = ((PhotoEditorActivity.SplicingCoverCallback) callback).activity;
                OperateFragment2 operateFragment = activity.filterPanel;
                if (operateFragment != null) {
                    activity.removeFragment(operateFragment);
                    activity.filterPanel = null;
                    activity.imageOverlay.reset();
                }
                int count = selectedLabel.maxLength;
                String text = selectedLabel.text.trim();
                activity.textSizeView.setText("0/" + count);
                activity.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
                activity.constraintRoot.setAlpha(1.0F);
                activity.constraintRoot.setVisibility(View.VISIBLE);
                activity.textSizeView.setVisibility(View.VISIBLE);
                activity.adContainer.setVisibility(View.GONE);
                activity.textInput.setText("" + text);
                activity.textInput.setHint(text);
                activity.textInput.setMaxLines(1);
                activity.textInput.setSingleLine(true);
                try {
                    if (text.length() <= count) {
                        activity.textInput.setSelection(text.length());
                    } else {
                        activity.textInput.setSelection(count);
                    }
                } catch (Exception ignored) {
                }
                activity.textInput.setFocusable(true);
                activity.textInput.setFocusableInTouchMode(true);
                activity.textInput.requestFocus();
                activity.inputMethodManager.showSoftInput(activity.textInput, 0);
                SplicingCoverFragment coverFragment = activity.splicingCoverFragment;
                if (coverFragment != null) {
                    activity.removeFragment(coverFragment);
                    EditorContext<?, ?> elementLayer = activity.elementLayer;
                    if (elementLayer != null) {
                        elementLayer.requestRender();
                    }
                    activity.splicingCoverFragment = null;
                }
            }
        }

        forwardUpdate();
        return result;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes one object in which LAYER names the layer kind and PARAMS holds the state. URI
        // and PATH are written only when set. Layout data (size, id, texts, images and all
        // elements) is written only when a layout with a texts list is bound. The texts include
        // any values that draw or updateSelectedText stored back.
        writer.beginObject();
        writer.name("LAYER").value("SPLICING_COVER");
        writer.name("PARAMS").beginObject();
        if (uri != null) {
            writer.name("URI").value(uri);
        }
        if (path != null) {
            writer.name("PATH").value(path.toString());
        }
        writer.name("CUSTOM_IMAGE").value(customImage);
        writer.name("SCALE").value(scale);
        writer.name("WIDTH").value(getBoundsWidth());
        writer.name("HEIGHT").value(getBoundsHeight());
        writer.name("IsUseTemplates").value(useTemplates);
        writer.name("MaxHeight").value(maxHeight);
        if (originRect != null) {
            writer.name("ORIGIN_WIDTH").value(originRect.width());
            writer.name("ORIGIN_HEIGHT").value(originRect.height());
        }
        if (layout != null && layout.texts != null) {
            writer.name("origin_height").value(layoutRect.height());
            writer.name("splicingLayoutId").value(layout.layoutId);
            writer.name("layoutWidth").value(layout.layoutWidth);
            //文字信息
            List<SplicingText> splicingTexts = layout.texts;
            if (splicingTexts != null) {
                writer.name("splicingCoverText");
                writer.beginArray();
                for (SplicingText text : splicingTexts) {
                    text.serialize(writer);
                }
                writer.endArray();
            }
            //图片信息
            List<SplicingImage> splicingImages = layout.images;
            if (splicingImages != null) {
                writer.name("splicingCoverImage");
                writer.beginArray();
                for (SplicingImage image : splicingImages) {
                    image.serialize(writer);
                }
                writer.endArray();
            }
            //瀑布流图片总信息
            writer.name("splicingCoverElement");
            writer.beginArray();
            for (ImageLayer2 element : elements) {
                element.serialize(writer);
            }
            writer.endArray();
        }
        // The two endObject calls close PARAMS and then the outer object.
        writer.endObject();
        writer.endObject();
    }

    /**
     * Empty marker type. onSingleTapUp casts it to PhotoEditorActivity.SplicingCoverCallback to
     * reach the activity.
     */
    public interface EditCallback {
    }

    /**
     * Copies the new bounds into layoutRect before the base class runs. draw takes every layout
     * scale from layoutRect, so a layer that was never given bounds scales everything by 0.
     * Returns false whatever the base call does.
     */
    @Override
    public boolean applyBounds(RectF bounds, RectF unit, RectF resize, boolean rotate) {
        if (bounds != null && layoutRect != null) {
            layoutRect.set(bounds);
        }
        super.applyBounds(bounds, unit, resize, rotate);
        return false;
    }

    /**
     * "default" or an empty name maps to the default typeface, "DEFAULT_BOLD" to the default bold
     * one and "BOLD" to sans-serif bold. Any other name is loaded as a font file under
     * editor_font/ in assets, and a new typeface is created on each call.
     */
    public final Typeface loadTypeface(String title_font_type) {
        Typeface title_font_type_type;
        if ("default".equals(title_font_type) || TextUtils.isEmpty(title_font_type)) {
            title_font_type_type = Typeface.DEFAULT;
        } else if ("DEFAULT_BOLD".equals(title_font_type)) {
            title_font_type_type = Typeface.DEFAULT_BOLD;
        } else if ("BOLD".equals(title_font_type)) {
            title_font_type_type = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        } else {
            title_font_type_type = Typeface.createFromAsset(assets, "editor_font/" + title_font_type);
        }
        return title_font_type_type;
    }

    /**
     * Image elements stacked in the cover. draw places icons and labels around each one, and
     * computeOffset and heightOfElement look them up by their index field, not by list position.
     */
    public List<ImageLayer2> elements = new ArrayList<>();
    /**
     * Scratch total that each computeOffset call resets; afterwards it holds that call's sum of
     * the heights of the preceding elements.
     */
    public float offsetAccum = 0;
    public float elementScale = 1;

    /**
     * 获取前几个元素以上的偏移
     */
    public float computeOffset(float width, int index) {
        // Returns the top of the element with the given index when every element is scaled to
        // width. It sums, over elements with a smaller index, the bitmap height scaled to width
        // plus paddingTop times the layoutRect scale, then adds the scaled topHeight of the first
        // element whose topHeight is non-zero. For example, with scale 1.5, width 1080 and one
        // preceding 1000x500 element with paddingTop 10: 540 + 15 = 555, and topHeight 20 adds 30,
        // giving 585. With no elements it returns 0.
        offsetAccum = 0;
        float rawOffset = 0f;
        float scale = 1;
        for (ImageLayer2 element : elements) {
            if (rawOffset == 0) {
                scale = layoutRect.width() / layout.layoutWidth;
                rawOffset = element.topHeight * scale;
            }
            if (element.index < index) {
                float ratio = width / element.bitmapWidth;
                float scaled = element.paddingTop * scale;
                float rawHeight = element.bitmapHeight;
                rawHeight = rawHeight * ratio;
                rawHeight += scaled;
                offsetAccum += rawHeight;
            }
        }
        return offsetAccum + rawOffset;
    }

    /**
     * Height of the first element with the given index when its bitmap is scaled to width; for
     * example, 1000x500 at width 1080 gives 540. Returns 0 when no element has that index.
     */
    public final float heightOfElement(float width, int index) {
        for (ImageLayer2 element : elements) {
            if (element.index == index) {
                float widthRatio = width / element.bitmapWidth;
                return element.bitmapHeight * widthRatio;
            }
        }
        return 0f;
    }
}
