// Stand-in for an internal class of Play services Tasks (not served under this name): a success listener, cleared under its lock once it must not be called any more.
package tasks;


public class SuccessListenerEntry {
    public final Object lock = new Object();
    public Object listener;

    public SuccessListenerEntry(Object listener) {
        this.listener = listener;
    }
}
