package n8;

/** Told how far a render request has got, in percent; 100 means its work is done. */
public interface SaveListener {
    void onProgress(RenderRequest request, int value);
}
