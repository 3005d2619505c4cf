package app.gallery.dialog;

import android.view.View;
import android.view.ViewGroup;

import app.editor.ui3.VideoEditorViews;

import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;

import editor2.EditActivityTask;

import playerlayout.LayoutTask;
import playerlayout.ResponsiveLayout;

/**
 * Layout listener shared by several views. Kind, fixed by the constructor, selects the branch and
 * the type that target is cast to.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

	public final int kind;
	public final Object target;

	public LayoutChangeListener(VideoEditActivity target) {
		this.kind = 1;
		this.target = target;
	}

	public LayoutChangeListener(ResponsiveLayout target) {
		this.kind = 3;
		this.target = target;
	}

	public LayoutChangeListener(StyledPlayerControlView target) {
		this.kind = 2;
		this.target = target;
	}

	public LayoutChangeListener(MediaListFragment target) {
		this.kind = 0;
		this.target = target;
	}

	@Override
	public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		switch (kind) {
			case 1: {
				VideoEditActivity activity = (VideoEditActivity) target;
				VideoEditorViews binding = activity.mBinding;
				// Posted rather than run directly, so the task runs after the current layout pass.
				binding.previewLayout.post(new EditActivityTask(activity, 1));
				break;
			}
			case 2: {
				StyledPlayerControlView controlView = (StyledPlayerControlView) target;
				// Acts only when the size really changed and C0 is showing. The popup's right edge
				// sits E0 inside the control view's right edge, and it is placed above the anchor
				// by its height plus E0. For example, a width of 1080, a popup width of 400 and E0
				// of 16 give x = 664. The -1 values keep the popup's current size.
				if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) && controlView.C0.isShowing()) {
					controlView.s();
					int x = controlView.getWidth() - controlView.C0.getWidth() - controlView.E0;
					int y = -controlView.C0.getHeight() - controlView.E0;
					controlView.C0.update(view, x, y, -1, -1);
				}
				break;
			}
			case 0: {
				// Only a change in the bottom edge refreshes the scroll helper.
				if (bottom != oldBottom) {
					MediaListFragment fragment = (MediaListFragment) target;
					fragment.getScrollHelper().refresh(fragment.getListAdapter().getPositionCount());
				}
				break;
			}
			default: {
				ResponsiveLayout layout = (ResponsiveLayout) target;
				// The available area excludes the root view's padding.
				int width = layout.rootView.getWidth() - layout.rootView.getPaddingLeft() - layout.rootView.getPaddingRight();
				int height = layout.rootView.getHeight() - layout.rootView.getPaddingBottom() - layout.rootView.getPaddingTop();
				int centerWidth = ResponsiveLayout.widthWithMargins(layout.centerBar);
				ViewGroup centerBar = layout.centerBar;
				int horizontalPadding;
				// A missing center bar counts as zero padding.
				if (centerBar != null) {
					horizontalPadding = centerBar.getPaddingLeft() + layout.centerBar.getPaddingRight();
				} else {
					horizontalPadding = 0;
				}
				int centerContentWidth = centerWidth - horizontalPadding;
				int centerHeight = ResponsiveLayout.heightWithMargins(layout.centerBar);
				ViewGroup centerBarForHeight = layout.centerBar;
				int verticalPadding;
				if (centerBarForHeight != null) {
					verticalPadding = centerBarForHeight.getPaddingTop() + layout.centerBar.getPaddingBottom();
				} else {
					verticalPadding = 0;
				}
				int centerContentHeight = centerHeight - verticalPadding;
				int leftWidth = ResponsiveLayout.widthWithMargins(layout.leftBar);
				// Needs the wider of the center content and the left and right bars side by side,
				// and two bottom-bar heights plus the center content. Example: center 500 wide and
				// 200 high, left 200, right 300, bottom 120 give minWidth 500 and minHeight 440.
				int minWidth = Math.max(centerContentWidth, ResponsiveLayout.widthWithMargins(layout.rightBar) + leftWidth);
				int minHeight = ResponsiveLayout.heightWithMargins(layout.bottomBar) * 2 + centerContentHeight;
				// Switch to the compact layout when the controls no longer fit
				boolean compact = !(width > minWidth && height > minHeight);
				// Task 5 is posted only when the mode flips, not on every layout pass.
				if (layout.compactMode != compact) {
					layout.compactMode = compact;
					view.post(new LayoutTask(layout, 5));
				}
				boolean widthChanged = right - left != oldRight - oldLeft;
				// Checked after compactMode may have just changed, so a width change in compact
				// mode posts nothing.
				if (!layout.compactMode && widthChanged) {
					view.post(new LayoutTask(layout, 6));
				}
				break;
			}
		}
	}
}
