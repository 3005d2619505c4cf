/*
 * A Task that defers one call: running it passes the stored float to the owner's handleValue,
 * reading both fields at run time.
 */
package ae.calvolor;

public final class FloatTask implements Task {
    public CompositionModel owner;
    public float value;

    public FloatTask(CompositionModel model, float f) {
        this.owner = model;
        this.value = f;
    }

    @Override
    public final void run() {
        CompositionModel target = this.owner;
        float amount = this.value;
        target.handleValue(amount);
    }
}
