/*
 * A Task that stores an AexMetadata, an int and a mode, and when run calls setIntValue with that
 * int on the target.
 */
package app.overlay;

import ae.calvolor.Task;

final public class IntAction implements Task {

    public IntAction(AexMetadata timelineView, int value, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.target = timelineView;
                this.value = value;
                break;
            default:
                this.target = timelineView;
                this.value = value;
        }
    }

    @Override
    final public void run() {
        // Mode 1 and every other mode, including 0, end in the same setIntValue call.
        switch (mode) {
            case 0:
            default:
                target.setIntValue(value);
                break;
            case 1:
                target.setIntValue(value);
                break;
        }
    }

    public final int mode;
    public AexMetadata target;
    public int value;
}
