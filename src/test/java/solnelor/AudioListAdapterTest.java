/*
 * Checks that AudioListAdapter marks a track as usable only when its local file's MD5 matches the
 * stored one. Two Audio items point at the same small file. One carries that file's real MD5 and
 * the other a different hex string, so the MD5 is their only difference. Both rows are bound, one
 * starting in the opposite state, and the main looper is idled for up to 10 seconds until the
 * expected views turn visible.
 */
package solnelor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.fenvaro.videoeditor.vo.Audio;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util.Md5Utils;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The recommended music list offers "use" for a track whose file on the device is whole (its MD5
 * matches the list's) and "download" for one that is missing or damaged.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioListAdapterTest {

    /**
     * A minimal LifecycleOwner whose registry the test moves straight to RESUMED, so the adapter
     * gets an owner that is already in the active state.
     */
    private static final class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void recommendedTrackOffersUseOnlyWhenItsFileIsWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File whole = new File(app.getCacheDir(), "whole.mp3");
        try (FileOutputStream out = new FileOutputStream(whole)) {
            // Six fixed bytes. The content matters only in that it gives a stable MD5.
            out.write(new byte[]{'I', 'D', '3', 4, 0, 0});
        }
        Audio downloaded = new Audio();
        downloaded.setId(1);
        downloaded.setLocalPath(whole.getPath());
        // Computed from the file itself, so this track matches by construction.
        downloaded.setMd5(Md5Utils.getFileMd5(whole));
        Audio damaged = new Audio();
        damaged.setId(2);
        damaged.setLocalPath(whole.getPath());
        // Same file, different 32-character hex value, so this track cannot match.
        damaged.setMd5("0123456789abcdef0123456789abcdef");

        Owner owner = new Owner();
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        // Wrapped in the app theme so the row layouts can inflate.
        ContextThemeWrapper context = new ContextThemeWrapper(app, R.style.AppTheme);
        AudioListAdapter adapter = new AudioListAdapter(context, owner, true);
        adapter.submitList(Arrays.asList(downloaded, damaged));
        FrameLayout parent = new FrameLayout(context);
        AudioListAdapter.AudioViewHolder first = adapter.onCreateViewHolder(parent, 0);
        AudioListAdapter.AudioViewHolder second = adapter.onCreateViewHolder(parent, 0);
        // The first row is a recycled one that last showed a damaged track.
        first.getBinding().matchView.setVisibility(View.INVISIBLE);
        first.getBinding().mismatchView.setVisibility(View.VISIBLE);
        // Binding has to overwrite the stale states on both views. The asserts check that the
        // INVISIBLE and VISIBLE left from the damaged track were replaced.
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);

        // Poll for up to 10 s, idling the main looper every 20 ms, until both rows show their
        // expected view. The loop stops early once they do.
        long deadline = System.currentTimeMillis() + 10_000;
        while ((first.getBinding().matchView.getVisibility() != View.VISIBLE
                || second.getBinding().mismatchView.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals(View.VISIBLE, first.getBinding().matchView.getVisibility());
        // A whole file hides the mismatch view with GONE, while a damaged one keeps the match
        // view's space with INVISIBLE, so the two cases hide different views in different ways.
        assertEquals(View.GONE, first.getBinding().mismatchView.getVisibility());
        assertEquals(View.INVISIBLE, second.getBinding().matchView.getVisibility());
        assertEquals(View.VISIBLE, second.getBinding().mismatchView.getVisibility());
    }
}
