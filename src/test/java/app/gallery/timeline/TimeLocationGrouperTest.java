/*
 * Checks TimeLocationGrouper, which builds Memories groups from lists of images and videos by the
 * year they were added. The tests set each item's dateAdded, call groupMediaItems, and check
 * titles, counts and order. resolveGroup takes an opened group that holds only a title and either
 * fills it with that year's media or empties it. The last two tests cover a grouper built without
 * media and the still-point animatable value that a grouper built with media gives.
 */
package app.gallery.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Memories time group is the year's images and videos; opening one finds it again by its title. */
@RunWith(RobolectricTestRunner.class)
public class TimeLocationGrouperTest {
    /**
     * Epoch milliseconds in the two years their names give; the grouping reads only the year.
     */
    private static final long JUNE_2021 = 1623715200000L;
    private static final long JUNE_2023 = 1686787200000L;

    /**
     * Sets the date on the item and returns it with its own type, so items can be built inline in
     * list literals.
     */
    private static <T extends MediaItem> T taken(T item, long date) {
        item.setDateAdded(date);
        return item;
    }

    @Test
    public void resolvesTheGroupOfTheSameYear() {
        ImageItem newest = taken(new ImageItem(1), JUNE_2023);
        List<MediaItem> images = Arrays.asList(taken(new ImageItem(2), JUNE_2021), newest);
        // The video is one second older than the newest image but falls in the same year, so both
        // join the 2023 group.
        List<MediaItem> videos = Collections.singletonList(taken(new VideoItem(3), JUNE_2023 - 1000));

        TimeLocationGrouper grouper = new TimeLocationGrouper(images, videos);
        List<TimeLocationItem> groups = grouper.groupMediaItems();
        // One group per year, with the newest year first.
        assertEquals(2, groups.size());
        assertEquals("2023", groups.get(0).getTitle());

        // A group that holds only a title, as it would be when a group is opened.
        TimeLocationItem opened = new TimeLocationItem();
        opened.setTitle("2023");
        TimeLocationItem resolved = grouper.resolveGroup(opened);
        assertEquals(2, resolved.getCount());
        assertEquals(1, resolved.getImageCount());
        assertEquals(1, resolved.getVideoCount());
        // The group's media list starts with the newest image, so its items come newest first.
        assertSame(newest, resolved.getMediaList().get(0));
    }

    @Test
    public void aGroupThatIsGoneIsEmptied() {
        TimeLocationGrouper grouper = new TimeLocationGrouper(
                Collections.singletonList(taken(new ImageItem(1), JUNE_2021)), Collections.emptyList());
        TimeLocationItem opened = new TimeLocationItem();
        opened.setTitle("2023");
        // Stale count and media that the resolved group must drop, because no media of 2023 is
        // left.
        opened.setCount(4);
        opened.getMediaList().add(taken(new ImageItem(9), JUNE_2023));

        TimeLocationItem resolved = grouper.resolveGroup(opened);
        // When no group has the title, resolveGroup empties and returns the same object instead of
        // making a new one.
        assertSame(opened, resolved);
        assertEquals(0, resolved.getCount());
        assertTrue(resolved.getMediaList().isEmpty());
    }

    @Test
    public void aGrouperWithoutMediaGroupsNothing() {
        // The no-argument constructor has no media, so there is no year to group by.
        assertTrue(new TimeLocationGrouper().groupMediaItems().isEmpty());
    }

    @Test
    public void aGrouperOfMediaIsAStillPointAsAnAnimatableValue() {
        TimeLocationGrouper grouper = new TimeLocationGrouper(
                Collections.singletonList(taken(new ImageItem(1), JUNE_2021)), Collections.emptyList());
        // A grouper is static, and its animation gives a point whose x is 0.
        assertTrue(grouper.isStatic());
        assertEquals(0f, grouper.createAnimation().getValue().x, 0f);
    }
}
