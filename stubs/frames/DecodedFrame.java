// Stand-in for the video SDK's key-frame values of a picture layer: scale, translation, rotation, alpha and whether the layer shows.
package frames;

public class DecodedFrame {
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float translateX;
    public float translateY;
    public float rotation;
    public float alpha = 1f;
    public boolean valid = true;
}
