/*
 * Holds one text box of a poster template and writes it as a single JSON object. Position and size
 * are fixed at construction and can only be read. The look and content fields are public and are
 * set afterwards. serialize writes a whole object with sixteen keys, so the writer must stand
 * where a value may go, such as inside an array or after a name.
 */
package poster;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * A text of a poster template: where it stands (fractions of the poster), its look, and what it
 * shows: type 0/1 the given text, 2..5 a date (from defaultDate or today); customText once the user
 * typed it.
 */
public class PosterText {
    private int id;
    private float positionX;
    private float positionY;
    private float textWidth;
    private float textHeight;
    public int fontSize;
    public String color;
    public String font;
    public String text;
    public int type;
    public String defaultDate;
    public int maxLength;
    public String align;
    public boolean editable;
    public boolean customText;
    public int maxWidth;

    public PosterText(int id, float positionX, float positionY, float textWidth, float textHeight) {
        this.id = id;
        this.positionX = positionX;
        this.positionY = positionY;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
    }

    public int getId() { return id; }
    public float getPositionX() { return positionX; }
    public float getPositionY() { return positionY; }
    public float getTextWidth() { return textWidth; }
    public float getTextHeight() { return textHeight; }

    /**
     * Keys differ from field names: defaultDate goes under TimeType, maxLength under TextLong,
     * editable under IsEdit and customText under IsChange, and a reader must use these keys.
     */
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id").value(id);
        // Float fields go through value(double), which throws for NaN or infinite values unless
        // the writer is lenient.
        writer.name("X").value(positionX);
        writer.name("Y").value(positionY);
        writer.name("Width").value(textWidth);
        writer.name("Height").value(textHeight);
        writer.name("Size").value(fontSize);
        // JsonWriter writes JSON null for a null string, so an unset color, font, text, date or
        // align appears as null.
        writer.name("Color").value(color);
        writer.name("TextFont").value(font);
        writer.name("Content").value(text);
        writer.name("ContentType").value(type);
        writer.name("TimeType").value(defaultDate);
        writer.name("TextLong").value(maxLength);
        writer.name("Align").value(align);
        writer.name("IsEdit").value(editable);
        writer.name("IsChange").value(customText);
        writer.name("MaxWidth").value(maxWidth);
        writer.endObject();
    }
}
