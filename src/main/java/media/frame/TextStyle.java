/*
 * Describes a text style by name, font, size, weight, style, spacing, color and line metrics, and
 * hashes most of these fields.
 */
package media.frame;

import hashing.HashHelper;

public final class TextStyle {
    public String name;

    public final String fontFamily;
    public final double size;
    public int weight;
    public final int style;
    public final double spacing;
    public final int color;

    public final int height;//txt height
    public final int lineCount; //txt lineCount
    public final boolean bold;


    public TextStyle(String name, String fontFamily, double size, int weight, int style, double spacing, double paddings, int color, int height, int lineCount, boolean bold) {
        this.name = name;
        this.fontFamily = fontFamily;
        this.size = size;
        this.weight = weight;
        this.style = style;
        this.spacing = spacing;
        this.color=color;
        this.height = height;
        this.lineCount = lineCount;
        this.bold = bold;
    }


    /**
     * Combines name, fontFamily, size, weight, style, spacing and color with factor 31. size is
     * added and the sum truncated to int, and spacing's bits are folded high into low as
     * Double.hashCode does. height, lineCount and bold do not affect the result, and a null name
     * throws.
     */
    public int hashCode() {
        int hash = this.name.hashCode() * 31;
        hash = (int)(HashHelper.combineHash(this.fontFamily, hash, 31) + this.size);
        hash = hash * 31 + (this.weight - 1);
        hash = hash * 31 + this.style;
        long tempSpace = Double.doubleToLongBits(this.spacing);
        hash = hash * 31 + (int)(tempSpace ^ tempSpace >>> 32);
        hash = hash * 31 + this.color;
        return hash;
    }
}
