/*
 * Keeps a TrackLayout's animating flag true from the moment an animation starts until it ends or
 * is cancelled.
 */
package track;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.fenvaro.videoeditor.widget.view.track.TrackLayout;

public class TrackLayoutAnimListener extends AnimatorListenerAdapter {
	public final TrackLayout track;

	public TrackLayoutAnimListener(TrackLayout track) {
		this.track = track;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		track.animating = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		track.animating = false;
	}

	/**
	 * Clearing the flag on cancel as well as on end leaves it false whichever way the animation
	 * stops.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		track.animating = false;
	}
}
