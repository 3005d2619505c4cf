/*
 * Checks the item offsets that GridSpacingDecoration hands out in a media grid whose headers span
 * the full row and whose photos take one column. Each test builds a RecyclerView with
 * MediaLayoutManager and MediaGridAdapter, adds the decoration, and lays out a fixed list of
 * headers and images. It then calls getItemOffsets on the laid-out views and compares the left,
 * right and bottom offsets. The first test also checks that setFixedHeight is written into each
 * tile's layout height.
 */
package app.gallery.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.model.DatedItem;

import com.fenvaro.photos.gallery.common.ui.media.MediaLayoutManager;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In a grid of three columns each tile gets its share of the spacing and the fixed height; a header gets none. */
@RunWith(RobolectricTestRunner.class)
public class GridSpacingDecorationTest {

    @Test
    public void sharesTheSpacingAcrossTheColumns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        MediaLayoutManager layoutManager = new MediaLayoutManager(activity, 3);
        MediaGridAdapter adapter = new MediaGridAdapter();
        // Adapter view type 0 (a photo tile) takes one of the three columns, and any other type,
        // such as the TimeLineGroupItem header, takes the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 12 px between tiles; with fixed height 100 each photo tile's layout height is set to 100
        // px.
        GridSpacingDecoration decoration = new GridSpacingDecoration(12);
        decoration.setFixedHeight(100);
        recyclerView.addItemDecoration(decoration);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        activity.setContentView(parent);

        ImageItem first = new ImageItem(1);
        // A header for the first image, then three images that fill one row of three columns.
        adapter.setItems(Arrays.<DatedItem>asList(new TimeLineGroupItem(first), first, new ImageItem(2), new ImageItem(3)));
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 900, 2000);

        // Each tile gives up 12 × 2 / 3 = 8 px in total. Column 0 gets left 0 and right 8, column
        // 1 gets 4 and 4, and column 2 gets 8 and 0, so each gap is 8 + 4 = 12 px. Tiles get a
        // bottom of 12 px, and the header gets no offsets.
        int[][] expected = {{0, 0, 0}, {0, 8, 12}, {4, 4, 12}, {8, 0, 12}};
        for (int position = 0; position < 4; position++) {
            View child = layoutManager.findViewByPosition(position);
            Rect rect = new Rect();
            // A fresh State is enough here; the offsets come from the view's position, the span
            // lookup and the spacing.
            decoration.getItemOffsets(rect, child, recyclerView, new RecyclerView.State());
            assertEquals("left of " + position, expected[position][0], rect.left);
            assertEquals("right of " + position, expected[position][1], rect.right);
            assertEquals("bottom of " + position, expected[position][2], rect.bottom);
        }
        // The fixed height reaches the tile's layout params, not only its offsets.
        assertEquals(100, layoutManager.findViewByPosition(1).getLayoutParams().height);
    }

    /** In two columns the first photo of a list that starts without a header is the left one of its row, also when it is measured again after a later group. */
    @Test
    public void firstPhotoWithoutAHeaderStaysLeftAfterALaterGroup() {
        // Two columns, and the spacing is left without a fixed height, so the tiles stay square.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        MediaLayoutManager layoutManager = new MediaLayoutManager(activity, 2);
        MediaGridAdapter adapter = new MediaGridAdapter();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Photos take one of two columns, and headers the whole row.
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        GridSpacingDecoration decoration = new GridSpacingDecoration(12);
        recyclerView.addItemDecoration(decoration);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        activity.setContentView(parent);

        ImageItem third = new ImageItem(3);
        // The list opens with two photos and no header before them; a header and two more photos
        // follow, so the first row has to be placed without a preceding group.
        adapter.setItems(Arrays.<DatedItem>asList(new ImageItem(1), new ImageItem(2), new TimeLineGroupItem(third), third, new ImageItem(4)));
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // The layout pass also measures the later group, so position 0 is queried after that group
        // has been handled.
        recyclerView.layout(0, 0, 900, 2000);

        // Square photos pair up: the left one is pulled in on its right by halfMinSize + 3 - (halfMinSize - 6).
        Rect rect = new Rect();
        // Position 0 must still count as the left column of its row, giving left 0 rather than a
        // right-column offset.
        decoration.getItemOffsets(rect, layoutManager.findViewByPosition(0), recyclerView, new RecyclerView.State());
        assertEquals(0, rect.left);
        assertEquals(9, rect.right);
    }
}
