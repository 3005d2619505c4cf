package app.search.ui;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DeviceMedia;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** Search from the gallery home's toolbar: a text finds the album of that name. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void findsTheMediaOfAnAlbumByName() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("Pictures/Trips", "beach.jpg", 1_700_000_000_000L);
        media.video("Pictures/Trips", "waves.mp4", 1_690_000_000_000L);
        media.photo("DCIM/Camera", "cat.jpg", 1_600_000_000_000L);
        LibHomeActivity home = DeviceMedia.openHome();

        Toolbar toolbar = home.findViewById(R.id.lib_home_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.cgallery_action_search, 0);
        DeviceMedia.settle();
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        EditText edit = search.getView().findViewById(R.id.edt_search);
        edit.setText("trip");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DeviceMedia.settle();

        SearchResultFragment results = (SearchResultFragment) search.getChildFragmentManager()
                .findFragmentByTag("SearchResultFragment");
        RecyclerView list = results.getView().findViewById(R.id.rv_search_result);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Trips", results.getResults().get(0).getMTitle());
        assertEquals(2, results.getResults().get(0).getMMediaList().size());
    }
}
