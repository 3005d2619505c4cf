// Stand-in for the video SDK's AEx template loader: reads the template JSON with CompositionLoadTask (AexJsonParser, AexMetadata) and hands its TimelineView, or null, to the consumer on the main thread.
package loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.box.LSOLog;

import ae.calvolor.CompositionLoadTask;
import app.overlay.ProjectConsumer;
import app.overlay.TimelineConsumer;
import app.overlay.TimelineView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AexJsonLoader {
    private AexJsonLoader() {
    }

    public static void loadFromFile(Context context, String path, TimelineConsumer consumer) {
        InputStream input;
        try {
            input = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            LSOLog.e("aex json file not found: " + path, e);
            consumer.accept(null);
            return;
        }
        loadFromStream(context, input, consumer);
    }

    public static void loadFromStream(Context context, InputStream input, TimelineConsumer consumer) {
        ProjectConsumer project = metadata -> consumer.accept(metadata == null ? null : new TimelineView(metadata));
        // The task reads JsonReaders when it is built with a ProjectConsumer.
        AsyncTask task = new CompositionLoadTask(context, project);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JsonReader[]{new JsonReader(new InputStreamReader(input))});
    }
}
