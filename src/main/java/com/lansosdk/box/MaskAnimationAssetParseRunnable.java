/*
 * Parses the composition model into the mask animation asset, then prepares the asset and adds its
 * default attach view, in that order. An IOException from any of these steps prints the stack
 * trace, resets the model to null and logs an error; other exceptions are not caught here.
 */
package com.lansosdk.box;

import java.io.IOException;

final class MaskAnimationAssetParseRunnable implements Runnable {

	private LSOMaskAnimationAsset asset;
	private CompositionParser.CompositionModel source;

	public MaskAnimationAssetParseRunnable(LSOMaskAnimationAsset animation,
			CompositionParser.CompositionModel source) {
		super();
		this.asset = animation;
		this.source = source;
	}

	@Override
	public void run() {
		try {
			asset.compositionModel = LSOMaskAnimationAsset.parseComposition(source);
			LSOMaskAnimationAsset.prepare(asset);
			LSOMaskAnimationAsset.addDefaultAttachView(asset);
		} catch (IOException e) {
			e.printStackTrace();
			// The model is cleared even when parsing succeeded and a later step threw.
			asset.compositionModel = null;
			LSOLog.e("LSOMaskAnimation parse json videoPath error.");
		}
	}
}
