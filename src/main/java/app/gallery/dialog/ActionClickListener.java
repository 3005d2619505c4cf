/*
 * One click handler serves six pairs of objects. Each constructor stores a fixed kind code with
 * its two arguments, and onClick casts first and second back to the types that constructor took.
 * Kinds 0 and 1 dismiss a CenteredDialog and then act on a media list fragment or a bottom bar.
 * Kind 2 reports the clicked view's id and closes a dialog fragment, and kinds 3 to 5 attach an
 * activity to an action object. Because first and second are plain Objects, the kind must match
 * the constructor used or the casts throw.
 */
package app.gallery.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.actions.OpenGalleryAction;
import app.actions.PhotoCollageAction;
import app.actions.VideoEditAction;
import app.db.TypedCallbackAdapter;
import app.dialog.CustomDialogFragment;
import app.dialog.ValueCallback;
import app.prefs.PrefsManager;
import app.ui.widgets.CenteredDialog;

import com.fenvaro.photos.gallery.common.widget.BottomControlBar;
import com.fenvaro.pinview.fragment.PinFragment;

import util.FragmentUtils;


import videoeditor.trimmer.videoeffects.glitch.R;

public final class ActionClickListener implements View.OnClickListener {

	/**
	 * Set only by the constructors, to a value from 0 to 5, and it alone picks the onClick branch.
	 */
	public final int kind;
	public final Object first;
	public final Object second;

	public ActionClickListener(CenteredDialog first, MediaListFragment second) {
		this.kind = 0;
		this.first = first;
		this.second = second;
	}

	public ActionClickListener(CenteredDialog first, BottomControlBar second) {
		this.kind = 1;
		this.first = first;
		this.second = second;
	}

	public ActionClickListener(ValueCallback first, CustomDialogFragment.LifecycleListener second) {
		this.kind = 2;
		this.first = first;
		this.second = second;
	}

	public ActionClickListener(PhotoCollageAction first, Activity second) {
		this.kind = 3;
		this.first = first;
		this.second = second;
	}

	public ActionClickListener(OpenGalleryAction first, Activity second) {
		this.kind = 4;
		this.first = first;
		this.second = second;
	}

	public ActionClickListener(VideoEditAction first, Activity second) {
		this.kind = 5;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0: {
				CenteredDialog dialog = (CenteredDialog) first;
				MediaListFragment fragment = (MediaListFragment) second;
				dialog.dismiss();
				// The waiting text is set before the activity check, so it changes even when the
				// fragment is detached and nothing is moved.
				fragment.getProgressView().setText(fragment.getString(R.string.fenvaro_waiting_moving));
				Activity activity = fragment.getActivity();
				if (activity != null) {
										Context applicationContext = activity.getApplicationContext();
					// A stored private password means the selected items are moved at once, with
					// the fragment as the callback. With no password and a host that is not an
					// AppCompatActivity, the click only dismisses the dialog and sets the text.
					if (PrefsManager.Companion.getInstance(applicationContext).getPrivatePassword() != null) {
						fragment.getViewModel().moveToPrivate(fragment.getSelectedItems(), fragment);
					} else if (activity instanceof AppCompatActivity) {
						// No PIN set yet: ask for one before moving the items
						PinFragment pinFragment = PinFragment.newInstance(true, fragment.getArguments());
						pinFragment.pinCallback = fragment;
						FragmentUtils.addFragment((AppCompatActivity) activity, pinFragment, R.id.child_fragment_container,
								PinFragment.class.getSimpleName());
					}
				}
				break;
			}
			case 1: {
				CenteredDialog dialog = (CenteredDialog) first;
				BottomControlBar bar = (BottomControlBar) second;
				dialog.dismiss();
				// The dialog is dismissed before the bar's callback runs, and a bar with no
				// callback just closes the dialog.
				BottomControlBar.BottomBarClickCallback listener = bar.getMBottomBarClickCallback();
				if (listener != null) {
					listener.onDismiss2();
				}
				break;
			}
			case 2: {
				ValueCallback callback = (ValueCallback) first;
				CustomDialogFragment.LifecycleListener listener = (CustomDialogFragment.LifecycleListener) second;
				// A click on the content view itself passes no id to the callback but still closes
				// the dialog below.
				if (view.getId() != R.id.content) {
					callback.accept(view.getId());
				}
				// The listener must be a TypedCallbackAdapter whose target is a CustomDialogFragment,
				// or this cast throws.
				CustomDialogFragment dialogFragment = (CustomDialogFragment) ((TypedCallbackAdapter) listener).target;
				if (dialogFragment.showing) {
					dialogFragment.dismissDialog();
					// The listener is cleared only after dismissDialog returns, so it is still set
					// during the dismiss. A dialog that is not showing keeps its listener.
					dialogFragment.lifecycleListener = null;
				}
				break;
			}
			case 3: {
				((PhotoCollageAction) first).attach((Activity) second);
				break;
			}
			case 4: {
				((OpenGalleryAction) first).attach((Activity) second);
				break;
			}
			// Only kind 5, from the VideoEditAction constructor, reaches this branch.
			default: {
				((VideoEditAction) first).attach((Activity) second);
				break;
			}
		}
	}
}
