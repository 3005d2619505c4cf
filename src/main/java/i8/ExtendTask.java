package i8;

import android.net.Uri;

import com.fenvaro.photos.imageprocs.ProcessType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import n8.RenderRequest;

/**
 * Several requests on one source image. Of type Extend its parts are dispatched one by one; of any
 * other type it goes whole to the processor of its uri, which runs the parts in order.
 */
public class ExtendTask<T extends RenderRequest> extends RenderRequest implements Iterable<T> {

    public Uri uri;
    public final List<T> requests = new ArrayList<>();
    /** The element that the saved parts are rebuilt for. */
    public element.EditableLayer<l8.Adjustment> layer;

    public ExtendTask(ProcessType type, Uri uri) {
        super(type);
        this.uri = uri;
    }

    public void add(T request) {
        requests.add(request);
    }

    @Override
    public Iterator<T> iterator() {
        return requests.iterator();
    }
}
