/*
 * A Task that, when run, hands the stored float to setFloatValue on the captured AexMetadata.
 */
package app.overlay;

import ae.calvolor.Task;

final public class FloatAction implements Task {


    public FloatAction(AexMetadata timelineViewx,  float time) {
        this.callback = timelineViewx;
        this.value = time;
    }

    @Override
    final public void run() {
        callback.setFloatValue(value);
    }

    public float value;
    public AexMetadata callback;
}
