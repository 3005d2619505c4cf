/*
 * One click handler serves many screens. Each constructor records its target with a kind code, and
 * onClick casts target back to that type. Most branches close something: they finish an activity,
 * call the host activity's onBackPressed, pop the fragment back stack or dismiss a dialog. The
 * others clear an input field, forward the click to a stored listener, or do nothing.
 */
package app.gallery.dialog;

import android.app.Activity;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;

import app.city.TimeLocationMoreFragment;
import app.draft.TrimEditorFragment;
import app.preview.PreviewFragment;
import app.settings.SettingsFragment;
import app.time.TimeDetailFragment;
import app.time.TimeExpandFragment;

import album.ui.AlbumFragment3;

import ads.AdLoadedListener;
import net.fenvaro.android.xmlparser.ads.AdShownCallback;

import com.fenvaro.photos.gallery.ui.CGalleryAlbumActivity;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import com.fenvaro.photos.gallery.ui.simple.SimpleModeActivity;
import com.fenvaro.pinview.ForgotPinActivity;
import com.fenvaro.pinview.fragment.InputLayout;
import com.fenvaro.pinview.fragment.PinFragment;
import com.fenvaro.videoeditor.widget.ButtonProvider;

import app.listener.ItemClickListener;

import pin.PinCallback;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class ActivityClickListener implements View.OnClickListener {

	/**
	 * Fixed by the constructor that was used, and onClick relies on it matching the runtime type
	 * of target.
	 */
	public final int kind;
	public final Object target;

	public ActivityClickListener(TrimEditorFragment target) {
		this.kind = 14;
		this.target = target;
	}

	public ActivityClickListener(PreviewFragment target) {
		this.kind = 13;
		this.target = target;
	}

	public ActivityClickListener(ForgotPinActivity target) {
		this.kind = 10;
		this.target = target;
	}

	public ActivityClickListener(TimeExpandFragment target) {
		this.kind = 9;
		this.target = target;
	}

	public ActivityClickListener(TimeDetailFragment target) {
		this.kind = 8;
		this.target = target;
	}

	public ActivityClickListener(SimpleModeActivity target) {
		this.kind = 7;
		this.target = target;
	}

	public ActivityClickListener(SettingsFragment target) {
		this.kind = 6;
		this.target = target;
	}

	public ActivityClickListener(LibHomeActivity target) {
		this.kind = 5;
		this.target = target;
	}

	public ActivityClickListener(AlbumFragment3 target) {
		this.kind = 4;
		this.target = target;
	}

	public ActivityClickListener(CGalleryAlbumActivity target) {
		this.kind = 3;
		this.target = target;
	}

	public ActivityClickListener(PinFragment target) {
		this.kind = 12;
		this.target = target;
	}

	public ActivityClickListener(InputLayout target) {
		this.kind = 11;
		this.target = target;
	}

	public ActivityClickListener(TimeLocationMoreFragment target) {
		this.kind = 2;
		this.target = target;
	}

	public ActivityClickListener(MediaGridAdapter target) {
		this.kind = 1;
		this.target = target;
	}

	public ActivityClickListener(MediaListFragment target) {
		this.kind = 0;
		this.target = target;
	}

	public ActivityClickListener(ButtonProvider target) {
		this.kind = 15;
		this.target = target;
	}

	public ActivityClickListener(AdShownCallback target) {
		this.kind = 19;
		this.target = target;
	}

	public ActivityClickListener(AdLoadedListener target) {
		this.kind = 20;
		this.target = target;
	}

	public ActivityClickListener(androidx.appcompat.app.AppCompatDialog target) {
		this.kind = 21;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 12: {
				PinFragment fragment = (PinFragment) target;
				// The keyboard is hidden first, so it is closed before the screen is finished or
				// popped.
				fragment.hideKeyboard();
				// The activity may be null while the fragment is detached. In that case neither
				// the finish path nor the pop path does anything.
				Activity activity = fragment.getActivity();
				PinCallback callback = fragment.pinCallback;
				// A callback that asks to finish on back closes the whole activity. Otherwise,
				// including when no callback is set, only the top back-stack entry is popped, and
				// only when the host is an AppCompatActivity.
				if (callback != null && callback.isFinishOnBack()) {
					if (activity != null) {
						activity.finish();
					}
				} else if (activity instanceof AppCompatActivity) {
					((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
				}
				break;
			}
			case 11: {
				((InputLayout) target).input.setText("");
				break;
			}
			case 10: {
				((ForgotPinActivity) target).finish();
				break;
			}
			case 9: {
				// getActivity() is null while the fragment is detached, and then the click is
				// ignored. The same check guards kinds 8, 6, 4, 2 and 0.
				ComponentActivity activity = ((TimeExpandFragment) target).getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			case 8: {
				ComponentActivity activity = ((TimeDetailFragment) target).getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			case 7: {
				((SimpleModeActivity) target).finish();
				break;
			}
			case 6: {
				ComponentActivity activity = ((SettingsFragment) target).getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			case 5: {
				((LibHomeActivity) target).onBackPressed();
				break;
			}
			case 4: {
				ComponentActivity activity = ((AlbumFragment3) target).getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			case 3: {
				((CGalleryAlbumActivity) target).finish();
				break;
			}
			case 2: {
				ComponentActivity activity = ((TimeLocationMoreFragment) target).getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			case 1: {
				MediaGridAdapter adapter = (MediaGridAdapter) target;
				// The adapter's item listener gets position 0 for this view. The call is skipped
				// when either the view or the listener is null.
				if (view != null) {
					ItemClickListener listener = adapter.itemClickListener;
					if (listener != null) {
						listener.onItemClick(view, 0);
					}
				}
				break;
			}
			case 0: {
				ComponentActivity activity = ((MediaListFragment) target).getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			// Unlike the getActivity() branches, this one and the next call requireActivity(), which
			// throws while the fragment is detached.
			case 13: {
				((PreviewFragment) target).requireActivity().onBackPressed();
				break;
			}
			case 14: {
				((TrimEditorFragment) target).requireActivity().onBackPressed();
				break;
			}
			case 15: {
				// The same view is forwarded to the provider's listener, so that listener sees the
				// original click. A null listener drops it.
				ButtonProvider.ProviderClickListener listener = ((ButtonProvider) target).listener;
				if (listener != null) {
					listener.onClick(view);
				}
				break;
			}
			case 19: {
				// Nothing happens for this target.
				break;
			}
			case 20: {
				AdLoadedListener listener = (AdLoadedListener) target;
				// Forwards the click to onClicked, and a null target is skipped.
				if (listener != null) {
					listener.onClicked();
				}
				break;
			}
			// Only kind 21, from the AppCompatDialog constructor, reaches this branch, and it
			// dismisses that dialog.
			default: {
				((androidx.appcompat.app.AppCompatDialog) target).dismiss();
				break;
			}
		}
	}
}
