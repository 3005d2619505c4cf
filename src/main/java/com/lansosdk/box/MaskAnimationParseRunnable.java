/*
 * Parses the composition model, sets it on the mask animation, then prepares the animation and
 * adds its default attach view, in that order. An IOException from any step prints the stack
 * trace, resets the model to null through setCompositionModel and logs an error; other exceptions
 * are not caught here.
 */
package com.lansosdk.box;

import java.io.IOException;

final class MaskAnimationParseRunnable implements Runnable {

	private LSOMaskAnimation animation;
	private CompositionParser.CompositionModel source;

	public MaskAnimationParseRunnable(LSOMaskAnimation animation,
			CompositionParser.CompositionModel source) {
		super();
		this.animation = animation;
		this.source = source;
	}

	@Override
	public void run() {
		try {
			LSOMaskAnimation.setCompositionModel(animation, LSOMaskAnimation.parseComposition(source));
			LSOMaskAnimation.prepare(animation);
			LSOMaskAnimation.addDefaultAttachView(animation);
		} catch (IOException e) {
			e.printStackTrace();
			// The model is cleared even when parsing succeeded and a later step threw.
			LSOMaskAnimation.setCompositionModel(animation, null);
			LSOLog.e("LSOMaskAnimation parse json videoPath error.");
		}
	}
}
