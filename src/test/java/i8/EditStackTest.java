/*
 * Drives PhotoEditorActivity by hand under Robolectric with native graphics. setUp registers a
 * media provider and a ProcessingService that any bind reaches. open() wires the editor to one
 * 40×30 red PNG and waits for it to load. applyTool previews one filter and then commits or
 * cancels it. savedPhoto writes the canvas to JSON and has the service render that JSON into a
 * separate serializer. The tests read the history through Binder2's size and current entry, and
 * the layer's bitmap width and colour, to check that previews, commits, undo, redo and the save
 * each touch only what they should.
 */
package i8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.widget.ImageButton;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.util.JsonWriter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterSaturated;
import com.fenvaro.photos.imageprocs.ImageSaveHelper;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ProcessingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.editor.EditorCallback;
import app.editor.FilterData;
import app.editor.layer.SingleImageView;
import core.ImageLoader;
import devicemedia.MediaStoreProvider;
import editing.EditableLayer;
import editor.ProjectSerializer;
import filterparams.FilterParam;
import filterparams.RangeFilterParam;
import l8.Binder2;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Edits stack on one photo: a panel's preview renders on the history's current state and stays out
 * of the history, the panel's OK commits it, undo steps back one commit, and a save renders the
 * committed edits on a chain of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditStackTest {

    /**
     * Built in setUp. The same instance is assigned to each editor and returned for binds to
     * ProcessingService, so both routes reach one object.
     */
    private ProcessingService service;

    @Before
    public void setUp() {
        // Points the "mediastore.folder" system property at a "device" folder in the cache before
        // the provider is registered under the "media" authority.
        File device = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device");
        System.setProperty("mediastore.folder", device.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // create() runs the service's onCreate; no start command is sent.
        service = Robolectric.buildService(ProcessingService.class).create().get();
        // Any bindService for this component now gets service.onBind(null), so a bind from app
        // code connects to the instance above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProcessingService.class), service.onBind(null));
    }

    /**
     * Each of the n rounds runs what is queued on the main looper and then sleeps 25 ms, so
     * settle(20) waits at least 500 ms. Results posted from other threads during a sleep run in
     * the next round's idle.
     */
    private static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /**
     * The single-photo editor on one red photo, put together as its onCreate does (the canvas, the
     * photo's layer, the service, the history buttons), and the photo loaded as it is.
     */
    private PhotoEditorActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "red.png");
        // A flat (200, 40, 40) red fails isGrey, because red is 160 away from green and blue. PNG
        // keeps that colour exact.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // get() without create(), so onCreate never runs; every field it would set is filled in
        // below.
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class).get();
        // The undo and redo buttons carry the history ids, and the tests later pass these same
        // button objects to onClick.
        activity.undoButton = new ImageButton(context);
        activity.undoButton.setId(R.id.editor_historyUndoBtn);
        activity.redoButton = new ImageButton(context);
        activity.redoButton.setId(R.id.editor_historyRedoBtn);
        activity.applyButton = new AppCompatImageView(context);
        activity.imageUris = new ArrayList<>(Collections.singletonList(Uri.fromFile(file)));
        activity.processingService = service;
        activity.editMode = EditorCallback.CropMode.Single;
        ImageLoader canvas = new ImageLoader(context, activity);
        SingleImageView photo = new SingleImageView(context, canvas);
        photo.imageUri = activity.imageUris.get(0);
        canvas.holder.addItem(photo);
        // The canvas is 400×300, ten times the picture in each direction, so it keeps the
        // picture's 4:3 shape.
        RectF rect = new RectF(0, 0, 400, 300);
        canvas.updateRects(rect, new RectF(rect), new RectF(rect), false);
        activity.bitmapSource = canvas;
        activity.cropTool = photo;
        // A Preview result aimed at the photo's uri and layer. Passing it to setOutputListener
        // loads the photo, and the settle lets that finish. The tests expect one history entry
        // afterwards.
        FilterResult load = new FilterResult(ProcessType.Preview, 1);
        load.uri = photo.imageUri;
        load.target = photo;
        activity.setOutputListener(load);
        settle(20);
        return activity;
    }

    /** A panel's preview (setEffects of its FilterData's requests), then its OK (setFilters of the items shown). */
    private static void applyTool(PhotoEditorActivity activity, Class<? extends ImageFilter> filter, FilterParam param,
            boolean ok) throws Exception {
        FilterData data = activity.getFilterData();
        List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> list = new ArrayList<>();
        list.add(new Pair<>(filter, param));
        // The preview is settled before OK or cancel, so the next step acts on a finished preview.
        activity.setEffects(data.buildFilters(list, false));
        settle(20);
        if (ok) {
            // OK path: the panel's items become the committed filters, and the tests expect one
            // new history entry for each.
            activity.setFilters(data.getFilterItems());
        } else {
            // Cancel path: the tests expect this to leave the history and the picture as they were
            // before the preview.
            activity.setEffectList(data.getFilterItems());
        }
        settle(20);
    }

    /**
     * Saturation on a -100 to 100 scale starting at 0. Progress -100 is the lowest setting, and
     * the tests expect it to leave pixels grey.
     */
    private static RangeFilterParam grey() {
        RangeFilterParam param = new RangeFilterParam("SATURATED", 0, -100, 100);
        param.progress = -100;
        return param;
    }

    /**
     * Unit-square coordinates. The crop keeps x from 0 to 0.5 at full height, so the 40-wide
     * picture becomes 20 wide and stays 30 tall.
     */
    private static CropFilter.Parameter leftHalf() {
        CropFilter.Parameter crop = new CropFilter.Parameter();
        crop.imageRect.set(0, 0, 1, 1);
        crop.cropRect.set(0, 0, 0.5f, 1);
        return crop;
    }

    /**
     * True when red differs from both green and blue by less than 8.
     */
    private static boolean isGrey(int color) {
        return Math.abs(Color.red(color) - Color.green(color)) < 8 && Math.abs(Color.red(color) - Color.blue(color)) < 8;
    }

    /** The project as the editor's canvas writes it, rendered again by the service; the rebuilt photo's picture. */
    private Bitmap saved(PhotoEditorActivity activity) throws Exception {
        return savedPhoto(activity).sourceBitmap;
    }

    /** The photo's layer as the save rebuilt and drew it. */
    private SingleImageView savedPhoto(PhotoEditorActivity activity) throws Exception {
        // The live canvas is cast to ProjectSerializer and written out as JSON. The save rebuilds
        // from that text into a new serializer, so it never touches the editor's own layers.
        StringWriter json = new StringWriter();
        JsonWriter writer = new JsonWriter(json);
        ((ProjectSerializer) activity.bitmapSource).serialize(writer);
        writer.close();
        final ProjectSerializer save = new ProjectSerializer(activity, null);
        // A one-element array so the anonymous output below can hand the layer back. If save.items
        // holds several SingleImageViews, the last one wins.
        final SingleImageView[] picture = new SingleImageView[1];
        ImageSaveHelper helper = new ImageSaveHelper(null);
        helper.setCompressFormat("PNG");
        BitmapProvider output = new BitmapProvider() {
            Bitmap bitmap;

            @Override
            public void requestLayout() {
                // The output bitmap is sized from save.rect here. render() draws into this field,
                // so requestLayout has to come first.
                bitmap = Bitmap.createBitmap((int) save.rect.width(), (int) save.rect.height(), Bitmap.Config.ARGB_8888);
            }

            @Override
            public void render() {
                for (Object item : save.items) {
                    if (item instanceof SingleImageView) {
                        picture[0] = (SingleImageView) item;
                    }
                }
                // The layer is recorded first and then the whole rebuilt project is drawn, so the
                // returned layer is the one that was actually drawn.
                save.draw(new android.graphics.Canvas(bitmap));
            }

            @Override
            public Bitmap getFinalBitmap() {
                return bitmap;
            }

            @Override
            public void release() {
            }

            @Override
            public void updateBounds(RectF rect, RectF baseRect, boolean animated) {
            }
        };
        SyncCallback request = new SyncCallback(json.toString(), save, output, helper);
        final boolean[] done = new boolean[1];
        // Success and failure both set done. The wait fails only if neither callback arrives.
        request.editableLayer = new EditableLayer() {
            @Override
            public void onImageSaved(Uri uri) {
                done[0] = true;
            }

            @Override
            public void onSaveFailed() {
                done[0] = true;
            }
        };
        service.dispatch(request);
        // Up to 400 rounds of idling plus 10 ms sleeps, so at least 4 seconds before giving up.
        for (int i = 0; i < 400 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no save reported", done[0]);
        // Null if the rebuilt project held no SingleImageView.
        return picture[0];
    }

    /**
     * Grey and then a left-half crop are committed, and a third crop is previewed but cancelled.
     * The history holds the load plus two commits (3). The layer shows the current entry's own
     * bitmap, 20 wide and grey. A save after a vignette setting carries the crop, the grey and the
     * vignette, and adds nothing to the history.
     */
    @Test
    public void twoToolsStackAndTheSavedPhotoCarriesBoth() throws Exception {
        PhotoEditorActivity activity = open();
        SingleImageView photo = activity.cropTool;
        Binder2 history = activity.getBinder(activity.imageUris.get(0));
        assertEquals("the photo as loaded", 1, history.size());
        int width = photo.sourceBitmap.getWidth();

        applyTool(activity, ImageFilterSaturated.class, grey(), true);
        applyTool(activity, CropFilter.class, leftHalf(), true);
        // a third tool previewed and cancelled leaves no trace
        applyTool(activity, CropFilter.class, leftHalf(), false);

        assertEquals(3, history.size());
        // The same bitmap object, not an equal copy: the layer shows exactly what the history's
        // current entry holds.
        assertSame(history.current().bitmap, photo.sourceBitmap);
        assertEquals(width / 2, photo.sourceBitmap.getWidth());
        assertTrue(isGrey(photo.sourceBitmap.getPixel(1, 1)));

        // the vignette panel's setting, drawn over the picture
        photo.setVignetteProgress(60);
        SingleImageView rebuilt = savedPhoto(activity);
        Bitmap saved = rebuilt.sourceBitmap;
        assertNotNull(saved);
        assertEquals(60, rebuilt.vignetteProgress);
        assertTrue(rebuilt.showVignette);
        // 40 / 2 = 20, the same as the editor shows.
        assertEquals(width / 2, saved.getWidth());
        assertTrue(isGrey(saved.getPixel(1, 1)));
        assertEquals("the save leaves the editor's history alone", 3, history.size());
    }

    /**
     * Undo returns the picture to the grey, uncropped state (width 40), and redo brings back the
     * crop (20). After a second undo, a new crop commit replaces the undone entry instead of
     * stacking on it. That leaves load, grey and new crop (3, not 4), and the save matches at
     * width 20.
     */
    @Test
    public void undoStepsBackOneCommitAndANewEditDropsWhatWasUndone() throws Exception {
        PhotoEditorActivity activity = open();
        SingleImageView photo = activity.cropTool;
        Binder2 history = activity.getBinder(activity.imageUris.get(0));
        int width = photo.sourceBitmap.getWidth();
        applyTool(activity, ImageFilterSaturated.class, grey(), true);
        applyTool(activity, CropFilter.class, leftHalf(), true);

        // Undo from the crop commit back to the grey one: full width again, still grey.
        activity.onClick(activity.undoButton);
        settle(5);
        assertEquals(width, photo.sourceBitmap.getWidth());
        assertTrue(isGrey(photo.sourceBitmap.getPixel(1, 1)));

        activity.onClick(activity.redoButton);
        settle(5);
        assertEquals(width / 2, photo.sourceBitmap.getWidth());

        activity.onClick(activity.undoButton);
        settle(5);
        // This commit lands on the grey entry while the undone crop is still ahead of it in the
        // history.
        applyTool(activity, CropFilter.class, leftHalf(), true);
        // loaded, grey, the new crop: the undone crop is gone
        assertEquals(3, history.size());
        assertEquals(width / 2, photo.sourceBitmap.getWidth());
        assertEquals(width / 2, saved(activity).getWidth());
    }

    /**
     * After a grey commit, the crop panel's OK is reproduced by hand. The canvas bounds are
     * updated to a 200×300 rect, a crop controller is attached, the crop parameter is stored, and
     * imageTask is set to the request built from it. There is no setFilters call: after settling,
     * the test expects the crop as a third history entry, rendered on the grey picture.
     */
    @Test
    public void aCropConfirmedWithOkIsRenderedOnTheEditsAndKept() throws Exception {
        PhotoEditorActivity activity = open();
        SingleImageView photo = activity.cropTool;
        Binder2 history = activity.getBinder(activity.imageUris.get(0));
        int width = photo.sourceBitmap.getWidth();
        applyTool(activity, ImageFilterSaturated.class, grey(), true);

        // the crop panel's OK: the canvas lays the picture out in the crop's rect, then the panel
        // stores its request in the photo's layer
        photo.parent.provider.updateBounds(photo.viewBounds, new RectF(0, 0, 200, 300), true);
        // A fresh crop controller for the activity, since onCreate never ran to create one.
        activity.cropView = new com.fenvaro.lib.photos.editor.widget.CropControllerView(activity);
        photo.cropParameter = leftHalf();
        // buildFilters returns a list with one request for the one pair passed in; that request
        // becomes the layer's imageTask.
        photo.imageTask = photo.buildFilters(Collections.<Pair<Class<? extends ImageFilter>, ? extends FilterParam>>singletonList(
                new Pair<>(CropFilter.class, photo.cropParameter)), false).get(0);
        settle(20);

        // Load, grey and crop.
        assertEquals(3, history.size());
        assertEquals(width / 2, photo.sourceBitmap.getWidth());
        // Still grey after cropping, so the crop was rendered on the grey picture and not on the
        // loaded red one.
        assertTrue(isGrey(photo.sourceBitmap.getPixel(1, 1)));
    }
}
