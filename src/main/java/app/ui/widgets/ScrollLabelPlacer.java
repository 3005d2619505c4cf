/*
 * Places one section label on a FastScrollBar, taking the text from the entry's key and the
 * position from a scroll fraction. run first derives a top margin: when offset is zero it centres
 * the label on the data label, otherwise it moves the label down the track in proportion to
 * offset. It then pins the last distinct label at maxScrollY, drops labels that would crowd the
 * bottom, and clamps the margin to the first label's minimum. A label that survives becomes a
 * hidden TextView, added both to the bar's children and to its labels list.
 */
package app.ui.widgets;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.photos.gallery.common.widget.FastScrollBar;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

import app.collection.ListHelper;
import videoeditor.trimmer.videoeffects.glitch.R;

public final class ScrollLabelPlacer implements Runnable {
    public final Map.Entry entry;
    public final float offset;
    public final FastScrollBar scrollBar;

    public ScrollLabelPlacer(FastScrollBar fastScrollBar, float offset, Map.Entry entry) {
        this.scrollBar = fastScrollBar;
        this.offset = offset;
        this.entry = entry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int height;
        int marginTop;
        float scrolled;
        FastScrollBar fastScrollBar = this.scrollBar;
        float offset = this.offset;
        Map.Entry entry = this.entry;
        int initialState = FastScrollBar.INITIAL_STATE;
        Intrinsics.checkNotNullParameter(fastScrollBar, "this$0");
        Intrinsics.checkNotNullParameter(entry, "$it");
        String label = (String) entry.getKey();
        scrolled = 0.0f;
        if (offset == 0.0f) {
            int top = fastScrollBar.scrollDataLabel.getTop();
            // Centres the label against scrollDataLabel: top 10, data label height 60 and
            // labelHeight 40 give 10 + (60 - 40) / 2 = 20.
            height = ((fastScrollBar.scrollDataLabel.getHeight() - fastScrollBar.labelHeight) / 2) + top;
        } else {
            // Scales the free track length by offset and truncates: track 1000, thumb 100 and
            // offset 0.5 give 450, so with a data label 60 high the margin becomes 510.
            int trackOffset = (int) ((fastScrollBar.scrollBarTrack.getHeight() - fastScrollBar.scrollbar.getHeight()) * offset);
            height = fastScrollBar.scrollDataLabel.getHeight() + trackOffset;
            int halfLabelHeight = fastScrollBar.labelHeight / 2;
        }
        boolean isLast = Intrinsics.areEqual(label, fastScrollBar.lastLabel);
        boolean lastDiffersFromFirst = true ^ Intrinsics.areEqual(fastScrollBar.lastLabel, fastScrollBar.firstLabel);
        // The last label goes straight to maxScrollY, unless the last and first labels are equal,
        // in which case it is handled like any other label.
        if (isLast && lastDiffersFromFirst) {
            marginTop = fastScrollBar.maxScrollY;
        } else {
            // Drops the label when its bottom edge would end less than 5 px above maxScrollY:
            // maxScrollY 800, labelHeight 40 and height 760 leave a gap of 0, so nothing is added.
            if (fastScrollBar.maxScrollY - (fastScrollBar.labelHeight + height) < 5) {
                return;
            }
            marginTop = height;
        }
        int minMarginTop = fastScrollBar.firstLabelMinMarginTop;
        if (marginTop < minMarginTop) {
            marginTop = minMarginTop;
        }
        if (!fastScrollBar.labels.isEmpty()) {
            // scrolled is 1 exactly when offset is nonzero. The overlap check is therefore skipped
            // for the very first label and whenever offset is zero; both cases go to the plain add
            // at the end.
            if (offset != 0.0f) {
                scrolled = 1.0f;
            }
            if (scrolled != 0.0f) {
                TextView textView = (TextView) ListHelper.pickItem(fastScrollBar.labels, 1);
                String transitionName = textView.getTransitionName();
                ViewGroup.LayoutParams layoutParams2 = textView.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams = null;
                if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams2;
                }
                int previousTop = marginLayoutParams == null ? 0 : marginLayoutParams.topMargin;
                int labelHeight = fastScrollBar.labelHeight;
                // Overlapping labels: keep the one with more items
                if (marginTop - (previousTop + labelHeight) < 5) {
                    // With labelHeight 40, a previous label at 400 and a new margin of 442, the
                    // gap is 2 and counts as overlap. The first label is never displaced; the new
                    // label is dropped instead.
                    if (Intrinsics.areEqual(transitionName, fastScrollBar.firstLabel)) {
                        return;
                    }
                    Integer newCount = fastScrollBar.itemCounts.get(label);
                    Integer comparedCount = fastScrollBar.itemCounts.get(transitionName);
                    // If either label has no count in itemCounts, neither label is removed, and
                    // the new label is still added on top of the overlap.
                    if (newCount != null && comparedCount != null) {
                        if (newCount.intValue() > comparedCount.intValue()) {
                            // Only the list entry is removed here; the older view stays among the
                            // bar's children.
                            fastScrollBar.labels.remove(textView);
                        } else {
                            return;
                        }
                    }
                }
                // The transition name carries the label text, so later overlap checks can look up
                // its item count. The view is added hidden and centred.
                AppCompatTextView labelView = new AppCompatTextView(fastScrollBar.getContext());
                FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(fastScrollBar.labelWidth, labelHeight);
                labelView.setText(label);
                labelView.setBackgroundResource(R.drawable.view_scroll_label_bg);
                labelView.setElevation(4.0f);
                labelView.setGravity(Gravity.CENTER);
                labelView.setTextColor(Color.BLACK);
                labelParams.topMargin = marginTop;
                labelParams.leftMargin = fastScrollBar.labelMarginStart;
                labelView.setLayoutParams(labelParams);
                labelView.setVisibility(View.GONE);
                labelView.setTransitionName(label);
                // Index 0 puts the new view first among the bar's children, so it is drawn beneath
                // views added earlier.
                fastScrollBar.addView(labelView, 0);
                fastScrollBar.labels.add(labelView);
                return;
            }
        }
        // This repeats the view setup above, so a change to label styling has to be made in both
        // places.
        AppCompatTextView labelView = new AppCompatTextView(fastScrollBar.getContext());
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(fastScrollBar.labelWidth, fastScrollBar.labelHeight);
        labelView.setText(label);
        labelView.setBackgroundResource(R.drawable.view_scroll_label_bg);
        labelView.setElevation(4.0f);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(Color.BLACK);
        labelParams.topMargin = marginTop;
        labelParams.leftMargin = fastScrollBar.labelMarginStart;
        labelView.setLayoutParams(labelParams);
        labelView.setVisibility(View.GONE);
        labelView.setTransitionName(label);
        fastScrollBar.addView(labelView, 0);
        fastScrollBar.labels.add(labelView);
    }
}
