package element;

/** A layer that a render request hands its finished image to. */
public interface EditableLayer<T> {
    void setBitmap(T image);
}
