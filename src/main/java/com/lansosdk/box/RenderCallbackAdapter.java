/*
 * Forwards render completion to LSOEditPlayerRender.handleRenderCompleted, using the renderer
 * given at construction.
 */
package com.lansosdk.box;

/**
 * @hide
 */
final class RenderCallbackAdapter implements RenderCompletedListener {
	private LSOEditPlayerRender renderer;

	public RenderCallbackAdapter(LSOEditPlayerRender renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void onRenderCompleted() {
		LSOEditPlayerRender.handleRenderCompleted(this.renderer);
	}
}
