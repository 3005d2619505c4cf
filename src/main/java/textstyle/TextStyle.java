package textstyle;

import android.graphics.Color;
import android.text.Layout;

/** The style chosen for a text layer of the photo editor, as its panels set it. */
public class TextStyle {
    public int alpha = 255;
    public int fillColor = Color.WHITE;
    public int strokeColor;
    public int strokeWidth;
    /** The colour of the box behind the text. */
    public int outlineColor;
    /** The box's opacity. */
    public int backgroundAlpha = 255;
    /** The shape of that box: 0 none, 1 to 5 the text panel's box styles. */
    public int backgroundStyle;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public int weight = 400;
    public int shadowColor;
    public float shadowX;
    public float shadowY;
    public float shadowRadius;
    /** The font's asset path, or "default". */
    public String fontName = "default";
    /** 1 horizontal, 2 vertical. */
    public int orientation = 1;
    /** The text panel's letter and line spacing steps, and the size added to the base size. */
    public float letterSpacing;
    public float lineSpacing;
    public float textSizeOffset;
}
