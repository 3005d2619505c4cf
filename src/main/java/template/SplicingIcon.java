package template;

/** A decoration drawn with an image cell of a splicing template. */
public class SplicingIcon {
    public final String imageName;
    public final String position;
    public final int rotate;
    public final float offsetX;
    public final float offsetRight;
    public final float offsetY;
    /** Special handling of the icon (a mask layer that matches the cell). */
    public final String maskLayer;

    public SplicingIcon(String imageName, String position, int rotate, float offsetX, float offsetRight,
            float offsetY, String maskLayer) {
        this.imageName = imageName;
        this.position = position;
        this.rotate = rotate;
        this.offsetX = offsetX;
        this.offsetRight = offsetRight;
        this.offsetY = offsetY;
        this.maskLayer = maskLayer;
    }
}
