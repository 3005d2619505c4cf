// Stand-in for an internal class of Play services Tasks (not served under this name): a listener of a task's success.
package tasks;


public interface SuccessListener {
    void onSuccess(Object result);
}
