// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a module of its components, built for one slot.
package app.dispatch;


public class Dispatcher {
    public final int slot;

    public Dispatcher(int slot) {
        this.slot = slot;
    }
}
