/*
 * Exercises the slideshow controller without timers. Each test builds a ViewPager2 over blank
 * pages and constructs the controller with the slideshow settings, the media list and a listener.
 * It then calls the controller's runnable or nextIndex by hand to see which page comes next. setUp
 * writes every option before each test so that none carries over from an earlier one, and tests
 * change options on that same settings object.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.slideshow.SlideShowSetting;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewer's slideshow: each step turns the pager to the next page the settings allow. */
@RunWith(RobolectricTestRunner.class)
public class AutoPlayControllerTest {

    private Context context;
    private SlideShowSetting setting;
    /**
     * Counts onAutoScroll calls; the photos-only test expects exactly one across its three steps.
     */
    private int stops;

    private final AutoPlayListener listener = new AutoPlayListener() {
        @Override
        public void onAutoScroll() {
            stops++;
        }

        @Override
        public void onAutoScrollStopped() {
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        setting = SlideShowSetting.getInstance(context);
        setting.setIntervalTime(3);
        setting.setContainImage(true);
        setting.setContainVideo(true);
        setting.setRandomOrder(false);
        setting.setReversePlayback(false);
        setting.setLoop(false);
        stops = 0;
    }

    /**
     * Gives the pager count blank full-size pages, so setCurrentItem can reach every index up to
     * count - 1 without real content.
     */
    private ViewPager2 pager(int count) {
        ViewPager2 pager = new ViewPager2(context);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        return pager;
    }

    @Test
    public void photosOnlyShowSkipsVideosAndStopsAfterTheLastPage() {
        List<MediaItem> items = Arrays.asList(new ImageItem(1), new VideoItem(2), new ImageItem(3), new ImageItem(4));
        ViewPager2 pager = pager(items.size());
        setting.setContainVideo(false);
        AutoPlayController controller = new AutoPlayController(setting, pager, items, listener);
        // The 3 s interval set in setUp becomes a 3000 ms delay between steps.
        assertEquals(3000L, controller.getDelayMillis());

        // Videos are off, so from page 0 the video at 1 is skipped: the first step lands on 2 and
        // the show keeps running.
        controller.getAutoPlayRunnable().run();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(controller.getRunning());
        controller.getAutoPlayRunnable().run();
        assertEquals(3, pager.getCurrentItem());
        // At the last page, with no loop, there is no next page. The pager stays on 3,
        // onAutoScroll has been counted once, and running is false.
        controller.getAutoPlayRunnable().run();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(1, stops);
        assertFalse(controller.getRunning());
    }

    @Test
    public void aPlayingVideoHoldsThePage() {
        List<MediaItem> items = Arrays.asList(new VideoItem(1), new ImageItem(2));
        ViewPager2 pager = pager(items.size());
        AutoPlayController controller = new AutoPlayController(setting, pager, items, listener);
        // While the video on page 0 is marked as playing, a step leaves the pager there; once it
        // stops, the next step moves to 1.
        controller.setPlaying(true);
        controller.getAutoPlayRunnable().run();
        assertEquals(0, pager.getCurrentItem());
        controller.setPlaying(false);
        controller.getAutoPlayRunnable().run();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void loopWrapsAndRandomOrderAlternatesBetweenTwo() {
        List<MediaItem> items = Arrays.asList(new ImageItem(1), new ImageItem(2), new ImageItem(3));
        ViewPager2 pager = pager(items.size());
        setting.setLoop(true);
        setting.setReversePlayback(true);
        AutoPlayController controller = new AutoPlayController(setting, pager, items, listener);
        // Looping and reversed, a step back from page 0 of 3 wraps to the last index, 2.
        assertEquals(2, controller.nextIndex(controller.getAllIndices()));

        setting.setLoop(false);
        setting.setReversePlayback(false);
        setting.setRandomOrder(true);
        List<MediaItem> two = Arrays.asList(new ImageItem(1), new ImageItem(2));
        ViewPager2 pair = pager(two.size());
        AutoPlayController shuffle = new AutoPlayController(setting, pair, two, listener);
        // With two pages and random order on, the only choice other than the current page is
        // taken: 1 from 0, then 0 from 1.
        assertEquals(1, shuffle.nextIndex(shuffle.getAllIndices()));
        pair.setCurrentItem(1, false);
        assertEquals(0, shuffle.nextIndex(shuffle.getAllIndices()));
        List<Integer> all = Arrays.asList(0, 1, 2);
        // Twenty draws on the three-page controller, whose pager is still on 0, must each give 1
        // or 2, never 0.
        for (int i = 0; i < 20; i++) {
            int next = controller.nextIndex(all);
            assertTrue(next == 1 || next == 2);
        }
    }
}
