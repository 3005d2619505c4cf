/*
 * These tests cover saving a single photo. The editor's canvas holds three items: a cutout tool, a
 * photo view backed by a real PNG in the cache folder, and Unrestorable. The canvas is sized
 * 300×200 and written to JSON with serialize. A SyncCallback then takes that JSON, a fresh
 * ProjectSerializer to rebuild into, an Output that renders it, and an ImageSaveHelper set to PNG.
 * The test hands the request to the created ProcessingService, waits for the saved URI, and checks
 * what was rebuilt. The second test restores an ImageLayer2 from JSON that has no preset entries.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ImageSaveHelper;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ProcessingService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.editor.base.EditorItem;
import app.editor.layer.CutoutTool;
import app.editor.layer.SingleImageView;
import app.editor.sticker.ImageLayer2;
import devicemedia.MediaStoreProvider;
import editing.EditableLayer;
import i8.BitmapProvider;
import i8.ExtendTask;
import i8.SyncCallback;
import n8.RenderRequest;

/**
 * Saving a single photo: the editor's canvas writes its layers as the project, the service rebuilds
 * them from that JSON on a fresh canvas, loads the picture and draws the layers into the final
 * image, which is written as a file; a layer type with no restorer is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectSerializerTest {

    /** A layer type that no restorer is registered for. */
    static class Unrestorable extends EditorItem<RenderRequest, Void> {
        @Override
        public String getTitle() {
            return "";
        }

        /**
         * Writes the same LAYER and PARAMS object shape as the other layers, but with a layer name
         * that no restorer handles.
         */
        @Override
        public void serialize(JsonWriter writer) throws java.io.IOException {
            writer.beginObject();
            writer.name("LAYER").value("UNREGISTERED");
            writer.name("PARAMS").beginObject().endObject();
            writer.endObject();
        }
    }

    /** The final picture: the rebuilt canvas drawn at its size. */
    static class Output implements BitmapProvider {
        /**
         * The editor being rebuilt from the JSON; its rect, not the source picture's size, sets
         * the output size.
         */
        final ProjectSerializer editor;
        Bitmap bitmap;

        Output(ProjectSerializer editor) {
            this.editor = editor;
        }

        @Override
        public void requestLayout() {
            // The bitmap is sized from the rect restored from the JSON, which is why the final
            // image comes out 300×200 rather than 60×40.
            bitmap = Bitmap.createBitmap((int) editor.rect.width(), (int) editor.rect.height(), Bitmap.Config.ARGB_8888);
        }

        @Override
        public void render() {
            // Drawing the rebuilt editor onto the bitmap puts every restored layer into the final
            // image.
            editor.draw(new Canvas(bitmap));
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
        }
    }

    @Test
    public void aSavedSinglePhotoIsRebuiltFromItsProjectAndWritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "photo.png");
        // javax ImageIO writes a real 60×40 PNG file for the photo layer's URI, so the service has
        // a picture to decode.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", source);
        File device = new File(context.getCacheDir(), "device");
        // The test's MediaStoreProvider is registered under the authority "media" and is given
        // this folder through the system property, which is cleared at the end.
        System.setProperty("mediastore.folder", device.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The service is only created; the request is handed to dispatch directly rather than
        // started through an intent.
        ServiceController<ProcessingService> controller = Robolectric.buildService(ProcessingService.class).create();

        ProjectSerializer screen = new ProjectSerializer(context, null);
        SingleImageView photo = new SingleImageView(context, screen);
        photo.imageUri = Uri.fromFile(source);
        screen.holder.addItem(new CutoutTool(context, screen));
        screen.holder.addItem(photo);
        screen.holder.addItem(new Unrestorable());
        RectF canvas = new RectF(0, 0, 300, 200);
        // All three rects are the same 300×200 canvas, and the last argument turns off animation.
        screen.updateRects(canvas, new RectF(canvas), new RectF(canvas), false);
        StringWriter json = new StringWriter();
        JsonWriter writer = new JsonWriter(json);
        screen.serialize(writer);
        writer.close();

        // The restore goes into a new ProjectSerializer, so nothing is carried over from the first
        // canvas except through the JSON.
        ProjectSerializer saved = new ProjectSerializer(context, null);
        ImageSaveHelper helper = new ImageSaveHelper(null);
        helper.setCompressFormat("PNG");
        Output output = new Output(saved);
        SyncCallback request = new SyncCallback(json.toString(), saved, output, helper);
        final Uri[] written = new Uri[1];
        request.editableLayer = new EditableLayer() {
            @Override
            public void onImageSaved(Uri uri) {
                written[0] = uri;
            }

            @Override
            public void onSaveFailed() {
            }
        };
        controller.get().dispatch(request);
        // Each pass runs any work posted to the main looper and then waits 10 ms, giving up after
        // 500 passes, about 5 s; the loop stops once the URI arrives.
        for (int i = 0; i < 500 && written[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull("no save reported", written[0]);
        // Of the three serialized items, only the two with restorers come back, and they keep
        // their order; the Unrestorable item is left out.
        assertEquals(2, saved.items.size());
        assertTrue(saved.items.get(0) instanceof CutoutTool);
        SingleImageView rebuilt = (SingleImageView) saved.items.get(1);
        assertEquals(photo.imageUri, rebuilt.imageUri);
        // A non-null sourceBitmap shows that the rebuilt photo actually decoded the PNG from its
        // URI.
        assertNotNull("the picture was not loaded", rebuilt.sourceBitmap);
        assertEquals(300, output.bitmap.getWidth());
        assertEquals(200, output.bitmap.getHeight());
        controller.destroy();
        System.clearProperty("mediastore.folder");
    }

    @Test
    public void aSplicingPictureSavedWithoutPresetsIsRestored() {
        // The JSON carries IMAGE and Params but no preset entries, as a splicing picture saved
        // without presets would.
        JSONObject saved = JSON.parseObject("{\"IMAGE\":\"file:///photo.png\",\"Params\":{\"ScaleX\":1.5,\"isRegular\":false}}");
        ImageLayer2 picture = new ImageLayer2();

        ExtendTask plan = picture.loadParams(saved, ProcessType.Preview);

        // With no presets, the preview load plans no requests, yet the ScaleX value from Params is
        // still applied.
        assertEquals(0, plan.requests.size());
        assertEquals(1.5f, picture.scaleX, 0f);
    }
}
