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
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public int weight = 400;
    public int shadowColor;
    public int shadowX;
    public int shadowY;
}
