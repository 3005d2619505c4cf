package app.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DeviceMedia;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import gallery.repository.GalleryRepository;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The Photos tab's select mode: a long press selects a photo and the select bar acts on the selection. */
@RunWith(RobolectricTestRunner.class)
public class PhotosBottomFragmentTest {

    @Test
    public void longPressSelectsAndTheSelectBarFavourites() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "liked.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "other.jpg", 1_600_000_000_000L);
        LibHomeActivity home = DeviceMedia.openHome();
        PhotosBottomFragment photos = home.homeFragment.photosFragment;
        RecyclerView grid = photos.getView().findViewById(R.id.recycler_view);
        DeviceMedia.layOut(grid);

        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        DeviceMedia.settle();
        assertTrue(photos.isSelectModeActive());
        assertEquals(View.VISIBLE, home.findViewById(R.id.select_layout).getVisibility());
        View selectBar = photos.getView().findViewById(R.id.selected_controller_view);
        assertEquals(View.VISIBLE, selectBar.getVisibility());

        selectBar.findViewById(R.id.cgallery_selected_bottom_favorite).performClick();
        DeviceMedia.settle();

        List<ImageItem> favourites = GalleryRepository.Companion.getInstance(media.app).getCacheDao().getFavoriteImages();
        assertEquals(1, favourites.size());
        assertEquals("liked.jpg", favourites.get(0).displayName);
    }
}
