package editing;

/** Carries the layer that a save of its image is to report back to. */
public class ProcessCallbackHolder {
    public EditableLayer editableLayer;
}
