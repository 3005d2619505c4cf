/*
 * When run, calls animateSlide(fragment, false) unless the fragment is in select mode or has
 * isSimpleModeFlag set; otherwise it does nothing.
 */
package app.gallery.dialog;

public final class DelayedRunnable implements Runnable {

	public final MediaListFragment fragment;
	public final int type;

	public DelayedRunnable(final MediaListFragment mediaListFragment, final int type) {
		this.type = type;
		this.fragment = mediaListFragment;
	}

	@Override
	public final void run() {
		// Case 0 and the default run the same check, so any type value gives the same result.
		switch (this.type) {
			case 0:
			{
				MediaListFragment mediaListFragment = this.fragment;
				if (!mediaListFragment.isSelectMode && !mediaListFragment.isSimpleModeFlag) {
					MediaListFragment.animateSlide(mediaListFragment, false);
					return;
				}
				return;
			}
			default:
			{
				MediaListFragment mediaListFragment = this.fragment;
				if (!mediaListFragment.isSelectMode && !mediaListFragment.isSimpleModeFlag) {
					MediaListFragment.animateSlide(mediaListFragment, false);
					return;
				}
				return;
			}
		}
	}
}
