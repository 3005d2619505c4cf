/*
 * Drives search end to end under Robolectric. DeviceMedia places media on a faked device and the
 * library home is opened. The private search helper then taps the toolbar's search action, types
 * the text, fires the keyboard's search action and returns the result fragment nested inside
 * SearchFragment. The first test expects an album match to group the media of its folder. The
 * second gives a label and a favourite in the viewer, drops the repository singleton so the media
 * are read again, and expects the label to find that photo with its favourite flag.
 */
package app.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.AddLabelDialogFragment;
import app.detail.GalleryDetailFragment;
import app.gallery.DeviceMedia;
import com.fenvaro.photos.gallery.common.widget.BottomControlBar;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import gallery.repository.GalleryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import videoeditor.trimmer.videoeffects.glitch.R;

/** Search from the gallery home's toolbar: a text finds the album or the label of that name. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void findsTheMediaOfAnAlbumByName() throws Exception {
        // Two media share the folder ending in Trips and the third sits elsewhere, so the
        // lower-case, partial query "trip" is expected to give one result holding two items.
        DeviceMedia media = new DeviceMedia();
        media.photo("Pictures/Trips", "beach.jpg", 1_700_000_000_000L);
        media.video("Pictures/Trips", "waves.mp4", 1_690_000_000_000L);
        media.photo("DCIM/Camera", "cat.jpg", 1_600_000_000_000L);
        SearchResultFragment results = search(DeviceMedia.openHome(), "trip");

        RecyclerView list = results.getView().findViewById(R.id.rv_search_result);
        // The adapter count and getResults are both checked, so the list shown and the fragment's
        // data must agree.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Trips", results.getResults().get(0).getMTitle());
        assertEquals(2, results.getResults().get(0).getMMediaList().size());
    }

    @Test
    public void findsALabelGivenInTheViewerAfterARestart() throws Exception {
        DeviceMedia media = new DeviceMedia();
        // The older photo is added first, so the stored rows do not stand in the timeline's order.
        media.photo("DCIM/Camera", "cat.jpg", 1_600_000_000_000L);
        media.photo("DCIM/Camera", "beach.jpg", 1_700_000_000_000L);
        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);
        detail.getView().<BottomControlBar>findViewById(R.id.cgallery_detail_bottom)
                .onMenuItemClick(new RoboMenuItem(R.id.cgallery_detail_action_add_label));
        // Called so the dialog opened by the menu click is in place before it is looked up by its
        // tag.
        DeviceMedia.settle();
        AddLabelDialogFragment label = (AddLabelDialogFragment) detail.getChildFragmentManager()
                .findFragmentByTag("AddLabelDialogFragment");
        ((EditText) label.getView().findViewById(R.id.detail_add_label_input)).setText("holiday");
        label.getView().findViewById(R.id.detail_add_label_confirm).performClick();
        // The favourite toggle is clicked after the label is confirmed, and the last assertion
        // expects both to outlive the restart.
        detail.getView().findViewById(R.id.layout_cgallery_detail_favorite).performClick();
        DeviceMedia.settle();

        // A restart: the media are read from the device again.
        GalleryRepository.Companion.setInstance(null);
        // A second home is opened after the singleton is cleared, so the search runs on freshly
        // read media and not on the first home's state in memory.
        SearchResultFragment results = search(DeviceMedia.openHome(), "holiday");

        assertEquals(1, results.getResults().size());
        assertEquals("beach.jpg", results.getResults().get(0).getMMediaList().get(0).displayName);
        assertTrue(results.getResults().get(0).getMMediaList().get(0).favorite);
    }

    /**
     * Each action whose effect is looked up next is followed by settle. The result fragment is
     * searched in SearchFragment's child manager, so the cast gives null if the search added none.
     */
    private static SearchResultFragment search(LibHomeActivity home, String text) {
        Toolbar toolbar = home.findViewById(R.id.lib_home_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.cgallery_action_search, 0);
        DeviceMedia.settle();
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        EditText edit = search.getView().findViewById(R.id.edt_search);
        edit.setText(text);
        // IME_ACTION_SEARCH stands for the keyboard's search key, the step that submits the typed
        // text.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DeviceMedia.settle();
        return (SearchResultFragment) search.getChildFragmentManager().findFragmentByTag("SearchResultFragment");
    }
}
