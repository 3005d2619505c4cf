/*
 * Holds one text item of a splicing template and writes it out as a JSON object under the
 * template's keys. Only text and edited can change after construction; serialize writes whatever
 * they hold at that moment.
 */
package template;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * A text of a splicing template: place and size in the template, look, and what it shows (textMode
 * 0/1 the given text, 2..5 a date in dateFormat); edited once the user changed it.
 */
public class SplicingText {
    private final int id;
    private final float x;
    private final float y;
    public final float rotate;
    /**
     * textWidth and textHeight are reached only through their getters and are saved as Width and
     * Height.
     */
    private final float textWidth;
    private final float textHeight;
    public final int fontSize;
    public final String fontColor;
    public final String fontType;
    public String text;
    public final int textMode;
    public final String dateFormat;
    public final int maxLength;
    public final String alignment;
    public final boolean editable;
    public boolean edited;
    public final int maxWidth;

    /**
     * Assigns each argument as given, with no checks, so fontSize, maxLength and maxWidth may be
     * any int.
     */
    public SplicingText(int id, float x, float y, float rotate, float textWidth, float textHeight, int fontSize,
            String fontColor, String fontType, String text, int textMode, String dateFormat, int maxLength,
            String alignment, boolean editable, boolean edited, int maxWidth) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.rotate = rotate;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.fontType = fontType;
        this.text = text;
        this.textMode = textMode;
        this.dateFormat = dateFormat;
        this.maxLength = maxLength;
        this.alignment = alignment;
        this.editable = editable;
        this.edited = edited;
        this.maxWidth = maxWidth;
    }

    public int getId() { return id; }
    public float getX() { return x; }
    public float getY() { return y; }
    public float getTextWidth() { return textWidth; }
    public float getTextHeight() { return textHeight; }

    /** Writes the text under the keys the template's JSON uses. */
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id").value(id);
        writer.name("X").value(x);
        writer.name("Y").value(y);
        writer.name("Rotate").value(rotate);
        writer.name("Width").value(textWidth);
        writer.name("Height").value(textHeight);
        writer.name("Size").value(fontSize);
        writer.name("Color").value(fontColor);
        writer.name("TextFont").value(fontType);
        // Every field is written, including a null text or dateFormat, which JsonWriter emits as
        // JSON null.
        writer.name("Content").value(text);
        // textMode is saved as ContentType and dateFormat as TimeType, and the TimeType key is
        // written for every textMode.
        writer.name("ContentType").value(textMode);
        writer.name("TimeType").value(dateFormat);
        writer.name("TextLong").value(maxLength);
        writer.name("Align").value(alignment);
        // editable is saved as IsEdit and edited as IsChange, so a text can be marked editable
        // while still unchanged.
        writer.name("IsEdit").value(editable);
        writer.name("IsChange").value(edited);
        writer.name("MaxWidth").value(maxWidth);
        writer.endObject();
    }
}
