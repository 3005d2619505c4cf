/*
 * Deferred task that turns one button of a BottomControlBar back on when run. The variant chosen
 * at construction picks the button: 0 the share view, 1 the favorite view, and any other value the
 * delete view.
 */
package app.ui.widgets;

import com.fenvaro.photos.gallery.common.widget.BottomControlBar;

import kotlin.jvm.internal.Intrinsics;

public final class BarEnabler implements Runnable {
    /**
     * Read only inside run; every value other than 0 and 1 falls through to the delete view.
     */
    public final int variant;
    public final BottomControlBar bar;

    public BarEnabler(BottomControlBar bar, int variant) {
        this.variant = variant;
        this.bar = bar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                BottomControlBar bar = this.bar;
                int defaultValue = BottomControlBar.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(bar, "this$0");
                // Each branch returns right after enabling its view, so one run changes exactly
                // one view.
                bar.shareView.setEnabled(true);
                return;
            case 1:
                BottomControlBar bar2 = this.bar;
                int defaultValue2 = BottomControlBar.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(bar2, "this$0");
                bar2.favoriteView.setEnabled(true);
                return;
            default:
                BottomControlBar bar3 = this.bar;
                int defaultValue3 = BottomControlBar.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(bar3, "this$0");
                bar3.deleteView.setEnabled(true);
                return;
        }
    }
}
