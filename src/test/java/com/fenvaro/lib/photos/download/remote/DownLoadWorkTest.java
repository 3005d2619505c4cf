/*
 * Runs the shop's download workers against a ContentServer, whose address is published through the
 * BaseAddress system property. Each test builds worker parameters whose progress updater records
 * every Data sent. It then calls doWork on one background thread, since Room refuses the main
 * thread. It checks the Result, compares the files with the served content, and reads rows back
 * through the cover loader with a raw query. tearDown closes and clears the database singleton,
 * the property and the server so the next test starts afresh.
 */
package com.fenvaro.lib.photos.download.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.RoomSQLiteQuery;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.AlbumItem2;
import app.media.EffectItem;
import app.media.TrimItem;
import app.media.VideoItem2;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoaderImpl;
import contentserver.ContentServer;
import http.BaseAddress;

/** The shop's download workers fetch the catalogue's files from the local content server. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadWorkTest {
    /**
     * One thread serves as the worker executor, the task executor and the database thread, so the
     * submitted jobs run one after another.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Progress updates arrive from the background thread, hence the synchronized list; the tests
     * read its last entry.
     */
    private final List<Data> progress = Collections.synchronizedList(new ArrayList<>());
    private File content;
    private ContentServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The content folder is tried one level up from the working directory, then inside it, so
        // a module or a project working directory both find it.
        content = new File("../stubs/content");
        if (!content.isDirectory()) {
            content = new File("stubs/content");
        }
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The database is one per process; each test starts with a fresh one (and a fresh app).
        java.lang.reflect.Field instance = CoverLoaderProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        CoverLoaderProvider db = (CoverLoaderProvider) instance.get(null);
        if (db != null) {
            db.close();
            instance.set(null, null);
        }
        // Clearing the property and closing the server keep a later test from reaching this test's
        // server.
        System.clearProperty(BaseAddress.PROPERTY);
        if (server != null) {
            server.close();
        }
        // Each test instance creates its own executor, so this one can be stopped outright.
        background.shutdownNow();
    }

    private void serve(File root) throws Exception {
        server = new ContentServer(root, 0);
        // The base address the workers read is the server's own address.
        System.setProperty(BaseAddress.PROPERTY, server.address());
    }

    private WorkerParameters params(Data input) {
        // The run attempt count is 0, and the worker factory and foreground updater are passed as
        // null. The progress updater records the data and returns an already completed future, so
        // a worker waiting on it goes on at once.
        return new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, background, new WorkManagerTaskExecutor(background),
                null, (ctx, id, data) -> {
                    progress.add(data);
                    SettableFuture<Void> done = SettableFuture.create();
                    done.set(null);
                    return done;
                }, null);
    }

    /** Room refuses the main thread, as the workers' own thread would not be. */
    private <T> T off(Callable<T> job) throws Exception {
        // get blocks the test until the job ends and rethrows a failure wrapped in
        // ExecutionException.
        return background.submit(job).get();
    }

    private <T extends app.media.MediaItem2> List<T> rows(String sql, String arg, Class<T> type) throws Exception {
        return off(() -> {
            // One bind argument; the cover loader's query maps the resulting rows to the given
            // type.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
            query.bindString(1, arg);
            return ((MediaCoverLoaderImpl) CoverLoaderProvider.getInstance(context).getCoverLoader()).query(query, type);
        });
    }

    @Test
    public void groupDownloadFetchesEveryStickerAndMarksTheGroup() throws Exception {
        serve(content);
        DownLoadGroupWork work = new DownLoadGroupWork(context,
                params(new Data.Builder().putString("groupName", "emoji").putString("downloadType", "sticker").build()));

        assertTrue(off(work::doWork) instanceof ListenableWorker.Result.Success);

        // Files land under the app's files directory, in a sticker folder named after the group.
        File sticker = new File(context.getFilesDir(), "sticker/emoji/emoji_2.png");
        assertArrayEquals(Files.readAllBytes(new File(content, "assets.example/files/sticker/emoji/emoji_2.png").toPath()),
                Files.readAllBytes(sticker.toPath()));
        List<TrimItem> stickers = rows("SELECT * FROM Sticker WHERE groupName = ?", "emoji", TrimItem.class);
        assertEquals(3, stickers.size());
        for (TrimItem item : stickers) {
            // Each downloaded sticker is expected with type 0 and a local path to an existing
            // file.
            assertEquals(0, item.type);
            assertTrue(new File(item.localPath).isFile());
        }
        EffectItem group = rows("SELECT * FROM StickerGroup WHERE fileName = ?", "emoji", EffectItem.class).get(0);
        assertTrue(group.downloaded);
        Data last = progress.get(progress.size() - 1);
        assertEquals("emoji", last.getString("key-download-group-name"));
        // The last progress report names the group and reaches 100, compared with a 0.01
        // tolerance.
        assertEquals(100f, last.getFloat("key-download-progress", 0f), 0.01f);
    }

    @Test
    public void groupDownloadFailsWhenAFileIsMissingAndLeavesTheGroupUndownloaded() throws Exception {
        // A temporary root holds only the group's first file, so fetching the second fails.
        File partial = Files.createTempDirectory("content").toFile();
        File only = new File(partial, "assets.example/files/sticker/shapes/shapes_1.png");
        only.getParentFile().mkdirs();
        Files.copy(new File(content, "assets.example/files/sticker/shapes/shapes_1.png").toPath(), only.toPath());
        serve(partial);
        DownLoadGroupWork work = new DownLoadGroupWork(context,
                params(new Data.Builder().putString("groupName", "shapes").putString("downloadType", "sticker").build()));

        assertTrue(off(work::doWork) instanceof ListenableWorker.Result.Failure);

        // The last progress report carries state 3 for the failed run.
        assertEquals(3, progress.get(progress.size() - 1).getInt("key-download-state", 0));
        assertFalse(rows("SELECT * FROM StickerGroup WHERE fileName = ?", "shapes", EffectItem.class).get(0).downloaded);
        // The group flag stays false and no second file is left on disk.
        assertFalse(new File(context.getFilesDir(), "sticker/shapes/shapes_2.png").exists());
    }

    @Test
    public void singleDownloadFetchesOnePosterAndMarksItsRow() throws Exception {
        serve(content);
        // The single-file worker takes the row id as a long under key-uri, while the multiple-file
        // worker below takes it as a string.
        DownLoadSingleFileWork work = new DownLoadSingleFileWork(context, params(new Data.Builder()
                .putLong("key-uri", 1L).putString("downloadType", "poster").putString("workTag", "poster-1").build()));

        assertTrue(off(work::doWork) instanceof ListenableWorker.Result.Success);

        AlbumItem2 poster = rows("SELECT * FROM PosterSticker WHERE fileName = ?", "poster_1_2.png", AlbumItem2.class).get(0);
        assertTrue(poster.downloaded);
        // State 2 is expected for a completed download, together with downloaded true.
        assertEquals(2, poster.state);
        assertArrayEquals(Files.readAllBytes(new File(content, "assets.example/files/poster/poster_1_2.png").toPath()),
                Files.readAllBytes(new File(poster.localPath).toPath()));
    }
    private DownLoadMultipleFileWork stencilWork() {
        // Both stencil tests build the same request, so only the served folder differs between
        // them.
        return new DownLoadMultipleFileWork(context, params(new Data.Builder().putString("key-uri", "1")
                .putString("downloadPath", "stencil/heart").putString("downloadType", "cutout_stencil").build()));
    }

    @Test
    public void stencilDownloadFetchesCoverBackgroundAndThumb() throws Exception {
        serve(content);

        assertTrue(off(stencilWork()::doWork) instanceof ListenableWorker.Result.Success);

        VideoItem2 stencil = rows("SELECT * FROM CutoutStencil WHERE downloadPath = ?", "stencil/heart", VideoItem2.class).get(0);
        // Type 2 is expected once all three files are fetched, and type 1 after the failed run
        // below.
        assertEquals(2, stencil.cutoutStencilType);
        assertEquals(100, stencil.progress);
        assertArrayEquals(Files.readAllBytes(new File(content, "assets.example/photolib/stencil/heart/background.png").toPath()),
                Files.readAllBytes(new File(stencil.cutoutBackgroundLocalPath).toPath()));
        assertTrue(new File(stencil.cutoutCoverLocalPath).isFile());
        assertTrue(new File(stencil.cutoutThumbLocalPath).isFile());
    }

    @Test
    public void stencilDownloadFallsBackToTheMirrorAndFailsWhenAFileIsNowhere() throws Exception {
        // The mirror root holds cover and thumb only under the mirror's folder, with no background
        // anywhere. The worker is therefore expected to fetch two files from the mirror and fail
        // on the third.
        File mirror = Files.createTempDirectory("content").toFile();
        for (String name : new String[]{"cover.png", "thumb.png"}) {
            File file = new File(mirror, "backup.example/photolib/stencil/heart/" + name);
            file.getParentFile().mkdirs();
            Files.copy(new File(content, "assets.example/photolib/stencil/heart/" + name).toPath(), file.toPath());
        }
        serve(mirror);

        assertTrue(off(stencilWork()::doWork) instanceof ListenableWorker.Result.Failure);

        VideoItem2 stencil = rows("SELECT * FROM CutoutStencil WHERE downloadPath = ?", "stencil/heart", VideoItem2.class).get(0);
        assertEquals(1, stencil.cutoutStencilType);
        assertEquals(0, stencil.downloadState);
        assertTrue(new File(stencil.cutoutCoverLocalPath).isFile());
        // The background path stays null because that file was never fetched, while the cover path
        // points to an existing file.
        assertEquals(null, stencil.cutoutBackgroundLocalPath);
        // The last progress report carries state 3, as in the failed group download.
        assertEquals(3, progress.get(progress.size() - 1).getInt("key-download-state", 0));
    }
}
