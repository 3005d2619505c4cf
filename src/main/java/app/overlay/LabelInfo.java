/*
 * Immutable holder for a label's width, height and text, set once in the constructor.
 */
package app.overlay;

final public class LabelInfo {

    public LabelInfo(int width, int height, String src, String words, String font){
        this.width = width;
        this.height = height;
        this.label = words;
    }

    public final int width,height;
    public final String label;
}
