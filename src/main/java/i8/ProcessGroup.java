package i8;

import com.fenvaro.photos.imageprocs.ProcessType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import n8.RenderRequest;

/**
 * Requests that are dispatched one by one and finish together: each finished request raises the
 * group's progress, and the last one brings it to 100.
 */
public class ProcessGroup<T extends RenderRequest> extends RenderRequest implements Iterable<T> {

    public final List<T> requests = new ArrayList<>();

    public ProcessGroup(ProcessType type) {
        super(type);
    }

    public void add(T request) {
        request.parent = this;
        requests.add(request);
    }

    public int size() {
        return requests.size();
    }

    @Override
    public Iterator<T> iterator() {
        return requests.iterator();
    }

    public void onChildFinished(RenderRequest child) {
        int finished;
        synchronized (this) {
            if (result == null) {
                result = new Result(this);
            }
            finished = ++result.finished;
        }
        if (finished >= requests.size()) {
            finish();
        } else {
            setProgress(finished * 100 / requests.size());
        }
    }
}
