package app.editor.sticker;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvaro.photos.imageprocs.ProcessType;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import app.editor.layer.EditorContext;
import app.editor.layer.TextItem;
import i8.ExtendTask;
import textstyle.TextStyle;

/**
 * The text typed into the photo editor, drawn on the canvas with a StaticLayout around a centre
 * point; it is moved by dragging and sized by pinching while it is being edited (state 8).
 */
public class TextLayerView extends StickerItem {
    public final TextItem item;
    /** The editor that shows this text. */
    public Activity host;
    /** A collage layer lies under the text. */
    public boolean hasOverlay;
    public final SpannableStringBuilder textContent = new SpannableStringBuilder();
    public final TextPaint fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public TextStyle textStyle = new TextStyle();
    /** The opacity of the text, 0 to 255. */
    public int opacity = 255;
    public int fillColorValue = Color.WHITE;
    /** The stroke drawn around the letters. */
    public final TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public boolean strokeEnabled;
    public int strokeColorValue;
    public int strokeWidthValue;
    /** The box drawn behind the text. */
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean outlineEnabled;
    public int outlineColorValue;
    public int outlineAlpha = 255;
    public Layout.Alignment alignmentValue = Layout.Alignment.ALIGN_CENTER;
    public String alignName = "center";
    public int fontWeight = 400;
    /** The lines must be laid out again / the paints restyled before the next drawing. */
    public final AtomicBoolean layoutDirty = new AtomicBoolean(true);
    public final AtomicBoolean styleDirty = new AtomicBoolean(true);
    public boolean shadowChanged;
    public int shadowColorValue;
    public float shadowRadius = 4f;
    public float shadowOffsetX;
    public float shadowOffsetY;
    public boolean shadowEnabled;
    /** The text's size: the base size plus the text panel's offset. */
    public float baseTextSize;
    public float textSize;
    /** Letter spacing in ems (set on both paints), its offset, and the extra space between lines. */
    public float letterSpacing;
    public float letterSpacingOffset;
    public float lineSpacing;
    /** The font's asset path ("default": the system font), and the width that it draws beyond the measured one. */
    public String fontPath = "default";
    public int minCharWidth = Integer.MAX_VALUE;
    public int extraWidth;
    /** 1 horizontal, 2 vertical (one character a line). */
    public int orientation = 1;
    /** The shape of the box behind the text: 0 none, 1 to 5 the text panel's box styles. */
    public int backgroundStyle;
    /** Shifts a copy off the original. */
    public final Random random = new Random();
    private Typeface fontTypeface = Typeface.DEFAULT;
    private final Path boxPath = new Path();
    private StaticLayout strokeLayout;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF viewBounds = new RectF();
    /** Where the text lies on the canvas, scaled. */
    private final RectF textBounds = new RectF();
    private StaticLayout layout;
    private float centerX = Float.NaN;
    private float centerY = Float.NaN;
    private float scale = 1f;

    public TextLayerView(TextItem item) {
        super(item);
        this.item = item;
        // moved by onScroll and sized by onScale; it has no turning handle
        rotateEnabled = false;
        float density = item.context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        baseTextSize = textSize = 32 * density;
        fillPaint.setTextSize(textSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(fillPaint.getTextSize());
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        framePaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    public CharSequence getText() {
        return textContent;
    }

    /** Empties the text. */
    public void clear() {
        textContent.clear();
        refresh();
    }

    public void append(CharSequence text) {
        textContent.append(text);
        refresh();
    }

    /** The text and its stroke and box take the opacity. */
    public void applyOpacity(int opacity) {
        fillPaint.setAlpha(opacity);
        strokePaint.setAlpha(opacity);
        outlinePaint.setAlpha(outlineAlpha * opacity / 255);
    }

    /** The text is laid out again before the next drawing. */
    public void updateLayout() {
        layoutDirty.set(true);
    }

    /** Puts text in place of the layer's text. */
    public void updateText(String text) {
        textContent.replace(0, textContent.length(), text);
        updateLayout();
    }

    /** The typeface of a font asset path ("default": the system font), in the chosen weight. */
    public Typeface loadTypeface(String path) {
        fontTypeface = Typeface.DEFAULT;
        if (path != null && !"default".equals(path)) {
            try {
                fontTypeface = Typeface.createFromAsset(item.context.getAssets(), path);
            } catch (RuntimeException e) {
                fontTypeface = Typeface.DEFAULT;
            }
        }
        return Typeface.create(fontTypeface, fontWeight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** Draws the box behind the text in style (0: no box). */
    public void applyBackgroundStyle(int style) {
        backgroundStyle = style;
        outlineEnabled = style > 0;
    }

    public void moveBy(float dx, float dy) {
        if (Float.isNaN(centerX)) {
            updateBounds();
        }
        centerX += dx;
        centerY += dy;
        updateBounds();
    }

    /** Puts the text's centre at (x, y) on the canvas. */
    public void moveTo(float x, float y) {
        centerX = x;
        centerY = y;
        updateBounds();
    }

    /** Sizes the text by to / from. */
    public void scale(float from, float to) {
        scale *= to / from;
        updateBounds();
    }

    /** The fill and the stroke both cast the shadow. */
    public void updateShadow() {
        if (shadowChanged) {
            fillPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColorValue);
            strokePaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColorValue);
            shadowChanged = false;
        }
    }

    /** Lays the text out again and draws the canvas again. */
    public void refresh() {
        if (styleDirty.getAndSet(false)) {
            Typeface typeface = Typeface.create(fontTypeface, fontWeight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
            fillPaint.setTypeface(typeface);
            strokePaint.setTypeface(typeface);
        }
        strokePaint.setTextSize(fillPaint.getTextSize());
        CharSequence text = textContent;
        if (orientation == 2) {
            SpannableStringBuilder column = new SpannableStringBuilder();
            for (int i = 0, n; i < textContent.length(); i += n) {
                n = Character.charCount(Character.codePointAt(textContent, i));
                column.append(i > 0 ? "\n" : "").append(textContent.subSequence(i, i + n));
            }
            text = column;
        }
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, fillPaint) + strokeWidthValue) + Math.max(extraWidth, 0);
        if (viewBounds.width() > 0) {
            width = Math.min(width, (int) viewBounds.width());
        }
        width = Math.max(width, 1);
        layout = new StaticLayout(text, fillPaint, width, alignmentValue, 1f, lineSpacing, false);
        strokeLayout = strokeEnabled
                ? new StaticLayout(text, strokePaint, width, alignmentValue, 1f, lineSpacing, false) : null;
        layoutDirty.set(false);
        updateBounds();
        item.refresh();
    }

    private void updateBounds() {
        if (Float.isNaN(centerX) && !viewBounds.isEmpty()) {
            centerX = viewBounds.centerX();
            centerY = viewBounds.centerY();
        }
        float halfWidth = layout == null ? 0 : layout.getWidth() * scale / 2;
        float halfHeight = layout == null ? 0 : layout.getHeight() * scale / 2;
        textBounds.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        drawElement(canvas);
    }

    /** The longer side of the text as laid out (-1 before its layout). */
    @Override
    public int getMaxSize() {
        return layout == null ? -1 : Math.max(layout.getWidth(), layout.getHeight());
    }

    @Override
    public void drawElement(Canvas canvas) {
        if (layoutDirty.get()) {
            refresh();
        }
        if (layout == null) {
            return;
        }
        int save = canvas.save();
        canvas.translate(textBounds.left, textBounds.top);
        canvas.scale(scale, scale);
        if (outlineEnabled) {
            drawBox(canvas);
        }
        if (strokeLayout != null) {
            strokeLayout.draw(canvas);
        }
        layout.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** The box of backgroundStyle: 1 to 3 filled with no, small and large corners, 4 and 5 framed. */
    private void drawBox(Canvas canvas) {
        float height = layout.getHeight();
        float radius = backgroundStyle == 2 ? height * 6 / 28 : backgroundStyle == 3 || backgroundStyle == 5 ? height * 16 / 28 : 0;
        outlinePaint.setStyle(backgroundStyle >= 4 ? Paint.Style.STROKE : Paint.Style.FILL);
        outlinePaint.setStrokeWidth(height / 14);
        boxPath.reset();
        boxPath.addRoundRect(new RectF(0, 0, layout.getWidth(), height), radius, radius, Path.Direction.CW);
        canvas.drawPath(boxPath, outlinePaint);
    }

    /** The dashed frame of the text being edited (its layer draws it over the canvas). */
    @Override
    public void drawContent(Canvas canvas) {
        if (state == EditorContext.STATE_EDITING && layout != null) {
            canvas.drawRect(textBounds, framePaint);
        }
    }

    @Override
    public RectF getBounds() {
        return textBounds;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void onDetach() {
        layout = null;
    }

    @Override
    public void setBounds(RectF viewBounds, RectF cropBaseBounds, RectF croppedBounds, boolean force) {
        this.viewBounds.set(viewBounds);
        if (force) {
            centerX = Float.NaN;
        }
        updateBounds();
    }

    @Override
    public void setBoundsWithMatrix(boolean force, float left, float top, float right, float bottom, Matrix matrix, boolean keepPosition) {
        updateBounds();
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        serializeExtra(writer);
        writer.endObject();
    }

    /** The text's own fields: it is placed by its centre and scale, not by a sticker's transform. */
    @Override
    public void serializeExtra(JsonWriter writer) throws IOException {
        writer.name("text").value(textContent.toString());
        writer.name("color").value(fillPaint.getColor());
        writer.name("size").value(fillPaint.getTextSize());
        if (!Float.isNaN(centerX)) {
            writer.name("x").value(centerX);
            writer.name("y").value(centerY);
        }
        writer.name("scale").value(scale);
        writer.name("alpha").value(opacity);
        writer.name("weight").value(fontWeight);
        writer.name("font").value(fontPath);
        writer.name("align").value(alignName);
        writer.name("letterSpacing").value(letterSpacing);
        writer.name("lineSpacing").value(lineSpacing);
        writer.name("extraWidth").value(extraWidth);
        writer.name("orientation").value(orientation);
        writer.name("stroke").value(strokeEnabled ? strokeWidthValue : 0);
        writer.name("strokeColor").value(strokeColorValue);
        writer.name("box").value(outlineEnabled);
        writer.name("boxColor").value(outlineColorValue);
        writer.name("boxAlpha").value(outlineAlpha);
        writer.name("boxStyle").value(backgroundStyle);
        writer.name("shadowRadius").value(fillPaint.getShadowLayerRadius());
        writer.name("shadowX").value(fillPaint.getShadowLayerDx());
        writer.name("shadowY").value(fillPaint.getShadowLayerDy());
        writer.name("shadowColor").value(fillPaint.getShadowLayerColor());
    }

    @Override
    public ExtendTask loadParams(JSONObject node, ProcessType type) {
        textContent.clear();
        if (node.getString("text") != null) {
            textContent.append(node.getString("text"));
        }
        if (node.containsKey("color")) {
            fillPaint.setColor(node.getIntValue("color"));
        }
        if (node.containsKey("size")) {
            fillPaint.setTextSize(node.getFloatValue("size"));
        }
        centerX = node.containsKey("x") ? node.getFloatValue("x") : Float.NaN;
        centerY = node.containsKey("y") ? node.getFloatValue("y") : Float.NaN;
        scale = node.containsKey("scale") ? node.getFloatValue("scale") : 1f;
        if (node.containsKey("font")) {
            loadStyle(node);
        }
        state = EditorContext.STATE_RESTORED;
        refresh();
        return null;
    }

    /** The style that serialize wrote. */
    private void loadStyle(JSONObject node) {
        opacity = node.getIntValue("alpha");
        fontWeight = node.getIntValue("weight");
        fontPath = node.getString("font");
        Typeface typeface = loadTypeface(fontPath);
        fillPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);
        alignName = node.getString("align");
        alignmentValue = "left".equals(alignName) ? Layout.Alignment.ALIGN_NORMAL
                : "right".equals(alignName) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        letterSpacing = node.getFloatValue("letterSpacing");
        fillPaint.setLetterSpacing(letterSpacing);
        strokePaint.setLetterSpacing(letterSpacing);
        lineSpacing = node.getFloatValue("lineSpacing");
        extraWidth = node.getIntValue("extraWidth");
        orientation = node.getIntValue("orientation");
        strokeWidthValue = node.getIntValue("stroke");
        strokeEnabled = strokeWidthValue > 0;
        strokeColorValue = node.getIntValue("strokeColor");
        strokePaint.setStrokeWidth(strokeWidthValue);
        strokePaint.setColor(strokeColorValue);
        outlineEnabled = node.getBooleanValue("box");
        outlineColorValue = node.getIntValue("boxColor");
        outlineAlpha = node.getIntValue("boxAlpha");
        backgroundStyle = node.getIntValue("boxStyle");
        outlinePaint.setColor(outlineColorValue);
        applyOpacity(opacity);
        shadowRadius = node.getFloatValue("shadowRadius");
        shadowOffsetX = node.getFloatValue("shadowX");
        shadowOffsetY = node.getFloatValue("shadowY");
        shadowColorValue = node.getIntValue("shadowColor");
        shadowEnabled = shadowRadius > 0;
        if (shadowEnabled) {
            fillPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColorValue);
        }
    }

    /** A touch on the text takes the gesture. */
    @Override
    public boolean onDown(MotionEvent e) {
        return layout != null && textBounds.contains(e.getX(), e.getY());
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /** Dragging moves the text. */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        centerX -= distanceX;
        centerY -= distanceY;
        updateBounds();
        item.refresh();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /** Pinching sizes the text. */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        updateBounds();
        item.refresh();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
