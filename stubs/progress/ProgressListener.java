// Stand-in for the video SDK's progress callback of an AE composition's animation (0..1).
package progress;

public interface ProgressListener {
    void onProgress(float progress);
}
