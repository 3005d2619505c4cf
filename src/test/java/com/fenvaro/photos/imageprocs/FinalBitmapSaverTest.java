/*
 * Drives ProcessingService end to end with small editor classes. Project turns the JSON's uri into
 * a single FilterResult layer whose target is itself, and Output draws the stored image onto a
 * blank bitmap sized by the preset. Each case dispatches a SyncCallback and idles the main looper
 * in 10 ms steps, up to 500 times, until the layer hears a result. The cases cover the written
 * file and its media row, a camera folder that cannot be made, and a missing source with the SDK
 * level forced to Android 10.
 */
package com.fenvaro.photos.imageprocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import devicemedia.MediaStoreProvider;
import editing.EditableLayer;
import editor.ProcessFactory;
import i8.BitmapProvider;
import i8.EditorFactory;
import i8.FilterResult;
import i8.ProcessGroup;
import i8.SyncCallback;
import l8.Adjustment;
import n8.RenderRequest;

/**
 * A save goes through the service: the project is rebuilt from its JSON, its image is decoded and
 * rendered on the processor thread, and the final picture is written as a file in the chosen
 * format, the layer being told where.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalBitmapSaverTest {

    /** The editor's layers as the project JSON names them: one image. */
    static class Project extends EditorFactory implements ProcessFactory, element.EditableLayer<Adjustment> {
        /**
         * This is set by setBitmap; render and release in Output dereference it, so they need it
         * set first.
         */
        Adjustment image;

        @Override
        public RenderRequest createProcess(JSONObject project, ProcessType type) {
            // The one layer's uri comes from the JSON's "uri" key, and its target is this Project,
            // whose setBitmap keeps the image that Output draws.
            ProcessGroup<FilterResult> group = new ProcessGroup<>(type);
            FilterResult layer = new FilterResult(type, 1);
            layer.uri = Uri.parse(project.getString("uri"));
            layer.target = this;
            group.add(layer);
            return group;
        }

        @Override
        public void setBitmap(Adjustment image) {
            this.image = image;
        }
    }

    /** The final picture, at the size preset chosen. */
    static class Output implements BitmapProvider {
        final Project project;
        final ImageSaveHelper helper;
        Bitmap bitmap;

        Output(Project project, ImageSaveHelper helper) {
            this.project = project;
            this.helper = helper;
        }

        @Override
        public void requestLayout() {
            // requestLayout must run before render, because render draws into this bitmap; the row
            // checks below expect P720 to give 720 by 720.
            bitmap = Bitmap.createBitmap(helper.sizePreset.getWidth(), helper.sizePreset.getHeight(), Bitmap.Config.ARGB_8888);
        }

        @Override
        public void render() {
            // The source is drawn at its own size in the top-left corner, so a 40x30 image leaves
            // the rest of the 720x720 bitmap transparent.
            new Canvas(bitmap).drawBitmap(project.image.bitmap, 0, 0, null);
        }

        @Override
        public Bitmap getFinalBitmap() {
            return bitmap;
        }

        @Override
        public void updateBounds(android.graphics.RectF rect, android.graphics.RectF baseRect, boolean animated) {
        }

        @Override
        public void release() {
            // Releasing the output releases the project's image, not the output bitmap.
            project.image.release();
        }
    }

    @Test
    public void saveRendersTheProjectAndWritesAnImageFileInTheChosenFormat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "source.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", source);
        File device = new File(context.getCacheDir(), "device");
        // The saved file must land under this folder, as the DCIM/Camera parent check below shows;
        // the property is cleared at the end so later cases start without it.
        System.setProperty("mediastore.folder", device.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        ServiceController<ProcessingService> controller = Robolectric.buildService(ProcessingService.class).create();
        ProcessingService service = controller.get();

        Project project = new Project();
        ImageSaveHelper helper = new ImageSaveHelper(null);
        helper.setCompressFormat("PNG");
        helper.sizePreset = ImageSaveHelper.SizePreset.P720;
        JSONObject json = new JSONObject();
        json.put("uri", Uri.fromFile(source).toString());
        // The request carries the project JSON as text, the Project that rebuilds layers from it,
        // the Output that renders, and the helper with the format and size.
        SyncCallback request = new SyncCallback(json.toJSONString(), project, new Output(project, helper), helper);
        final List<Integer> progress = new ArrayList<>();
        // Every progress value is kept, so the last one can be checked to be 100.
        request.setProgressListener((r, value) -> progress.add(value));
        final Uri[] saved = new Uri[1];
        request.editableLayer = new EditableLayer() {
            @Override
            public void onImageSaved(Uri uri) {
                saved[0] = uri;
            }

            @Override
            public void onSaveFailed() {
            }
        };

        service.dispatch(request);
        // The render runs on the processor thread and the result reaches the main looper, so the
        // looper is idled repeatedly. After about 5 s (500 x 10 ms) the loop gives up, and the
        // assert below reports the missing save.
        for (int i = 0; i < 500 && saved[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull("no save reported", saved[0]);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals("the save renders on its own, apart from the editor's history", 0, service.bitmapCache.getBinder(Uri.fromFile(source)).size());
        try (Cursor row = context.getContentResolver().query(saved[0],
                new String[] {"_data", "mime_type", "width", "height", "is_pending", "_size"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            File file = new File(row.getString(0));
            assertEquals(new File(device, "DCIM/Camera"), file.getParentFile());
            assertTrue(file.getName(), file.getName().matches("COLLAGE_\\d{8}_\\d{6}\\.png"));
            assertTrue(file.length() > 0);
            assertEquals("image/png", row.getString(1));
            assertEquals(720, row.getInt(2));
            assertEquals(720, row.getInt(3));
            // An is_pending of 0 means the row was finalised after the file was written.
            assertEquals(0, row.getInt(4));
            assertEquals("the row takes the written file's size", file.length(), row.getLong(5));
        }
        controller.destroy();
        System.clearProperty("mediastore.folder");
    }

    /** Saves a 40x30 picture with the helper given; what the layer hears: the saved uri, or "failed". */
    private static Object save(Context context, ImageSaveHelper helper) throws Exception {
        File source = new File(context.getCacheDir(), "source.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", source);
        ServiceController<ProcessingService> controller = Robolectric.buildService(ProcessingService.class).create();
        Project project = new Project();
        JSONObject json = new JSONObject();
        json.put("uri", Uri.fromFile(source).toString());
        SyncCallback request = new SyncCallback(json.toJSONString(), project, new Output(project, helper), helper);
        // A one-element array lets the anonymous listener store a value the loop reads; a failure
        // stores the string "failed" instead of a uri.
        final Object[] heard = new Object[1];
        request.editableLayer = new EditableLayer() {
            @Override
            public void onImageSaved(Uri uri) {
                heard[0] = uri;
            }

            @Override
            public void onSaveFailed() {
                heard[0] = "failed";
            }
        };
        controller.get().dispatch(request);
        // This is the same polling as above; heard stays null if neither callback arrives within
        // about 5 s.
        for (int i = 0; i < 500 && heard[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        controller.destroy();
        return heard[0];
    }

    @Test
    public void aSaveWhoseFileCannotBeWrittenIsReportedFailedAndLeavesNoPendingRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File device = new File(context.getCacheDir(), "device");
        device.mkdirs();
        // A plain file named DCIM: the Camera folder can't be made there, so the picture can't be written.
        new File(device, "DCIM").createNewFile();
        System.setProperty("mediastore.folder", device.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ImageSaveHelper helper = new ImageSaveHelper(null);
        helper.sizePreset = ImageSaveHelper.SizePreset.P720;

        assertEquals("failed", save(context, helper));
        // A failed save must not leave any image row still marked pending in the external images
        // table.
        try (Cursor rows = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "is_pending=1", null, null)) {
            assertEquals(0, rows.getCount());
        }
        System.clearProperty("mediastore.folder");
    }

    @Test
    public void aSaveOnAndroid10WhoseSourceIsGoneIsReportedFailed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageSaveHelper helper = new ImageSaveHelper(null);
        helper.sizePreset = ImageSaveHelper.SizePreset.P720;
        // preferExternal, together with a sourceUri pointing at a file that was never created,
        // makes the save depend on a source that does not exist.
        helper.preferExternal = true;
        helper.sourceUri = Uri.fromFile(new File(context.getCacheDir(), "moved-away.jpg"));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Q through reflection so the Android 10 path is taken, and the
        // finally block restores it so later cases see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            assertEquals("failed", save(context, helper));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
