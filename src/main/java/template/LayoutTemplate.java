package template;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One splicing (stitch) template: its size, background, the image cells with their icons and
 * labels, the texts and the path shapes; every part is also kept under its id (addItem).
 */
public class LayoutTemplate {
    public final int layoutId;
    public String icon;
    public int layoutWidth;
    public int parentHeight;
    public boolean useTemplates;
    public String backgroundColor;
    public String backgroundImage;
    public float topHeight;
    public float bottomHeight;
    public final List<SplicingImage> images = new ArrayList<>();
    public final List<SplicingText> texts = new ArrayList<>();
    public final List<SplicingPath> paths = new ArrayList<>();
    public final SparseArrayCompat<Object> items = new SparseArrayCompat<>();
    /** The cells' outlines, one per path, made when an image overlay takes the template. */
    public final List<splicing.SplicingShape> shapes = new ArrayList<>();

    public LayoutTemplate(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The width the template is laid out in (its parent's width). */
    public int getParentWidth() {
        return layoutWidth;
    }

    public void setParentWidth(int parentWidth) {
        this.layoutWidth = parentWidth;
    }

    public void addItem(int id, Object item) {
        items.put(id, item);
    }
}
