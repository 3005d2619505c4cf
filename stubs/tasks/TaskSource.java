// Stand-in for an internal class of Play services Tasks (not served under this name): the source of a task that its owner completes.
package tasks;


public class TaskSource {
    public final Deferred task = new Deferred();
}
