/*
 * Feeds a path into the view model's exportedPath and waits for its pathEvent to deliver the saved
 * file's path. The result may come from background work, so the test polls, idling the main looper
 * and sleeping in turn for up to ten seconds until the observer holds a value. It then checks for
 * a VID_ name ending in .mp4 in the public Movies folder and the cache copy gone, and runs a
 * second round with a file that does not exist.
 */
package app.editor4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import androidx.lifecycle.Observer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.filter.OnceValue;

/** An exported file handed to exportedPath is saved to Movies through the MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class ThemeViewModelTest {

    @Test
    public void exportedVideoIsSavedToMovies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File exported = new File(app.getCacheDir(), "export_1.mp4");
        try (FileOutputStream out = new FileOutputStream(exported)) {
            // The test checks where the file ends up, not its bytes.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ThemeViewModel viewModel = new ThemeViewModel(app);
        AtomicReference<String> saved = new AtomicReference<>();
        Observer<OnceValue<String>> observer = value -> saved.set(value.getValueOnce());
        viewModel.getPathEvent().observeForever(observer);

        viewModel.getExportedPath().setValue(exported.getPath());
        long deadline = System.currentTimeMillis() + 10_000;
        while (saved.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The observer is detached between rounds so no forever registration is left on the
        // LiveData.
        viewModel.getPathEvent().removeObserver(observer);

        assertNotNull(saved.get());
        File target = new File(saved.get());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), target.getParentFile());
        assertTrue(target.getName().startsWith("VID_") && target.getName().endsWith(".mp4"));
        assertFalse("the exported copy is removed once saved", exported.exists());

        // A path that does not exist is reported as a failed save.
        saved.set(null);
        // Re-attaching after saved was reset makes the loop below wait for this round's event, not
        // the first one.
        viewModel.getPathEvent().observeForever(observer);
        viewModel.getExportedPath().setValue(new File(app.getCacheDir(), "missing.mp4").getPath());
        deadline = System.currentTimeMillis() + 10_000;
        while (saved.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("", saved.get());
    }
}
