package template;

/** A text drawn with an image cell of a splicing template; edited once the user changed it. */
public class SplicingLabel {
    public final int id;
    public String text;
    public final String textAlign;
    public final String color;
    public final float size;
    public boolean edited;
    public final String fontType;
    public final float width;
    public final float height;
    public final int maxLength;
    public final float offsetX;
    public final float offsetY;
    public final String position;
    public final int textMode;
    /** Special handling of the label (a line drawn in place of text). */
    public final String lineType;

    public SplicingLabel(int id, String text, String textAlign, String color, float size, boolean edited,
            String fontType, float width, float height, int maxLength, float offsetX, float offsetY,
            String position, int textMode, String lineType) {
        this.id = id;
        this.text = text;
        this.textAlign = textAlign;
        this.color = color;
        this.size = size;
        this.edited = edited;
        this.fontType = fontType;
        this.width = width;
        this.height = height;
        this.maxLength = maxLength;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.position = position;
        this.textMode = textMode;
        this.lineType = lineType;
    }
}
