package app.editor.model;

/**
 * A colour picked on the colour picker: its hue, saturation and brightness (as Color.HSVToColor
 * takes them), and where the picker's handle was moved to.
 */
public class CustomColor {
    public float hue;
    public float saturation;
    public float brightness;
    public float moveX;
    public float moveY;
}
