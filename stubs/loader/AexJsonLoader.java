// Stand-in for the video SDK's AEx template loader: reads the template JSON on a worker thread (AexJsonParser, AexMetadata) and hands its TimelineView, or null, to the consumer on the main thread.
package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;

import com.lansosdk.box.LSOLog;

import app.overlay.AexMetadata;
import app.overlay.TimelineConsumer;
import app.overlay.TimelineView;
import parser.AexJsonParser;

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
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            TimelineView view = null;
            try {
                AexMetadata metadata = new AexMetadata();
                metadata.load(AexJsonParser.parse(new JsonReader(new InputStreamReader(input))));
                view = new TimelineView(metadata);
            } catch (Exception e) {
                LSOLog.e("parse aex json error.", e);
            }
            TimelineView result = view;
            main.post(() -> consumer.accept(result));
        }, "AexJsonLoader").start();
    }
}
