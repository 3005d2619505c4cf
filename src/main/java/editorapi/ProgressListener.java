package editorapi;

/** Told of a slider's new value; fromUser is true when the user moved it. */
public interface ProgressListener {
    void onProgressChanged(int progress, boolean fromUser);
}
