/*
 * On receiving an animation, effect or transition time range, this stores the range's start and
 * end on the renderer and sets its preview state to 1. It then seeks to the start time and starts
 * preview.
 */
package com.lansosdk.box;

/**
 * 特效/动画/转场的时间范围的回调类. 收到时间范围后, 从开始时间处开始预览.
 */
final class PreviewRangeListener implements PreviewRangeListener2 {
	private LSOEditPlayerRender renderer;

	public PreviewRangeListener(LSOEditPlayerRender renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void onPreviewRange(long startUs, long endUs) {
		LSOLog.d("animation/effect/transition previewing....startTime:" + startUs + " toTime: " + endUs);
		LSOEditPlayerRender.getPreviewStartUs(this.renderer).set(startUs);
		LSOEditPlayerRender.getPreviewEndUs(this.renderer).set(endUs);
		LSOEditPlayerRender.getPreviewState(this.renderer).set(1);

		this.renderer.seekToTimeUs(startUs);
		LSOEditPlayerRender.startPreview(this.renderer);
	}
}
