package pen;

/** One touch point of a brush stroke: where, how hard, and with which tool (finger or stylus). */
public class TouchSample {
    public final float x;
    public final float y;
    public final float pressure;
    public final int toolType;

    public TouchSample(float x, float y, float pressure, int toolType) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.toolType = toolType;
    }
}
