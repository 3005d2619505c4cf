/*
 * Prepares an AEx template written to a temp file, then checks what the module reads out of it,
 * how a text layer's frame range gates drawing, and how the player renders behave with no surface.
 * prepare() starts the module's asynchronous preparation and pumps the main looper until the
 * callback has set the result fields, so every test that reads a module calls it first. The render
 * tests use Robolectric's reflection helpers to set private static and instance fields, putting a
 * render into the state a running player would leave.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.overlay.ImageOverlay;
import app.overlay.TextOverlay;
import media.frame.BitmapSegmenter;
import media.frame.ImageFrameInfo;

/** An AEx template prepared by its module: its pictures and texts in time order, a layer's frame range, and the player taking it. */
@RunWith(RobolectricTestRunner.class)
public class LSOAexModuleTest {

    // 25 fps, 50 frames: two picture layers (the later one first in the JSON) and a text layer.
    private static final String TEMPLATE = "{\"v\":\"5.5.2\",\"fr\":25,\"ip\":0,\"op\":50,\"w\":720,\"h\":1280,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":540,\"h\":960,\"u\":\"images/\",\"p\":\"img_0.png\",\"e\":0},"
            + "{\"id\":\"image_1\",\"w\":300,\"h\":200,\"u\":\"images/\",\"p\":\"img_1.png\",\"e\":0}],"
            + "\"layers\":["
            + "{\"ddd\":0,\"ind\":1,\"ty\":2,\"nm\":\"second\",\"refId\":\"image_1\",\"ks\":{},\"ip\":25,\"op\":50,\"st\":0,\"sr\":1},"
            + "{\"ddd\":0,\"ind\":2,\"ty\":2,\"nm\":\"first\",\"refId\":\"image_0\",\"ks\":{},\"ip\":0,\"op\":25,\"st\":0,\"sr\":1},"
            + "{\"ddd\":0,\"ind\":3,\"ty\":5,\"nm\":\"title\",\"ks\":{},\"ip\":10,\"op\":40,\"st\":0,\"sr\":1,"
            + "\"t\":{\"d\":{\"k\":[{\"s\":{\"s\":40,\"f\":\"Arial\",\"t\":\"Hello\",\"j\":0,\"tr\":0,\"lh\":48,\"ls\":0,"
            + "\"fc\":[1,0,0]},\"t\":0}]},\"p\":{},\"m\":{\"g\":1,\"a\":{\"a\":0,\"k\":[0,0]}},\"a\":[]}}"
            + "]}";

    /**
     * Null until the callback runs; prepare resets it, so a result left over from an earlier call
     * is not mistaken for the new one.
     */
    private Boolean prepared;
    private String message;

    private LSOAexModule prepare(String path) {
        Context context = RuntimeEnvironment.getApplication();
        LSOAexModule module = new LSOAexModule(path);
        prepared = null;
        module.prepareAsync(context, (success, msg) -> {
            prepared = success;
            message = msg;
        });
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all, so a
        // callback posted from a background thread gets delivered; the loop stops as soon as
        // prepared is set.
        for (int i = 0; i < 500 && prepared == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (prepared == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Fails the test if the callback never came within the limit.
        assertNotNull("the module answers", prepared);
        return module;
    }

    private String writeTemplate() throws Exception {
        // Each call writes a new temp file, so tests never share a template.
        File file = File.createTempFile("aex", ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TEMPLATE.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    @Test
    public void preparedTemplateListsItsPicturesInTimeOrderAndItsTexts() throws Exception {
        LSOAexModule module = prepare(writeTemplate());

        assertTrue(message, prepared);
        assertEquals(720, module.getWidth());
        assertEquals(1280, module.getHeight());
        // 50 frames at 25 fps is 2 s, or 2,000,000 µs, while the frame count is 51, one more than
        // op.
        assertEquals(2000000L, module.getDurationUs());
        assertEquals(51, module.getTotalFrameUs());

        List<ImageOverlay> images = module.getAexImageList();
        assertEquals(2, images.size());
        // image_0 comes first even though the JSON lists image_1's layer first, so pictures are
        // ordered by start time: image_0 at frame 0 (0 s), image_1 at frame 25 (1 s).
        assertEquals("image_0", images.get(0).imageId);
        assertEquals(540, images.get(0).imageWidth);
        assertEquals(0f, images.get(0).startTime, 0.001f);
        // Frames 0 to 25 at 25 fps make a 1 s duration.
        assertEquals(1f, images.get(0).duration, 0.001f);
        assertEquals("image_1", images.get(1).imageId);
        assertEquals(1f, images.get(1).startTime, 0.001f);

        List<TextOverlay> texts = module.getAexTextList();
        assertEquals(1, texts.size());
        assertEquals("Hello", texts.get(0).text);
        // The text layer starts at frame 10, and 10 / 25 = 0.4 s.
        assertEquals(0.4f, texts.get(0).startTime, 0.001f);
    }

    @Test
    public void textLayerDrawsOnlyInsideItsFramesAndAMissingTemplateFails() throws Exception {
        LSOAexModule module = prepare(writeTemplate());
        ImageFrameInfo text = null;
        // Keeps the last frame info that reports itself prepared; the test treats that one as the
        // text layer's.
        for (ImageFrameInfo frame : module.aexComposition.project.imageFrames) {
            if (frame.isPrepared()) {
                text = frame;
            }
        }
        assertNotNull(text);
        AexDrawLayer layer = new AexDrawLayer(text);

        // The text layer runs from ip 10 to op 40: frame 20 lies inside that range, frame 5 before
        // it and frame 41 after it.
        layer.setFrameIndex(20);
        assertTrue(layer.isFrameReady());
        layer.setFrameIndex(5);
        assertFalse(layer.isFrameReady());
        layer.setFrameIndex(41);
        assertFalse(layer.isFrameReady());

        // A path in the temp directory that is never written; preparation answers false rather
        // than leaving the callback unset.
        prepare(new File(System.getProperty("java.io.tmpdir"), "no-such-template.json").getPath());
        assertFalse(prepared);
    }

    @Test
    public void playerTakesTheTemplateAndRefusesToPrepareWithoutASurface() throws Exception {
        LSOAexModule module = prepare(writeTemplate());
        LSOAexPlayerRender render = new LSOAexPlayerRender(RuntimeEnvironment.getApplication());
        // Once the module is added, the render reports the module's 2 s duration and its first
        // picture, image_0, without any preparation.
        render.addAeModule(module);
        assertEquals(2000000L, render.getDurationUs());
        assertEquals("image_0", render.getCurrentImageInfo().imageId);

        int[] error = {0};
        // The code is stored in a one-element array because a lambda can only write through an
        // effectively final reference.
        render.setOnLanSongSDKErrorListener(code -> error[0] = code);
        render.prepareAsync(new OnPrepareListener() {
            @Override
            public void onPercent(int percent) {
            }

            @Override
            public void onSuccess(boolean ok) {
            }
        });
        // The render was never given a surface, and the error code is already there when
        // prepareAsync returns, since no looper is idled.
        assertEquals(1205, error[0]);
    }

    /**
     * The timeout fails the test if waitForRender blocks.
     */
    @Test(timeout = 20000)
    public void setupWithoutASurfaceFailsAgainOnTheNextTry() {
        LSOAexPlayerRender render = new LSOAexPlayerRender(RuntimeEnvironment.getApplication());
        // setup without a surface returns false; waitForRender lets that attempt finish before the
        // second try, which fails in the same way.
        assertFalse(render.setup());
        LSOAexPlayerRender.waitForRender(render);
        assertFalse(render.setup());
        LSOAexPlayerRender.waitForRender(render);
        assertFalse(render.isRunning());
    }

    @Test
    public void segmentPlayerSetupWithoutASurfaceFailsAgainOnTheNextTry() throws Exception {
        LSOAexSegmentPlayerRender render = new LSOAexSegmentPlayerRender(RuntimeEnvironment.getApplication());
        boolean[] ready = {true, true};
        // Both setup calls run on a daemon thread with a 10 s join, so a hang shows as a live
        // thread instead of a stuck test; the array starts at true, so only a returned false
        // passes.
        Thread caller = new Thread(() -> {
            ready[0] = render.setup();
            ready[1] = render.setup();
        });
        caller.setDaemon(true);
        caller.start();
        caller.join(10000);

        assertFalse(caller.isAlive());
        assertFalse(ready[0]);
        assertFalse(ready[1]);
    }

    @Test(timeout = 20000)
    public void aRefusedSegmentPlayerLeavesTheRunningOnesSharedStateAlone() throws Exception {
        // Another player's render thread holds the flag while it runs.
        AtomicBoolean running = ReflectionHelpers.getStaticField(LSOAexSegmentPlayerRender.class, "threadRunning");
        // Keeps the current segmenter so the test can check that a refused setup does not replace
        // it.
        BitmapSegmenter segmenter = BitmapSegmenter.getInstance();
        // Sets the shared static flag; the finally block clears it again so later tests find it
        // false.
        running.set(true);
        try {
            assertFalse(new LSOAexSegmentPlayerRender(RuntimeEnvironment.getApplication()).setup());
            // A refused setup leaves the flag set.
            assertTrue(running.get());
            assertSame(segmenter, BitmapSegmenter.getInstance());
        } finally {
            running.set(false);
        }
    }

    @Test
    public void segmentPlayerAnswersOnceWhileAnAudioConversionRuns() throws Exception {
        LSOAexSegmentPlayerRender render = new LSOAexSegmentPlayerRender(RuntimeEnvironment.getApplication());
        // audioThread is set before the call; in that state the listener is expected to be
        // answered exactly once, before setAudioPath returns.
        ReflectionHelpers.setField(render, "audioThread", new Thread()); // a conversion still running
        int[] answers = {0};
        render.setAudioPath(writeTemplate(), 1f, 0, 1000000, new OnAddPathListener() {
            @Override
            public void onPercent(int percent) {
            }

            @Override
            public void onSuccess(Object layer, boolean success) {
                answers[0]++;
            }
        });
        assertEquals(1, answers[0]);
    }

    @Test
    public void aTemplateLayerTakesFramesAgainAfterAPauseAndResume() {
        // Builds a frame info by hand, without a template: 320x240, 2 s long, with a compositor.
        ImageFrameInfo source = new ImageFrameInfo();
        source.imageWidth = 320;
        source.imageHeight = 240;
        source.durationUs = 2000000L;
        source.compositor = new u_2(null);
        MediaFrameLayer layer = new MediaFrameLayer(source);

        layer.pause();
        layer.resume();

        // After pause and then resume, the compositor's paused flag is false again.
        assertFalse(source.compositor.paused);
    }
}
