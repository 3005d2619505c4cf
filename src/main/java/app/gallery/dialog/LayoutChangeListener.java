package app.gallery.dialog;

import android.view.View;
import android.view.ViewGroup;

import app.editor.ui3.VideoEditorViews;

import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;

import editor2.EditActivityTask;

/**
 * Layout listener shared by several views. Kind, fixed by the constructor, selects the branch and
 * the type that target is cast to. (ExoPlayer's control view and its layout manager repositioned
 * their own settings window and controls here too; the library does that itself.)
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

	public final int kind;
	public final Object target;

	public LayoutChangeListener(VideoEditActivity target) {
		this.kind = 1;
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
				VideoEditorViews binding = activity.binding;
				// Posted rather than run directly, so the task runs after the current layout pass.
				binding.previewContainer.post(new EditActivityTask(activity, 1));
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
		}
	}
}
