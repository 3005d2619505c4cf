/*
 * Checks each tile of `MainActivity`, using the helpers to play a device's part. `tapToPicker` and
 * `takePicker` take the picker the home started for a result and start it. `picked` builds the
 * picker's answer, and `pick` feeds it back, expects exactly one tool screen and starts that too.
 * Tools and the bound `ProcessingService` are recorded in fields so `closeToolsAndService` can end
 * them after each test. Other tests cover the storage permission prompts, the settings sheet, the
 * exit rating screen, tile labels that wrap only between words, and the sticker row.
 */
package videoeditor.trimmer.videoeffects.glitch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;
import com.fenvaro.videoeditor.ui.videotools.VideoToolsActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.activity.ExitRateActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

/** Each home tile opens its screen: the picker, and with its pick the tool, which starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The four storage permissions a tile may ask for, covering both the older storage permissions
     * and the newer per-media read permissions.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO};

    /**
     * When `granted` is true, permissions are granted before the home is created, so tiles skip
     * the prompt.
     */
    private static MainActivity home(boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A fixed screen size and native graphics give the labels a real text layout with real line
     * breaks.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tileLabelsAreWholeWords() {
        MainActivity home = home(false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int tile : new int[] {R.id.layout_video_edit, R.id.layout_photo_edit, R.id.layout_collage, R.id.btn_crop,
                R.id.btn_compress, R.id.btn_reverse, R.id.btn_gallery}) {
            TextView label = home.findViewById(tile);
            Layout lines = label.getLayout();
            // Every line but the last must end in a space. For "Video Edit" wrapped as "Video "
            // and "Edit", `getLineEnd(0)` is 6, so `charAt(5)` is the space.
            for (int line = 0; line < lines.getLineCount() - 1; line++) {
                assertEquals(label.getText() + " breaks between words", ' ', label.getText().charAt(lines.getLineEnd(line) - 1));
            }
        }
    }

    /** Taps the tile; the picker that it opens for a result is started as a device would start it. */
    private static ShadowActivity.IntentForResult tapToPicker(MainActivity home, int tile) {
        home.findViewById(tile).performClick();
        ShadowActivity.IntentForResult picker = takePicker(home);
        // Every picking tile goes through `CGallerySelectActivity`.
        assertEquals(CGallerySelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Building the picker runs its setup, as a device would when the intent is delivered.
        Robolectric.buildActivity(CGallerySelectActivity.class, picker.intent).setup();
        return picker;
    }

    /** The picker for a result that the home started last (taken off both started lists). */
    private static ShadowActivity.IntentForResult takePicker(MainActivity home) {
        // Runs any work the tap posted before the started lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A start for a result is recorded on both lists, so the plain entry is discarded first.
        shadowOf(home).getNextStartedActivity();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** The picker's answer, as its select screen builds it. */
    private static Intent picked(String... paths) {
        // Builds three parallel lists in the same order. A path ending in .mp4 is typed video/mp4,
        // and any other path image/png.
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.parse("file://" + path));
            types.add(path.endsWith(".mp4") ? "video/mp4" : "image/png");
        }
        return new Intent().putParcelableArrayListExtra("key-select-uris", uris)
                .putStringArrayListExtra("key-select-paths", new ArrayList<>(Arrays.asList(paths)))
                .putStringArrayListExtra("key-select-media-types", types);
    }

    /** Hands the pick back to the home; exactly one screen (the tile's tool) opens, and it starts. */
    private Intent pick(MainActivity home, ShadowActivity.IntentForResult picker, String... paths) throws Exception {
        shadowOf(home).receiveResult(picker.intent, android.app.Activity.RESULT_OK, picked(paths));
        // Exactly one screen must start after the pick: the tile's tool.
        Intent tool = shadowOf(home).getNextStartedActivity();
        assertNotNull(tool);
        assertNull(shadowOf(home).getNextStartedActivity());
        // The tool is started from its own intent, and its controller is kept so the teardown can
        // destroy it.
        tools.add(Robolectric.buildActivity(Class.forName(tool.getComponent().getClassName()).asSubclass(android.app.Activity.class), tool).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return tool;
    }

    private ServiceController<ProcessingService> processing;
    private final List<ActivityController<? extends android.app.Activity>> tools = new ArrayList<>();

    /** The photo editor's processing service, bound as a device binds it. */
    @Before
    public void bindProcessingService() {
        // Creates the service and maps its binder to its component, so a `bindService` call from
        // the photo editor connects to this instance.
        processing = Robolectric.buildService(ProcessingService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProcessingService.class),
                processing.get().onBind(null));
    }

    /**
     * The tools that a test opened and the service end with it, as a device ends them: a tool's loading
     * (the collage editor's layouts) no longer lands in the next test, and the service's threads quit.
     */
    @After
    public void closeToolsAndService() {
        // Tools are ended newest first, going through pause, stop and destroy in lifecycle order.
        for (int i = tools.size() - 1; i >= 0; i--) tools.get(i).pause().stop().destroy();
        processing.destroy();
    }

    /** A picture file that the photo tiles pick. */
    private static String picture() throws Exception {
        // Always writes a 40×30 RGB PNG to the same cache file. Two calls therefore return the
        // same path, and the collage pick below names one file twice.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** With storage granted, the home's gallery tile opens the gallery's home, which starts. */
    @Test
    public void galleryTileOpensTheGallery() {
        MainActivity activity = home(true);
        activity.findViewById(R.id.btn_gallery).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibHomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LibHomeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoEditTileOpensTheEditorWithThePickedClips() throws Exception {
        MainActivity home = home(true);
        ShadowActivity.IntentForResult picker = tapToPicker(home, R.id.layout_video_edit);
        // The video editor's picker allows up to nine items.
        assertEquals(9, picker.intent.getIntExtra("key-max-picked", 0));
        Intent editor = pick(home, picker, "/sdcard/a.mp4", "/sdcard/b.mp4");
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The clips reach the editor in the order they were picked.
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), editor.getStringArrayListExtra("data_source_path_list"));
    }

    @Test
    public void photoTilesOpenThePhotoEditorAsEditorOrCollage() throws Exception {
        MainActivity home = home(true);
        Intent editor = pick(home, tapToPicker(home, R.id.layout_photo_edit), picture());
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getParcelableArrayListExtra("extra-image-uris").size());

        // A fresh home is used so the collage tile's starts are not mixed with the editor's.
        home = home(true);
        Intent collage = pick(home, tapToPicker(home, R.id.layout_collage), picture(), picture());
        assertEquals(PhotoEditorActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals("Collage", collage.getStringExtra("key_editor_type"));
    }

    @Test
    public void videoToolTilesOpenTheVideoToolsWithTheirFunction() throws Exception {
        MainActivity home = home(true);
        home.findViewById(R.id.btn_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Crop first asks which kind of crop in a dialog tagged "crop". Its quick option opens the
        // picker with request code 104 and function 1.
        DialogFragment choice = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("crop");
        choice.getDialog().findViewById(R.id.btn_quick_crop).performClick();
        ShadowActivity.IntentForResult picker = takePicker(home);
        assertEquals(104, picker.requestCode);
        assertEquals(1, pick(home, picker, "/sdcard/a.mp4").getIntExtra("function", 0));

        // Each entry pairs a tile with the function number the video tools should receive:
        // compress 3, reverse 4.
        int[][] tiles = {{R.id.btn_compress, 3}, {R.id.btn_reverse, 4}};
        for (int[] tile : tiles) {
            home = home(true);
            Intent tools = pick(home, tapToPicker(home, tile[0]), "/sdcard/a.mp4");
            assertEquals(VideoToolsActivity.class.getName(), tools.getComponent().getClassName());
            assertEquals("/sdcard/a.mp4", tools.getStringExtra("data_source_path"));
            assertEquals(tile[1], tools.getIntExtra("function", 0));
        }
    }

    /** Without storage a tile asks for it; once granted, only that tile's picker opens. */
    @Test
    public void tileAsksForStorageThenOpensItsPicker() {
        MainActivity home = home(false);
        home.findViewById(R.id.btn_compress).performClick();
        // The tap asks for storage with request code 100, the code the result below answers.
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant is fed back by hand, together with the granted state, and only compress's
        // picker follows.
        home.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = takePicker(home);
        assertEquals(2, picker.intent.getIntExtra("key-media-type", -1));
        // Before the picker only the permission request was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /** Storage refused for good: the tile's prompt opens the app's settings; back with storage granted, its picker opens. */
    @Test
    public void refusedStorageLeadsToTheSettingsThenThePicker() throws InterruptedException {
        MainActivity home = home(false);
        home.findViewById(R.id.btn_reverse).performClick();
        int denied = PackageManager.PERMISSION_DENIED;
        // Denying all four leads to a snackbar whose action opens the app's details settings for a
        // result.
        home.onRequestPermissionsResult(100, STORAGE, new int[]{denied, denied, denied, denied});
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Discards the plain entry, keeping the for-result one.
        shadowOf(home).getNextStartedActivity();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        Thread.sleep(300); // the time spent on the settings screen: past the tiles' 250 ms double-tap guard
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Settings returns `RESULT_CANCELED`. Storage is granted by now, so reverse's picker still
        // opens.
        shadowOf(home).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(2, takePicker(home).intent.getIntExtra("key-media-type", -1));
    }

    /** The home's settings show the settings list; its policy row opens the policy to read. */
    @Test
    public void settingsListOpensThePolicy() {
        MainActivity home = home(true);
        home.findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup content = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        RecyclerView list = (RecyclerView) content.getChildAt(0);
        // The settings sheet's list has five rows. Row 1 is the policy and row 4 the update check.
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        // Opened from settings, the policy hides the accept and decline options, unlike the
        // launcher's consent flow.
        assertFalse(policy.getBooleanExtra("show_options", true));
    }

    /** Back on the home leaves past the rating prompt; its rate button opens the app's store page. */
    @Test
    public void backOffersRatingOnTheStore() {
        MainActivity home = home(true);
        // Back finishes the home and starts the rating prompt.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent prompt = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitRateActivity.class.getName(), prompt.getComponent().getClassName());
        ExitRateActivity rate = Robolectric.buildActivity(ExitRateActivity.class, prompt).setup().get();
        rate.findViewById(R.id.btn_exit_rate).performClick();
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
    }

    /** The settings' update row: where Play can't answer (no Play here), the app's store page opens. */
    @Test
    public void updateRowWithoutPlayOpensTheStorePage() {
        MainActivity home = home(true);
        home.findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        ((RecyclerView) content.getChildAt(0)).findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without Play services, the update row falls back to the same store page as the rating
        // prompt.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** The home lists the sticker groups that ship with the app; a tap on one opens the sticker shop. */
    @Test
    public void stickerGroupsShowAndOpenTheShop() throws InterruptedException {
        MainActivity home = home(true);
        // Polls for at most about 2 s (200 × 10 ms) until the adapter has items.
        for (int i = 0; i < 200 && home.mStickerAdapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView row = home.mBinding.stickerLayout;
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.VISIBLE, home.mBinding.stickerTitle.getVisibility());
        // Measuring and laying out the row lets the `RecyclerView` create view holders. Without
        // this, `findViewHolderForAdapterPosition` has nothing to return.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 720, 200);
        // Two sticker groups ship with the app, and tapping the first opens the sticker shop.
        assertEquals(2, row.getAdapter().getItemCount());
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(StickerShopActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
