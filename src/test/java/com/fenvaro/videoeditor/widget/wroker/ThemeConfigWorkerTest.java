/*
 * Runs the theme sync worker against an HTTP server on the loopback interface and checks what ends
 * up in the theme table. The static block starts the server on a free port and points the API
 * client's base URL at it through a system property, so this happens before any worker is built.
 * The volatile status and body fields are what each request is answered with, and the test sets
 * them before each sync. Each sync runs the worker's doWork on its own single-thread executor, and
 * table reads go through another such executor, keeping database work off the Robolectric main
 * thread. A reflective reset before each test makes the database singleton be built anew.
 */
package com.fenvaro.videoeditor.widget.wroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.fenvaro.videoeditor.db.ThemeDb;
import com.fenvaro.videoeditor.vo.Theme;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiClient;

/** The theme catalogue sync: first sync, a later diff, and a server error, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class ThemeConfigWorkerTest {
    /**
     * Shared by every test in the class and stopped once after all of them.
     */
    private static final HttpServer SERVER;
    /**
     * Read by the server's handler thread on each request and written by the test thread; volatile
     * makes a change visible to the next request.
     */
    private static volatile int status = 200;
    private static volatile String body = "";

    static {
        try {
            // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
            SERVER = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Only this path is answered, relative to the base URL set below.
        SERVER.createContext("/VideoEditor-LanSong/v2/theme_config.json", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells the server that no body follows, so an empty body, as in the
            // 500 case, is sent with no content; otherwise the length is the body's UTF-8 byte
            // count, e.g. 2 for "{}".
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            // Closing the response stream ends the exchange; without it the client would keep
            // waiting for the body.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        SERVER.start();
        // Built from the host and port the server actually bound, ending in "/" so the relative
        // path resolves under it.
        System.setProperty(ApiClient.BASE_URL_PROPERTY,
                "http://" + SERVER.getAddress().getHostString() + ":" + SERVER.getAddress().getPort() + "/");
    }

    /** ThemeDb is made once per JVM: an earlier test may have made it, with its own data. */
    @Before
    public void forgetTheThemeTable() throws Exception {
        // Clears the static "instance" field so the next getInstance builds a new database instead
        // of returning one that holds another test's rows.
        Field db = ThemeDb.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        SERVER.stop(0);
    }

    /**
     * Builds one theme's JSON; the md5 argument is used for every file checksum, so one argument
     * tells the worker whether the files are the same as before ("a" again) or changed. The loop
     * paths and checksums are left empty.
     */
    private static String theme(long id, int sortOrder, long lastModified, String md5) {
        return "{\"id\":" + id + ",\"name\":\"t" + id + "\",\"enName\":\"T" + id + "\",\"lastModified\":" + lastModified
                + ",\"paymentType\":0,\"sortOrder\":" + sortOrder + ",\"cover\":\"c" + id + ".jpg\""
                + ",\"colorPath\":\"t" + id + "/color.mp4\",\"colorMd5\":\"" + md5 + "\""
                + ",\"maskPath\":\"t" + id + "/mask.mp4\",\"maskMd5\":\"" + md5 + "\""
                + ",\"colorLoopPath\":\"\",\"colorLoopMd5\":\"\",\"maskLoopPath\":\"\",\"maskLoopMd5\":\"\""
                + ",\"musicPath\":\"t" + id + "/music.mp3\",\"musicMd5\":\"" + md5 + "\"}";
    }

    /**
     * Runs the job on a fresh thread and blocks on its result; an exception thrown by the job
     * comes out of get() wrapped in an ExecutionException. The shutdown in finally lets that
     * thread end.
     */
    private static <T> T offMain(Callable<T> job) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(job).get();
        } finally {
            executor.shutdown();
        }
    }

    private static ListenableWorker.Result sync(Context context) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The same executor is handed to the worker as its task executor and then runs doWork,
            // so the worker's code runs on that thread; the trailing nulls leave the remaining
            // parameters unset.
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                    new WorkerParameters.RuntimeExtras(), 0, executor, null, null, null, null);
            ThemeConfigWorker worker = new ThemeConfigWorker(context, params);
            // get() blocks until doWork returns, so the table is fully written before the test
            // reads it.
            return executor.submit(worker::doWork).get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void syncsTheCatalogueIntoTheThemeTable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // First sync: every theme is stored, in sort order; the bundled theme 100 counts as downloaded.
        status = 200;
        // Theme 100 has sort order 2 and theme 101 sort order 1, so a read in sort order yields
        // 101 first, then 100.
        body = "{\"theme\":[" + theme(100, 2, 1, "a") + "," + theme(101, 1, 1, "a") + "]}";
        assertEquals(ListenableWorker.Result.success(), sync(context));
        List<Theme> themes = offMain(() -> ThemeDb.Companion.getInstance(context).getThemeDao().getThemes());
        assertEquals(2, themes.size());
        assertEquals(101L, themes.get(0).getId());
        assertFalse(themes.get(0).getMResourceDownloaded());
        assertEquals(100L, themes.get(1).getId());
        assertTrue(themes.get(1).getMResourceDownloaded());

        // Marks 101 as downloaded locally, so the next sync shows whether that flag survives a
        // server-side change.
        Theme downloaded = themes.get(0);
        downloaded.setMResourceDownloaded(true);
        offMain(() -> ThemeDb.Companion.getInstance(context).getThemeDao().updateTheme(downloaded));

        // Later sync: a changed theme with the same files keeps its download, a new one is added and
        // one the server dropped is removed.
        body = "{\"theme\":[" + theme(101, 1, 2, "a") + "," + theme(102, 3, 2, "b") + "]}";
        // Theme 101 now has lastModified 2 but keeps md5 "a", 102 is new with md5 "b", and 100 is
        // absent from the list.
        assertEquals(ListenableWorker.Result.success(), sync(context));
        themes = offMain(() -> ThemeDb.Companion.getInstance(context).getThemeDao().getThemes());
        assertEquals(2, themes.size());
        assertEquals(101L, themes.get(0).getId());
        // lastModified is taken from the server (2), while the local download flag on the next
        // line is kept.
        assertEquals(2L, themes.get(0).getLastModified());
        assertTrue(themes.get(0).getMResourceDownloaded());
        assertEquals(102L, themes.get(1).getId());
        assertFalse(themes.get(1).getMResourceDownloaded());

        // A server error asks for a retry and leaves the table as it was.
        status = 500;
        // With an empty body the handler sends the 500 with no content.
        body = "";
        assertEquals(ListenableWorker.Result.retry(), sync(context));
        themes = offMain(() -> ThemeDb.Companion.getInstance(context).getThemeDao().getThemes());
        // Still the two rows from the previous sync, 101 and 102.
        assertEquals(2, themes.size());
    }
}
