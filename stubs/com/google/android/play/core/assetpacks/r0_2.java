// Stand-in for an internal class of Play Core asset packs (not served here): the extractor of downloaded packs; with no pack installed its queue is always empty.
package com.google.android.play.core.assetpacks;

import com.google.android.gms.internal.ads.j30;
import extraction.ExtractionTask;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;


public class r0_2 {
    public static final j30 k = new j30("ExtractorLooper");

    public final AtomicBoolean j = new AtomicBoolean(false);
    public final Tasks i = new Tasks();
    public final Service h = new Service();
    public final Step<k0_2> b = new Step<>();
    public final Step<w1_2> c = new Step<>();
    public final Step<i1_2> d = new Step<>();
    public final Step<k1_2> e = new Step<>();
    public final Step<o1_2> f = new Step<>();
    public final Step<q1_2> g = new Step<>();

    /** Reports that session {@code sessionId} failed. */
    public void a(int sessionId, Exception e) {
        k.b("Extraction of session %s failed: %s", sessionId, e.getMessage());
    }

    /** The queue of extraction tasks. */
    public static final class Tasks {
        private final ArrayDeque<ExtractionTask> queue = new ArrayDeque<>();

        public synchronized ExtractionTask a() {
            return queue.poll();
        }
    }

    /** The connection to the asset pack service. */
    public static final class Service {
        private final Client client = new Client();

        public Client zza_2() {
            return client;
        }
    }

    /** What the service is told. */
    public static final class Client {
        /** Tells the service that a session failed. */
        public void B(int sessionId) {
            k.e("session " + sessionId + " failed");
        }
    }

    /** Runs extraction tasks of one kind. */
    public static final class Step<T extends ExtractionTask> {
        public void a(T task) {
            k.a("extraction step of session " + task.sessionId);
        }
    }
}
