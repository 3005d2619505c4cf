/*
 * Holds a label and an integer priority; the Wrapper argument is accepted but not kept.
 */
package ae.calvolor;

public final class ItemInfo {
    public int priority;
    public String label;

    public ItemInfo(Wrapper owner, String label, int priority) {
        this.priority = priority;
        this.label = label;
    }
}
