/*
 * Drives the album grid adapter inside a real RecyclerView under Robolectric and checks its
 * selection state and the SelectSizeChangeEvent it posts on the default EventBus. The test
 * registers a subscriber and builds five albums of types 7, 1, 2, 5 and 8. It lays the grid out by
 * hand so that tiles exist, then long-presses and taps positions. Finally it reads
 * getSelectedList, getSelectedItems and the last event posted. The subscriber is unregistered
 * after each test because the default bus is a process-wide singleton shared by every test.
 */
package app.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.SelectSizeChangeEvent;

import com.fenvaro.photos.gallery.data.bean.AlbumItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Albums tab's grid: a long press on an album starts select mode with it, taps then toggle
 * albums, and "more albums" and the private album never join the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumAdapter2Test {

    /**
     * Collects every SelectSizeChangeEvent in arrival order, so a test can read the most recent
     * one from the end of the list.
     */
    public static class SizeEvents {
        final List<SelectSizeChangeEvent> events = new ArrayList<>();

        @Subscribe
        public void onSize(SelectSizeChangeEvent event) {
            events.add(event);
        }
    }

    private final SizeEvents sizes = new SizeEvents();

    /**
     * Runs even when an assertion fails, so a later test that registers its own collector on the
     * shared default bus does not also find this one still subscribed.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(sizes);
    }

    /**
     * Builds an album with the given type and name, no third argument, and the counters 1 and 0;
     * only the type and name differ between the albums used here.
     */
    private static AlbumItem album(int type, String name) {
        return new AlbumItem(type, name, null, new AtomicInteger(1), new AtomicInteger(0));
    }

    @Test
    public void longPressStartsSelectingAndTapsToggleOnlyAlbums() {
        // Registered before the adapter exists, so every size event from the first selection
        // onward is caught.
        EventBus.getDefault().register(sizes);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Positions 0 to 4 hold types 7, 1, 2, 5 and 8; the type 8 entry at position 4 is the
        // private album, as the first assertion's message says.
        List<AlbumItem> albums = Arrays.asList(album(7, null), album(1, "Camera"), album(2, "Videos"),
                album(5, "Download"), album(8, null));
        List<Integer> opened = new ArrayList<>();
        // The first listener records tapped positions, and the other listeners do nothing; only
        // the adapter's own select-mode handling is under test.
        AlbumAdapter2 adapter = new AlbumAdapter2(albums, (view, position) -> opened.add(position),
                (view, position) -> { }, () -> { }, new app.listener.BottomClickListener() {
                    @Override
                    public void onPrivacyClick() { }

                    @Override
                    public void onDeleteClick() { }
                }, true);
        RecyclerView recyclerView = new RecyclerView(activity);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        // The lookup is an inner class of the adapter, so it is created from this adapter instance
        // and answers span sizes for its items in the three-column grid.
        layoutManager.setSpanSizeLookup(adapter.new SpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        FrameLayout parent = new FrameLayout(activity);
        // A fixed height of 2000 px leaves room for every row, so all five positions get views and
        // findViewByPosition never returns null for them.
        parent.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        activity.setContentView(parent);
        // findViewByPosition finds only views that have been laid out, so the grid is measured and
        // laid out before any view is touched.
        layOut(recyclerView);

        // A long press on the private album must leave the adapter out of select mode.
        layoutManager.findViewByPosition(4).performLongClick();
        assertFalse("the private album starts no selection", adapter.isSelectionMode());

        // A long press on position 1 both starts select mode and selects that album.
        layoutManager.findViewByPosition(1).performLongClick();
        assertTrue(adapter.isSelectionMode());
        assertEquals(Arrays.asList(1), adapter.getSelectedList());
        // Laid out again so that the tiles tapped next are the ones bound after select mode began.
        layOut(recyclerView);

        layoutManager.findViewByPosition(2).performClick();
        // Tapping position 3 (type 5) changes nothing; the next assertion still sees only
        // positions 1 and 2.
        layoutManager.findViewByPosition(3).performClick();
        assertEquals(Arrays.asList(1, 2), adapter.getSelectedList());
        assertEquals(Arrays.asList(albums.get(1), albums.get(2)), adapter.getSelectedItems());

        // The newest event carries both the count selected and the count that can be selected.
        SelectSizeChangeEvent last = sizes.events.get(sizes.events.size() - 1);
        assertEquals(2, last.getSize());
        assertEquals("only the two albums can be selected", 2, last.getTotalSize());

        // Tapping an album that is already selected removes it, so only position 2 is left.
        layoutManager.findViewByPosition(1).performClick();
        assertEquals(Arrays.asList(2), adapter.getSelectedList());
    }

    /**
     * Lays out 900 by 2000 px exactly, so each of the three columns is 300 px wide.
     */
    private static void layOut(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 900, 2000);
    }
}
