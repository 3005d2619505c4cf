/*
 * Walks the pull parser's events once. A "vector" tag sets the size and viewport, and each "group"
 * start pushes its parent's matrix combined with its own pivot, scale, rotation and translation.
 * Each "path" is parsed, transformed by the matrix on top, and stored with its colours as a Shape,
 * and each group end pops. Paths are kept in viewport coordinates, so drawing only has to scale
 * the viewport to the bounds. Other tags are ignored, and absent attributes take defaults.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Reads a sticker kept as vector drawable XML (an uncompiled file, e.g. from the assets): the
 * vector's size and viewport, its paths (pathData, fill and stroke) and the groups that move,
 * turn or scale them. The result draws the paths scaled from the viewport to its bounds.
 */
public final class DrawableXmlParser {
    /**
     * Attributes are looked up by this namespace URI plus their local name.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private DrawableXmlParser() {
    }

    /**
     * @param setBounds when true the drawable's bounds are set to its intrinsic size (the
     *                  vector's width and height)
     */
    public static Drawable parse(XmlPullParser parser, boolean setBounds) throws XmlPullParserException, IOException {
        VectorPathDrawable drawable = new VectorPathDrawable();
        Deque<Matrix> groups = new ArrayDeque<>();
        // The identity at the bottom leaves paths outside any group untransformed and keeps peek
        // from returning null.
        groups.push(new Matrix());
        // Starts from the parser's current event rather than calling next first, so a freshly
        // opened parser's first tag is not skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "vector":
                        drawable.width = dimension(parser.getAttributeValue(ANDROID, "width"));
                        drawable.height = dimension(parser.getAttributeValue(ANDROID, "height"));
                        // Without a viewport the pixel size is used instead. For example, width
                        // "24dp" at density 3 gives 72, so the viewport width is 72.
                        drawable.viewportWidth = number(parser.getAttributeValue(ANDROID, "viewportWidth"), drawable.width);
                        drawable.viewportHeight = number(parser.getAttributeValue(ANDROID, "viewportHeight"), drawable.height);
                        break;
                    case "group":
                        // Copies the parent so the transforms of nested groups accumulate without
                        // changing the parent's matrix.
                        Matrix group = new Matrix(groups.peek());
                        float pivotX = number(parser.getAttributeValue(ANDROID, "pivotX"), 0f);
                        float pivotY = number(parser.getAttributeValue(ANDROID, "pivotY"), 0f);
                        Matrix local = new Matrix();
                        // local maps a point as translate(-pivot), scale, rotate, then
                        // translate(pivot + translate). For example, with pivot 12,12 and rotation
                        // 90, the point (12,0) becomes (0,-12), then (12,0), then (24,12).
                        local.postTranslate(-pivotX, -pivotY);
                        local.postScale(number(parser.getAttributeValue(ANDROID, "scaleX"), 1f),
                                number(parser.getAttributeValue(ANDROID, "scaleY"), 1f));
                        local.postRotate(number(parser.getAttributeValue(ANDROID, "rotation"), 0f));
                        local.postTranslate(pivotX + number(parser.getAttributeValue(ANDROID, "translateX"), 0f),
                                pivotY + number(parser.getAttributeValue(ANDROID, "translateY"), 0f));
                        // preConcat makes the group matrix parent × local, so a point goes through
                        // the inner group's transform before its parent's.
                        group.preConcat(local);
                        groups.push(group);
                        break;
                    case "path":
                        String data = parser.getAttributeValue(ANDROID, "pathData");
                        if (data != null) {
                            Path path = PathParser.createPathFromPathData(data);
                            // The transform is baked into the path now, so later changes to the
                            // group stack cannot affect it.
                            path.transform(groups.peek());
                            if ("evenOdd".equals(parser.getAttributeValue(ANDROID, "fillType"))) {
                                path.setFillType(Path.FillType.EVEN_ODD);
                            }
                            drawable.shapes.add(new Shape(path,
                                    color(parser.getAttributeValue(ANDROID, "fillColor")),
                                    color(parser.getAttributeValue(ANDROID, "strokeColor")),
                                    number(parser.getAttributeValue(ANDROID, "strokeWidth"), 0f),
                                    number(parser.getAttributeValue(ANDROID, "fillAlpha"), 1f),
                                    number(parser.getAttributeValue(ANDROID, "strokeAlpha"), 1f)));
                        }
                        break;
                    default:
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && "group".equals(parser.getName()) && groups.size() > 1) {
                groups.pop();
            }
        }
        if (setBounds) {
            // getIntrinsicWidth and getIntrinsicHeight round the parsed size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /** "24dp" in pixels of this screen; "24px" or "24" as given. */
    private static float dimension(String value) {
        if (value == null) {
            return 0f;
        }
        // Uses the system display density rather than any particular context's. For example,
        // "24dp" at 2.75 gives 66.
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (value.endsWith("dp") || value.endsWith("dip")) {
            return Float.parseFloat(value.substring(0, value.length() - (value.endsWith("dp") ? 2 : 3))) * density;
        }
        // Only dp, dip and px are stripped. Any other suffix reaches parseFloat unchanged and
        // throws NumberFormatException.
        return Float.parseFloat(value.endsWith("px") ? value.substring(0, value.length() - 2) : value);
    }

    private static float number(String value, float fallback) {
        // A null value yields the fallback, while a malformed value throws NumberFormatException.
        return value == null ? fallback : Float.parseFloat(value);
    }

    /** #RGB, #ARGB, #RRGGBB or #AARRGGBB; none (or a reference that can't be resolved here) draws nothing. */
    private static int color(String value) {
        if (value == null || !value.startsWith("#")) {
            return Color.TRANSPARENT;
        }
        String hex = value.substring(1);
        // Short forms double each digit. For example, "#F80" becomes "FF8800" and "#8F00" becomes
        // "88FF0000".
        if (hex.length() == 3 || hex.length() == 4) {
            StringBuilder full = new StringBuilder();
            for (char c : hex.toCharArray()) {
                full.append(c).append(c);
            }
            hex = full.toString();
        }
        // Parsed as a long so eight-digit values above 0x7FFFFFFF fit. The int cast then keeps the
        // low 32 bits as ARGB.
        long parsed = Long.parseLong(hex, 16);
        // Six digits carry no alpha, so full opacity is added. For example, "FF8800" gives
        // 0xFFFF8800.
        return hex.length() == 6 ? (int) (0xFF000000L | parsed) : (int) parsed;
    }

    /**
     * One path, already in viewport coordinates, with its fill and stroke settings.
     */
    private static final class Shape {
        final Path path;
        final int fillColor;
        final int strokeColor;
        final float strokeWidth;
        final float fillAlpha;
        final float strokeAlpha;

        Shape(Path path, int fillColor, int strokeColor, float strokeWidth, float fillAlpha, float strokeAlpha) {
            this.path = path;
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            this.fillAlpha = fillAlpha;
            this.strokeAlpha = strokeAlpha;
        }
    }

    /** The parsed paths, drawn scaled from the viewport to the bounds. */
    public static final class VectorPathDrawable extends Drawable {
        final List<Shape> shapes = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float width;
        float height;
        float viewportWidth;
        float viewportHeight;
        /**
         * Drawable alpha from 0 to 255, multiplied into every fill and stroke alpha at draw time.
         */
        int alpha = 255;

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            // Without a positive viewport nothing is drawn, which also keeps the scale below from
            // dividing by zero.
            if (viewportWidth <= 0 || viewportHeight <= 0 || bounds.isEmpty()) {
                return;
            }
            int save = canvas.save();
            canvas.translate(bounds.left, bounds.top);
            // For example, bounds of 72×72 with a 24×24 viewport scale everything by 3.
            canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
            for (Shape shape : shapes) {
                if (Color.alpha(shape.fillColor) != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    // setColor is called before setAlpha because setColor replaces the paint's
                    // alpha.
                    paint.setColor(shape.fillColor);
                    // For example, fill #80FF0000 with fillAlpha 0.5 and alpha 255 gives 128 × 0.5
                    // × 255 / 255 = 64.
                    paint.setAlpha((int) (Color.alpha(shape.fillColor) * shape.fillAlpha * alpha / 255));
                    canvas.drawPath(shape.path, paint);
                }
                // The stroke is drawn after the fill, so it lies on top, and it is drawn only when
                // its colour is visible and its width is positive.
                if (Color.alpha(shape.strokeColor) != 0 && shape.strokeWidth > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(shape.strokeWidth);
                    paint.setColor(shape.strokeColor);
                    paint.setAlpha((int) (Color.alpha(shape.strokeColor) * shape.strokeAlpha * alpha / 255));
                    canvas.drawPath(shape.path, paint);
                }
            }
            // Restores the canvas to its state before the translate and scale, so the caller's
            // canvas is unchanged.
            canvas.restoreToCount(save);
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(width);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(height);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the paths need not cover the bounds and their
            // colours may carry alpha.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
