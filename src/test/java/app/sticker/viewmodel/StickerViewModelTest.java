/*
 * Checks the sticker view model's LiveData queries against the catalogue bundled with the app.
 * await observes a LiveData forever and idles the main looper until a value arrives. tearDown
 * clears the view model factory kept by another test class, then closes and nulls the
 * CoverLoaderProvider singleton through reflection so the next test builds a fresh database.
 */
package app.sticker.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.EffectItem;
import app.media.TrimItem;

/** The shop's pages read the catalogue that ships with the app through the view model's queries. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewModelTest {

    @After
    public void tearDown() throws Exception {
        com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.forgetViewModelFactory();
        Field instance = CoverLoaderProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static field is read with a null receiver; if no query opened the database it stays
        // null and nothing is closed.
        CoverLoaderProvider db = (CoverLoaderProvider) instance.get(null);
        if (db != null) {
            db.close();
            instance.set(null, null);
        }
    }

    /** The latest value the LiveData delivers on the main thread (its query runs in the background). */
    private static <T> T await(LiveData<T> live) throws InterruptedException {
        List<T> values = new ArrayList<>();
        live.observeForever(values::add);
        // Polls at most 200 times with 10 ms sleeps, about two seconds, before failing; idling the
        // main looper delivers values posted from the background query.
        for (int i = 0; i < 200 && values.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no value delivered", values.isEmpty());
        // The last value is returned, so a later delivery replaces an earlier one.
        return values.get(values.size() - 1);
    }

    @Test
    public void groupsComeInShopOrderAndEachGroupListsOnlyItsStickers() throws Exception {
        StickerViewModel viewModel = new StickerViewModel((Application) RuntimeEnvironment.getApplication());

        List<EffectItem> groups = await(viewModel.getStickerGroups());
        assertEquals(2, groups.size());
        assertEquals("emoji", groups.get(0).groupName);
        assertEquals("shapes", groups.get(1).groupName);
        // The bundled groups are expected to start as not downloaded.
        assertFalse(groups.get(0).downloaded);

        List<TrimItem> stickers = await(viewModel.getStickers("shapes"));
        assertEquals(3, stickers.size());
        for (TrimItem sticker : stickers) {
            assertEquals("shapes", sticker.groupName);
            // Every listed sticker is expected with type 1, while the download test expects type 0
            // for fetched ones.
            assertEquals(1, sticker.type);
        }
        // A null group name is expected to give an empty list, not all stickers.
        assertEquals(0, await(viewModel.getStickers(null)).size());
    }
}
