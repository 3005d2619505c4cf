package pen;

/** The panel of a drawing tool (brush, cut-out), told what the drawing on the canvas is doing. */
public interface ColorSelectionListener {
    /** Undo/redo state: 2 only undo, 1 only redo, 3 neither, other values both. */
    void onHistoryStateChanged(int state);

    /** A finger is on the canvas (true): the tool controls are locked until it lifts. */
    void setInteractive(boolean interactive);

    /** Drawing started (true): the panel hides its keyboard. */
    void onKeyboardStateChanged(boolean visible);
}
