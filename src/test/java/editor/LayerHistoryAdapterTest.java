/*
 * These tests check LayerHistoryAdapter against the ImageRequestHolder it reads. The first test
 * puts the list in a real activity and adds two items to the holder after the adapter is attached.
 * It lays the list out by hand, checks the second row's text, then taps that text. It checks that
 * the holder's current item changes and that the row shows as checked after it is bound again. The
 * second test uses the holder alone and checks that the selection follows its item through a move.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.base.EditorItem;
import app.editor.base.ImageRequestHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import androidx.appcompat.app.AppCompatActivity;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The history list shows the model's layers, and a tap on a row makes that layer the active one. */
@RunWith(RobolectricTestRunner.class)
public class LayerHistoryAdapterTest {

    /**
     * Each test item overrides only getTitle; the title is the text the row shows.
     */
    private static EditorItem item(final String title) {
        return new EditorItem() {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    @Test
    public void tapOnARowSelectsItsLayer() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageRequestHolder holder = new ImageRequestHolder();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new LayerHistoryAdapter(activity, holder));
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(400, 800));
        activity.setContentView(root);

        EditorItem first = item("base");
        EditorItem second = item("sticker");
        // The items are added after the adapter is attached, and the count of 2 shows that the
        // adapter reads them from the holder.
        holder.addItem(first);
        holder.addItem(second);
        // Measure and layout are run by hand at 400×800 so that rows are bound and
        // findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        assertEquals(2, list.getAdapter().getItemCount());

        // Rows follow the holder's order, so position 1 is the second item added.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        AppCompatCheckedTextView text = row.findViewById(R.id.editor_layerHistoryItemText);
        assertEquals("sticker", text.getText().toString());
        // The tap is made on the row's text view, not on the whole row.
        text.performClick();
        assertSame(second, holder.currentItem);
        // A second layout pass binds the row again, so its checked state reflects the new current
        // item.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        AppCompatCheckedTextView updated = list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.editor_layerHistoryItemText);
        assertTrue(updated.isChecked());
    }

    @Test
    public void movingALayerAcrossTheActiveOneKeepsItActive() {
        ImageRequestHolder holder = new ImageRequestHolder();
        EditorItem base = item("base");
        EditorItem sticker = item("sticker");
        EditorItem text = item("text");
        holder.addItem(base);
        holder.addItem(sticker);
        holder.addItem(text);
        // Index 1 makes sticker the active item before the move.
        holder.select(1);

        // Moving base from the front to the end crosses the active sticker. selectedIndex must
        // follow sticker to wherever it lands, rather than keep pointing at index 1.
        holder.move(0, 2);

        assertSame(sticker, holder.getItem(holder.selectedIndex));
    }
}
