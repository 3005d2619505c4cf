package model;

/**
 * Where one image of a free layout goes: its slot id and index, its centre (x, y, as fractions of
 * the canvas), its turn in degrees, its size and its scale.
 */
public class PendingTransform {
    public int id;
    public int index;
    public float x;
    public float y;
    public float rotate;
    public float width;
    public float height;
    public float scale = 1f;
}
