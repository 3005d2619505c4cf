// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the result of an ad load; on this device, no fill.
package loading;


public class LoadResult {
    public final boolean filled;

    public LoadResult(boolean filled) {
        this.filled = filled;
    }
}
