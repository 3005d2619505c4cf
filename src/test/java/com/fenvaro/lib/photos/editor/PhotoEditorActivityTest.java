/*
 * Robolectric tests that drive the photo editor end to end. Each test opens PhotoEditorActivity
 * through PhotoEditorLauncher.Builder (open) and works its tools, panels and toolbar with clicks,
 * synthetic touch events or direct panel calls. It then checks the editor's fields, the processing
 * service's history for the photo, or the saved file. setUp resets a static tap clock, points the
 * media store provider at a cache folder and binds the processing service, while tearDown drops
 * the sticker database singleton. Work posted by the editor advances only through settle and
 * looper idling, so every action is followed by one before its result is read.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.editor.ui2.CategoryMainFragment;
import com.fenvaro.photos.imageprocs.ProcessingService;
import devicemedia.MediaStoreProvider;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The photo editor's jobs, each started as its callers start it (PhotoEditorLauncher.Builder) and
 * driven through the tool row, the panels and the toolbar to its result.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    /**
     * Runs before each test; CropScreenResultTest and HomeTilePhotoEditTest call it directly to
     * get the same environment.
     */
    @Before
    public void setUp() throws Exception {
        // The tap gate remembers the last tap for the whole process; each test's clock starts anew.
        java.lang.reflect.Field lastClick = app.editor.util.DimensionUtils.class.getDeclaredField("lastClickTime");
        // getDeclaredField finds the field whatever its access; setAccessible lifts the access
        // check, and null works as the target because the field is static.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        File device = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device");
        // Set before setupContentProvider, so it is in place when the provider starts;
        // HomeTilePhotoEditTest writes its PNG under this same device folder.
        System.setProperty("mediastore.folder", device.getPath());
        // Registers MediaStoreProvider under the authority "media", the one MediaStore content
        // URIs use, so the editor's save and the queries in save() and savedPicture() reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The editor binds the processing service for the whole of its life.
        ProcessingService service = Robolectric.buildService(ProcessingService.class).create().get();
        // Afterwards a bindService for ProcessingService gets the binder from onBind(null) at
        // once; Robolectric does not create or run the service on its own.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProcessingService.class), service.onBind(null));
    }

    /** The sticker database is one per process: each test opens its own application's. */
    @org.junit.After
    public void tearDown() throws Exception {
        // The stickershop test's helper forgets the view model factory first, so none carries over
        // into the next test.
        com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.forgetViewModelFactory();
        // The singleton field is read by reflection; it is closed only if some test created it,
        // then set to null so the next getInstance builds one for the next test's application.
        java.lang.reflect.Field instance = app.sticker.viewmodel.CoverLoaderProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        app.sticker.viewmodel.CoverLoaderProvider db = (app.sticker.viewmodel.CoverLoaderProvider) instance.get(null);
        if (db != null) {
            db.close();
            instance.set(null, null);
        }
    }

    /**
     * A solid picture of one colour, written by jpeg(); reusing a name (a.jpg, one.jpg) truncates
     * and rewrites the earlier file, so each test gets its own pixels.
     */
    static Uri photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return jpeg(name, bitmap);
    }

    /** The bitmap as a JPEG file of that name in the cache. */
    static Uri jpeg(String name, Bitmap bitmap) throws Exception {
        // Files lie straight in the cache directory; the returned URI has the file scheme, the
        // form the editor receives in builder.imageUris.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** Lets the main looper and the editor's worker threads run for about n x 50 ms. */
    static void settle(int n) throws InterruptedException {
        // Each round first runs what is due on the main looper, then sleeps so the editor's
        // background threads can post more. Whatever they post during the last sleep runs only at
        // the next settle or idle. settle(60) is about 3 s and settle(1) about 50 ms.
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Opens the editor as the home's photo actions do, with editorType and the photos given. */
    static PhotoEditorActivity open(String editorType, Uri... photos) throws Exception {
        // Robolectric starts nothing: launch() only records the editor's intent on this plain
        // activity, and shadowOf(home) hands it back.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(home);
        builder.imageUris = new ArrayList<>();
        for (Uri photo : photos) {
            builder.imageUris.add(photo);
        }
        // An editorType of null gives CropMode.Single, as singlePhotoIsSavedAsAJpegOfItsOwnSize
        // asserts; the other tests pass Collage, Free, Poster or Splicing.
        builder.containEraser = true;
        builder.editorType = editorType;
        builder.editorStyle = null;
        builder.launch();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup() runs create, start and resume and attaches the window; the settle(60) after it,
        // about 3 s, gives the photos time to load before a test touches the canvas.
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        settle(60);
        return activity;
    }

    /** Taps the tool of the given CategoryMainFragment id in the tool row. */
    static void tapTool(PhotoEditorActivity activity, int id) throws Exception {
        // The scan does not stop at a match, so with a duplicate id the last position is tapped; a
        // missing id fails the assertion instead of a click on position -1.
        CategoryMainFragment row = activity.categoryFragment;
        int position = -1;
        for (int i = 0; i < row.items.size(); i++) {
            if (row.items.get(i).id == id) {
                position = i;
            }
        }
        assertTrue("tool " + id + " is offered", position >= 0);
        clickItem(row.categoryRecyclerView, position);
    }

    /**
     * Used for every RecyclerView item tap here, because a view holder exists only for a position
     * that has been laid out.
     */
    static void clickItem(RecyclerView list, int position) throws Exception {
        // Taps closer than 500 ms to the last one are ignored.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The one-second idle moves Robolectric's clock past the tap gate. scrollToPosition, a
        // measure at exactly 1080 wide and at most 400 high, and a layout then bring the item into
        // the laid-out range. Without them findViewHolderForAdapterPosition returns null and the
        // tap throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // performClick reaches the item's click listener directly, with no touch events;
        // settle(20), about 1 s, lets the panel react before the caller reads it.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(20);
    }

    /** The toolbar's Save, then the saved picture's size and type, as the save screen holds it. */
    static BitmapFactory.Options save(PhotoEditorActivity activity) throws Exception {
        // One second on the clock so the Save action is not dropped as a tap too close to the
        // previous one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.toolbar.getMenu().performIdentifierAction(R.id.editor_toolbarMenuSave, 0);
        // Polls up to 200 rounds, about 10 s, until the save screen exists and holds the saved
        // URI, and stops as soon as both are there.
        for (int i = 0; i < 200 && (activity.saveFragment == null || activity.saveFragment.savedUri == null); i++) {
            settle(1);
        }
        Uri saved = activity.saveFragment.savedUri;
        assertNotNull(saved);
        String path;
        // The media store row's _data column holds the file's path on disk; try-with-resources
        // closes the cursor.
        try (Cursor cursor = activity.getContentResolver().query(saved, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight from the file's header without decoding
        // pixels; decodeFile then returns null, which is ignored because the options carry the
        // result.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The path must end in .jpg, and the first two bytes must be 0xFF 0xD8, the JPEG
        // start-of-image marker, so the content is a JPEG and not only named like one.
        assertTrue(path, path.endsWith(".jpg"));
        byte[] head = java.nio.file.Files.readAllBytes(new File(path).toPath());
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        return options;
    }

    /** The toolbar's Save, then the saved picture itself (in graphics mode NATIVE its pixels are real). */
    static Bitmap savedPicture(PhotoEditorActivity activity) throws Exception {
        // save() does the checks and the wait; the saved URI is queried again here because save()
        // returns only the bounds, not the path.
        save(activity);
        try (Cursor cursor = activity.getContentResolver().query(activity.saveFragment.savedUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        }
    }

    /** Whether colour is about expected (a JPEG's colours move a little). */
    static void assertColor(int expected, int color) {
        // Red, green and blue may each differ by up to 8 (assertEquals with a delta); alpha is not
        // compared. E.g. expecting 0xFFFF0000 and reading 0xFFF80503 passes, with differences of
        // 7, 5 and 3.
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(color);
        assertEquals(message, Color.red(expected), Color.red(color), 8);
        assertEquals(message, Color.green(expected), Color.green(color), 8);
        assertEquals(message, Color.blue(expected), Color.blue(color), 8);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void singlePhotoIsSavedInItsOwnShapeOverItsBackground() throws Exception {
        // The save is compared with the photo's own 800x600, so any background showing at an edge
        // would turn a probe away from red.
        PhotoEditorActivity activity = open(null, photo("one.jpg", 800, 600, Color.RED));

        // The background went under the photo, whichever of them came first.
        assertTrue(activity.editorModel.getItem(0) instanceof app.editor.layer.CutoutTool);
        Bitmap saved = savedPicture(activity);

        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // x runs 10, 140, 270, 400, 530, 660, 790: seven columns each on a row 10 px from the top
        // and 10 px from the bottom.
        for (int x = 10; x < 800; x += 130) {
            assertColor(Color.RED, saved.getPixel(x, 10));
            assertColor(Color.RED, saved.getPixel(x, 590));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collageIsSavedWithEachPhotoInItsCell() throws Exception {
        PhotoEditorActivity activity = open("Collage", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));

        // The canvas is the save's square, its outer border as wide in the save as on the canvas.
        assertEquals(activity.editorView.getEditorWidth(), activity.editorView.getEditorHeight());
        // The outer border in save pixels: the canvas border scaled by 1920 over the canvas width,
        // 1920 being the collage's square save size. E.g. a 960 px canvas with a 20 px border
        // gives 40.
        float border = activity.collageLayer.outerBorderSize * 1920f / activity.editorView.getEditorWidth();
        Bitmap saved = savedPicture(activity);

        // The first layout for two: side by side.
        assertColor(Color.RED, saved.getPixel(480, 960));
        // 480 and 1440 are the middles of the left and right halves of 1920, and 960 is the middle
        // height.
        assertColor(Color.BLUE, saved.getPixel(1440, 960));
        // Probes 6 px either side of the border's inner edge: the border's black outside it, the
        // first cell's red inside.
        assertColor(Color.BLACK, saved.getPixel((int) border - 6, 960));
        assertColor(Color.RED, saved.getPixel((int) border + 6, 960));
    }

    /** Whether some pixel of the picture, on a grid of 20 x 20, is about color. */
    static boolean shows(Bitmap picture, int color) {
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                int pixel = picture.getPixel(picture.getWidth() * (2 * x + 1) / 40, picture.getHeight() * (2 * y + 1) / 40);
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freeCollageIsSavedWithItsPhotos() throws Exception {
        PhotoEditorActivity activity = open("Free", photo("a.jpg", 400, 300, Color.RED),
                photo("b.jpg", 300, 400, Color.BLUE), photo("c.jpg", 300, 300, Color.GREEN));
        // The screen as the user sees it: the canvas, 2:3 as the save, in its place in the window.
        int[] at = new int[2];
        // shown() draws the whole window and fills at with the canvas's place in it, so canvas
        // point (x, y) is window pixel (at[0] + x, at[1] + y).
        Bitmap shown = shown(activity, at);
        int width = activity.editorView.getEditorWidth();
        int height = activity.editorView.getEditorHeight();
        // 2:3 within 1% on screen, the same shape as the 1920 x 2880 save checked in
        // freeCollageIsSavedAtTwoToThree.
        assertEquals(2f / 3, width * 1f / height, 0.01f);

        Bitmap saved = savedPicture(activity);

        // The layout for three: each photo in its slot (45% of the canvas about its centre), the
        // background between them, on the screen and in the save alike.
        float[][] slots = {{0.25f, 0.25f}, {0.75f, 0.25f}, {0.25f, 0.75f}, {0.75f, 0.75f}, {0.5f, 0.5f}};
        // Colours pair with slots by index: the three photos sit in the first three quarter
        // centres; the fourth quarter and the middle must show the background colour.
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, 0xFFF2EEE5, 0xFFF2EEE5};
        for (int i = 0; i < slots.length; i++) {
            // The same fractions are read on the screen (offset by at) and in the save; e.g. slot
            // (0.75, 0.25) is save pixel (1440, 720).
            assertColor(colors[i], shown.getPixel(at[0] + (int) (width * slots[i][0]), at[1] + (int) (height * slots[i][1])));
            assertColor(colors[i], saved.getPixel((int) (1920 * slots[i][0]), (int) (2880 * slots[i][1])));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void posterIsSavedWithThePhotoInItsWindow() throws Exception {
        PhotoEditorActivity activity = open("Poster", photo("a.jpg", 400, 300, Color.RED));

        Bitmap saved = savedPicture(activity);

        // poster_1_1: the photo in the window (80,360)-(1000,1720) of 1080 x 1920, the poster's
        // band above it.
        assertColor(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 1040 / 1920));
        // 1040/1920 is the middle of the window's 360..1720, so the first probe hits the photo's
        // centre; 190/1920 lies above 360, in the band. Both scale with the saved height, so they
        // hold at any save size.
        assertColor(Color.rgb(98, 102, 160), saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 190 / 1920));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splicingIsSavedWithThePhotosOneUnderTheOther() throws Exception {
        PhotoEditorActivity activity = open("Splicing", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));

        Bitmap saved = savedPicture(activity);

        // A fifth of the height must be red and four fifths blue, so the photos keep the order in
        // which they were passed.
        assertColor(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 5));
        assertColor(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 4 / 5));
    }

    @Test
    public void posterAndSplicingPanelsListTheirBundledTemplates() throws Exception {
        PhotoEditorActivity poster = open("Poster", photo("a.jpg", 400, 300, Color.RED));
        // A further settle(20), about 1 s, lets the panel's list load after the editor opens.
        settle(20);
        // The shop's poster for one photo is not downloaded: the bundled one alone.
        assertEquals(1, poster.posterCoverFragment.posterRecycler.getAdapter().getItemCount());
        assertEquals("file:///android_asset/editor_posters/posterCollage1/highRes/poster_1_1.webp",
                poster.posterCoverFragment.posters.get(0).source.path);

        // A second editor opens in the same test; the first one is left as it is.
        PhotoEditorActivity splicing = open("Splicing", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));
        settle(20);
        assertEquals(1, splicing.splicingCoverFragment.layoutRecycler.getAdapter().getItemCount());
        assertEquals("file:///android_asset/editor_splicings/splicingCollage2/highRes/splicing_2_1.webp",
                splicing.splicingCoverFragment.layoutItems.get(0).media.path);
    }

    @Test
    public void downloadedPosterFollowsTheBundledOneInThePanelWithItsOwnLayout() throws Exception {
        // The shop's poster for one photo, as its download leaves its row.
        File art = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster_1_2.png");
        // A 90 x 160 PNG; its width is checked again once the poster layer has read the file.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(art)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The row is updated on its own thread and joined, so the database already holds the
        // change when the editor opens and its panel queries it.
        Thread download = new Thread(() -> {
            app.sticker.viewmodel.MediaCoverLoaderImpl loader = (app.sticker.viewmodel.MediaCoverLoaderImpl)
                    app.sticker.viewmodel.CoverLoaderProvider.getInstance(RuntimeEnvironment.getApplication()).getCoverLoader();
            // get(0) throws unless the sticker database already has a PosterSticker row for
            // poster_1_2.png; the test needs that row.
            app.media.AlbumItem2 downloaded = loader.query(androidx.room.RoomSQLiteQuery.acquire(
                    "SELECT * FROM PosterSticker WHERE fileName = 'poster_1_2.png'", 0), app.media.AlbumItem2.class).get(0);
            downloaded.path = downloaded.localPath = art.getPath();
            downloaded.state = downloaded.type = 2;
            downloaded.downloaded = true;
            loader.update("PosterSticker", downloaded);
        });
        download.start();
        download.join();

        PhotoEditorActivity activity = open("Poster", photo("a.jpg", 400, 300, Color.RED));
        settle(20);
        app.editor.ui2.PosterCoverFragment panel = activity.posterCoverFragment;
        // Two items: the bundled poster first, then the downloaded one, whose preview comes from
        // the assets while its picture comes from the local file.
        assertEquals(2, panel.posterRecycler.getAdapter().getItemCount());
        assertEquals("file:///android_asset/editor_poster/layoutsposterCollage1/poster_1_2.png", panel.posters.get(1).previewPath);

        // Item 1 loads the downloaded file by its plain path; picking item 0 afterwards must
        // switch the layer back to the bundled asset.
        clickItem(panel.posterRecycler, 1);
        settle(20);
        assertEquals(art.getPath(), activity.posterLayer.imageUri);
        // The downloaded file (a plain path) is read into the layer.
        assertEquals(90, ((android.graphics.drawable.BitmapDrawable) activity.posterLayer.drawable).getBitmap().getWidth());
        clickItem(panel.posterRecycler, 0);
        assertEquals("file:///android_asset/editor_posters/posterCollage1/highRes/poster_1_1.webp", activity.posterLayer.imageUri);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collageLayoutPickedInItsPanelIsSaved() throws Exception {
        PhotoEditorActivity activity = open("Collage", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));

        // Tool 1 is expected to open the collage layout panel, whose list is then read from
        // collageLayoutFragment.
        tapTool(activity, 1);
        settle(20);
        RecyclerView layouts = activity.collageLayoutFragment.layoutList;
        // The layouts for two, each with its picture (the bundled icons).
        assertEquals(3, layouts.getAdapter().getItemCount());
        // The first item's image view must already hold a drawable, so the icons load together
        // with the list.
        assertNotNull(((android.widget.ImageView) layouts.getChildAt(0).findViewById(R.id.editor_layoutItem)).getDrawable());
        clickItem(layouts, 1);
        settle(20);
        // The screen is captured while the layout panel is still open, before save() replaces it
        // with the save screen.
        int[] at = new int[2];
        Bitmap shown = shown(activity, at);
        int width = activity.editorView.getEditorWidth();
        int height = activity.editorView.getEditorHeight();
        Bitmap saved = savedPicture(activity);

        // The second layout for two: one above the other, on the screen (beside the panel's list,
        // which floats over the canvas's foot) and in the save alike.
        assertColor(Color.RED, shown.getPixel(at[0] + width / 2, at[1] + height / 4));
        // Seven eighths of the width in the lower half keeps the probe right of the floating list.
        // In the 1920 save, (960, 480) and (960, 1440) are the middles of the upper and lower
        // halves.
        assertColor(Color.BLUE, shown.getPixel(at[0] + width * 7 / 8, at[1] + height * 5 / 8));
        assertColor(Color.RED, saved.getPixel(960, 480));
        assertColor(Color.BLUE, saved.getPixel(960, 1440));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourPickedInTheCollagePanelAfterAPictureIsSaved() throws Exception {
        PhotoEditorActivity activity = open("Collage", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));
        // Tool 19 is expected to open BackgroundFragment, which is read through currentFragment.
        tapTool(activity, 19);
        settle(20);
        app.editor.ui2.BackgroundFragment panel = (app.editor.ui2.BackgroundFragment) activity.currentFragment;
        // the bundled groups (editor_backgrounds/paper, texture) as tabs; the second one's first
        // picture goes on the background layer
        assertEquals(2, panel.tabRecycler.getAdapter().getItemCount());
        // clickItem idles a second before each tap, so the tab tap and the picture tap are not
        // dropped as too close together.
        clickItem(panel.tabRecycler, 1);
        clickItem(panel.backgroundRecycler, 0);
        settle(40);
        assertEquals("file:///android_asset/editor_backgrounds/texture/texture_1.png", activity.cutoutTool.photoPath);
        assertNotNull(activity.cutoutTool.drawable);

        // The colour path: colorButton shows the colours, item 3 is taken and confirmed, and the
        // colour is then read back from the layer instead of assumed.
        panel.colorButton.performClick();
        clickItem(panel.colorRecycler, 3);
        panel.confirmButton.performClick();
        settle(20);
        int color = activity.cutoutTool.color;
        // 6 px from the left edge at mid height lies inside the outer border, where the background
        // shows.
        Bitmap saved = savedPicture(activity);

        // the colour in the outer border, in place of the picture
        assertColor(color, saved.getPixel(6, 960));
    }

    @Test
    public void freeCollagesBackgroundToolOpensItsPanel() throws Exception {
        PhotoEditorActivity activity = open("Free", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));

        // The free collage's panels open in currentFragment2, inside the
        // editor_free_fragment_layout container, which must be a FrameLayout.
        tapTool(activity, 25);

        assertTrue(activity.currentFragment2 instanceof app.editor.ui2.FreeBackgroundFragment);
        assertTrue(activity.findViewById(R.id.editor_free_fragment_layout) instanceof android.widget.FrameLayout);
    }

    @Test
    public void singlePhotoIsSavedAsAJpegOfItsOwnSize() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        // An editorType of null in open() is the single-photo mode.
        assertEquals(app.editor.EditorCallback.CropMode.Single, activity.editMode);

        BitmapFactory.Options saved = save(activity);

        // Its long side, as the editor's canvas shows it.
        assertEquals(400, saved.outWidth);
        // The width is the photo's 400, and the height follows the canvas's shape within 1 px;
        // e.g. a 1000 x 750 canvas gives 750 * 400 / 1000 = 300.
        assertEquals(activity.editorView.getEditorHeight() * 400 / activity.editorView.getEditorWidth(), saved.outHeight, 1);
    }

    @Test
    public void collageOfTwoPhotosIsSavedAsASquare() throws Exception {
        PhotoEditorActivity activity = open("Collage", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));

        // One cell element per photo, each with its bitmap loaded before the save.
        assertEquals(2, activity.collageLayer.elements.size());
        // Each cell shows its photo.
        for (app.editor.sticker.ImageLayer cell : activity.collageLayer.elements) {
            assertNotNull(cell.bitmap);
        }
        BitmapFactory.Options saved = save(activity);

        // 1920 both ways when no size is picked; sizePickedInTheSettingsIsTheSavedSize gets 720
        // once a size is picked.
        assertEquals(1920, saved.outWidth);
        assertEquals(1920, saved.outHeight);
    }

    @Test
    public void freeCollageIsSavedAtTwoToThree() throws Exception {
        PhotoEditorActivity activity = open("Free", photo("a.jpg", 400, 300, Color.RED),
                photo("b.jpg", 300, 400, Color.BLUE), photo("c.jpg", 300, 300, Color.GREEN));

        assertEquals(3, activity.freeSplicingLayer.layers.size());
        BitmapFactory.Options saved = save(activity);

        // 2880 = 1920 * 3 / 2, the free collage's 2:3.
        assertEquals(1920, saved.outWidth);
        assertEquals(2880, saved.outHeight);
    }

    @Test
    public void posterIsSavedInItsTemplatesShape() throws Exception {
        PhotoEditorActivity activity = open("Poster", photo("a.jpg", 400, 300, Color.RED));

        // The single photo goes into the poster's crop overlay.
        assertEquals(1, activity.cropOverlay.getUris().size());
        BitmapFactory.Options saved = save(activity);

        // The short side is the save size; the other follows the template's shape on the canvas.
        float aspect = activity.editorView.getEditorWidth() * 1f / activity.editorView.getEditorHeight();
        // E.g. a canvas aspect of 0.5625 (9:16) gives 1920 / 0.5625 ≈ 3413 high; the 2 px delta
        // covers rounding.
        assertEquals(1920, saved.outWidth);
        assertEquals(1920 / aspect, saved.outHeight, 2);
    }

    @Test
    public void splicingIsSavedAsOnePicture() throws Exception {
        PhotoEditorActivity activity = open("Splicing", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));

        assertEquals(2, activity.imageOverlay.getUris().size());
        BitmapFactory.Options saved = save(activity);

        float aspect = activity.editorView.getEditorWidth() * 1f / activity.editorView.getEditorHeight();
        // saveImageSize is read from the activity, so the test follows whatever size it holds; the
        // height again follows the canvas's shape within 2 px.
        assertEquals(activity.saveImageSize, saved.outWidth);
        assertEquals(activity.saveImageSize / aspect, saved.outHeight, 2);
    }

    /** The poster's panel shows the tools before any hide: the toolbar keeps its height, and its Save saves. */
    @Test
    public void posterToolbarKeepsItsHeightAndItsSaveSaves() throws Exception {
        PhotoEditorActivity activity = open("Poster", photo("a.jpg", 400, 300, Color.RED));
        // One second on the clock lets the later Save click pass the tap gate.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The toolbar's menu item view is found in the window and clicked itself, not through
        // performIdentifierAction as save() does, so it must be shown and laid out with a height.
        View save = activity.findViewById(R.id.editor_toolbarMenuSave);
        assertTrue(activity.toolbar.getHeight() > 0 && save.isShown() && save.getHeight() > 0);
        save.performClick();
        // Up to 200 rounds, about 10 s, for the save screen and its URI.
        for (int i = 0; i < 200 && (activity.saveFragment == null || activity.saveFragment.savedUri == null); i++) {
            settle(1);
        }
        assertNotNull(activity.saveFragment.savedUri);
    }

    @Test
    public void coverPanelsDragHandleSlidesTheTemplatesAwayAndBack() throws Exception {
        app.editor.ui2.PosterCoverFragment poster = open("Poster", photo("a.jpg", 400, 300, Color.RED)).posterCoverFragment;
        slidesAwayAndBack(poster.dragHandle, poster.posterRecycler, poster.getView());
        app.editor.ui2.SplicingCoverFragment splicing = open("Splicing", photo("a.jpg", 400, 300, Color.RED),
                photo("b.jpg", 300, 400, Color.BLUE)).splicingCoverFragment;
        slidesAwayAndBack(splicing.dragHandle, splicing.layoutRecycler, splicing.getView());
    }

    /** A tap on the handle slides the list below the panel's edge, out of sight; a second tap brings it back. */
    static void slidesAwayAndBack(View handle, View list, View panel) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The list's top in window coordinates while it is shown.
        int shown = at[1];
        panel.getLocationInWindow(at);
        // The panel's bottom edge in the same window coordinates.
        int edge = at[1] + panel.getHeight();
        handle.performClick();
        // One second of the clock lets the slide finish before the list's place is read again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.getLocationInWindow(at);
        // A list top at or below the panel's bottom edge means no part of the list lies within the
        // panel.
        assertTrue("list at " + at[1] + ", panel ends at " + edge, at[1] >= edge);
        handle.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.getLocationInWindow(at);
        // The second tap must bring the list back to exactly the first position.
        assertEquals(shown, at[1]);
    }

    /** The single photo's edits as the processing service keeps them (its history). */
    static int edits(PhotoEditorActivity activity) {
        // getBinder is keyed by the photo's URI; before the service holds any history it returns
        // null, which counts as 0, so a first edit goes from 0 to 1.
        l8.Binder2 history = activity.getBinder(activity.imageUris.get(0));
        return history == null ? 0 : history.size();
    }

    /** The filter that the newest edit of the single photo ran last. */
    static Class<?> lastFilter(PhotoEditorActivity activity) {
        // history.get(0) is taken as the newest edit, matching position 0 after a redo in
        // filterIsUndoneAndRedone. Its request is cast to FilterResult, whose filters pair a
        // filter class (first) with its parameters (second).
        l8.Binder2 history = activity.getBinder(activity.imageUris.get(0));
        i8.FilterResult edit = (i8.FilterResult) history.get(0).request;
        return edit.filters.get(edit.filters.size() - 1).first;
    }

    /** Filters: the first group's second filter, then OK. */
    static void applyFilter(PhotoEditorActivity activity) throws Exception {
        // The cast requires tool 17 to open FilterEditorFragment. Cover 0 and filter 1 are tapped
        // through clickItem's one-second gate, and settle(40) lets the preview render before OK.
        tapTool(activity, 17);
        app.editor.ui2.FilterEditorFragment panel = (app.editor.ui2.FilterEditorFragment) activity.currentFragment;
        clickItem(panel.coverRecycler, 0);
        clickItem(panel.filterRecycler, 1);
        settle(40);
        panel.okButton.performClick();
        settle(20);
    }

    @Test
    public void filterIsAppliedToTheSinglePhotoAndKept() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        int before = edits(activity);

        applyFilter(activity);

        // Only growth is required, not an exact count of edits.
        assertTrue(edits(activity) > before);
        assertEquals(com.fenvaro.photos.imagefilters.ImageFilterFx.class, lastFilter(activity));
        // A kept edit enables undo.
        assertTrue(activity.undoButton.isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolPanelShowsInPlaceOfTheToolRowAndGivesItBack() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        View row = activity.findViewById(R.id.editor_categoryFragment);

        tapTool(activity, 17);
        settle(20);
        app.editor.ui2.FilterEditorFragment panel = (app.editor.ui2.FilterEditorFragment) activity.currentFragment;
        assertTrue(panel.getView().isShown());
        // The panel container is fully opaque while a panel shows.
        assertEquals(1f, activity.adContainerC.getAlpha(), 0f);
        assertTrue(panel.filterRecycler.getHeight() > 0);
        // The tool row went down out of the way; the canvas keeps room above the panel.
        assertEquals(row.getHeight(), row.getTranslationY(), 0f);
        // At least half the panel container's height is left for the canvas.
        assertTrue(activity.editorView.getHeight() >= activity.adContainerC.getHeight() / 2);

        panel.okButton.performClick();
        settle(20);
        // After OK the row is back with no translation, and the container collapses to height 0.
        assertEquals(0f, row.getTranslationY(), 0f);
        assertEquals(0, activity.adContainerC.getHeight());
    }

    @Test
    public void adjustmentIsAppliedToTheSinglePhotoAndKept() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        int before = edits(activity);

        // The cast requires tool 9 to open TuneFragment; onProgressChanged is called directly,
        // with the bar's maximum and fromUser true.
        tapTool(activity, 9);
        app.editor.ui2.TuneFragment panel = (app.editor.ui2.TuneFragment) activity.currentFragment;
        // The user drags the first adjustment's bar to its end.
        panel.onProgressChanged(panel.seekBar, panel.seekBar.getMax(), true);
        settle(40);
        panel.okButton.performClick();
        settle(20);

        assertTrue(edits(activity) > before);
        // The kept filter must be the class of the adjustment the panel had selected, read from
        // the panel itself.
        assertEquals(panel.currentFilter.getFilterClass(), lastFilter(activity));
    }

    @Test
    public void sizePickedInTheSettingsIsTheSavedSize() throws Exception {
        PhotoEditorActivity activity = open("Collage", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));

        // The settings are started for a result, and EditorSettingActivity is built from that same
        // intent.
        activity.toolbar.getMenu().performIdentifierAction(R.id.editor_toolbar_setting, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        com.fenvaro.lib.photos.editor.activity.EditorSettingActivity settings = Robolectric.buildActivity(
                com.fenvaro.lib.photos.editor.activity.EditorSettingActivity.class, started.intent).setup().get();
        // The last size on offer, 720, then back.
        clickItem(settings.resolutionRecycleView, settings.resolutionItems.size() - 1);
        // Back finishes the settings with a result; receiveResult hands its code and intent to the
        // editor's onActivityResult.
        settings.findViewById(R.id.iv_global_back).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        BitmapFactory.Options saved = save(activity);

        assertEquals(720, saved.outWidth);
        assertEquals(720, saved.outHeight);
    }

    @Test
    public void collageSwitchesToSplicingWithTheSamePhotos() throws Exception {
        Uri a = photo("a.jpg", 400, 300, Color.RED);
        Uri b = photo("b.jpg", 300, 400, Color.BLUE);
        PhotoEditorActivity activity = open("Collage", a, b);

        // A click on previewImage opens the mode dialog, and ShadowDialog returns the newest
        // dialog.
        activity.previewImage.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_type_switch_splicing).performClick();

        // The editor finishes and starts a new editor with key_editor_type Splicing and the same
        // photos in the same order.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Splicing", next.getStringExtra("key_editor_type"));
        PhotoEditorActivity splicing = Robolectric.buildActivity(PhotoEditorActivity.class, next).setup().get();
        assertEquals(app.editor.EditorCallback.CropMode.Splicing, splicing.editMode);
        assertEquals(java.util.Arrays.asList(a, b), splicing.imageUris);
    }

    /** A finger's tap on the editor's canvas at x, y. */
    static void tapCanvas(PhotoEditorActivity activity, float x, float y) throws Exception {
        // Both events share the down time, and the up comes 50 ms later. Coordinates are in the
        // editor view's own space, because they go straight to editorView.dispatchTouchEvent and
        // not through the window.
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        activity.editorView.dispatchTouchEvent(down);
        activity.editorView.dispatchTouchEvent(up);
        settle(20);
    }

    @Test
    public void whiteBalancePointIsPickedOnThePhoto() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));

        // The cast requires tool 18 to open WhiteBalanceFragment; the picker button comes first so
        // the next canvas tap is taken as the white point.
        tapTool(activity, 18);
        app.editor.ui2.WhiteBalanceFragment panel = (app.editor.ui2.WhiteBalanceFragment) activity.currentFragment;
        panel.colorPickerButton.performClick();
        // (100, 60) in canvas pixels; the params must hold the same numbers within half a pixel,
        // so the point is stored in canvas coordinates.
        tapCanvas(activity, 100, 60);

        // The canvas hands the touch to the photo's layer, which marks the picked white point.
        assertEquals(100f, panel.params.locX, 0.5f);
        assertEquals(60f, panel.params.locY, 0.5f);
        // and previewed through the white-balance filter
        assertEquals(com.fenvaro.photos.imagefilters.ImageFilterWBalance.class,
                ((i8.FilterResult) activity.cropTool.adjustment.request).filters.get(0).first);
    }

    @Test
    public void cropToolShowsTheCropFrameOverThePhoto() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));

        // Tool 6 opens the crop tool in every crop test of this class.
        tapTool(activity, 6);

        assertTrue(activity.currentFragment instanceof app.editor.ui2.CropFragment);
        assertEquals(View.VISIBLE, activity.cropView.getVisibility());
        assertTrue(activity.cropView.cropEnabled);
    }

    @Test
    public void savedPictureIsSharedFromTheSaveScreen() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        save(activity);

        app.editor.ui2.SaveFragment screen = activity.saveFragment;
        RecyclerView targets = screen.shareList;
        // The last share target, whose image opens the system chooser.
        int more = targets.getAdapter().getItemCount() - 1;
        // clickItem first scrolls to the item and lays it out, and its click goes to the row item;
        // the image inside is then clicked for the share.
        clickItem(targets, more);
        targets.findViewHolderForAdapterPosition(more).itemView.findViewById(R.id.editor_share_item_img).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent in EXTRA_INTENT, and that intent's stream must
        // be the saved URI with type image/jpeg.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.savedUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", share.getType());
    }

    @Test
    public void filterIsUndoneAndRedone() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        applyFilter(activity);

        // Undo moves the photo's history position from 0 to 1.
        activity.undoButton.performClick();
        settle(20);
        // One step back in the photo's history: nothing more to undo, the filter to redo.
        assertEquals(1, activity.getBinder(activity.imageUris.get(0)).position);
        // Undo off and redo on, then the reverse, shows the buttons follow the history position.
        assertTrue(!activity.undoButton.isEnabled() && activity.redoButton.isEnabled());
        activity.redoButton.performClick();
        settle(20);
        // Redo returns to position 0, the newest edit.
        assertEquals(0, activity.getBinder(activity.imageUris.get(0)).position);
        assertTrue(activity.undoButton.isEnabled() && !activity.redoButton.isEnabled());
    }

    @Test
    public void focusBlurIsAppliedToTheSinglePhotoAndKept() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        int before = edits(activity);

        // The cast requires tool 21 to open FocusFragment; strength 60 is set as if by the user.
        tapTool(activity, 21);
        app.editor.ui2.FocusFragment panel = (app.editor.ui2.FocusFragment) activity.currentFragment;
        panel.onProgressChanged(panel.strengthSeekBar, 60, true);
        settle(40);
        panel.okButton.performClick();
        // The panel commits its edit as it closes, a second after OK.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle(40);

        // Exactly one more edit, so OK and the commit on close together record it once.
        assertEquals(before + 1, edits(activity));
        assertEquals(com.fenvaro.photos.imagefilters.ImageFilterFocus.class, lastFilter(activity));

        // A later tap on the photo moves the focus that is shown, not the kept edit's.
        com.fenvaro.photos.imagefilters.ImageFilterFocus.Params kept = (com.fenvaro.photos.imagefilters.ImageFilterFocus.Params)
                ((i8.FilterResult) activity.getBinder(activity.imageUris.get(0)).get(0).request).filters.get(0).second;
        // The kept edit's focus centre before any tap.
        float keptX = kept.centerX;
        // One draw pass before the tap, as on a device the canvas is drawn before a finger reaches
        // it.
        drawFrame(activity);
        tapCanvas(activity, 20, 20);
        // The preview's focus centre moves to the tap while the kept params keep theirs, so the
        // edit must not share its params object with the preview.
        assertNotEquals(keptX, activity.cropTool.focusFilter.centerX, 0.01f);
        assertEquals(keptX, kept.centerX, 0f);
    }

    @Test
    public void focusHandModeAfterTheBlurReportedNoParamsStillBlurs() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        tapTool(activity, 21);
        app.editor.ui2.FocusFragment panel = (app.editor.ui2.FocusFragment) activity.currentFragment;
        // onFilterChanged(null) is the panel's call when the blur reports no params; the hand
        // button afterwards must still give a blur of strength 50.
        panel.onFilterChanged(null);
        activity.findViewById(R.id.editor_focus_hand).performClick();
        settle(20);

        assertEquals(50, activity.cropTool.blurFilter.strength);
    }

    @Test
    public void skinWhiteningIsAppliedToTheSinglePhotoAndKept() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        int before = edits(activity);

        // The cast requires tool 22 to open SkinFragment; whitening is set to 80.
        tapTool(activity, 22);
        app.editor.ui2.SkinFragment panel = (app.editor.ui2.SkinFragment) activity.currentFragment;
        panel.onProgressChanged(panel.whitenSeekBar, 80, true);
        settle(40);
        panel.okButton.performClick();
        // The panel commits its edit as it closes, a second after OK.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle(40);

        // One edit per OK: before + 1.
        assertEquals(before + 1, edits(activity));
        assertEquals(com.fenvaro.photos.imagefilters.ImageFilterSkinWhiten.class, lastFilter(activity));
    }

    @Test
    public void toneCurveIsDraggedAndKept() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        int before = edits(activity);

        tapTool(activity, 16);
        app.editor.ui2.CurveEditorFragment panel = (app.editor.ui2.CurveEditorFragment) activity.currentFragment;
        com.fenvaro.lib.photos.editor.widget.CurveView curve = activity.curveView;
        assertEquals(View.VISIBLE, curve.getVisibility());
        panel.getView().findViewById(R.id.editor_curveR).performClick();
        // The R button switches the curve view to channel 1.
        assertEquals(1, curve.channel);
        long now = android.os.SystemClock.uptimeMillis();
        float x = curve.getWidth() / 2f;
        // All three events are at the curve's horizontal middle: down at half height, a move up to
        // a quarter, and up there. y grows downwards, so the touch moves up the view.
        curve.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, curve.getHeight() / 2f, 0));
        curve.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_MOVE, x, curve.getHeight() / 4f, 0));
        curve.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 80, android.view.MotionEvent.ACTION_UP, x, curve.getHeight() / 4f, 0));
        settle(40);
        panel.okButton.performClick();
        settle(20);

        assertTrue(edits(activity) > before);
        assertEquals(com.fenvaro.photos.imagefilters.ImageFilterCurves.class, lastFilter(activity));
    }

    @Test
    public void vignetteIsShownOnThePhoto() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));

        tapTool(activity, 20);
        app.editor.ui2.VignetteFragment panel = (app.editor.ui2.VignetteFragment) activity.currentFragment;
        // setProgress reports the change as not from the user, so onStopTrackingTouch is called to
        // hand the value to the panel.
        panel.seekBar.setProgress(40);
        panel.onStopTrackingTouch(panel.seekBar);
        panel.okButton.performClick();
        settle(20);

        // The tool keeps progress 40 and shows the vignette.
        assertEquals(40, activity.cropTool.vignetteProgress);
        assertTrue(activity.cropTool.showVignette);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vignetteOpensAtNoneAndResetDrawsNone() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));

        tapTool(activity, 20);
        app.editor.ui2.VignetteFragment panel = (app.editor.ui2.VignetteFragment) activity.currentFragment;
        // It opens at progress 100, which the panel shows as "0", with reset disabled.
        assertEquals(100, panel.seekBar.getProgress());
        assertEquals("0", panel.valueText.getText().toString());
        assertTrue(!panel.resetButton.isEnabled());
        panel.seekBar.setProgress(40);
        // Reset after a change to 40 must take the vignette off again.
        panel.resetButton.performClick();

        // the photo's corner as the canvas draws it: no vignette over it
        View canvas = activity.editorView;
        // The canvas is drawn into a bitmap of its own size; displayBounds says where the photo
        // lies, and 2 px inside its top-left corner must be plain red.
        Bitmap frame = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(frame));
        RectF shown = activity.cropTool.displayBounds;
        assertColor(Color.RED, frame.getPixel((int) shown.left + 2, (int) shown.top + 2));
    }

    /** Opens the text panel, types "Hello" and confirms it, as the keyboard's OK does. */
    static void typeHello(PhotoEditorActivity activity) throws Exception {
        // Tool 8 opens the text input; setText fills it and the keyboard's OK confirms it, after
        // which the new TextItem is editorModel.currentItem, as the text tests read it.
        tapTool(activity, 8);
        activity.textInput.setText("Hello");
        activity.findViewById(R.id.iv_text_keyboard_ok).performClick();
        settle(20);
    }

    @Test
    public void textBackgroundTappedInTheTextPanelIsSet() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        typeHello(activity);

        // a finger on the first background of the panel's row
        RecyclerView row = activity.textEditorFragment.bgRecycler;
        // Laid out at 1080 wide like clickItem, but tapped with down and up events on the list, so
        // the list's touch handling, not a click call, picks the item.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        View item = row.findViewHolderForAdapterPosition(0).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(5);

        // A tap on adapter position 0 must leave pointPosition at 1.
        assertEquals(1, activity.textEditorFragment.pointPosition);
    }

    @Test
    public void textIsTypedOntoThePhotoAndKeptInTheProject() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));

        typeHello(activity);

        app.editor.layer.TextItem text = (app.editor.layer.TextItem) activity.editorModel.currentItem;
        assertEquals("Hello", text.getTextLayer().getText().toString());
        // bitmapSource, cast to ProjectSerializer, writes the project as JSON into a string, and
        // the typed text must appear in it.
        java.io.StringWriter json = new java.io.StringWriter();
        android.util.JsonWriter writer = new android.util.JsonWriter(json);
        ((editor.ProjectSerializer) activity.bitmapSource).serialize(writer);
        writer.close();
        assertTrue(json.toString(), json.toString().contains("Hello"));
        // and the save renders the project with it
        assertEquals(400, save(activity).outWidth);
    }

    @Test
    public void stickerPickedInThePanelIsPlacedOnThePhotoAndSaved() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        // The sticker's file, 60 x 60 magenta; its path goes into the TrimItem.
        String file = photo("heart.png", 60, 60, Color.MAGENTA).getPath();

        tapTool(activity, 5);
        assertTrue(activity.currentFragment instanceof sticker.shop.StickerFragment);
        // The panel's grid hands the tapped sticker, a downloaded file, to the editor.
        app.media.TrimItem sticker = new app.media.TrimItem(1L, file, "heart.png");
        // onResult then gets the item as the sticker grid would hand it over.
        sticker.localPath = file;
        activity.onResult(sticker);
        settle(40);

        // If several StickerLayers exist, the last one in the model is kept.
        layer.StickerLayer stickers = null;
        for (int i = 0; i < activity.editorModel.size(); i++) {
            if (activity.editorModel.getItem(i) instanceof layer.StickerLayer) {
                stickers = (layer.StickerLayer) activity.editorModel.getItem(i);
            }
        }
        assertNotNull(stickers);
        // A bitmap width of 60 shows the file was read at its own size.
        assertEquals(60, stickers.targets.get(0).bitmap.getWidth());
        // The project keeps it, with its picture, and the save renders the project with it.
        java.io.StringWriter json = new java.io.StringWriter();
        android.util.JsonWriter writer = new android.util.JsonWriter(json);
        ((editor.ProjectSerializer) activity.bitmapSource).serialize(writer);
        writer.close();
        // The JSON must name the STICKER type and hold the file name.
        assertTrue(json.toString(), json.toString().contains("\"STICKER\"") && json.toString().contains("heart.png"));
        assertEquals(400, save(activity).outWidth);
        // The save's canvas, built again from the project, has it at the same place of the picture.
        layer.StickerLayer saved = null;
        // projectSerializer holds the canvas the save builds; its StickerLayer is compared with
        // the editor's.
        for (app.editor.base.EditorItem item : activity.projectSerializer.items) {
            if (item instanceof layer.StickerLayer) {
                saved = (layer.StickerLayer) item;
            }
        }
        assertNotNull(saved);
        // Both placements are in canvas widths, so canvases of different pixel sizes compare; 0.01
        // of a width is allowed.
        assertArrayEquals(placement(stickers.targets.get(0), activity.bitmapSource.rect.width()),
                placement(saved.targets.get(0), activity.projectSerializer.rect.width()), 0.01f);
    }

    /** The window as the user sees it, drawn; at takes the canvas's place in it. */
    static Bitmap shown(PhotoEditorActivity activity, int[] at) {
        // The decor view holds the whole window, so the bitmap is what the screen shows, with
        // panels drawn over the canvas where they overlap it.
        View screen = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shown));
        activity.editorView.getLocationInWindow(at);
        return shown;
    }

    /** Where an element lies on its canvas (its bounds as drawn), in canvas widths. */
    static float[] placement(app.editor.sticker.StickerItem element, float canvasWidth) {
        // getBounds is the sticker's own rectangle, and transformMatrix.mapRect turns it into
        // canvas pixels. All four edges are divided by the width, so y is in widths too. E.g. a 60
        // px sticker at (100, 50) on an 800 px canvas gives 0.125, 0.0625, 0.2, 0.1375.
        RectF drawn = new RectF(element.getBounds());
        element.transformMatrix.mapRect(drawn);
        return new float[] {drawn.left / canvasWidth, drawn.top / canvasWidth, drawn.right / canvasWidth, drawn.bottom / canvasWidth};
    }

    /** Opens the sticker panel and places a 60 px magenta sticker, as a picked one arrives; returns its layer. */
    static layer.StickerLayer placeSticker(PhotoEditorActivity activity) throws Exception {
        // The same steps as stickerPickedInThePanelIsPlacedOnThePhotoAndSaved; the layer is taken
        // as the model's last item, so the sticker layer must be the newest one.
        String file = photo("heart.png", 60, 60, Color.MAGENTA).getPath();
        tapTool(activity, 5);
        app.media.TrimItem sticker = new app.media.TrimItem(1L, file, "heart.png");
        sticker.localPath = file;
        activity.onResult(sticker);
        settle(40);
        layer.StickerLayer stickers = (layer.StickerLayer) activity.editorModel.getItem(activity.editorModel.size() - 1);
        return stickers;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerKeepsItsPlaceOnThePhotoThroughTheConfirmAndTheSave() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 800, 600, Color.RED));
        layer.StickerLayer stickers = placeSticker(activity);
        // The placement while the panel is still open.
        float[] placed = placement(stickers.targets.get(0), activity.bitmapSource.rect.width());

        // The panel closes and the canvas grows back to its place.
        activity.findViewById(R.id.sticker_confirm).performClick();
        settle(20);

        // The same fractions after the panel closes and the canvas is laid out again.
        assertArrayEquals(placed, placement(stickers.targets.get(0), activity.bitmapSource.rect.width()), 0.01f);
        Bitmap saved = savedPicture(activity);
        // Fractions times 800, the save's width, give save pixels for x and y alike, as both are
        // in widths; e.g. a centre at (0.5, 0.375) is pixel (400, 300).
        assertColor(Color.MAGENTA, saved.getPixel(Math.round((placed[0] + placed[2]) / 2 * 800), Math.round((placed[1] + placed[3]) / 2 * 800)));
        // The corner at (10, 10), far from the sticker, must still be the photo.
        assertColor(Color.RED, saved.getPixel(10, 10));
    }

    @Test
    public void stickerPanelsCancelTakesOffTheStickersItAdded() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        String file = photo("heart.png", 60, 60, Color.MAGENTA).getPath();
        app.media.TrimItem sticker = new app.media.TrimItem(1L, file, "heart.png");
        sticker.localPath = file;

        // Confirmed once: that sticker stays; added again and cancelled: only the second goes.
        tapTool(activity, 5);
        activity.onResult(sticker);
        settle(40);
        activity.findViewById(R.id.sticker_confirm).performClick();
        settle(5);
        tapTool(activity, 5);
        activity.onResult(sticker);
        settle(40);
        activity.findViewById(R.id.sticker_cancel).performClick();
        settle(5);

        // Counts every StickerLayer in the model; only the confirmed one may remain.
        int stickers = 0;
        for (int i = 0; i < activity.editorModel.size(); i++) {
            if (activity.editorModel.getItem(i) instanceof layer.StickerLayer) {
                stickers++;
            }
        }
        assertEquals(1, stickers);
    }

    /** A finger's drag on the view from x0, y0 to x1, y1. */
    static void drag(View view, float x0, float y0, float x1, float y1) throws Exception {
        // Down at the start, ten moves 20 ms apart, each a tenth further, then up at 240 ms at the
        // end. From (100, 100) to (300, 100) the moves land on x = 120, 140, ..., 300. Coordinates
        // are in the view's own space.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 240, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        settle(20);
    }

    /** The first drawing of the canvas's brush layer. */
    static torbelia.TorbeLia drawing(app.editor.base.LayerContext canvas) {
        // Returns the first CanvasLayer's first drawing, or null when the canvas has no
        // CanvasLayer; get(0) throws when the layer holds no drawing.
        for (app.editor.base.EditorItem item : canvas.items) {
            if (item instanceof app.editor.layer.CanvasLayer) {
                return ((app.editor.layer.CanvasLayer) item).targets.get(0);
            }
        }
        return null;
    }

    /** Where a drawing's first stroke runs on its canvas (down and up point), in canvas widths. */
    static float[] placement(torbelia.TorbeLia drawing, float canvasWidth) {
        // Only the first stroke is read: its down and up points, mapped by the drawing's matrix
        // into canvas pixels and then divided by the width.
        stroke.BrushStroke line = drawing.shapes.get(0);
        float[] points = {line.getDownX(), line.getDownY(), line.getUpX(), line.getUpY()};
        drawing.transformMatrix.mapPoints(points);
        for (int i = 0; i < points.length; i++) {
            points[i] /= canvasWidth;
        }
        return points;
    }

    @Test
    public void brushStrokeIsDrawnOnThePhotoAndSavedInPlace() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));

        // Tool 7 opens the brush panel.
        tapTool(activity, 7);
        assertTrue(activity.currentFragment instanceof app.editor.ui2.BrushFragment);
        // The canvas as it is laid out beside the open panel, where the finger draws.
        float width = activity.bitmapSource.rect.width();
        // width is taken while the panel is open, on the canvas the finger draws on; the drag runs
        // 200 px at y = 100.
        drag(activity.editorView, 100, 100, 300, 100);
        activity.findViewById(R.id.editor_brush_confirm).performClick();
        settle(20);

        torbelia.TorbeLia drawn = drawing(activity.bitmapSource);
        assertEquals(1, drawn.shapes.size());
        // The stroke stays under the finger (the drawing itself is not dragged along), on the
        // canvas as it is laid out again once the panel is closed.
        float[] onScreen = placement(drawn, activity.bitmapSource.rect.width());
        // Start at 100/width and length 200/width, measured on the canvas as laid out again; e.g.
        // a width of 1000 gives 0.1 and 0.2.
        assertEquals(100f / width, onScreen[0], 0.01f);
        assertEquals(200f / width, onScreen[2] - onScreen[0], 0.01f);
        // The save draws it again at the same place of the picture.
        assertEquals(400, save(activity).outWidth);
        torbelia.TorbeLia saved = drawing(activity.projectSerializer);
        assertNotNull(saved);
        // The save's copy keeps the stroke's colour and the same fractions on its own canvas.
        assertEquals(drawn.shapes.get(0).getColor(), saved.shapes.get(0).getColor());
        assertArrayEquals(onScreen, placement(saved, activity.projectSerializer.rect.width()), 0.01f);
    }

    @Test
    public void drawPanelsCancelAndOkWithNothingDrawnCloseIt() throws Exception {
        PhotoEditorActivity activity = open("Collage", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));

        tapTool(activity, 7);
        // Cancel on the first opening, confirm with nothing drawn on the second.
        activity.findViewById(R.id.editor_brush_cancel).performClick();
        settle(20);
        tapTool(activity, 7);
        activity.findViewById(R.id.editor_brush_confirm).performClick();
        settle(20);

        // the empty drawings were taken off the canvas
        for (app.editor.base.EditorItem item : activity.bitmapSource.items) {
            if (item instanceof app.editor.layer.CanvasLayer) {
                assertEquals(0, ((app.editor.layer.CanvasLayer) item).targets.size());
            }
        }
    }

    /** One frame of the editor's canvas, as the display draws it. */
    static void drawFrame(PhotoEditorActivity activity) {
        // Drawing into a throwaway bitmap runs the canvas's draw once, which later steps here read
        // from, such as the focus tap and the dual exposure's cached bitmap.
        View canvas = activity.editorView;
        canvas.draw(new android.graphics.Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void dualExposurePickedInItsPanelIsBakedIntoThePhotoAsShown() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        int before = edits(activity);
        // The second picture, 300 x 300 blue, passed to the panel as the album would return it.
        String second = photo("two.jpg", 300, 300, Color.BLUE).getPath();

        tapTool(activity, 23);
        app.editor.ui2.DualExposureFragment panel = (app.editor.ui2.DualExposureFragment) activity.currentFragment;
        // The album's pick comes back to the panel (request 88).
        Intent picked = new Intent();
        picked.putStringArrayListExtra("key-select-paths", new ArrayList<>(java.util.Collections.singletonList(second)));
        // Request code 88 with the key-select-paths list is the album's result to the panel;
        // settle(60), about 3 s, lets the picture load.
        panel.onActivityResult(88, Activity.RESULT_OK, picked);
        settle(60);
        // Blend item 1 and strength 50, then one draw so the canvas renders the blend before the
        // draw radio is tapped.
        clickItem(panel.filterList, 1);
        panel.onProgressChanged(panel.strengthSeekBar, 50, true);
        drawFrame(activity);
        app.editor.sticker.DualExposureElement shown = ((app.editor.layer.DualExposureLayer) activity.editorModel.currentItem).selected;
        panel.drawRadio.performClick();
        assertEquals(2, shown.drawing);
        assertNotNull(shown.cachedBitmap);
        panel.okButton.performClick();
        settle(40);
        // The panel commits its edit as it closes, a second after OK.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle(20);

        assertEquals(before + 1, edits(activity));
        assertEquals(com.fenvaro.photos.imagefilters.DualExposureFilter.class, lastFilter(activity));
        i8.FilterResult edit = (i8.FilterResult) activity.getBinder(activity.imageUris.get(0)).get(0).request;
        com.fenvaro.photos.imagefilters.DualExposureFilter.Params baked =
                (com.fenvaro.photos.imagefilters.DualExposureFilter.Params) edit.filters.get(edit.filters.size() - 1).second;
        // in the blend picked and at the opacity that the panel set, as the canvas showed it
        assertEquals(1, baked.blendModeIndex);
        // The opacity the canvas uses for strength 50 is 127, and the baked params must carry the
        // same alpha.
        assertEquals(127, shown.paintAlpha);
        assertEquals(shown.paintAlpha, baked.alpha);
        // The save keeps the photo's width of 400.
        assertEquals(400, save(activity).outWidth);
    }

    /** The dual exposure panel with a second picture picked, its thumbnails reloading. */
    static app.editor.ui2.DualExposureFragment pickSecondPicture(PhotoEditorActivity activity, String path) throws Exception {
        // Feeds the album's result to the panel directly with no settle, so callers decide how
        // long the reload may run.
        app.editor.ui2.DualExposureFragment panel = (app.editor.ui2.DualExposureFragment) activity.currentFragment;
        Intent picked = new Intent();
        picked.putStringArrayListExtra("key-select-paths", new ArrayList<>(java.util.Collections.singletonList(path)));
        panel.onActivityResult(88, Activity.RESULT_OK, picked);
        return panel;
    }

    @Test
    public void dualExposureBlendChosenWhileThumbnailsReloadIsTheOneShown() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        String second = photo("two.jpg", 300, 300, Color.BLUE).getPath();
        tapTool(activity, 23);
        app.editor.ui2.DualExposureFragment panel = pickSecondPicture(activity, second);
        // The reload builds its thumbnails on its own thread; the list is tapped before it hands them over.
        for (int i = 0; i < 100 && panel.resultBitmap == null; i++) {
            // Waits up to 100 x 50 ms for the loaded picture, then 500 ms, with no looper idling,
            // so the reload's thumbnails are not yet handed over to the main thread.
            Thread.sleep(50);
        }
        Thread.sleep(500);
        RecyclerView list = panel.filterList;
        // The list is laid out by hand and clicked without clickItem, so no second of idling lets
        // the reload finish before the tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        // The pick must hold right after the click and again after settle(20), once the reload has
        // handed its thumbnails over.
        assertSame(panel.filterAdapter.items.get(2), panel.selectedItem);
        settle(20);
        assertSame(panel.filterAdapter.items.get(2), panel.selectedItem);
    }

    @Test
    public void dualExposurePanelClosedWhileAPictureLoadsClosesQuietly() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        tapTool(activity, 23);
        // The first loaded picture, kept to tell the next load apart from it.
        Bitmap first = pickSecondPicture(activity, photo("two.jpg", 300, 300, Color.BLUE).getPath()).resultBitmap;
        settle(60);
        // Another picture, and the panel goes once it has loaded, before its thumbnails are shown.
        app.editor.ui2.DualExposureFragment panel = pickSecondPicture(activity, photo("three.jpg", 300, 300, Color.GREEN).getPath());
        // Waits until resultBitmap is a new one, then 300 ms, and removes the panel at once with
        // commitNow while its thumbnails are still pending.
        for (int i = 0; i < 100 && (panel.resultBitmap == null || panel.resultBitmap == first); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        activity.getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
        // settle(40) lets the pending work come back to the removed panel; the test passes if
        // nothing throws and the panel is gone.
        settle(40);

        assertFalse(panel.isAdded());
    }

    @Test
    public void cropToolTurnsFlipsAndCutsToTheRatioPicked() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        int before = edits(activity);
        drawFrame(activity);

        tapTool(activity, 6);
        app.editor.ui2.CropFragment panel = (app.editor.ui2.CropFragment) activity.currentFragment;
        // The mirror button is expected to record FlipMode.HORIZONTAL.
        panel.mirrorVButton.performClick();
        // The start, change and stop calls, each at 10, set the angle as a drag on the bar would.
        panel.onStartTrackingTouch(panel.cropSeekBar, 0);
        panel.onProgressChanged(panel.cropSeekBar, 10);
        panel.onStopTrackingTouch(panel.cropSeekBar, 10);
        panel.presetButton.performClick();
        // Item 2 of the ratios is Ratio11, and its icon is then clicked to apply it.
        clickItem(panel.ratioRecycler, 2);
        assertEquals(com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio11, panel.ratioAdapter.items.get(2).preset);
        panel.ratioRecycler.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.editor_ratio_icon).performClick();
        panel.cropOkButton.performClick();
        settle(40);

        assertEquals(before + 1, edits(activity));
        i8.FilterResult edit = (i8.FilterResult) activity.getBinder(activity.imageUris.get(0)).get(0).request;
        com.fenvaro.photos.imagefilters.CropFilter.Parameter crop =
                (com.fenvaro.photos.imagefilters.CropFilter.Parameter) edit.filters.get(0).second;
        assertEquals(transform.FlipMode.HORIZONTAL, crop.flipMode);
        assertEquals(10f, crop.angle, 0f);
        // the largest square of the photo as shown (CropFilterTest: the cut that it gives)
        assertEquals(crop.imageRect.height(), crop.cropRect.width(), 0.5f);
        // The 400 x 300 photo's short side is its height, so the largest square is height by
        // height and centred across within half a pixel.
        assertEquals(crop.imageRect.height(), crop.cropRect.height(), 0.5f);
        assertEquals(crop.imageRect.centerX(), crop.cropRect.centerX(), 0.5f);
    }

    @Test
    public void cropWithAQuarterTurnIsShownTurnedOnce() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        drawFrame(activity);

        tapTool(activity, 6);
        app.editor.ui2.CropFragment panel = (app.editor.ui2.CropFragment) activity.currentFragment;
        // The quarter turn is set on the panel's parameter directly, then OK.
        panel.cropParameter.rotation = transform.Rotation.NINETY;
        panel.cropOkButton.performClick();
        settle(40);

        i8.FilterResult edit = (i8.FilterResult) activity.getBinder(activity.imageUris.get(0)).get(0).request;
        assertEquals(transform.Rotation.NINETY,
                ((com.fenvaro.photos.imagefilters.CropFilter.Parameter) edit.filters.get(0).second).rotation);
        // the render is the turned picture: it is shown as it is, not turned once more
        assertEquals(300, activity.cropTool.sourceBitmap.getWidth());
        // A 400 x 300 photo turned a quarter renders 300 wide, and the tool's own rotation goes
        // back to ZERO so the render is not turned again on screen.
        assertEquals(transform.Rotation.ZERO, activity.cropTool.cropParameter.rotation);
    }

    @Test
    public void holdingCompareShowsTheOriginalPhoto() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        // The bitmap shown before any edit.
        Bitmap original = activity.cropTool.sourceBitmap;
        applyFilter(activity);
        Bitmap edited = activity.cropTool.sourceBitmap;
        // The filter must have put another bitmap in its place.
        assertNotEquals(original, edited);
        assertEquals(View.VISIBLE, activity.applyButton.getVisibility());

        long now = android.os.SystemClock.uptimeMillis();
        // Down on applyButton shows the original while it is held; the up, 500 ms later, brings
        // the edited bitmap back.
        activity.applyButton.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(5);
        assertEquals(original, activity.cropTool.sourceBitmap);
        activity.applyButton.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        settle(5);
        assertEquals(edited, activity.cropTool.sourceBitmap);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cutoutSmearedOnThePhotoIsPlacedBackOnIt() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.BLUE));
        int before = edits(activity);
        // One draw pass before the tool opens and another after, so the canvas has been drawn
        // before the smear.
        drawFrame(activity);

        // The cast requires tool 34 to open CutoutFragment.
        tapTool(activity, 34);
        app.editor.ui2.CutoutFragment panel = (app.editor.ui2.CutoutFragment) activity.currentFragment;
        drawFrame(activity);
        panel.smearButton.performClick();
        // a smear across the canvas's middle (beside the open panel), an eighth to seven sixteenths
        // of its width: the photo's 50 to 175
        int width = activity.editorView.getEditorWidth();
        int height = activity.editorView.getEditorHeight();
        drag(activity.editorView, width / 8, height / 2, width * 7 / 16, height / 2);
        // OK keeps the smeared part, a colour goes under it, the second OK places it on the photo.
        panel.okButton.performClick();
        settle(40);
        panel.colorButton.performClick();
        clickItem(panel.colorRecycler, 3);
        // The background colour is read from the tool after colour item 3 is picked.
        int background = activity.cutoutTool.color;
        panel.okButton.performClick();
        settle(40);

        assertEquals(before + 1, edits(activity));
        assertEquals(com.fenvaro.photos.imagefilters.ImageFilterCutout.class, lastFilter(activity));
        i8.FilterResult edit = (i8.FilterResult) activity.getBinder(activity.imageUris.get(0)).get(0).request;
        com.fenvaro.photos.imagefilters.ImageFilterCutout.Params cut =
                (com.fenvaro.photos.imagefilters.ImageFilterCutout.Params) edit.filters.get(edit.filters.size() - 1).second;
        // hasCutout and one recorded operation, the single smear.
        assertTrue(cut.hasCutout);
        assertEquals(1, cut.operations.size());
        // The smear layer is gone and the panel closed.
        assertEquals(null, activity.cutoutLayer);
        assertEquals(null, activity.currentFragment);
        // The save shows the smeared part of the photo, where it was smeared, over the colour.
        Bitmap saved = savedPicture(activity);
        assertEquals(400, saved.getWidth());
        // Inside the smear (x 60 and 160 at y 150, the photo's middle height) it must be blue;
        // right of it at 250, and above it at (100, 50), it must be the picked colour.
        assertColor(Color.BLUE, saved.getPixel(60, 150));
        assertColor(Color.BLUE, saved.getPixel(160, 150));
        assertColor(background, saved.getPixel(250, 150));
        assertColor(background, saved.getPixel(100, 50));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collageCellFlippedInItsPanelIsSavedFlipped() throws Exception {
        // A photo red on the left, blue on the right, in the first cell.
        PhotoEditorActivity activity = open("Collage", halves(200, 0), photo("b.jpg", 300, 400, Color.GREEN));

        // A tap at a quarter of the width and half the height falls in the left cell; item 2 of
        // the operate list is expected to flip that photo.
        tapCanvas(activity, activity.editorView.getWidth() / 4f, activity.editorView.getHeight() / 2f);
        clickItem(activity.editorOperateFragment.getView().findViewById(R.id.editor_operate_listView), 2);
        Bitmap saved = savedPicture(activity);

        // The left cell is the save's left half: the red-left, blue-right photo flipped puts blue
        // at 1/8 of the width and red at 3/8.
        assertColor(Color.BLUE, saved.getPixel(saved.getWidth() / 8, saved.getHeight() / 2));
        assertColor(Color.RED, saved.getPixel(saved.getWidth() * 3 / 8, saved.getHeight() / 2));
    }

    @Test
    public void placedTextTakesAFingerOnIt() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        typeHello(activity);
        app.editor.layer.TextItem text = (app.editor.layer.TextItem) activity.editorModel.currentItem;

        // The bounds are used unmapped here, while confirmedTextIsPickedAgainByAFingerOnIt maps
        // them through the matrix.
        RectF placed = new RectF(text.getTextLayer().getBounds());
        tapCanvas(activity, placed.centerX(), placed.centerY());

        // State 8 is the value the tap must leave on the text layer.
        assertEquals(8, text.getTextLayer().getState());
    }

    @Test
    public void freeCollagesPictureTappedOpensItsPanel() throws Exception {
        PhotoEditorActivity activity = open("Free", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));
        app.editor.sticker.ImageElement picture = activity.freeSplicingLayer.layers.get(0);
        RectF drawn = new RectF(picture.getBounds());
        // The bounds mapped by the picture's matrix give its place on the canvas, and its centre
        // is tapped.
        picture.transformMatrix.mapRect(drawn);
        // Taps closer than 200 ms to the last one are ignored.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tapCanvas(activity, drawn.centerX(), drawn.centerY());

        assertTrue(activity.currentFragment2 instanceof app.editor.ui2.FreeOperateFragment);
    }

    @Test
    public void stickersDeleteHandleTakesItOff() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        layer.StickerLayer stickers = placeSticker(activity);

        // deleteRect is used as canvas coordinates and tapped at its exact centre.
        android.graphics.Rect delete = stickers.targets.get(0).deleteRect;
        tapCanvas(activity, delete.exactCenterX(), delete.exactCenterY());

        assertEquals(0, stickers.targets.size());
    }

    @Test
    public void freeCollagesPanelIsClosedByAFingerOffThePicturesAndByBackAndItsSaveShowsAgain() throws Exception {
        PhotoEditorActivity activity = open("Free", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));
        app.editor.sticker.ImageElement picture = activity.freeSplicingLayer.layers.get(0);
        RectF drawn = new RectF(picture.getBounds());
        picture.transformMatrix.mapRect(drawn);
        View save = activity.findViewById(R.id.editor_toolbarMenuSave);
        // Each round first opens the panel by tapping the first picture. Round 0 closes it with a
        // tap at the canvas's top middle (y = 5), off the pictures; round 1 closes it with Back. A
        // second of idling comes before each tap for the tap gate.
        for (int back = 0; back < 2; back++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            tapCanvas(activity, drawn.centerX(), drawn.centerY());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (back == 0) {
                tapCanvas(activity, activity.editorView.getWidth() / 2f, 5);
            } else {
                activity.onBackPressed();
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            // Closed means no adapterHolder, the bottom container back at translation 0 and the
            // Save item laid out.
            assertTrue(activity.adapterHolder == null && activity.bottomContainer.getTranslationY() == 0 && save.getHeight() > 0);
        }
        // A last save shows Save still works after both rounds.
        save(activity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filmstripsSwapThenAFingerOnTheOtherPictureSwapsThemInTheSave() throws Exception {
        PhotoEditorActivity activity = open("Splicing", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));
        // Copies of each layer's clipBounds, taken before any change, locate the red and the blue
        // picture on the canvas.
        RectF red = new RectF(activity.imageOverlay.layers.get(0).clipBounds);
        RectF blue = new RectF(activity.imageOverlay.layers.get(1).clipBounds);

        // A tap on the red picture, item 1 of its operate list, then a tap on the blue one.
        tapCanvas(activity, red.centerX(), red.centerY());
        clickItem(activity.filterPanel.getView().findViewById(R.id.editor_operate_listView), 1);
        tapCanvas(activity, blue.centerX(), blue.centerY());
        Bitmap saved = savedPicture(activity);

        // each picture as tall as its own photo at the strip's width: blue over 64%, red below
        assertColor(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 5));
        // Blue 300 x 400 is 4/3 of the strip's width tall and red 400 x 300 is 3/4, so blue takes
        // (4/3) / (4/3 + 3/4) ≈ 0.64 of the height: 1/5 is blue and 9/10 red.
        assertColor(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 9 / 10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collagesDrawingIsSavedWhereTheCanvasShowsIt() throws Exception {
        PhotoEditorActivity activity = open("Collage", photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE));
        tapTool(activity, 7);
        View canvas = activity.editorView;
        // A horizontal stroke at 30% of the height, from 20% to 80% of the width, across both
        // cells.
        drag(canvas, canvas.getWidth() * 0.2f, canvas.getHeight() * 0.3f, canvas.getWidth() * 0.8f, canvas.getHeight() * 0.3f);
        activity.findViewById(R.id.editor_brush_confirm).performClick();
        settle(20);
        int stroke = drawing(activity.bitmapSource).shapes.get(0).getColor();

        // The save is rendered larger than the canvas: the stroke still runs across both cells.
        Bitmap saved = savedPicture(activity);
        // Probes at 30% and 70% of the width on the same 30% height, one in each cell.
        assertColor(stroke, saved.getPixel(saved.getWidth() * 3 / 10, saved.getHeight() * 3 / 10));
        assertColor(stroke, saved.getPixel(saved.getWidth() * 7 / 10, saved.getHeight() * 3 / 10));
    }

    /** A finger's tap on the view, through the window that holds it (the activity's or a dialog's) at the view's place in it. */
    static void fingerOn(Activity activity, View view) throws Exception {
        // The view's centre in its window goes to getRootView, so hit-testing runs from the top of
        // that window; unlike performClick, a view covered by another would not get the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(20);
    }

    @Test
    public void postersFilterOkShowsUndoForAFingerAndKeepsCompare() throws Exception {
        PhotoEditorActivity activity = open("Poster", photo("one.jpg", 400, 300, Color.RED));
        applyFilter(activity);

        // After the filter's OK both compare and undo are shown; a real tap on undo goes back one
        // step, to position 1.
        assertTrue(activity.applyButton.isShown());
        assertTrue(activity.undoButton.isShown());
        fingerOn(activity, activity.undoButton);
        assertEquals(1, activity.getBinder(activity.imageUris.get(0)).position);
    }

    @Test
    public void confirmedTextIsPickedAgainByAFingerOnIt() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        typeHello(activity);
        app.editor.layer.TextItem text = (app.editor.layer.TextItem) activity.editorModel.currentItem;
        activity.findViewById(R.id.editor_text_confirm).performClick();
        settle(5);

        // After the confirm, the text's place on the canvas is its bounds mapped by its matrix.
        RectF placed = new RectF(text.getTextLayer().getBounds());
        text.getTextLayer().transformMatrix.mapRect(placed);
        tapCanvas(activity, placed.centerX(), placed.centerY());

        // picked again: it shows its frame and handles
        assertEquals(8, text.getTextLayer().getState());
    }

    /** A finger through the window from x0, y0 to x1, y1 of the canvas (a tap where they are the same). */
    static void fingerOnCanvas(PhotoEditorActivity activity, float x0, float y0, float x1, float y1) throws Exception {
        // Offsets canvas coordinates by the canvas's place in the window and drags on the decor
        // view, so the window routes the touch; equal points make a 240 ms tap with moves that
        // stay in place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] at = new int[2];
        activity.editorView.getLocationInWindow(at);
        drag(activity.getWindow().getDecorView(), at[0] + x0, at[1] + y0, at[0] + x1, at[1] + y1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerDraggedByAFingerIsSavedAtItsNewPlace() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 800, 600, Color.RED));
        layer.StickerLayer stickers = placeSticker(activity);
        float width = activity.bitmapSource.rect.width();
        // The sticker's bounds in canvas widths; times width they give canvas pixels again.
        float[] placed = placement(stickers.targets.get(0), width);

        // From the sticker's centre in canvas pixels, to 80 px right and 100 px down.
        fingerOnCanvas(activity, (placed[0] + placed[2]) / 2 * width, (placed[1] + placed[3]) / 2 * width,
                (placed[0] + placed[2]) / 2 * width + 80, (placed[1] + placed[3]) / 2 * width + 100);
        activity.findViewById(R.id.sticker_confirm).performClick();
        settle(20);

        Bitmap saved = savedPicture(activity);
        // k turns canvas pixels into save pixels for the 800-wide save; e.g. a 400 px canvas gives
        // k = 2, so the 80 px move is 160 px in the save.
        float k = 800 / width;
        assertColor(Color.MAGENTA, saved.getPixel(Math.round(((placed[0] + placed[2]) / 2 * width + 80) * k),
                Math.round(((placed[1] + placed[3]) / 2 * width + 100) * k)));
        // its old place, up and left of the moved sticker, shows the photo again
        assertColor(Color.RED, saved.getPixel(Math.round((placed[0] * 0.8f + placed[2] * 0.2f) * 800),
                Math.round((placed[1] * 0.8f + placed[3] * 0.2f) * 800)));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void fingerOnASetAsideStickersCornerPicksItAndItStays() throws Exception {
        // The qualifiers give a 720 x 1520 px screen at density 2, so the layout and the finger
        // positions are the same on every run.
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        layer.StickerLayer stickers = placeSticker(activity);
        app.editor.sticker.StickerItem sticker = stickers.targets.get(0);
        activity.findViewById(R.id.sticker_confirm).performClick();
        settle(20);
        RectF drawn = new RectF(sticker.getBounds());
        sticker.transformMatrix.mapRect(drawn);
        // picked by a finger on it, then set aside by a finger below the canvas
        fingerOnCanvas(activity, drawn.centerX(), drawn.centerY(), drawn.centerX(), drawn.centerY());
        // 100 px past the canvas's bottom, in canvas coordinates, lies outside it.
        float below = activity.editorView.getHeight() + 100;
        fingerOnCanvas(activity, 20, below, 20, below);
        assertEquals(16, sticker.getState());

        // 3 px inside the top-left corner of where the sticker was drawn; the tap must pick it
        // again (state 8) without removing it.
        fingerOnCanvas(activity, drawn.left + 3, drawn.top + 3, drawn.left + 3, drawn.top + 3);

        assertEquals(1, stickers.targets.size());
        assertEquals(8, sticker.getState());
        // now its delete handle lies there: a later finger on it deletes it
        fingerOnCanvas(activity, drawn.left + 3, drawn.top + 3, drawn.left + 3, drawn.top + 3);
        assertEquals(0, stickers.targets.size());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void fingerBelowTheCanvasSetsAsideTheStickersThePanelPlaced() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        app.editor.sticker.StickerItem first = placeSticker(activity).targets.get(0);
        // A real tap on confirm between the two, so each sticker is placed in its own panel
        // session.
        fingerOn(activity, activity.findViewById(R.id.sticker_confirm));
        app.editor.sticker.StickerItem second = placeSticker(activity).targets.get(0);
        fingerOn(activity, activity.findViewById(R.id.sticker_confirm));

        float below = activity.editorView.getHeight() + 100;
        fingerOnCanvas(activity, 20, below, 20, below);

        assertEquals(16, first.getState());
        assertEquals(16, second.getState());
    }

    /** A 400x300 photo, red, blue from x, y to its far corner. */
    static Uri halves(int x, int y) throws Exception {
        // The blue block is (400 - x) by (300 - y) from (x, y), with stride 400 - x. halves(200,
        // 0) is red left and blue right; halves(0, 150) is red above and blue below. Both write
        // halves.jpg, so the file is rewritten on each call.
        Bitmap halves = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        int[] blue = new int[(400 - x) * (300 - y)];
        java.util.Arrays.fill(blue, Color.BLUE);
        halves.setPixels(blue, 0, 400 - x, x, y, 400 - x, 300 - y);
        return jpeg("halves.jpg", halves);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keptFlipSurvivesCropOk() throws Exception {
        // A photo red on the left, blue on the right, flipped left to right and kept.
        PhotoEditorActivity activity = open(null, halves(200, 0));
        // First crop session: the flip and OK, both by finger.
        tapTool(activity, 6);
        fingerOn(activity, ((app.editor.ui2.CropFragment) activity.currentFragment).mirrorVButton);
        fingerOn(activity, ((app.editor.ui2.CropFragment) activity.currentFragment).cropOkButton);

        // Crop again, OK with nothing touched
        tapTool(activity, 6);
        // Second session: an OK with nothing changed must keep the flip.
        fingerOn(activity, ((app.editor.ui2.CropFragment) activity.currentFragment).cropOkButton);
        Bitmap saved = savedPicture(activity);

        // The flipped halves put blue at a quarter of the width and red at three quarters.
        assertColor(Color.BLUE, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertColor(Color.RED, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void fingerOnARatioInTheCropPanelPicksIt() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        tapTool(activity, 6);
        app.editor.ui2.CropFragment panel = (app.editor.ui2.CropFragment) activity.currentFragment;
        // A real tap opens the presets; then a tap on item 2's icon must set Ratio11 on the crop
        // view.
        fingerOn(activity, panel.presetButton);

        fingerOn(activity, panel.ratioRecycler.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.editor_ratio_icon));

        assertEquals(com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio11, activity.cropView.getCropRatio());
    }

    /** Back with an Adjust change goes to the Tune panel: its discard dialog shows and the editor stays. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void backWithAnAdjustChangeShowsTheTunePanelsDiscardDialogAndTheEditorStays() throws Exception {
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, Color.RED));
        tapTool(activity, 9);
        app.editor.ui2.TuneFragment panel = (app.editor.ui2.TuneFragment) activity.currentFragment;
        // A real drag on the bar, not a direct progress call, so the panel sees a user change.
        dragToTheEnd(activity, panel.seekBar);

        activity.onBackPressed();
        settle(5);

        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.editor.ui2.CancelOperateDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The editor stays, with the Tune panel still as currentFragment2.
        assertTrue(!activity.isFinishing() && activity.currentFragment2 == panel);
    }

    /** A finger drags the bar from its middle to its end. */
    static void dragToTheEnd(PhotoEditorActivity activity, View bar) throws Exception {
        // From the bar's centre to 2 px before its right end, in window coordinates, on the decor
        // view.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        drag(activity.getWindow().getDecorView(), at[0] + bar.getWidth() / 2f, y, at[0] + bar.getWidth() - 2, y);
    }

    /** Back with an Adjust change, then a finger on the dialog's Discard: the dialog goes and the save is the photo as it was. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void adjustChangeDiscardedAfterBackLeavesThePhotoAsItWas() throws Exception {
        int colour = Color.rgb(200, 60, 40);
        PhotoEditorActivity activity = open(null, photo("one.jpg", 400, 300, colour));
        tapTool(activity, 9);
        dragToTheEnd(activity, ((app.editor.ui2.TuneFragment) activity.currentFragment).seekBar);
        activity.onBackPressed();
        settle(5);

        app.editor.ui2.CancelOperateDialog dialog = (app.editor.ui2.CancelOperateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fingerOn(activity, dialog.discardButton);

        assertTrue(!dialog.isShowing());
        // (200, 150) is the photo's centre; after Discard the save keeps the original colour
        // within assertColor's tolerance.
        assertColor(colour, savedPicture(activity).getPixel(200, 150));
    }

    /** Poster: Back closes a picture's panel and gives the tools back: a finger on Save saves. */
    @Test
    public void postersPicturePanelClosedByBackGivesSaveBackToAFinger() throws Exception {
        PhotoEditorActivity activity = open("Poster", photo("a.jpg", 400, 300, Color.RED));
        // The first picture of the crop overlay; the centre of its unmapped bounds is tapped to
        // open its operate panel.
        RectF picture = new RectF(activity.cropOverlay.stickers.get(0).getBounds());
        tapCanvas(activity, picture.centerX(), picture.centerY());
        assertNotNull(activity.operateFragment);

        activity.onBackPressed();
        fingerOn(activity, activity.findViewById(R.id.editor_toolbarMenuSave));
        // Up to 200 rounds, about 10 s, for the save screen and its URI.
        for (int i = 0; i < 200 && (activity.saveFragment == null || activity.saveFragment.savedUri == null); i++) {
            settle(1);
        }

        assertTrue(activity.saveFragment != null && activity.saveFragment.savedUri != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void keptAngleSurvivesCropOk() throws Exception {
        // A photo red above, blue below, turned 24 degrees by a finger on the angle bar and kept.
        PhotoEditorActivity activity = open(null, halves(0, 150));
        app.editor.ui2.CropFragment panel = dragAngleBar(activity, 24);
        // The panel's value text reads 24, so the drag reached that angle.
        assertEquals("24", panel.cropSeekValue.getText().toString());
        fingerOn(activity, panel.cropOkButton);

        // Crop again, OK with nothing touched
        tapTool(activity, 6);
        // Second session: an OK with nothing changed must keep the angle.
        fingerOn(activity, ((app.editor.ui2.CropFragment) activity.currentFragment).cropOkButton);
        Bitmap saved = savedPicture(activity);

        // the red-blue edge runs through the centre at 24 degrees (48 if turned twice, 0 unturned)
        float r = saved.getWidth() / 4f;
        // Probes a quarter of the width from the centre. At 12° below the right-hand line the
        // point lies above a 24° edge (red), and at 36° below it (blue). Unturned, 12° would be
        // blue; turned to 48°, 36° would be red.
        assertColor(Color.RED, pixelAround(saved, saved.getWidth() / 2f, saved.getHeight() / 2f, r, 12));
        assertColor(Color.BLUE, pixelAround(saved, saved.getWidth() / 2f, saved.getHeight() / 2f, r, 36));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void cropAngleBarTurnsThePictureOnTheCanvasAndCancelPutsItBack() throws Exception {
        // A photo red above, blue below, turned 24 degrees by a finger on the angle bar
        PhotoEditorActivity activity = open(null, halves(0, 150));
        app.editor.ui2.CropFragment panel = dragAngleBar(activity, 24);
        int[] at = new int[2];
        Bitmap turned = shown(activity, at);
        // contentRect gives the picture's area on the canvas; its centre plus at is the window
        // pixel.
        RectF canvas = activity.cropTool.contentRect;

        // the canvas shows the red-blue edge through its centre at 24 degrees, as the crop's render turns it
        assertColor(Color.RED, pixelAround(turned, at[0] + canvas.centerX(), at[1] + canvas.centerY(), canvas.width() / 4, 12));
        assertColor(Color.BLUE, pixelAround(turned, at[0] + canvas.centerX(), at[1] + canvas.centerY(), canvas.width() / 4, 36));
        fingerOn(activity, panel.cropCancelButton);
        Bitmap back = shown(activity, at);
        // After Cancel the edge is level again, so 12° below the line falls in the blue lower
        // half.
        assertColor(Color.BLUE, pixelAround(back, at[0] + canvas.centerX(), at[1] + canvas.centerY(), canvas.width() / 4, 12));
    }

    /** A finger opens the crop panel's Straight bar and drags it from its middle to the angle (-45..45). */
    static app.editor.ui2.CropFragment dragAngleBar(PhotoEditorActivity activity, int angle) throws Exception {
        // Maps -45..45 onto the bar between 10 dp insets: x = left + inset + (width - 2 * inset) *
        // (angle + 45) / 90. At density 2 the inset is 20 px; for 24 the fraction is 69/90 ≈ 0.77
        // of the span. The drag starts at the bar's middle, angle 0, as the insets are equal.
        tapTool(activity, 6);
        app.editor.ui2.CropFragment panel = (app.editor.ui2.CropFragment) activity.currentFragment;
        fingerOn(activity, panel.straightButton);
        int[] at = new int[2];
        panel.cropSeekBar.getLocationInWindow(at);
        float inset = 10 * activity.getResources().getDisplayMetrics().density;
        float y = at[1] + panel.cropSeekBar.getHeight() / 2f;
        drag(activity.getWindow().getDecorView(), at[0] + panel.cropSeekBar.getWidth() / 2f, y,
                at[0] + inset + (panel.cropSeekBar.getWidth() - 2 * inset) * (angle + 45) / 90f, y);
        return panel;
    }

    /** The picture's pixel at r from (x, y), degrees below the line to the right. */
    static int pixelAround(Bitmap picture, float x, float y, float r, int degrees) {
        // y grows downwards, so a positive angle points below the horizontal; e.g. 12° at r = 100
        // is about (x + 97.8, y + 20.8), rounded to the nearest pixel.
        return picture.getPixel(Math.round(x + r * (float) Math.cos(Math.toRadians(degrees))),
                Math.round(y + r * (float) Math.sin(Math.toRadians(degrees))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void modeSwitchOpensTheNextEditorInTheWhiteStyle() throws Exception {
        // A collage in the White style, launched as the mode-switch popup launches an editor.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Built like open() but with no editorType, a White style and two photos.
        PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(home);
        builder.imageUris = new ArrayList<>(java.util.Arrays.asList(photo("a.jpg", 400, 300, Color.RED), photo("b.jpg", 300, 400, Color.BLUE)));
        builder.editorStyle = "WHITE";
        builder.launch();
        PhotoEditorActivity collage = Robolectric.buildActivity(PhotoEditorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle(20);

        // A finger on the title box, then on Splicing in its popup
        fingerOn(collage, collage.previewImage);
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fingerOn(collage, popup.findViewById(R.id.ll_type_switch_splicing));
        // The next editor is built from the intent that the collage started.
        PhotoEditorActivity splicing = Robolectric.buildActivity(PhotoEditorActivity.class, shadowOf(collage).getNextStartedActivity()).setup().get();

        assertEquals(app.editor.EditorCallback.CropMode.Splicing, splicing.editMode);
        // The style carries over to the next editor: themeStyle WHITE and a colour filter on
        // previewImage.
        assertEquals(app.editor.EditorCallback.BackgroundColor.WHITE, splicing.themeStyle);
        assertNotNull(splicing.previewImage.getColorFilter());
    }
}
