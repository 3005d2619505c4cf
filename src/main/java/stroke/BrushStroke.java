/*
 * Holds one brush stroke as plain fields, two point lists and up to six android Paths, and moves
 * it to and from JSON. serialize streams the fields into an open JsonWriter as one object.
 * deSerialize_2 reads that object back from a fastjson JSONObject by key, so the key strings in
 * the two methods must stay identical. Only paths that are BrushPath instances are saved, as their
 * recorded steps, and reading rebuilds each path through BrushPath.fromJson. The two point lists
 * are final and are refilled in place on load.
 */
package stroke;

import android.graphics.Path;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import geometry.Vector3;
import pen.BrushPath;

/**
 * One finished stroke of the brush tool: its kind (shapeType), colour and size, where it began and
 * ended, the points or paths it is drawn from, and the extent of what it covers. serialize and
 * deSerialize_2 write and read it in a project's "brush_line" array.
 */
public class BrushStroke {
    /** The touch points (hand-writing pens: with their widths). */
    public final List<Vector3> points = new ArrayList<>();
    /** The smoothed points a hand-writing pen is drawn through. */
    public final List<Vector3> hwPoints = new ArrayList<>();

    private int shapeType;
    private int color;
    private int size;
    private int textSize;
    private String text;
    private float dashSpace;
    private int magicPosition;
    /**
     * magicScale starts at 1 and is restored as 1 when the loaded object lacks its key, so a
     * missing value never loads as a zero scale.
     */
    private float magicScale = 1f;
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * The four extent values are saved together as one four-number array in the order left, top,
     * right, bottom, and are only restored when that array has exactly four entries.
     */
    private float leftMin;
    private float topMin;
    private float rightMax;
    private float bottomMax;
    private boolean eraser;
    /**
     * Each of these paths may be null or any Path, but only a BrushPath instance is saved, so a
     * plain Path set here is left out of the JSON without error.
     */
    private Path path;
    private Path linePath;
    private Path dashPath;
    private Path glowPath;
    private Path strokePath;
    private Path eraserPath;

    public int getShapeType() { return shapeType; }
    public void setShapeType(int shapeType) { this.shapeType = shapeType; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public float getDashSpace() { return dashSpace; }
    public void setDashSpace(float dashSpace) { this.dashSpace = dashSpace; }
    public int getMagicPosition() { return magicPosition; }
    public void setMagicPosition(int magicPosition) { this.magicPosition = magicPosition; }
    public float getMagicScale() { return magicScale; }
    public void setMagicScale(float magicScale) { this.magicScale = magicScale; }
    public float getDownX() { return downX; }
    public void setDownX(float downX) { this.downX = downX; }
    public float getDownY() { return downY; }
    public void setDownY(float downY) { this.downY = downY; }
    public float getUpX() { return upX; }
    public void setUpX(float upX) { this.upX = upX; }
    public float getUpY() { return upY; }
    public void setUpY(float upY) { this.upY = upY; }
    public void setLeftMin(float leftMin) { this.leftMin = leftMin; }
    public void setTopMin(float topMin) { this.topMin = topMin; }
    public void setRightMax(float rightMax) { this.rightMax = rightMax; }
    public void setBottomMax(float bottomMax) { this.bottomMax = bottomMax; }
    public float getLeftMin() { return leftMin; }
    public float getTopMin() { return topMin; }
    public float getRightMax() { return rightMax; }
    public float getBottomMax() { return bottomMax; }
    public boolean isEraser() { return eraser; }
    public void setEraser(boolean eraser) { this.eraser = eraser; }
    public Path getPath() { return path; }
    public void setPath(Path path) { this.path = path; }
    public Path getLinePath() { return linePath; }
    public void setLinePath(Path linePath) { this.linePath = linePath; }
    public Path getDashPath() { return dashPath; }
    public void setDashPath(Path dashPath) { this.dashPath = dashPath; }
    public Path getGlowPath() { return glowPath; }
    public void setGlowPath(Path glowPath) { this.glowPath = glowPath; }
    public Path getStrokePath() { return strokePath; }
    public void setStrokePath(Path strokePath) { this.strokePath = strokePath; }
    public Path getEraserPath() { return eraserPath; }
    public void setEraserPath(Path eraserPath) { this.eraserPath = eraserPath; }

    /**
     * Writes one JSON object into a writer the caller has already positioned. The scalar keys are
     * always written, text only when it is non-null, and each path key only for a BrushPath, so a
     * reader must accept those keys being absent.
     */
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("brush_line_shape_type").value(shapeType);
        writer.name("brush_line_color").value(color);
        writer.name("brush_line_size").value(size);
        writer.name("brush_line_text_size").value(textSize);
        if (text != null) {
            writer.name("brush_line_text").value(text);
        }
        writer.name("brush_line_dash_space").value(dashSpace);
        writer.name("brush_line_magic_position").value(magicPosition);
        writer.name("brush_line_magic_scale").value(magicScale);
        writer.name("brush_line_down_x").value(downX);
        writer.name("brush_line_down_y").value(downY);
        writer.name("brush_line_up_x").value(upX);
        writer.name("brush_line_up_y").value(upY);
        // Bounds go out by position, so a stroke from (10, 20) to (110, 80) is written as [10.0,
        // 20.0, 110.0, 80.0], and deSerialize_2 reads it back in that order.
        writer.name("brush_line_bounds").beginArray().value(leftMin).value(topMin).value(rightMax).value(bottomMax).endArray();
        writer.name("brush_line_eraser").value(eraser);
        writePoints(writer, "brush_line_points", points);
        writePoints(writer, "brush_line_hw_points", hwPoints);
        writePath(writer, "brush_line_path", path);
        writePath(writer, "brush_line_line_path", linePath);
        writePath(writer, "brush_line_dash_path", dashPath);
        writePath(writer, "brush_line_glow_path", glowPath);
        writePath(writer, "brush_line_stroke_path", strokePath);
        writePath(writer, "brush_line_eraser_path", eraserPath);
        writer.endObject();
    }

    /** Reads back what serialize wrote; type is the kind of render the project is loaded for. */
    public void deSerialize_2(JSONObject node, ProcessType type) {
        // fastjson's getIntValue, getFloatValue and getBooleanValue give 0, 0 or false for a
        // missing key, so a sparse object loads with zeros instead of failing; getString gives
        // null, which matches serialize skipping a null text.
        shapeType = node.getIntValue("brush_line_shape_type");
        color = node.getIntValue("brush_line_color");
        size = node.getIntValue("brush_line_size");
        textSize = node.getIntValue("brush_line_text_size");
        text = node.getString("brush_line_text");
        dashSpace = node.getFloatValue("brush_line_dash_space");
        magicPosition = node.getIntValue("brush_line_magic_position");
        magicScale = node.containsKey("brush_line_magic_scale") ? node.getFloatValue("brush_line_magic_scale") : 1f;
        downX = node.getFloatValue("brush_line_down_x");
        downY = node.getFloatValue("brush_line_down_y");
        upX = node.getFloatValue("brush_line_up_x");
        upY = node.getFloatValue("brush_line_up_y");
        JSONArray bounds = node.getJSONArray("brush_line_bounds");
        // A missing or wrongly sized bounds array leaves the four extent fields as they were,
        // which is zero on a fresh instance.
        if (bounds != null && bounds.size() == 4) {
            leftMin = bounds.getFloatValue(0);
            topMin = bounds.getFloatValue(1);
            rightMax = bounds.getFloatValue(2);
            bottomMax = bounds.getFloatValue(3);
        }
        eraser = node.getBooleanValue("brush_line_eraser");
        // The lists are filled in place because the fields are final, so any holder of a reference
        // to points or hwPoints sees the loaded contents.
        readPoints(node.getJSONArray("brush_line_points"), points);
        readPoints(node.getJSONArray("brush_line_hw_points"), hwPoints);
        // Each path is rebuilt from its own key, with the key name passed along with the array;
        // the array is null when serialize left that path out.
        path = BrushPath.fromJson("brush_line_path", node.getJSONArray("brush_line_path"));
        linePath = BrushPath.fromJson("brush_line_line_path", node.getJSONArray("brush_line_line_path"));
        dashPath = BrushPath.fromJson("brush_line_dash_path", node.getJSONArray("brush_line_dash_path"));
        glowPath = BrushPath.fromJson("brush_line_glow_path", node.getJSONArray("brush_line_glow_path"));
        strokePath = BrushPath.fromJson("brush_line_stroke_path", node.getJSONArray("brush_line_stroke_path"));
        eraserPath = BrushPath.fromJson("brush_line_eraser_path", node.getJSONArray("brush_line_eraser_path"));
    }

    /**
     * Writes each point as a four-number array of x, y, width and alpha, and readPoints depends on
     * that exact order.
     */
    private static void writePoints(JsonWriter writer, String name, List<Vector3> list) throws IOException {
        writer.name(name).beginArray();
        for (Vector3 point : list) {
            writer.beginArray().value(point.x).value(point.y).value(point.width).value(point.alpha).endArray();
        }
        writer.endArray();
    }

    /**
     * Clears the target first, so an absent key gives an empty list and a reload replaces earlier
     * points instead of appending to them.
     */
    private static void readPoints(JSONArray array, List<Vector3> into) {
        into.clear();
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONArray item = array.getJSONArray(i);
            // Rebuilds a point from its four positions: [12.5, 40.0, 3.0, 255] gives x 12.5, y 40,
            // width 3 and alpha 255, with alpha read as an int.
            Vector3 point = new Vector3(item.getFloatValue(0), item.getFloatValue(1));
            point.width = item.getFloatValue(2);
            point.alpha = item.getIntValue(3);
            into.add(point);
        }
    }

    /**
     * For a null or non-BrushPath path this writes nothing and leaves the key out entirely; for a
     * BrushPath each recorded step becomes a three-number array.
     */
    private static void writePath(JsonWriter writer, String name, Path path) throws IOException {
        if (path instanceof BrushPath) {
            writer.name(name).beginArray();
            for (float[] step : ((BrushPath) path).steps) {
                // The first number of each step is cast to int, so a first value of 2.7 is saved
                // as 2; the other two numbers stay floats.
                writer.beginArray().value((int) step[0]).value(step[1]).value(step[2]).endArray();
            }
            writer.endArray();
        }
    }
}
