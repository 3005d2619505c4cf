// Stand-in for an internal class of Play Core asset packs (not served here): one step of unpacking a downloaded asset pack.
package extraction;


public abstract class ExtractionTask {
    public final int sessionId;

    protected ExtractionTask(int sessionId) {
        this.sessionId = sessionId;
    }
}
