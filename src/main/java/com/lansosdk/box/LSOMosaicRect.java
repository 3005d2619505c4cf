package com.lansosdk.box;

import app.filters.RegionMosaicFilter;

/**
 * 区域打马赛克, 马赛克的区域由开发者设置;
 */
public class LSOMosaicRect extends LSOObject {

	private MosaicFilter filter;

	/**
	 * Static, so shared by every instance. Each constructor call and computeDefaultRect overwrite
	 * these defaults; setEnable recomputes them from the instance's own video size.
	 */
	private static float rectX = 0.3f;
	private static float rectY = 0.3f;
	private static float rectWidth; // 默认区域的宽度比例
	private static float rectHeight;// 默认区域的高度比例

	private long startTimeUs = 0;
	private long endTimeUs = Long.MAX_VALUE;

	private float offsetX;// x轴方向video的偏移量,画布的偏移量
	private float offsetY; // 画布的偏移量

	private int videoWidth;
	private int videoHeight;

	/**
	 * 初始化, 传入视频的宽高, x,y方向的偏移量, <br>
	 * 及此特效结束的时间(-1表示到结尾)<br>
	 */
	public LSOMosaicRect(int videoWidth, int videoHeight, float x, float y, long endtime) {
		rectX = 0.3f;
		rectY = 0.3f;
		filter = new MosaicFilter();
		startTimeUs = 0;
		// -1 means no end; the effect then runs until Long.MAX_VALUE.
		if (endtime == -1) {
			endTimeUs = Long.MAX_VALUE;
		} else {
			endTimeUs = endtime;
		}
		offsetX = x; // 记录下x轴方向上的偏移值.
		offsetY = y; // y轴方向上的偏移值.
		this.videoHeight = videoHeight;
		this.videoWidth = videoWidth;

		// The longer side gets 0.2 of its length; for 1920x1080 the width is 0.2 and the height
		// 1080*0.2/1920 = 0.1125.
		if (videoWidth > videoHeight) {
			rectWidth = 0.2f;
			rectHeight = videoHeight * 0.2f / videoWidth;
		} else {
			rectHeight = 0.2f;
			rectWidth = videoWidth * 0.2f / videoHeight;
		}
	}

	/**
	 * 获取默认的马赛克区域; 若您要自定义,就setMosaicRect这个区域;
	 * 
	 * @param videoWidth 视频的宽度;
	 * @param videoHeight 视频的高度;
	 * @return 返回此视频默认的区域;
	 */
	public static LSORect computeDefaultRect(int videoWidth, int videoHeight) {
		rectX = 0.3f;
		rectY = 0.3f;

		if (videoWidth > videoHeight) {
			rectWidth = 0.2f;
			rectHeight = videoHeight * 0.2f / videoWidth;
		} else {
			rectHeight = 0.2f;
			rectWidth = videoWidth * 0.2f / videoHeight;
		}

		return new LSORect(rectX, rectY, rectWidth, rectHeight);
	}

	/**
	 * Returns the input texture unchanged outside [startTimeUs, endTimeUs] (both ends inclusive)
	 * or after release; otherwise returns the filtered texture.
	 */
	public final int applyMosaic(int w, int h, int textureid, long currentUs) {
		boolean isInTime = false;
		int nTextureId = textureid;
		synchronized (this) {
			if (currentUs >= startTimeUs && currentUs <= endTimeUs) {
				isInTime = true;// 在时间范围内;
			}
			if (isInTime && filter != null) {
				nTextureId = filter.drawFrame(w, h, textureid);
			}
		}
		return nTextureId;
	}

	/**
	 * 时间范围从layer上来 <br>
	 * layer的开始时间和长度, 单位us;
	 * 参数无效时,就取消开头和结尾
	 **/
	public void setTimeRangeFromLayer(long startUs, long durationUs) {
		// A start of 2,000,000 and a duration of 3,000,000 give a window ending at 5,000,000 us. A
		// non-positive duration or a negative start clears the window instead.
		if (durationUs > 0 && startUs >= 0) {
			startTimeUs = startUs;
			endTimeUs = startUs + durationUs;
		} else {
			cancelTimeRange();
		}
	}

	/**
	 * 取消时间的开头和结尾
	 */
	public void cancelTimeRange() {
		startTimeUs = 0;
		endTimeUs = Long.MAX_VALUE;
	}

	public long getEndTimeFromLayerUs() {
		return endTimeUs;
	}

	public long getStartTimeFromLayerUs() {
		return startTimeUs;
	}

	/**
	 * 释放资源;
	 */
	@Override
	public void release() {
		if (this.filter != null) {
			this.filter.release();
			this.filter = null;
		}
	}

	public boolean isEnable() {
		return (this.filter != null && this.filter.enabled.get());
	}

	/**
	 * 设置是否使能. <br>
	 * 从不使能变为使能时, 重新设置默认的马赛克区域;
	 */
	public void setEnable(boolean enable) {
		if (this.filter != null) {
			// The rect is reset to the defaults for this video's size only on a change from disabled to enabled,
			// so a rect set while enabled survives repeated setEnable(true).
			if (enable && this.filter.enabled.get() == false) {// 上一次是false,这次是true,
				LSORect def = computeDefaultRect(videoWidth, videoHeight);
				this.filter.setMosaicRect(def.x, def.y, def.width, def.height);
			}
			this.filter.enabled.set(enable);
		}
	}

	/**
	 * 设置马赛克的宽度.
	 */
	public void setPixelWidth(float w) {
		if (this.filter != null) {
			this.filter.setIntensity(w);
		}
	}

	/**
	 * 获取马赛克的块宽度;
	 */
	public float getPixelWidth() {
		if (this.filter != null) {
			return this.filter.getIntensity();
		}
		// Fallback reported once the filter has been released.
		return 0.04f;
	}

	/**
	 * 设置马赛克的矩形区域, <br>
	 * 传入的矩形先减去偏移量, 再按视频宽高换算成百分比;<br>
	 * x,y是矩形的开始坐标 <br>
	 * w,h是矩形的宽度和高度;<br>
	 * 注意: 传入的rect的x,y会被修改;
	 */
	public void setMosaicRect(LSORect rect) {
		synchronized (this) {
			// Rects with zero or negative size are ignored without notice.
			if (rect != null && rect.width > 0 && rect.height > 0) {
				
				// Writes back into the caller's rect, so passing the same object twice subtracts
				// the offset twice. With x=150, offsetX=50 and videoWidth=1000, percentX is 0.1.
				rect.x = (rect.x - offsetX);
				rect.y = (rect.y - offsetY);
				float percentX = rect.x / videoWidth;
				float percentY = rect.y / videoHeight;

				float percentWidth = rect.width / videoWidth;
				float percentHeight = rect.height / videoHeight;

				if (filter != null) {
					filter.setMosaicRect(percentX, percentY, percentWidth, percentHeight);
				}
			}
		}
	}
	/**
	 * 同setMosaicRect, 但按传入的宽高w,h换算成百分比.
	 */
	public void setMosaicRect2(LSORect rect, float w, float h) {
		synchronized (this) {
			if (rect != null && rect.width > 0 && rect.height > 0) {
				rect.x = (rect.x - offsetX);
				rect.y = (rect.y - offsetY);

				float percentX = rect.x / w;
				float percentY = rect.y / h;
				float percentWidth = rect.width / w;
				float percentHeight = rect.height / h;

				if (filter != null) {
					filter.setMosaicRect(percentX, percentY, percentWidth, percentHeight);
				}
			}
		}
	}

	/**
	 * 获取当前马赛克的矩形位置, 已加上偏移量;
	 */
	public LSORect getMosaicRect() {
		if (this.filter != null) {
			RegionMosaicFilter rg = filter.getFilter();
			if (rg != null) {
				// Inverse of setMosaicRect: fractions times video size, plus the offset.
				return new LSORect( //
						rg.startX * videoWidth + offsetX, //
						rg.startY * videoHeight + offsetY, //
						rg.regionWidth * videoWidth, //
						rg.regionHeight * videoHeight);
			}
		}
		LSOLog.e("getMosaicRect error . filter is null.");
		return new LSORect(0, 0, 0, 0);
	}
}
