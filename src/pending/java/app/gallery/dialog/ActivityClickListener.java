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
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;

import app.listener.ItemClickListener;

import pin.PinCallback;

import java.util.Objects;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * One click listener shared by many screens. The constructor's parameter type fixes kind, and
 * onClick casts target back to that type, so each kind and its target type must stay paired.
 */
public final class ActivityClickListener implements View.OnClickListener {

	/**
	 * Ranges from 0 to 21. Kind 21 has no case of its own and is handled by the default branch.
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

	public ActivityClickListener(StyledPlayerControlView.b_2 target) {
		this.kind = 16;
		this.target = target;
	}

	public ActivityClickListener(StyledPlayerControlView.g_2 target) {
		this.kind = 17;
		this.target = target;
	}

	public ActivityClickListener(StyledPlayerControlView.j_2 target) {
		this.kind = 18;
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

	public ActivityClickListener(androidx.appcompat.app.g_2 target) {
		this.kind = 21;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			// Hides the keyboard before leaving. If the callback asks to finish on back, the whole
			// activity is closed. Otherwise only AppCompat hosts are handled, and any other
			// activity is left open.
			case 12: {
				PinFragment fragment = (PinFragment) target;
				fragment.hideKeyboard();
				Activity activity = fragment.W0();
				PinCallback callback = fragment.pinCallback;
				if (callback != null && callback.isFinishOnBack()) {
					if (activity != null) {
						activity.finish();
					}
				} else if (activity instanceof AppCompatActivity) {
					((AppCompatActivity) activity).c1().a0();
				}
				break;
			}
			// Clears whatever was typed into the input field.
			case 11: {
				((InputLayout) target).input.setText("");
				break;
			}
			case 10: {
				((ForgotPinActivity) target).finish();
				break;
			}
			// The fragment branches hand off to the host activity's back handling and do nothing
			// while the fragment is detached (null activity).
			case 9: {
				ComponentActivity activity = ((TimeExpandFragment) target).W0();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			case 8: {
				ComponentActivity activity = ((TimeDetailFragment) target).W0();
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
				ComponentActivity activity = ((SettingsFragment) target).W0();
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
				ComponentActivity activity = ((AlbumFragment3) target).W0();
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
				ComponentActivity activity = ((TimeLocationMoreFragment) target).W0();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			// Reports the click as item position 0. Null views are ignored.
			case 1: {
				MediaGridAdapter adapter = (MediaGridAdapter) target;
				if (view != null) {
					ItemClickListener listener = adapter.itemClickListener;
					if (listener != null) {
						listener.onItemClick(view, 0);
					}
				}
				break;
			}
			case 0: {
				ComponentActivity activity = ((MediaListFragment) target).W0();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			// Unlike the W0() branches, this one and the next call V1() with no null check.
			case 13: {
				((PreviewFragment) target).V1().onBackPressed();
				break;
			}
			case 14: {
				((TrimEditorFragment) target).V1().onBackPressed();
				break;
			}
			case 15: {
				ButtonProvider.Listener listener = ((ButtonProvider) target).listener;
				if (listener != null) {
					listener.onButtonClick(view);
				}
				break;
			}
			// Calls builder.e for every index in d and then applies the builder. The label at
			// index 1 is set to the "auto" string and C0 is dismissed even when no selector
			// exists.
			case 16: {
				StyledPlayerControlView.b_2 adapter = (StyledPlayerControlView.b_2) target;
				DefaultTrackSelector selector = adapter.this$0$.F0;
				if (selector != null) {
					DefaultTrackSelector.d_2 builder = selector.d().a();
					for (int i = 0; i < adapter.d.size(); i++) {
						builder.e(adapter.d.get(i).intValue());
					}
					DefaultTrackSelector trackSelector = adapter.this$0$.F0;
					// F0 is read again here; requireNonNull throws if it became null after the
					// check above.
					Objects.requireNonNull(trackSelector);
					trackSelector.i(builder);
				}
				StyledPlayerControlView controlView = adapter.this$0$;
				StyledPlayerControlView.h_2 settingsAdapter = controlView.A0;
				String autoText = controlView.getResources().getString(R.string.exo_track_selection_auto);
				settingsAdapter.e[1] = autoText;
				adapter.this$0$.C0.dismiss();
				break;
			}
			case 17: {
				StyledPlayerControlView.g_2 holder = (StyledPlayerControlView.g_2) target;
				StyledPlayerControlView controlView = holder.this$0;
				int position = holder.o();
				// Positions 0 and 1 pass B0 and H0 to f. Any other position only dismisses C0.
				if (position == 0) {
					controlView.f(controlView.B0);
				} else if (position == 1) {
					controlView.f(controlView.H0);
				} else {
					controlView.C0.dismiss();
				}
				break;
			}
			// Each index also gets g(index, true). Unlike kind 16, C0 is dismissed only when a
			// selector exists.
			case 18: {
				StyledPlayerControlView.j_2 adapter = (StyledPlayerControlView.j_2) target;
				DefaultTrackSelector selector = adapter.this$0$.F0;
				if (selector != null) {
					DefaultTrackSelector.d_2 builder = selector.d().a();
					for (int i = 0; i < adapter.d.size(); i++) {
						int rendererIndex = adapter.d.get(i).intValue();
						builder.e(rendererIndex);
						builder.g(rendererIndex, true);
					}
					DefaultTrackSelector trackSelector = adapter.this$0$.F0;
					Objects.requireNonNull(trackSelector);
					trackSelector.i(builder);
					adapter.this$0$.C0.dismiss();
				}
				break;
			}
			// The target is stored but never used.
			case 19: {
				// Nothing happens for this target.
				break;
			}
			case 20: {
				AdLoadedListener listener = (AdLoadedListener) target;
				// This check is needed because the constructor accepts a null target.
				if (listener != null) {
					listener.onClicked();
				}
				break;
			}
			// Handles kind 21. Any other unlisted kind would fail this cast.
			default: {
				((androidx.appcompat.app.g_2) target).dismiss();
				break;
			}
		}
	}
}
