/*
 * Hosts the text adjust fragment in a test activity that implements the editor callbacks, passing
 * it a text layer through its arguments. As the asserts show, the letter spacing bar is backed by
 * the layer's shadowDy and the leading bar by its rotation: 0.3 shows as 150 and 0.1 as 50, the
 * value times 500, while rotation 20 shows as 20. Alignment taps and user drags write into the
 * fragment's layer and report it through onTextLayerEdited, while bar changes made in code write
 * nothing.
 */
package app.editor.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.Layout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.photos.imageprocs.crop.CropRatio;
import com.fenvaro.videoeditor.vo.Audio;
import com.fenvaro.videoeditor.vo.Effect;
import com.fenvaro.videoeditor.vo.LayerItem;
import com.fenvaro.videoeditor.vo.TextLayerItem;
import com.fenvaro.videoeditor.vo.Theme;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.filters.ShaderFilter;
import editor2.EditorCallbacks;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The video editor's text adjust panel: it shows the layer's spacing and leading, and the
 * alignment buttons and the user's drags write into the layer and report it to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class TextAdjustFragmentTest {

    /**
     * Records each reported layer; every other callback does nothing here.
     */
    public static class Host extends AppCompatActivity implements EditorCallbacks {
        final List<TextLayerItem> edited = new ArrayList<>();

        @Override public void onTextLayerEdited(TextLayerItem item, int lineIndex) {
            // Every edit in this test must carry line index 1; any other index fails inside the
            // callback.
            assertEquals(1, lineIndex);
            edited.add(item);
        }
        @Override public void onTabSelected(int tab) { }
        @Override public void onCropChanged(CropRatio cropRatio) { }
        @Override public void onPositionChanged(int offsetMs, int lineIndex) { }
        @Override public void onItemRemoved(int lineIndex) { }
        @Override public void onTrimChanged(long trimStart, long trimEnd, int lineIndex) { }
        @Override public void onAlphaChanged(int lineIndex, float alpha) { }
        @Override public void onLayerVisibilityChanged(LayerItem item, boolean visible) { }
        @Override public void onLayerLocked(LayerItem item, boolean locked) { }
        @Override public void onLayerReordered(LayerItem item, int offsetMs) { }
        @Override public void onFilterSelected(int filterIndex) { }
        @Override public void onEffectApplied(Effect effect, int startMs, long durationMs, int mode) { }
        @Override public void onOverlayChanged(ShaderFilter filter, int durationUs, int positionUs) { }
        @Override public void onThemeSelected(Theme theme) { }
        @Override public void onAudioSelected(Audio audio, int lineIndex) { }
        @Override public void onSpeedChanged(float speed, int lineIndex) { }
    }

    @Test
    public void showsTheLayersValuesAndWritesAlignmentAndDragsBack() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TextLayerItem layer = new TextLayerItem();
        layer.setShadowDy(0.3f);
        layer.setRotation(20f);
        TextAdjustFragment fragment = new TextAdjustFragment();
        Bundle args = new Bundle();
        args.putParcelable("text_layer", layer);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Edits are read from the layer the fragment holds, which is also the object the host must
        // receive.
        TextLayerItem item = fragment.getTextLayer();

        SeekBar spacing = fragment.requireView().findViewById(R.id.sb_letter_space);
        SeekBar leading = fragment.requireView().findViewById(R.id.sb_leading);
        TextView spacingText = fragment.requireView().findViewById(R.id.tv_letter_spacing_progress);
        // Spacing 0.3 shows as 0.3 × 500 = 150.
        assertEquals(150, spacing.getProgress());
        assertEquals("150", spacingText.getText().toString());
        assertEquals(20, leading.getProgress());
        // Showing the initial values reports nothing to the editor.
        assertTrue(host.edited.isEmpty());

        fragment.requireView().findViewById(R.id.iv_text_right).performClick();
        // Right alignment is stored as the name of Layout.Alignment.ALIGN_OPPOSITE.
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE.name(), item.getAlignment());
        assertEquals(1, host.edited.size());
        assertSame(item, host.edited.get(0));

        // A change made in code is shown but not written; the user's drag is written and reported.
        spacing.setProgress(40);
        // Written, 40 would be 40 / 500 = 0.08, but shadowDy stays at 0.3.
        assertEquals(0.3f, item.getShadowDy(), 1e-6f);
        assertEquals(1, host.edited.size());
        fragment.onProgressChanged(spacing, 50, true);
        // A user drag to 50 writes 50 / 500 = 0.1.
        assertEquals(0.1f, item.getShadowDy(), 1e-6f);
        assertEquals("50", spacingText.getText().toString());
        fragment.onProgressChanged(leading, 35, true);
        // The leading bar writes its value straight into rotation: 35 gives 35f.
        assertEquals(35f, item.getRotation(), 0f);
        // Three reports: one for alignment and one for each drag.
        assertEquals(3, host.edited.size());
    }
}
