/*
 * Forwards the effect-added completion callback to the LSOEditPlayerRender given at construction
 * by calling its notifyEffectAdded.
 */
package com.lansosdk.box;

/**
 * @hide
 */
final class AddEffectCompletedListener implements OnLanSongSDKAddEffectCompletedListener {
	private LSOEditPlayerRender renderer;

	public AddEffectCompletedListener(LSOEditPlayerRender renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void onAddEffectCompleted() {
		this.renderer.notifyEffectAdded();
	}
}
