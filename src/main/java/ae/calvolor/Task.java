/*
 * Single-method contract for deferred work; FloatTask and IndexedTask implement it by calling into
 * CompositionModel.
 */
package ae.calvolor;

public interface Task {
    void run();
}
