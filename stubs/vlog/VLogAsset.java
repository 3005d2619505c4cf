// Stand-in for the video SDK's picture slot of a VLog template: its name, size and time in the template (seconds).
package vlog;

public class VLogAsset {
    public String name;
    public int width;
    public int height;
    public float startTime;
    public float duration;

    public VLogAsset(String name, int width, int height, float startTime, float duration) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.startTime = startTime;
        this.duration = duration;
    }
}
