package loader;

import com.fenvaro.photos.imageprocs.ProcessType;

import element.EditableLayer;
import n8.RenderRequest;

/**
 * A request that loads something off the main thread (load) and hands it to element on the main
 * thread; the ProcessingService runs it.
 */
public abstract class AsyncLoader extends RenderRequest {
    /** Who gets what load returned. */
    public EditableLayer element;

    protected AsyncLoader() {
        super(ProcessType.Extend);
    }

    /** Loads on a worker thread; null when nothing could be loaded. */
    public abstract Object load();
}
