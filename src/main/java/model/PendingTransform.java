package model;

import com.alibaba.fastjson.JSONObject;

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

    /** A slot as an element saved it (keys Id, X, Y, Rotate, Width, Height, Scale, index). */
    public static PendingTransform fromJson(JSONObject node) {
        PendingTransform transform = new PendingTransform();
        transform.id = node.getIntValue("Id");
        transform.x = node.getFloatValue("X");
        transform.y = node.getFloatValue("Y");
        transform.rotate = node.getFloatValue("Rotate");
        transform.width = node.getFloatValue("Width");
        transform.height = node.getFloatValue("Height");
        transform.scale = node.containsKey("Scale") ? node.getFloatValue("Scale") : 1f;
        transform.index = node.getIntValue("index");
        return transform;
    }
}
