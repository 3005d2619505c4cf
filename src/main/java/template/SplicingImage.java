/*
 * Holds one image cell of a splicing template as fixed values and writes it out as one JSON object
 * under the template's keys. Every field is final and set once by the constructor, and serialize
 * is the cell's only behaviour.
 */
package template;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * An image cell of a splicing template: place, padding, the image shown on top of it, its border,
 * and the icons and labels drawn with it.
 */
public class SplicingImage {
    public final int id;
    public final float x;
    public final float y;
    public final float rotate;
    public final float width;
    public final float height;
    public final float paddingLeft;
    public final float paddingRight;
    public final float paddingTop;
    public final int index;
    public final float marginTop;
    public final float marginLeft;
    /**
     * horizontal, imageName and showImage belong to the image shown on top of the cell and are
     * saved as TopAlign, IconTop and ShowTop.
     */
    public final String horizontal;
    public final String imageName;
    public final boolean showImage;
    public final boolean showBorder;
    public final String borderColor;
    public final float borderSize;
    public final int borderRound;
    public final List<SplicingIcon> icons;
    public final List<SplicingLabel> labels;

    /**
     * Stores each argument unchanged. The icon and label lists are kept by reference, so a later
     * change to a label's text or edited flag appears in the next serialize.
     */
    public SplicingImage(int id, float x, float y, float rotate, float width, float height, float paddingLeft,
            float paddingRight, float paddingTop, int index, float marginTop, float marginLeft, String horizontal,
            String imageName, boolean showImage, boolean showBorder, String borderColor, float borderSize,
            int borderRound, List<SplicingIcon> icons, List<SplicingLabel> labels) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.rotate = rotate;
        this.width = width;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.index = index;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
        this.horizontal = horizontal;
        this.imageName = imageName;
        this.showImage = showImage;
        this.showBorder = showBorder;
        this.borderColor = borderColor;
        this.borderSize = borderSize;
        this.borderRound = borderRound;
        this.icons = icons;
        this.labels = labels;
    }

    /** Writes the cell under the keys the template's JSON uses. */
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id").value(id);
        writer.name("X").value(x);
        writer.name("Y").value(y);
        writer.name("Rotate").value(rotate);
        writer.name("Width").value(width);
        writer.name("Height").value(height);
        writer.name("paddingLeft").value(paddingLeft);
        writer.name("paddingRight").value(paddingRight);
        writer.name("paddingTop").value(paddingTop);
        writer.name("index").value(index);
        // marginTop and marginLeft are saved under IconMarginTop and IconMarginLeft rather than
        // their field names, so reading code must look up those keys.
        writer.name("IconMarginTop").value(marginTop);
        writer.name("IconMarginLeft").value(marginLeft);
        // A null horizontal, imageName or borderColor is written as JSON null by JsonWriter.
        writer.name("TopAlign").value(horizontal);
        writer.name("IconTop").value(imageName);
        writer.name("ShowTop").value(showImage);
        writer.name("isShowBorder").value(showBorder);
        writer.name("ImageBorderColor").value(borderColor);
        writer.name("ImageBorderSize").value(borderSize);
        writer.name("ImageBorderRoundSize").value(borderRound);
        // labels must not be null because the loop iterates them. Each label is reduced to its id,
        // text and edited flag, and the icons list is not written here.
        writer.name("ImageText").beginArray();
        for (SplicingLabel label : labels) {
            writer.beginObject();
            writer.name("imageTextId").value(label.id);
            writer.name("ImageContent").value(label.text);
            writer.name("IsImageChange").value(label.edited);
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }
}
